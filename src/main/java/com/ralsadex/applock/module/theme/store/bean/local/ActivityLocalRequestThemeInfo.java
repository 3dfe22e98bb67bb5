/*
 * Builds the store entry for the built-in activity theme. It shares its ID with
 * ActivityLocalThemeInfo so equals matches the two, and it points its small, middle and large
 * thumbnails at bundled drawables; no title is set.
 */
package com.ralsadex.applock.module.theme.store.bean.local;

import com.applock.security.lock.privacy.R;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeThumbnails;

public class ActivityLocalRequestThemeInfo extends RequestThemeInfo {

	public ActivityLocalRequestThemeInfo() {
		super.setId(ActivityLocalThemeInfo.ID);
		setThumbnail(createThumbnails());
	}

	private ThemeThumbnails createThumbnails() {
		ThemeThumbnails thumbnails = new ThemeThumbnails();

		thumbnails.setSmallId(R.drawable.activity_theme_default_request_bg_small);
		thumbnails.setMiddleId(R.drawable.activity_theme_default_request_bg_middle);
		thumbnails.setLargeId(R.drawable.activity_theme_default_request_bg_large);

		return thumbnails;
	}

}
