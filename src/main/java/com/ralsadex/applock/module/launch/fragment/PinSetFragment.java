package com.ralsadex.applock.module.launch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.PasswordHandledListener;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.PasswordInputListener;
import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import de.greenrobot.event.EventBus;

/**
 * Sets a new PIN: typed once, then again to confirm. A match is stored (unlock type PIN) and
 * AppLockEvent(1) is posted; a mismatch starts over.
 */
public class PinSetFragment extends Fragment {
    private NumberPasswordProcessor processor;
    private NumberKeyboard keyboard;
    private TextView tipView;
    /** The first entry, or null while waiting for it. */
    private String firstPin;

    public static PinSetFragment newInstance() {
        return new PinSetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_set, container, false);
        tipView = (TextView) view.findViewById(R.id.pin_set_tip);
        processor = (NumberPasswordProcessor) view.findViewById(R.id.pin_set_processor);
        keyboard = (NumberKeyboard) view.findViewById(R.id.pin_set_keyboard);
        keyboard.setPasswordProcessor(new PinSetInput());
        tipView.setText(R.string.pin_set_first);
        return view;
    }

    /**
     * Shows the typed digits on the processor's indicators, but takes a full entry itself: the
     * processor would check it against the stored PIN.
     */
    private class PinSetInput implements PasswordInputListener {
        @Override
        public void onPasswordInput(String typed, int digits, PasswordHandledListener listener) {
            if (typed.length() < digits) {
                processor.onPasswordInput(typed, digits, null);
                return;
            }
            processor.resetIndicators();
            if (firstPin == null) {
                firstPin = typed;
                tipView.setText(R.string.pin_set_confirm);
            } else if (firstPin.equals(typed)) {
                PasswordManager.getInstance(getActivity()).setPinPwd(typed);
                EventBus.getDefault().post(new AppLockEvent(1));
            } else {
                firstPin = null;
                tipView.setText(R.string.pin_set_mismatch);
                processor.shakeIndicators();
            }
            // The keyboard forgets the typed digits.
            listener.onPasswordChecked(true);
        }

        @Override
        public void setTheme(PinThemeInfo style) {
            processor.setTheme(style);
        }
    }
}
