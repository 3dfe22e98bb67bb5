/*
 * Assembles the built-in window theme from bundled resources. Unlike the activity theme, it
 * supplies separate pressed and unpressed images for each PIN key, PIN indicator drawables for the
 * default, error and selected states, and pattern circle drawables for the active, default and
 * failed states, with a thinner 2 dp line. The sub-infos are built before setId runs, which does
 * no harm because both factory methods read the ID constant directly.
 */
package com.ralsadex.applock.module.theme.store.bean.local;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.theme.store.bean.PatternThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;

public class WindowLocalThemeInfo extends ThemeInfo {
	/**
	 * Also used as the title of WindowLocalRequestThemeInfo, so the store entry and the local
	 * theme show the same name.
	 */
	public static final String TITLE = "starry";
	/**
	 * Same string that ThemeRequester reports as the fallback ID when there is no current or
	 * history theme.
	 */
	public static final String ID = "window_default";

	public WindowLocalThemeInfo() {
		setPatternInfo(createPatternThemeInfo());
		setPinInfo(createPinThemeInfo());
		setId(ID);
		setBackgroundId(R.drawable.window_default_theme_bg);
		setTitle(TITLE);
	}

	public PatternThemeInfo createPatternThemeInfo() {
		PatternThemeInfo patternThemeInfo = new PatternThemeInfo();
		patternThemeInfo.setId(ID);
		patternThemeInfo.setLineColorId(R.color.window_theme_lock_pattern_view_default_color);
		patternThemeInfo.setLineColorErrorId(R.color.window_theme_lock_pattern_view_error_color);
		patternThemeInfo.setLineWidthDp(2);
		patternThemeInfo.setActiveCircleId(R.drawable.window_default_theme_pattern_click);
		patternThemeInfo.setDefaultCircleId(R.drawable.window_default_theme_pattern_default);
		patternThemeInfo.setErrorCircleId(R.drawable.window_default_theme_pattern_fail);

		return patternThemeInfo;
	}

	public PinThemeInfo createPinThemeInfo() {

		PinThemeInfo pinThemeInfo = new PinThemeInfo();
		pinThemeInfo.setId(ID);
		// Both arrays follow the same index layout, digits 0 to 9 then the back key at index 10,
		// so index n of the selected array is the pressed form of index n of the default array.
		int[] selectedNumberIds = {
				R.drawable.window_default_theme_pin_0_click,
				R.drawable.window_default_theme_pin_1_click,
				R.drawable.window_default_theme_pin_2_click,
				R.drawable.window_default_theme_pin_3_click,
				R.drawable.window_default_theme_pin_4_click,
				R.drawable.window_default_theme_pin_5_click,
				R.drawable.window_default_theme_pin_6_click,
				R.drawable.window_default_theme_pin_7_click,
				R.drawable.window_default_theme_pin_8_click,
				R.drawable.window_default_theme_pin_9_click,
				R.drawable.window_default_theme_pin_back_click,
		};
		int[] defaultNumberIds = {
				R.drawable.window_default_theme_pin_0_notclick,
				R.drawable.window_default_theme_pin_1_notclick,
				R.drawable.window_default_theme_pin_2_notclick,
				R.drawable.window_default_theme_pin_3_notclick,
				R.drawable.window_default_theme_pin_4_notclick,
				R.drawable.window_default_theme_pin_5_notclick,
				R.drawable.window_default_theme_pin_6_notclick,
				R.drawable.window_default_theme_pin_7_notclick,
				R.drawable.window_default_theme_pin_8_notclick,
				R.drawable.window_default_theme_pin_9_notclick,
				R.drawable.window_default_theme_pin_back_notclick,
		};

		pinThemeInfo.setSelectedNumberIds(selectedNumberIds);
		pinThemeInfo.setDefaultNumberIds(defaultNumberIds);
		pinThemeInfo.setDefaultIndicatorId(R.drawable.window_default_theme_pin_indicator_default);
		pinThemeInfo.setErrorIndicatorId(R.drawable.window_default_theme_pin_indicator_fail);
		pinThemeInfo.setSelectedIndicatorId(R.drawable.window_default_theme_pin_indicator_click);

		return pinThemeInfo;
	}

}
