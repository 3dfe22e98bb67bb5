/*
 * Shows the app's version and two underlined links, EULA and privacy policy, each opening
 * PrivacyPolicyActivity with a different privacy extra. The action-bar Up button behaves like
 * Back.
 */
package com.ralsadex.applock.module.setting.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.utils.AppVersionInfo;

public class AboutApplockActivity extends BaseActivity implements View.OnClickListener{
	private TextView versionView;
	private TextView eulaView;
	private TextView privacyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_applock_activity);
		initViews();
		bindListeners();
	}

	private void initViews() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			// Zero elevation removes the action bar's shadow.
			actionBar.setElevation(0.0f);
		}
		eulaView = ((TextView) findViewById(R.id.tv_aboutEULA));
		// setFlags replaces all paint flags, which also clears anti-aliasing, so the next line
		// turns it back on.
		eulaView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		eulaView.getPaint().setAntiAlias(true);
		// LinkMovementMethod makes any link spans in the text respond to taps.
		eulaView.setMovementMethod(LinkMovementMethod.getInstance());

		privacyView = (TextView) findViewById(R.id.tv_aboutPrivacyPolicy);
		privacyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		privacyView.getPaint().setAntiAlias(true);
		privacyView.setMovementMethod(LinkMovementMethod.getInstance());

		versionView = (TextView) findViewById(R.id.tv_aboutAppVersion);
		// Builds major.minor and inserts it into the version format string, e.g. major 2 and minor
		// 5 give 2.5.
		String version = getResources().getString(
				R.string.setting_about_version,
				AppVersionInfo.getMajorVersion()
						+ "."
						+ AppVersionInfo.getMinorVersion());
		versionView.setText(version);
	}
	
	private void bindListeners() {
		eulaView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_aboutEULA:
			intent = new Intent(this, PrivacyPolicyActivity.class);
			// The two cases differ only in the privacy extra: 0 for the EULA, 1 for the privacy
			// policy.
			intent.putExtra("privacy", 0);
			startActivity(intent);
			break;
		case R.id.tv_aboutPrivacyPolicy:
			intent = new Intent(this, PrivacyPolicyActivity.class);
			intent.putExtra("privacy", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up in the action bar runs the same path as Back and consumes the event.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
