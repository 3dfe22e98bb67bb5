/*
 * Assembles the built-in activity theme from bundled resources: a background, a pattern style with
 * success and error line colors at 4 dp width, and a PIN style. Every part is tagged with the same
 * ID so they belong to one theme.
 */
package com.ralsadex.applock.module.theme.store.bean.local;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.theme.store.bean.PatternThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;

public class ActivityLocalThemeInfo extends ThemeInfo {
	public static final String ID = "activity_default";

	public ActivityLocalThemeInfo() {
		super.setId(ID);
		setBackgroundId(R.drawable.background_color);
		setPatternInfo(createPatternThemeInfo());
		setPinInfo(createPinThemeInfo());
		setTitle("default");
	}

	public PatternThemeInfo createPatternThemeInfo() {
		PatternThemeInfo patternThemeInfo = new PatternThemeInfo();
		patternThemeInfo.setId(ID);
		patternThemeInfo.setLineColorId(R.color.lock_pattern_view_success_color);
		patternThemeInfo.setLineColorErrorId(R.color.lock_pattern_view_error_color);
		patternThemeInfo.setLineWidthDp(4);

		return patternThemeInfo;
	}

	public PinThemeInfo createPinThemeInfo() {
		PinThemeInfo pinThemeInfo = new PinThemeInfo();
		pinThemeInfo.setId(ID);
		// Indexes 0 to 9 hold the digit images and index 10 the backspace image. The same array
		// serves as both the selected and the default set, so keys look the same pressed or not.
		int[] numberIds = {
				R.drawable.code_0,
				R.drawable.code_1,
				R.drawable.code_2,
				R.drawable.code_3,
				R.drawable.code_4,
				R.drawable.code_5,
				R.drawable.code_6,
				R.drawable.code_7,
				R.drawable.code_8,
				R.drawable.code_9,
				R.drawable.ic_backspace_white_36dp
		};

		pinThemeInfo.setSelectedNumberIds(numberIds);
		pinThemeInfo.setDefaultNumberIds(numberIds);

		return pinThemeInfo;
	}

}
