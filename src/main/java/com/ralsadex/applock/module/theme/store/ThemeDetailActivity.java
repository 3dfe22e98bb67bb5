/*
 * Shows a swipeable pager of theme previews from the list and position passed in the intent, and
 * below it one of three action panels for the theme on screen: apply for a native theme,
 * delete/apply for a downloaded one, or download with a progress bar. Each time a page is
 * selected, a fresh ThemePaths is built for themes.get(currentPosition) and decides which panel to
 * bind and show. A download marks the shared RequestThemeInfo as busy, and its callbacks change
 * the UI only while that theme is still the selected page. Applying or deleting posts
 * AppLockEvents on EventBus and then finishes the activity.
 */
package com.ralsadex.applock.module.theme.store;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.applock.security.lock.privacy.R;
import com.squareup.picasso.Picasso;
import com.ralsadex.applock.app.DownloadCallbacks;
import com.ralsadex.applock.module.event.AppLockEvent;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.local.WindowLocalThemeInfo;
import com.ralsadex.applock.module.theme.store.remote.ThemeDownloader;
import com.ralsadex.applock.utils.FileUtils;
import com.ralsadex.applock.utils.Logger;
import com.ralsadex.applockpubliclibrary.library.module.analytics.Analytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ThemeDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    /**
     * Index into themes of the page on screen. It starts from the intent extra and is then set
     * only by onPageSelected; download callbacks compare themes.indexOf(theme) against it.
     */
    private int currentPosition;
    private ArrayList<RequestThemeInfo> themes;
    /**
     * After any show*State call, exactly one of these three panels is visible.
     */
    private View nativeWrapper, downloadWrapper, downloadedWrapper;

    private ViewPager themePager;
    private TextView applyButton;
    private TextView nativeApplyButton;
    private TextView freeDownloadButton;
    /**
     * Set in finish() so that late download progress callbacks stop touching the views.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_detail);

        initViews();
    }

    private void readIntentExtras(Intent intent) {
        themes = intent.getParcelableArrayListExtra("themes_info");
        // Without the extra the position defaults to 0, the first theme.
        currentPosition = intent.getIntExtra("theme_info_position", 0);
    }

    private void initViews() {
        downloadWrapper = findViewById(R.id.download_wrapper);
        downloadedWrapper = findViewById(R.id.downloaded_wrapper);
        nativeWrapper = findViewById(R.id.native_wrapper);
        freeDownloadButton = (TextView) findViewById(R.id.free_download);

        themePager = (ViewPager) findViewById(R.id.theme_pager);
        // Must run before setAdapter, because the adapter's getCount reads themes.
        readIntentExtras(getIntent());
        // Keeps up to four pages on each side of the current one alive, so short swipes don't
        // reload their previews.
        themePager.setOffscreenPageLimit(4);
        themePager.setAdapter(new ThemePagerAdapter());
        // Runs before the listener is added, so onPageSelected is not called for the first page;
        // the panel for that page is chosen just below.
        themePager.setCurrentItem(currentPosition);
        themePager.addOnPageChangeListener(this);
        // Same branching as onPageSelected(int). The "themes_info" extra must be non-null and
        // "theme_info_position" in range: the adapter copes with a null list but this get does
        // not.
        final ThemePaths paths = new ThemePaths(this, themes.get(currentPosition));
        if (paths.isNative()) {
            showNativeState();
            updateApplyButton(paths.isApplied(asContext()), true);
        } else if (paths.isDownloaded()) {
            showDownloadedState();
            updateApplyButton(paths.isApplied(asContext()), false);
        } else {
            resetProgressBar();
            showDownloadState();
        }
    }

    private void showDownloadedState() {
        // Bound before it is shown, so the listeners capture the theme that is now current.
        bindDeleteAndApplyButtons();
        downloadWrapper.setVisibility(View.GONE);
        nativeWrapper.setVisibility(View.GONE);
        downloadedWrapper.setVisibility(View.VISIBLE);
    }

    private void showDownloadState() {
        bindDownloadWrapper();
        downloadWrapper.setVisibility(View.VISIBLE);
        downloadedWrapper.setVisibility(View.GONE);
        nativeWrapper.setVisibility(View.GONE);

    }

    private void showNativeState() {
        bindNativeApplyButton();
        nativeWrapper.setVisibility(View.VISIBLE);
        downloadWrapper.setVisibility(View.GONE);
        downloadedWrapper.setVisibility(View.GONE);
    }

    /**
     * Builds the panel from the current page; when canDownload() is false a null listener is set,
     * which also clears a listener left by another theme.
     */
    private void bindDownloadWrapper() {
        ThemePaths paths = new ThemePaths(ThemeDetailActivity.this, themes.get(currentPosition));
        resetProgressBar();
        // Each bind makes a new listener holding this RequestThemeInfo, so a download started here
        // keeps its own theme even after the page changes.
        downloadWrapper.setOnClickListener(paths.canDownload() ? new DownloadClickListener(themes.get(currentPosition)) : null);
    }

    private void bindDeleteAndApplyButtons() {
        TextView deleteButton = (TextView) findViewById(R.id.delete_btn);
        applyButton = (TextView) findViewById(R.id.apply_btn);
        // Captured when the panel is bound, so delete acts on the theme that was current at bind
        // time.
        final ThemePaths paths = new ThemePaths(ThemeDetailActivity.this, themes.get(currentPosition));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.deleteFile(new java.io.File(paths.getFilePath()));
                resetProgressBar();
                showDownloadState();
                updateApplyButton(false, false);
                // If the deleted theme was the applied one, the theme from
                // ThemePaths.fromName(WindowLocalThemeInfo.ID) is applied in its place.
                if (paths.isApplied(asContext())) {
                    ThemeManager.getInstance().applyTheme(asContext(), ThemePaths.fromName(WindowLocalThemeInfo.ID));
                }
                // ThemeStoreActivity handles type 6 by refreshing its grid.
                EventBus.getDefault().post(new AppLockEvent(6));
                Analytics.newEvent("theme_delete_click").addParam("theme", paths.getTheme().getId()).send();
                finish();
            }
        });
        // An already applied theme gets no click listener.
        applyButton.setOnClickListener(paths.isApplied(this) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike delete, this looks the theme up again from currentPosition at click time.
                ThemeInfo theme = new ThemePaths(asContext(), themes.get(currentPosition)).toThemeInfo();
                ThemeManager.getInstance().applyTheme(asContext(), theme);

                updateApplyButton(true, false);
                EventBus.getDefault().post(new AppLockEvent(6));
                // ThemeStoreActivity handles type 7 by finishing, so applying closes the store as
                // well; delete posts only type 6.
                EventBus.getDefault().post(new AppLockEvent(7));

                Analytics.newEvent("theme_apply_click").addParam("theme", theme.getId()).send();
                finish();
            }
        });
    }

    private void bindNativeApplyButton() {
        nativeApplyButton = (TextView) findViewById(R.id.native_apply_btn);
        final ThemePaths paths = new ThemePaths(asContext(), themes.get(currentPosition));
        // As with the downloaded apply button, an applied theme is left without a listener.
        nativeApplyButton.setOnClickListener(paths.isApplied(this) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeInfo theme = paths.toThemeInfo();
                ThemeManager.getInstance().applyTheme(asContext(), theme);

                updateApplyButton(true, true);
                EventBus.getDefault().post(new AppLockEvent(6));
                EventBus.getDefault().post(new AppLockEvent(7));
                Analytics.newEvent("theme_apply_click").addParam("theme", theme.getId()).send();
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The flag is set after super.finish(), and onProgress reads it.
        finished = true;
    }

    // Page scrolled.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // Page selected: show the actions for the newly selected theme.
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Same three-way choice as initViews. Native is tested first, so a native theme never gets
        // the delete panel.
        ThemePaths paths = new ThemePaths(asContext(), themes.get(currentPosition));
        if (paths.isNative()) {
            showNativeState();
            updateApplyButton(paths.isApplied(asContext()), true);
        } else if (paths.isDownloaded()) {
            showDownloadedState();
            updateApplyButton(paths.isApplied(asContext()), false);
        } else {
            resetProgressBar();
            showDownloadState();
        }
    }

    /**
     * The reset is posted to the progress bar's queue, so it runs after the current work on the UI
     * thread. freeDownloadButton is always set in initViews before any call can reach this.
     */
    private void resetProgressBar() {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                freeDownloadButton.setText(getString(R.string.FREE_DOWNLOAD));
                progressBar.setIndeterminate(false);
                progressBar.setMax(100);
                progressBar.setProgress(0);
            }
        });
    }

    /**
     * isNative picks the native-theme button; otherwise the downloaded-theme button is used. Each
     * field is only set once its bind method has run, hence the lazy lookup.
     */
    private void updateApplyButton(boolean applied, boolean isNative) {
        if (isNative) {
            if (nativeApplyButton == null) {
                nativeApplyButton = (TextView) findViewById(R.id.native_apply_btn);
            }
            styleApplyButton(nativeApplyButton, applied);
        } else {
            if (applyButton == null) {
                applyButton = (TextView) findViewById(R.id.apply_btn);
            }
            styleApplyButton(applyButton, applied);
        }
    }

    private void styleApplyButton(TextView button, boolean applied) {

        // Only removes a listener; passing false restores the text and colour but never adds one,
        // so the listener from the last bind stays in place.
        if (applied) {
            button.setOnClickListener(null);
        }

        button.setText(getResources().getString(applied ? R.string.APPLIED : R.string.APPLY));
        button.setTextColor(getResources().getColor(applied ? R.color.while_40_translucent : R.color.white));
    }

    // Page scroll state changed.
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Lets anonymous listeners, where this is the listener, reach the activity as a Context.
     */
    private Context asContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        if (progressBar != null)
            progressBar.setProgress(0);
    }

    class ThemePagerAdapter extends PagerAdapter {
        // Page count.
        @Override
        public int getCount() {
            // A null list gives zero pages instead of a crash.
            return themes != null ? themes.size() : 0;
        }

        // Whether the page view belongs to the given item.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned from instantiateItem is the ImageView itself, so identity is the
            // match.
            return view == object;
        }

        // Creates the preview image for a page.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = new ImageView(ThemeDetailActivity.this);
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestThemeInfo theme = themes.get(position);

            ThemePaths paths = new ThemePaths(ThemeDetailActivity.this, theme);
            if(null != theme.getThumbnail()) {
                // A background colour resource wins over the colour string. Color.parseColor
                // throws IllegalArgumentException for a string it cannot parse.
                if (theme.getThumbnail().getBgColorId() != 0) {
                    imageView.setBackgroundColor(getResources().getColor(theme.getThumbnail().getBgColorId()));
                } else if (!TextUtils.isEmpty(theme.getThumbnail().getBgColor())) {
                    imageView.setBackgroundColor(Color.parseColor(theme.getThumbnail().getBgColor()));
                }
            }

            // A bundled large image resource is used when there is one; otherwise the large image
            // is loaded from the location that ThemePaths gives.
            if (theme.getThumbnail() != null && theme.getThumbnail().getLargeId() != 0) {
                Picasso.with(asContext()).load(theme.getThumbnail().getLargeId())
                        .into(imageView);
            } else {
                Picasso imageLoader = Picasso.with(ThemeDetailActivity.this);
                // Picasso.with returns the shared instance, so this setting applies to all its
                // loads.
                imageLoader.setIndicatorsEnabled(false);
                imageLoader.load(paths.getImage(ThemePaths.ImageType.ImageLarge)).into(imageView);
            }
            // The view has to be added here and returned as the page key, which isViewFromObject
            // relies on.
            container.addView(imageView);
            return imageView;
        }

        // Removes a page view.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Starts a theme download on click and sends the downloader's callbacks into this activity's
     * views.
     */
    class DownloadClickListener implements View.OnClickListener {

        private RequestThemeInfo theme;

        public DownloadClickListener(RequestThemeInfo theme) {
            this.theme = theme;
        }

        @Override
        public void onClick(View v) {
            // The flag lives on the shared RequestThemeInfo, so repeat taps don't start a second
            // download. onFailure and onSuccess clear it.
            if(!theme.isDownLoading()){
                theme.setDownLoading(true);
                freeDownloadButton.setText(getString(R.string.DOWNLOADING));
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                if (progressBar != null) {
                    // Moves the bar a little right away, before the first progress callback.
                    progressBar.setProgress(2);
                }

                ThemeDownloader downloader = new ThemeDownloader();
                downloader.download(ThemeDetailActivity.this, theme.getId(), new DownloadCallbacks.DownloadListener() {

                    @Override
                    public void onFailure(String message) {
                        theme.setDownLoading(false);
                        Toast.makeText(asContext(), getResources().getString(R.string.theme_download_error_tip), Toast.LENGTH_LONG).show();
                        Logger.log(message);

                        // The panel is reset only if the failed theme is still on screen. For
                        // example, a download starts on page 3, the user swipes to page 5 and the
                        // download fails: page 5's panel is left as it is.
                        if (themes.indexOf(theme) == currentPosition) {
                            showDownloadState();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Progress for a theme that is no longer selected, or that arrives after
                        // finish(), is dropped.
                        if (themes.indexOf(theme) != currentPosition || finished) {
                            return;
                        }

                        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onSuccess() {
                        theme.setDownLoading(false);
                        // The buttons follow the page on screen, which may show another theme now.
                        if (themes.indexOf(theme) == currentPosition) {
                            showDownloadedState();
                        }
                    }
                });
                // Sent once for each download that actually starts; taps made while the theme is
                // busy send nothing.
                Analytics.newEvent("theme_download_click").addParam("theme", theme.getId()).send();
            }

        }
    }
}
