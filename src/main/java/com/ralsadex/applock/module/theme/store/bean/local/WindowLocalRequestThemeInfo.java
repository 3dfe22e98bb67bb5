/*
 * Builds the store entry for the built-in window theme, reusing WindowLocalThemeInfo's ID and
 * title so it matches that theme by ID. Only the small and large thumbnails are set; the middle
 * one is left unset.
 */
package com.ralsadex.applock.module.theme.store.bean.local;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeThumbnails;

public class WindowLocalRequestThemeInfo extends RequestThemeInfo {

	public WindowLocalRequestThemeInfo() {
		super.setId(WindowLocalThemeInfo.ID);
		setTitle(WindowLocalThemeInfo.TITLE);
		setThumbnail(createThumbnails());
	}

	private ThemeThumbnails createThumbnails() {
		ThemeThumbnails thumbnails = new ThemeThumbnails();

		thumbnails.setSmallId(R.drawable.window_theme_default_request_bg_small);
		thumbnails.setLargeId(R.drawable.window_theme_default_request_bg_large);

		return thumbnails;
	}

}
