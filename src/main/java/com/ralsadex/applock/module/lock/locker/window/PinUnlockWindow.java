/*
 * Shows a PIN pad over a locked app and unlocks that app's package when the PIN or a fingerprint
 * checks out. onCreate builds the layout and links the number keyboard to the password processor.
 * The processor's check result either unlocks the package through MonitorImpl and removes the
 * window via WindowLockHelper, or shows an error on rightWrapper. Every onStart refreshes the
 * lock-mode tip, the fingerprint path, the theme and the random-keyboard mode, and clears typed
 * digits. With fingerprint enabled it starts FingerprintActivity and reacts to its success and
 * failure broadcasts through an inner receiver that finish unregisters.
 */
package com.ralsadex.applock.module.lock.locker.window;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.squareup.picasso.Picasso;
import com.flurry.android.FlurryAgent;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.fingerprint.FingerprintSettingsChecker;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberChangedListener;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberKeyboard;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.NumberPasswordProcessor;
import com.ralsadex.applock.module.lock.locker.view.numberPwd.PasswordHandledListener;
import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.theme.store.ThemePaths;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.module.view.FingerprintTipView;
import com.ralsadex.applock.utils.AppIconLoader;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applockpubliclibrary.library.LockManager;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.fingerprint.FingerprintActivity;
import com.ralsadex.applockpubliclibrary.library.module.lock.receiver.FingerCheckReceiver;
import com.ralsadex.applockpubliclibrary.library.module.lock.service.monitor.MonitorImpl;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation.UnlockWindow;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation.WindowType;

import java.io.File;

@UnlockWindow(type = WindowType.PinType)
public class PinUnlockWindow extends BaseUnlockWindow {
	private ImageView appIcon;
	private LinearLayout tipLayout;
	private NumberKeyboard keyboard;
	private NumberPasswordProcessor passwordProcessor;
	/**
	 * Null whenever no receiver is registered; registerFingerReceiver and
	 * unregisterFingerprintReceiver keep at most one registered at a time.
	 */
	private FingerprintReceiver fingerprintReceiver;
	private FingerprintTipView fingerprintTipView;
	/**
	 * Constructor context, used for the package manager and resources in loadAppIcon, initLockTip
	 * and getLockScreenModeIndex; other calls go through getApplicationContext().
	 */
	private Context context;

