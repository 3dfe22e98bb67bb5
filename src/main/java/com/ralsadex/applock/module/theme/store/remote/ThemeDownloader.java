/*
 * Downloads a theme archive by ID into a file, unpacks it into the theme directory, and reports
 * progress and the outcome to a listener on the main thread. The time elapsed since the start is
 * sent with the download analytics event, and decompression sends its own event. If
 * DownloadCallbacks cannot be created, the method returns without calling the listener at all.
 */
package com.ralsadex.applock.module.theme.store.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralsadex.applock.app.DownloadCallbacks;
import com.ralsadex.applock.module.theme.store.ThemePaths;
import com.ralsadex.applock.utils.FileUtils;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;

import java.io.File;
import java.io.IOException;

public class ThemeDownloader {

	public void download(final Context context, final String id, final DownloadCallbacks.DownloadListener listener) {
		DownloadCallbacks downloadCallbacks = DownloadCallbacks.create(context);
		if (downloadCallbacks == null) {
			return;
		}

		final long startTime = SystemClock.elapsedRealtime();
		final File file = new File(ThemePaths.getDownloadFilePath(context, id));
		downloadCallbacks.download(ThemePaths.getDownloadUrl(id), file, new DownloadCallbacks.DownloadListener() {

			// Each callback to the caller is posted through this main-looper handler, so the
			// caller's listener runs on the UI thread whatever thread the download reports from.
			private Handler handler = new Handler(Looper.getMainLooper());

			@Override
			public void onFailure(final String error) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						Analytics.newEvent("theme_download").addParam("status", "no").addParam("time", String.valueOf(SystemClock.elapsedRealtime() - startTime)).send();

						if (listener != null) {
							listener.onFailure(error);
						}
					}
				});
			}

			@Override
			public void onProgress(final int progress) {
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onProgress(progress);
						}
					}
				});
			}

			@Override
			public void onSuccess() {
				Analytics.newEvent("theme_download").addParam("status", "yes").addParam("time", String.valueOf(SystemClock.elapsedRealtime() - startTime)).send();

				String savePath = ThemePaths.getThemeDir(context, id);

				// 先删除可能之前已经文件夹解压过的文件夹
				FileUtils.deleteFile(new File(savePath));

				// Success is posted only after extraction finishes. The zip is deleted in the
				// finally block on both success and failure.
				try {
					FileUtils.unzip(file, new File(savePath).getParent());
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onSuccess();
							}
						}
					});
					Analytics.newEvent("theme_decompress").addParam("status", "yes").send();
				} catch (IOException e) {
					e.printStackTrace();

					FileUtils.deleteFile(new File(savePath));
					// Goes through onFailure so the error reaches the listener on the main thread;
					// the partly extracted theme directory has already been removed.
					onFailure("upZip failed : " + e.getMessage());
					Analytics.newEvent("theme_decompress").addParam("status", "no").send();

				} finally {
					if (file.exists()) {
						file.delete();
					}
				}
			}
		});
	}

}
