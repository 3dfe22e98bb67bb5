/*
 * Shows one of two bundled text documents, the EULA or the privacy policy, chosen by the integer
 * extra "privacy" in the launching intent. onCreate prepares the action bar and text views, then
 * showPolicy picks the titles and has loadText read the matching asset file into the body view.
 */
package com.ralsadex.applock.module.setting.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.utils.AssetReader;
import com.ralsadex.applock.utils.Logger;

/**
 * EULA and Privacy Policy Activity
 */
public class PrivacyPolicyActivity extends BaseActivity {

    /**
     * Heading and body views filled by showPolicy; they must be found before showPolicy runs.
     */
    private TextView titleText, contentText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the action bar shadow.
            actionBar.setElevation(0.0f);
        }

        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        contentText = (TextView) findViewById(R.id.tv_content);

        showPolicy();
    }

    private void showPolicy() {
        // 0 shows the EULA, 1 the privacy policy
        int documentType = getIntent().getIntExtra("privacy", -1);
        if (documentType == 0) {
            // The title is set here on the BaseActivity title bar and again on the support action
            // bar below.
            getTitleBar().getTitleTextView().setText(R.string.setting_about_eula);
            titleText.setText(R.string.setting_about_eula_title);
            contentText.setText(loadText(documentType));
        } else if (documentType == 1) {
            getTitleBar().getTitleTextView().setText(R.string.setting_about_policy);
            titleText.setText(R.string.setting_about_policy_title);
            contentText.setText(loadText(documentType));
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (documentType == 0) {
                actionBar.setTitle(getString(R.string.setting_about_eula));
            } else if (documentType == 1) {
                actionBar.setTitle(getString(R.string.setting_about_policy));
            }
        }
    }

    /**
     * Returns an empty string for any document type other than 0 or 1.
     */
    private String loadText(int documentType) {
        String content = "";
        if (documentType == 0) {
            content = AssetReader.readAssetText(this, "EULA.txt");
            // Only the EULA text gets this step: a trailing four-character "null" is cut off, so
            // "...terms.null" becomes "...terms.".
            if (content.endsWith("null")) {
                content = content.substring(0, content.length() - 4);
            }
            // The whole loaded text goes to the log.
            Logger.log("eula text = " + content);
        } else if (documentType == 1) {
            content = AssetReader.readAssetText(this, "Privacy_Policy.txt");
            Logger.log("policy text = " + content);
        }
        return content;
    }

    /**
     * Home finishes the activity; every item, handled or not, is reported as consumed by returning
     * true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
