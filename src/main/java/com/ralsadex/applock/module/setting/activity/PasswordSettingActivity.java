/*
 * Shows the password settings page, where the user can change the pattern lock, change the PIN
 * lock, or set a security email. A row click either starts the matching reset activity or opens an
 * email dialog built in code. Each time the page resumes, it reads the unlock type and the stored
 * email from AppLockSettings to decide which mode label is visible and whether the email row
 * offers to set or to modify. The dialog checks its own input and writes a changed address back to
 * the same settings, which the next resume then shows.
 */
package com.ralsadex.applock.module.setting.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.settings.AppLockSettings;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;
import com.ralsadex.applockpubliclibrary.library.module.function.EmailValidator;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;

/**
 * The page of password setting
 */
public class PasswordSettingActivity extends BaseActivity implements View.OnClickListener {
    private PasswordManager passwordManager;
    /**
     * Rows of the page; a click on any of them reaches onClick, which tells them apart by view id.
     */
    private RelativeLayout patternLayout, pinLayout, emailLayout;
    /**
     * Labels refreshed in onResume: only one of the pattern and PIN labels is visible at a time,
     * and the email label switches between set and modify wording.
     */
    private TextView patternModeText, pinModeText, emailModeText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_password_setting);
        // Views must be looked up before listeners are attached, because initListeners
        // dereferences the fields that initViews fills.
        initViews();
        initListeners();
    }

    private void initViews() {
        patternLayout = (RelativeLayout) findViewById(R.id.rl_pattern);
        pinLayout = (RelativeLayout) findViewById(R.id.rl_pin);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
        patternModeText = (TextView) findViewById(R.id.tv_patternMode);
        pinModeText = (TextView) findViewById(R.id.tv_pinMode);
        emailModeText = (TextView) findViewById(R.id.tv_emailMode);
    }

    private void initListeners() {
        patternLayout.setOnClickListener(this);
        pinLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        passwordManager = PasswordManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        // Runs on first display and again on return from the reset pages, so the labels follow
        // settings changed there.
        super.onResume();
        // lock type 2 is the pattern lock
        if (AppLockSettings.getInstance(this).getUnlockType() == 2) {
            patternModeText.setVisibility(View.VISIBLE);
            pinModeText.setVisibility(View.GONE);
        } else {
            patternModeText.setVisibility(View.GONE);
            pinModeText.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats null and "" alike, so a missing address selects the set wording
        // and any non-empty address selects modify.
        if (TextUtils.isEmpty(AppLockSettings.getInstance(this).getEmail())) {
            emailModeText.setText(getResources().getString(R.string.password_setting_email_set));
        } else {
            emailModeText.setText(getResources().getString(R.string.password_setting_email_modify));
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch by view id; a click from any other view does nothing.
        if (view.getId() == R.id.rl_pattern) {
            startActivity(new Intent(this, ResetPatternLockActivity.class));
        } else if (view.getId() == R.id.rl_pin) {
            startActivity(new Intent(this, ResetPinLockActivity.class));
        } else if (view.getId() == R.id.rl_email) {
            showEmailDialog();
        }
    }

    private void showEmailDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.security_email_title);

        // Inflated with no parent because the dialog hosts the view through setView.
        View view = View.inflate(this, R.layout.view_security_email_edittext, null);
        final AppCompatEditText editText = (AppCompatEditText) view.findViewById(R.id.edit_text);
        final TextView errorText = (TextView) view.findViewById(R.id.error_text);
        // The stored email is preferred; the backup email pre-fills the field only when none is
        // stored.
        final String prefilledEmail = !TextUtils.isEmpty(AppLockSettings.getInstance(this).getEmail()) ? AppLockSettings.getInstance(this).getEmail() : AppLockSettings.getInstance(this).getBackupEmail();

        editText.setText(prefilledEmail);
        // Moves the cursor to the end of the pre-filled text; the guard also covers a null
        // address, whose length() call would throw.
        if (!TextUtils.isEmpty(prefilledEmail)) {
            editText.setSelection(prefilledEmail.length());
        }
        builder.setView(view);

        // The empty listener is enough: the dialog closes itself after a negative-button click,
        // and nothing is saved.
        builder.setNegativeButton(R.string.dialog_negetive_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // No listener is given here; the real handler is attached to the button after show(),
        // replacing the default one, so an invalid entry leaves the dialog open instead of
        // dismissing it.
        builder.setPositiveButton(R.string.dialog_positive_button_ok, null);
        final AlertDialog dialog = builder.create();
        // Touches outside the dialog no longer close it; the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Buttons exist only once the dialog is shown.
        Button okBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray5));
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked first and the format second, through EmailValidator; either
                // failure shows the error text and tints the field background red while the dialog
                // stays open.
                if (TextUtils.isEmpty(editText.getText()) || !EmailValidator.isValid(editText.getText().toString())) {
                    errorText.setVisibility(View.VISIBLE);
                    editText.getBackground().setColorFilter(getResources().getColor(R.color.red1), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Saving and the analytics event happen only when the address differs from the
                    // stored one; an unchanged valid address still shows the toast and closes.
                    if (!editText.getText().toString().equals(AppLockSettings.getInstance(getBaseContext()).getEmail())) {
                        // Clears any error state left by an earlier invalid attempt before the new
                        // address is saved.
                        errorText.setVisibility(View.INVISIBLE);
                        editText.getBackground().setColorFilter(getResources().getColor(R.color.setting_switch_bg), PorterDuff.Mode.SRC_ATOP);
                        AppLockSettings.getInstance(getBaseContext()).setEmail(editText.getText().toString());
                        Analytics.newEvent("update_security_email_success").send();
                    }
                    Toast.makeText(PasswordSettingActivity.this, R.string.save_successful, Toast.LENGTH_SHORT).show();
                    // Dismissed explicitly because the replaced button listener no longer closes
                    // the dialog on its own.
                    dialog.dismiss();
                }
            }
        });
    }


}