	public PinUnlockWindow(Context context, Object thiz, Object viewBackBehavior) {
		super(context, thiz, viewBackBehavior);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.window_pin_lock_layout);
		initViews();
		// Must follow setContentView: initKeyboard looks up the keyboard views and creates
		// themeHelper, and onStart dereferences all three.
		initKeyboard();
	}
	private void initRandomKeyboardToggle(){
		// Labels rightWrapper's second menu item as the random-keyboard switch and applies the
		// stored setting before any click.
		rightWrapper.getSecondItemTextView().setText(getApplicationContext().getResources().getString(R.string.Random_keyboard));
		keyboard.setDisorganizeMode(AppLockSettings.getInstance(getApplicationContext()).isRandomKeyboard());
		rightWrapper.getSecondItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the mode the keyboard currently has, then mirrors it to the checkbox, the
				// stored setting and an on/off analytics event, so all three follow the keyboard.
				boolean status=keyboard.getDisorganizeMode();
				status=!status;
				keyboard.setDisorganizeMode(status);
				rightWrapper.getSecondItemCbView().setChecked(status);
				AppLockSettings.getInstance(getApplicationContext()).setRandomKeyboard(status);
				Analytics.newEvent("unlock_random_keyboard")
						.addParam("status",status?"on":"off")
						.send();
			}
		});
	}
	private void initKeyboard(){
		themeHelper=new ThemeManager(getApplicationContext());
		keyboard = (NumberKeyboard) findViewById(R.id.number_keyboard);
		passwordProcessor = (NumberPasswordProcessor) findViewById(R.id.number_keyboard_processor);
		// The keyboard hands input to the processor, which reports each completed check through
		// the listener set below.
		keyboard.setPasswordProcessor(passwordProcessor);
		passwordProcessor
				.setOnPswHandledListener(new PasswordHandledListener() {
					@Override
					public void onPasswordChecked(boolean success) {
						if (success) {
							Analytics.newEvent("password_unlock")
									.addParam("from","other")
									.addParam("name",appName+";"+pkgName)
									.addParam("type", "pin")
									.send();
							// Runs only on a correct PIN: the success event is logged, the package
							// is unlocked in the monitor, and only then is the window removed.
							MonitorImpl.getIns().unlock(pkgName);
							WindowLockHelper.getInstance(
									getApplicationContext()).remove();
						} else {
							// A wrong PIN only shows the error; the indicators and keyboard are
							// not reset here.
							rightWrapper.showError();
						}
					}
				});
		initRandomKeyboardToggle();
	}

	@Override
	public synchronized void onStart(Bundle config) {
		super.onStart(config);
		initLockTip();
		initFingerprint();
		applyTheme();
		// Clears digits left over from an earlier showing of the window.
		passwordProcessor.resetIndicators();
		keyboard.reset();
		// Reapplies the stored random-keyboard mode and checkbox on every start, since the stored
		// value can differ from the keyboard's current mode.
		boolean status=AppLockSettings.getInstance(getApplicationContext()).isRandomKeyboard();
		keyboard.setDisorganizeMode(status);
		rightWrapper.getSecondItemCbView().setChecked(status);
		ThemeInfo themeInfo = themeHelper.getCurrentTheme();
		// Logs the current theme id, or window_default when no theme is set.
		Analytics.newEvent("password_unlock")
				.addParam("theme",
						themeInfo == null ? "window_default" : themeHelper.getCurrentTheme()
						.getId())
				.send();
	}

	@Override
	protected void loadAppIcon() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			// If pkgName is not installed, getApplicationInfo throws NameNotFoundException and
			// neither icon assignment below runs; the exception is only printed.
			applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
			// The package installer's icon is hidden rather than shown.
			if ("com.google.android.packageinstaller"
					.equals(pkgName)) {
				findViewById(R.id.iv_appIcon).setVisibility(View.INVISIBLE);
			} else {
				ImageView appIconView = (ImageView) findViewById(R.id.iv_appIcon);
				appIconView.setImageDrawable(applicationInfo
						.loadIcon(packageManager));
			}
			// Replaces the drawable set above with AppIconLoader's icon whenever pkgName is
			// non-empty; the package installer's view keeps its INVISIBLE state, so its icon still
			// does not show.
			appIcon=((ImageView) findViewById(R.id.iv_appIcon));
			if(!TextUtils.isEmpty(pkgName)) {
				appIcon.setImageDrawable(AppIconLoader.loadIcon(context, pkgName));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void applyTheme() {
		// With a current theme the keyboard takes its PIN styling. The background is a resource
		// image when getBackgroundId() is non-zero; otherwise it is a theme colour, with an
		// optional image file loaded over it by Picasso.
		ThemeInfo themeInfo = themeHelper.getCurrentTheme();
		if (themeInfo != null) {
			keyboard.setTheme(themeInfo.getPinInfo());
			if (themeInfo.getBackgroundId() != 0) {
				bgImage.setImageResource(themeInfo.getBackgroundId());
			} else {
				bgImage.setBackgroundColor(ThemePaths.getBackgroundColor(
						getApplicationContext(), themeInfo));
				if (themeInfo.getBackgroundId() != 0) {
					bgImage.setImageResource(themeInfo.getBackgroundId());
				} else {
					// An empty background path leaves only the colour set above.
					if (!TextUtils.isEmpty(themeInfo.getBackground())) {
						Picasso
								.with(getApplicationContext())
								.load(new File(themeInfo.getBackground()))
								.into(bgImage);
					}
				}
			}
		} else {
			// No current theme: the default theme supplies both the keyboard styling and the
			// background resource.
			themeInfo = themeHelper.getDefaultTheme();
			keyboard.setTheme(themeInfo.getPinInfo());
			bgImage.setImageResource(themeInfo.getBackgroundId());
		}
	}

	private void initFingerprint() {
		fingerprintTipView=((FingerprintTipView) findViewById(R.id.finger_print_tip_wrapper));
		fingerprintTipView.reset();
		// Fingerprint mode starts with the tip visible and the PIN indicators gone; typing a digit
		// swaps them back.
		if (FingerprintSettingsChecker.isEnabled(getApplicationContext())) {
			fingerprintTipView.getTipTextView().setText(getApplicationContext().getResources().getString(R.string.setting_enable_fingerprint));
			fingerprintTipView.setVisibility(View.VISIBLE);
			findViewById(R.id.number_keyboard_processor).setVisibility(View.GONE);
			// The receiver is registered before FingerprintActivity starts, so it is already
			// listening when check results are broadcast.
			registerFingerReceiver();
			Intent intent=new Intent(getApplicationContext(),FingerprintActivity.class);
			// NEW_TASK is needed because the activity is started from the application context
			// rather than an activity; EXCLUDE_FROM_RECENTS keeps it out of the recents list.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			getApplicationContext().startActivity(intent);
			// Any keypress stops the tip's animation and hides it, showing the PIN indicators
			// instead.
			keyboard.setOnNumberChangedListener(
                new NumberChangedListener() {
                    @Override
                    public void onNumberChanged(String text, boolean isAppend) {
						fingerprintTipView.clearAnimation();
						updateTipVisibility(false);
                    }
            });
		} else {
			// Fingerprint disabled: only the PIN indicators show and no receiver is registered.
			fingerprintTipView.setVisibility(View.GONE);
			findViewById(R.id.number_keyboard_processor).setVisibility(View.VISIBLE);
		}
	}

	// Shows either the fingerprint tip or the PIN indicators, never both
	private void updateTipVisibility(boolean isShowFingerprint){
		// The view being hidden has its animation cleared first; the null checks let this run even
		// if either view is missing from the layout.
		View processorView = findViewById(R.id.number_keyboard_processor);
		if(fingerprintTipView!=null){
			if(!isShowFingerprint){
				fingerprintTipView.clearAnimation();
			}
			fingerprintTipView.setVisibility(isShowFingerprint ? View.VISIBLE : View.GONE);
		}
		if(processorView!=null){
			if(isShowFingerprint){
				processorView.clearAnimation();
			}
			processorView.setVisibility(!isShowFingerprint ? View.VISIBLE : View.GONE);
		}
	}

	private void registerFingerReceiver() {
		// Dropping any earlier receiver first means repeated onStart calls never leave two
		// registered.
		unregisterFingerprintReceiver();
		fingerprintReceiver=new FingerprintReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(FingerCheckReceiver.ACTION_FAILED);
		intentFilter.addAction(FingerCheckReceiver.ACTION_SUCCESS);
		// Registered on the application context, so unregisterFingerprintReceiver uses that same
		// context.
		getApplicationContext().registerReceiver(fingerprintReceiver, intentFilter);
	}

	private void unregisterFingerprintReceiver(){
		if(fingerprintReceiver !=null){
			getApplicationContext().unregisterReceiver(fingerprintReceiver);
			// Nulling the field makes a later call, from finish or the next registration, do
			// nothing when none is registered.
			fingerprintReceiver =null;
		}
	}

	private void initLockTip() {
		tipLayout = (LinearLayout) findViewById(R.id.window_pin_lock_tip);
		TextView tipTextView = (TextView) findViewById(R.id.window_pin_lock_tip_tv);
		int lockModeIndex = getLockScreenModeIndex();
		// Index 1 hides the tip and index 0 uses the screen_off label. Any other index takes its
		// label from lock_screen_mode_value at the same position, e.g. index 2 reads that array's
		// third entry.
		if (lockModeIndex == 1) {
			tipLayout.setVisibility(View.GONE);
		} else {
			if (lockModeIndex == 0) {
				tipTextView.setText(context.getResources().getString(
						R.string.screen_lock_text_format,
						context.getString(R.string.screen_off)));
			} else {
				tipTextView
						.setText(context.getResources().getString(
								R.string.screen_lock_text_format,
								context.getResources().getStringArray(
										R.array.lock_screen_mode_value)[lockModeIndex]));
			}
			tipLayout.setVisibility(View.VISIBLE);
			startTipAnimation();
		}
	}

	private void startTipAnimation() {
		// Fades between half and full opacity at 1500 ms each way, reversing forever, so one full
		// pulse takes 3000 ms.
		AlphaAnimation tipAnimation = new AlphaAnimation(0.5f, 1.0f);
		tipAnimation.setDuration(1500);
		tipAnimation.setRepeatCount(Animation.INFINITE);
		tipAnimation.setRepeatMode(Animation.REVERSE);
		// Clearing first makes each onStart restart the pulse from the beginning.
		tipLayout.clearAnimation();
		tipLayout.startAnimation(tipAnimation);
	}

	/**
	 * get the index of the current lock screen model
	 * 
	 * @return the index of the screen lock mode, or the array length if no mode matches
	 */
	private int getLockScreenModeIndex() {
		long screenTime = LockManager.getInstance().getExitTime();
		int[] setTimes = context.getResources().getIntArray(
				R.array.lock_screen_mode_time);
		int i = 0;
		// Linear search comparing the long exit time with each int entry. The first equal entry
		// wins, so duplicates resolve to the lower index, and i keeps its value after the loop.
		for (i = 0; i < setTimes.length; i++) {
			if (screenTime == setTimes[i]) {
				break;
			}
		}
		return i;
	}

	@Override
	public void finish() {
		// After the base finish, this releases the fingerprint receiver and marks the unlock
		// window as no longer showing. It then asks FingerprintActivity to close when fingerprint
		// is enabled, dismisses rightWrapper and ends the Flurry session.
		super.finish();
		unregisterFingerprintReceiver();
		AppLockSettings.getInstance(getApplicationContext()).setUnlockWindowShowing(false);
		if(FingerprintSettingsChecker.isEnabled(getApplicationContext())){
			getApplicationContext().sendBroadcast(new Intent(FingerprintActivity.ACTION_CLOSE));
		}
		if(rightWrapper!=null){
			rightWrapper.dismiss();
		}
	    FlurryAgent.onEndSession(getApplicationContext());
	}

	@Override
	public boolean setRootViewStatusBarPadding() {
		return true;
	}

	/**
	 * Inner class, so its callbacks can use the window's pkgName, appName and views directly.
	 */
	class FingerprintReceiver extends FingerCheckReceiver{

		@Override
		public void onCheckSuccess() {
			// Fingerprint success removes the view and unlocks through MonitorImpl, then logs the
			// unlock with type fingerprint.
			MonitorImpl.getIns().removeView();
			MonitorImpl.getIns().unlock(pkgName);
			Analytics.newEvent("password_unlock")
					.addParam("from", "other")
					.addParam("name", appName + ";" + pkgName)
					.addParam("type", "fingerprint")
					.send();
			Logger.log("finger", "FingerprintReceiver "+" success ");
		}

		@Override
		public void onCheckFailed(String message, int attemptsLeft) {
			// The value -100 hides the tip; zero attempts shows the no-attempts message without
			// the error state; any other count sets the error state.
			if (attemptsLeft == -100) {
				fingerprintTipView.hideTip();
			} else if (attemptsLeft == 0) {
				fingerprintTipView.getTipTextView().setText( getApplicationContext().getString(R.string.finger_print_no_available_attempt));
				fingerprintTipView.setErrorState(false);
			}  else {
				fingerprintTipView.setErrorState(true);
			}
			// Every failure brings the fingerprint tip back over the indicators and clears any
			// partly typed PIN.
			updateTipVisibility(true);
			Logger.log("finger", "FingerprintReceiver  onFailed :: "+message);
			passwordProcessor.resetIndicators();
			keyboard.reset();
		}
	}
}
