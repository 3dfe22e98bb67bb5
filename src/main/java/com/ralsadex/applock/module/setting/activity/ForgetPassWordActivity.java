/*
 * Lets the user regain access after forgetting the passcode, in one of two modes fixed by
 * initViews. In Google mode the Next button asks the account system to confirm the device's Google
 * account. In email mode a code is mailed to the stored or backup address, and Next compares the
 * typed code with the one in AppLockSettings. Either success opens SplashSetProtectInfoActivity,
 * finishes this screen and posts AppLockEvent(2) on EventBus.
 */
package com.ralsadex.applock.module.setting.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.network.request.RequestCallback;
import com.ralsadex.applock.module.network.request.RequestError;
import com.ralsadex.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.ralsadex.applock.module.setting.activity.request.SendEmailRequest;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applock.utils.NetworkChecker;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.function.AccountHelper;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.helper.WindowLockHelper;

import de.greenrobot.event.EventBus;

public class ForgetPassWordActivity extends BaseActivity implements
		View.OnClickListener {
	private Button sendButton;
	private AppCompatEditText codeEditText;
	private String email;
	private String backupEmail;
	/**
	 * Set once in initViews and read by onClick to choose the Next button's path; sendButton and
	 * codeEditText are only assigned when it is false.
	 */
	private boolean isGoogleMode;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.applock_activity_forget_password);
		initViews();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setTitle(R.string.forget_password);
		getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Analytics.newEvent("forgot_password")
				.addParam("from", "own")
				.send();
	}

	private void initViews() {
		Button nextButton = (Button) findViewById(R.id.bt_next);
		nextButton.setOnClickListener(this);

		email = AppLockSettings.getInstance(this).getEmail();
		backupEmail = AppLockSettings.getInstance(this).getBackupEmail();
		// Without a stored e-mail, fall back to confirming the device's Google account
		if(TextUtils.isEmpty(email) && (TextUtils.isEmpty(backupEmail) || !TextUtils.isEmpty(AccountHelper.getGoogleAccountName(this)))) {
			// Stores the Google account name as the backup address, replacing any earlier one.
			AppLockSettings.getInstance(getBaseContext()).setBackupEmail(AccountHelper.getGoogleAccountName(getBaseContext()));
			((ViewStub) findViewById(R.id.view_stub_google)).inflate();
			nextButton.setText(R.string.next);
			isGoogleMode = true;
		}else {
			((ViewStub) findViewById(R.id.view_stub_email)).inflate();
			// The primary address is shown when set; otherwise the backup.
			if(!TextUtils.isEmpty(email)) {
				((TextView)findViewById(R.id.email_address)).setText(email);
			}else {
				((TextView)findViewById(R.id.email_address)).setText(backupEmail);
			}
			sendButton = (Button) findViewById(R.id.bt_send);
			codeEditText = (AppCompatEditText) findViewById(R.id.edit_text);
			sendButton.setOnClickListener(this);
			nextButton.setText(R.string.reset_passcode);
			isGoogleMode = false;
		}

	}

	private CountDownTimer createCountDownTimer() {
		// Counts down 60 seconds in one-second ticks, showing whole seconds left, e.g. 45500 ms
		// remaining shows 45s.
		return new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sendButton.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				enableSendButton();
			}
		};
	}

	private void enableSendButton() {
		// Re-attaching the listener undoes disableSendButton, which removed it so that taps during
		// the countdown do nothing.
		sendButton.setOnClickListener(this);
		sendButton.setTextColor(getResources().getColor(R.color.colorAccent));
		sendButton.setText(getString(R.string.send));
	}

	private void disableSendButton() {
		sendButton.setOnClickListener(null);
		sendButton.setTextColor(getResources().getColor(R.color.gray4));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_next) {
			if(!isGoogleMode) {
				// An empty code gets the same red error state as a wrong one.
				if(!TextUtils.isEmpty(codeEditText.getText())){
					String verificationCode = AppLockSettings.getInstance(this).getVerificationCode();
					if (codeEditText.getText().toString().equals(verificationCode)) {
						// Clearing the stored code means it cannot match again, since an empty
						// entry is rejected above.
						AppLockSettings.getInstance(this).setVerificationCode("");
						SplashSetProtectInfoActivity.start(this);
						finish();
						EventBus.getDefault().post(new AppLockEvent(2));
					} else {
						findViewById(R.id.error_text).setVisibility(View.VISIBLE);
						codeEditText.getBackground().setColorFilter(
                                getResources().getColor(R.color.red1), PorterDuff.Mode.SRC_ATOP);
					}
				}else {
					findViewById(R.id.error_text).setVisibility(View.VISIBLE);
					codeEditText.getBackground().setColorFilter(
							getResources().getColor(R.color.red1), PorterDuff.Mode.SRC_ATOP);
				}
			} else {
				confirmGoogleAccount();
			}
		} else if (v.getId() == R.id.bt_send) {
			// The spinner shows before the network check; the offline branch hides it again.
			showLoading();
				if(NetworkChecker.isNetworkAvailable(this)) {
					// Created before the request so the error callback can cancel it; the
					// countdown starts right after sending, without waiting for a reply.
					final CountDownTimer countDownTimer = createCountDownTimer();
					SendEmailRequest sendEmailRequest = new SendEmailRequest();
					disableSendButton();
					// Sends to the primary address when set, otherwise the backup.
					sendEmailRequest.send(this, TextUtils.isEmpty(email) ? backupEmail : email, new RequestCallback<String>() {
						@Override
						public void onSuccess(String response) {
							// On success the countdown keeps running, so Send stays disabled until
							// it ends.
							hideLoading();
							Toast.makeText(ForgetPassWordActivity.this, R.string.send_successful,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(RequestError error) {
							Toast.makeText(ForgetPassWordActivity.this, R.string.send_failed,
									Toast.LENGTH_SHORT).show();
							Logger.log("SendEmailRequest failed ......... " + error.getErrorMessage());
							hideLoading();
							// Cancelling and calling onFinish directly re-enables Send at once
							// after a failed request.
							countDownTimer.cancel();
							countDownTimer.onFinish();
						}
					});
					countDownTimer.start();
				}else {
					hideLoading();
					Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
		}
	}

	private void confirmGoogleAccount() {
		// Runs on a worker thread because getResult blocks until the user finishes the
		// confirmation that confirmCredentials starts with this activity.
		new Thread() {
			@Override
			public void run() {
				AccountManagerFuture<Bundle> future = null;
				try {
					Account account = findAccount();
					if (account == null) {
						// No Google account name on the device: the thread ends without any
						// feedback.
						return;
					}
					AccountManager accountManager =  AccountManager.get(ForgetPassWordActivity.this);
					future = accountManager.confirmCredentials(account,
							null, ForgetPassWordActivity.this, null, null);
					Bundle result = future.getResult();
					// Only a true boolean result proceeds to setting a new passcode; false leaves
					// the screen as it is.
					if (result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
						SplashSetProtectInfoActivity.start(ForgetPassWordActivity.this);
						finish();
						EventBus.getDefault().post(new AppLockEvent(2));
					}
				} catch (OperationCanceledException e) {
					// A cancelled confirmation cancels the future and is logged; any other
					// exception is only logged.
					if (future != null) {
						future.cancel(true);
					}
					Logger.logError("googleAccount", e.getMessage());
				} catch (Exception e) {
					Logger.logError("googleAccount", e.getMessage());
				}
			}

			public Account findAccount() {
				String accountName = AccountHelper.getGoogleAccountName(ForgetPassWordActivity.this);
				if (TextUtils.isEmpty(accountName)) {
					return null;
				} else {
					// Builds the account from the name AccountHelper returns, with the Google
					// account type.
					return new Account(accountName, "com.google");
				}
			}

		}.start();
	}

	/** Opened from an unlock window's menu: the window gives way, as it does to the theme store. */
	@Override
	protected void onResume() {
		super.onResume();
		// Removal happens only when the helper reports the window as showing.
		if (WindowLockHelper.getInstance(this).bShow()) {
			WindowLockHelper.getInstance(getApplicationContext()).remove();
		}
	}

	private void showLoading() {
		findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		findViewById(R.id.loading_view).setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
