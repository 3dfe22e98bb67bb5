/*
 * Fetches the list of store themes from the server on a new background thread. It posts a JSON
 * body describing the app, the current and previous theme and the device to a URL ending in the
 * device language, then parses the reply with Gson into RequestThemesInfo. Results and errors
 * reach the callback on that background thread, not the main thread, so callers must switch
 * threads before touching views.
 */
package com.ralsadex.applock.module.theme.store.remote;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ralsadex.applock.app.DownloadCallbacks;
import com.ralsadex.applock.net.http.HttpResponse;
import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.theme.store.bean.RequestThemesInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.utils.AppConstants;
import com.ralsadex.applock.utils.AppVersionInfo;
import com.ralsadex.applock.utils.FileUtils;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applock.utils.NetworkChecker;

import java.util.Locale;

public class ThemeRequester {

	public interface ThemeConfigCallback {

		void onSuccess(RequestThemesInfo info);

		void onFailure(int error, String errorMsg);

	}

	public void fetchThemes(final Context context, final ThemeConfigCallback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The language code of the default locale, for example en, forms the last path
				// segment.
				String url = AppConstants.getServer() + "/applock_ad/api/20161126/config/themes/" + Locale.getDefault().getLanguage();

				DownloadCallbacks downloadCallbacks = DownloadCallbacks.create(context);
				if (downloadCallbacks == null) {
					if (callback != null) {
						callback.onFailure(-1, "build request failed");
					}
					return;
				}

				try {
					Logger.log("URL = " + url);
					HttpResponse response = downloadCallbacks.post(url, buildRequestBody(context).getBytes(), null);
					if (response == null) {
						// A null response means the request failed. The code and message come from
						// the last recorded error, or are -1 and null if none was recorded.
						DownloadCallbacks.HttpError error = downloadCallbacks.getLastError();
						if (callback != null) {
							callback.onFailure(error == null ? -1 : error.code, error == null ? null : error.message);
						}
					} else {
						String res = FileUtils.readResponse(response);
						if (callback != null) {
							callback.onSuccess(parseThemes(res));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1, e.getMessage());
					}
				}
			}
		}).start();
	}

	private RequestThemesInfo parseThemes(String res) {
		return new Gson().fromJson(res, RequestThemesInfo.class);
	}

	private String buildRequestBody(Context context) {
		JsonObject jsonObjectWrapper = new JsonObject();
		jsonObjectWrapper.add("AS", buildAppInfo(context));
		jsonObjectWrapper.add("Theme", buildThemeInfo(context));
		jsonObjectWrapper.add("Device", buildDeviceInfo(context));

		return jsonObjectWrapper.toString();
	}

	private JsonObject buildAppInfo(Context context) {
		JsonObject appInfo = new JsonObject();
		appInfo.addProperty("PackageName", context.getPackageName());
		// Version code and name are sent as fixed values here, not read from the package.
		appInfo.addProperty("VersionCode", 101);
		appInfo.addProperty("VersionName", "1.0.1");

		return appInfo;
	}

	private JsonObject buildThemeInfo(Context context) {
		JsonObject themeInfo = new JsonObject();
		themeInfo.addProperty("Version", String.valueOf(2016120801));
		// Current and History each fall back to ID window_default with zero timestamps when
		// ThemeManager returns null, so the body always carries both objects.
		themeInfo.add("Current", buildCurrentTheme(ThemeManager.getInstance().getCurrentTheme(context)));
		themeInfo.add("History", buildHistoryTheme(ThemeManager.getInstance().getHistoryTheme()));
		return themeInfo;
	}

	private JsonObject buildCurrentTheme(ThemeInfo currentTheme) {
		JsonObject current = new JsonObject();
		current.addProperty("ID", currentTheme == null ? "window_default" : currentTheme.getId());
		current.addProperty("Begin", currentTheme == null ? 0L : currentTheme.getBeginTimeStamp());
		return current;
	}

	private JsonObject buildHistoryTheme(ThemeInfo historyTheme) {
		JsonObject history = new JsonObject();
		history.addProperty("ID", historyTheme == null ? "window_default" : historyTheme.getId());
		history.addProperty("Begin", historyTheme == null ? 0L : historyTheme.getBeginTimeStamp());
		history.addProperty("End", historyTheme == null ? 0L : historyTheme.getEndTimeStamp());

		return history;
	}

	/**
	 * Identifies the device to the server by brand, model, SDK level, Android ID, app language,
	 * locale country and current network type.
	 */
	private JsonObject buildDeviceInfo(Context context) {
		JsonObject deviceInfo = new JsonObject();
		deviceInfo.addProperty("Brand", Build.BRAND);
		deviceInfo.addProperty("Model", Build.MODEL);
		deviceInfo.addProperty("AndroidSDK", Build.VERSION.SDK_INT);
		deviceInfo.addProperty("AndroidID", AppVersionInfo.getAndroidId(context));
		deviceInfo.addProperty("Language", AppVersionInfo.getLanguage(context));
		deviceInfo.addProperty("Country", Locale.getDefault().getCountry());
		deviceInfo.addProperty("NetWork", NetworkChecker.getInstance(context).getNetworkType());

		return deviceInfo;
	}

}
