/*
 * Collects a new pattern in two drawings through LockPatternView's listener callbacks, and only
 * onPatternDetected acts on them. firstPattern holds the first drawing as a string, and the second
 * drawing is compared with it. A match is saved by PasswordManager and announced with AppLockEvent
 * type 1, which closes the password screen.
 */
package com.ralsadex.applock.module.launch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.lock.locker.view.LockPatternView;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Sets a new pattern: drawn once, then again to confirm. A match is stored (unlock type pattern)
 * and AppLockEvent(1) is posted; a mismatch starts over.
 */
public class PatternSetFragment extends Fragment implements LockPatternView.OnPatternListener {
    private LockPatternView patternView;
    private TextView tipView;
    /** The first drawing, or null while waiting for it. */
    private String firstPattern;

    public static PatternSetFragment newInstance() {
        return new PatternSetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pattern_set, container, false);
        tipView = (TextView) view.findViewById(R.id.pattern_set_tip);
        patternView = (LockPatternView) view.findViewById(R.id.pattern_set_view);
        // A new pattern is always drawn where it can be seen.
        patternView.setInStealthMode(false);
        patternView.setOnPatternListener(this);
        tipView.setText(R.string.pattern_set_first);
        return view;
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
        // The drawing is compared as a string, so equals decides whether the two drawings are the
        // same.
        String drawn = LockPatternView.patternToString(pattern);
        if (firstPattern == null) {
            firstPattern = drawn;
            tipView.setText(R.string.pattern_set_confirm);
            // Cleared so the confirmation starts on an empty grid.
            patternView.clearPattern();
        } else if (firstPattern.equals(drawn)) {
            PasswordManager.getInstance(getActivity()).setPatternPwd(drawn);
            EventBus.getDefault().post(new AppLockEvent(1));
        } else {
            // Reset, so the next drawing is taken as a new first one rather than as another
            // confirmation attempt.
            firstPattern = null;
            tipView.setText(R.string.pattern_set_mismatch);
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }
}
