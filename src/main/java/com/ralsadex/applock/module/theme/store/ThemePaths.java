package com.ralsadex.applock.module.theme.store;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.ralsadex.applock.module.theme.ThemeManager;
import com.ralsadex.applock.module.theme.store.bean.PatternThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.PinThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.RequestThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.ThemeThumbnails;
import com.ralsadex.applock.module.theme.store.bean.local.ActivityLocalThemeInfo;
import com.ralsadex.applock.module.theme.store.bean.local.WindowLocalThemeInfo;
import com.ralsadex.applock.utils.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Where one store theme lives and what state it is in. A downloaded theme is the folder
 * files/themes/ID, unzipped from the server's ID.zip; it holds theme.properties (title, bg_color,
 * line_color, line_error_color, line_width in dp) and its images: thumbnail_small.png,
 * thumbnail_large.png, background.png, pattern_default/active/error.png,
 * pin_K_default.png and pin_K_click.png for K = 0..9 and "back", indicator_default/click/fail.png.
 */
public class ThemePaths {
    private static final String CONFIG_FILE = "theme.properties";
    private static final String[] PIN_KEYS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "back"};

    public enum ImageType {
        ImageSmall("thumbnail_small.png"),
        ImageLarge("thumbnail_large.png");

        private final String fileName;

        ImageType(String fileName) {
            this.fileName = fileName;
        }
    }

    private final Context context;
    private final RequestThemeInfo theme;

    public ThemePaths(Context context, RequestThemeInfo theme) {
        this.context = context;
        this.theme = theme;
    }

    public RequestThemeInfo getTheme() {
        return theme;
    }

    /** A theme built into the app, never downloaded. */
    public boolean isNative() {
        return WindowLocalThemeInfo.ID.equals(theme.getId()) || ActivityLocalThemeInfo.ID.equals(theme.getId());
    }

    public boolean isDownloaded() {
        return !isNative() && new File(getFilePath(), CONFIG_FILE).isFile();
    }

    public boolean canDownload() {
        return !isNative() && !isDownloaded();
    }

    /** True for the current theme; with none applied, the bundled "window_default" is in use. */
    public boolean isApplied(Context context) {
        ThemeInfo current = ThemeManager.getInstance().getCurrentTheme(context);
        String currentId = current == null ? WindowLocalThemeInfo.ID : current.getId();
        return currentId.equals(theme.getId());
    }

    /** The theme's folder. */
    public String getFilePath() {
        return getThemeDir(context, theme.getId());
    }

    /**
     * What Picasso loads for a preview: the file in the theme's folder once downloaded, else the
     * server's image URL (null when it sent none).
     */
    public String getImage(ImageType type) {
        if (isDownloaded()) {
            return Uri.fromFile(new File(getFilePath(), type.fileName)).toString();
        }
        ThemeThumbnails thumbnails = theme.getThumbnail();
        if (thumbnails == null) {
            return null;
        }
        return type == ImageType.ImageSmall ? thumbnails.getSmall() : thumbnails.getLarge();
    }

    /** The theme as the unlock screens apply it. */
    public ThemeInfo toThemeInfo() {
        if (isNative()) {
            return fromName(theme.getId());
        }
        File dir = new File(getFilePath());
        Properties config = readConfig(new File(dir, CONFIG_FILE));

        ThemeInfo info = new ThemeInfo();
        info.setId(theme.getId());
        info.setTitle(config.getProperty("title", theme.getTitle()));
        info.setBackground(new File(dir, "background.png").getPath());
        info.setBackgroundColor(config.getProperty("bg_color"));

        PatternThemeInfo pattern = new PatternThemeInfo();
        pattern.setId(theme.getId());
        pattern.setLineColor(config.getProperty("line_color"));
        pattern.setLineColorError(config.getProperty("line_error_color"));
        pattern.setLineWidthDp(Integer.parseInt(config.getProperty("line_width", "2")));
        pattern.setDefaultCircle(new File(dir, "pattern_default.png").getPath());
        pattern.setActiveCircle(new File(dir, "pattern_active.png").getPath());
        pattern.setErrorCircle(new File(dir, "pattern_error.png").getPath());
        info.setPatternInfo(pattern);

        PinThemeInfo pin = new PinThemeInfo();
        pin.setId(theme.getId());
        String[] selected = new String[PIN_KEYS.length];
        String[] normal = new String[PIN_KEYS.length];
        for (int i = 0; i < PIN_KEYS.length; i++) {
            selected[i] = new File(dir, "pin_" + PIN_KEYS[i] + "_click.png").getPath();
            normal[i] = new File(dir, "pin_" + PIN_KEYS[i] + "_default.png").getPath();
        }
        pin.setSelectedNumbers(selected);
        pin.setDefaultNumbers(normal);
        pin.setDefaultIndicator(new File(dir, "indicator_default.png").getPath());
        pin.setSelectedIndicator(new File(dir, "indicator_click.png").getPath());
        pin.setErrorIndicator(new File(dir, "indicator_fail.png").getPath());
        info.setPinInfo(pin);
        return info;
    }

    /** A bundled theme by its id ("window_default", "activity_default"); null for any other. */
    public static ThemeInfo fromName(String id) {
        if (WindowLocalThemeInfo.ID.equals(id)) {
            return new WindowLocalThemeInfo();
        }
        if (ActivityLocalThemeInfo.ID.equals(id)) {
            return new ActivityLocalThemeInfo();
        }
        return null;
    }

    /** The background colour a downloaded theme names; black when it names none or no colour. */
    public static int getBackgroundColor(Context context, ThemeInfo info) {
        String color = info.getBackgroundColor();
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static String getDownloadUrl(String id) {
        return AppConstants.getServer() + "/applock_ad/themes/" + Uri.encode(id) + ".zip";
    }

    /** Where the zip is saved before it is unpacked. */
    public static String getDownloadFilePath(Context context, String id) {
        return new File(context.getCacheDir(), id + ".zip").getPath();
    }

    /** files/themes/ID; the zip holds ID/... so it is unpacked into files/themes. */
    public static String getThemeDir(Context context, String id) {
        return new File(new File(context.getFilesDir(), "themes"), id).getPath();
    }

    private static Properties readConfig(File file) {
        Properties config = new Properties();
        try {
            InputStream in = new FileInputStream(file);
            try {
                config.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A theme without its config keeps the defaults.
        }
        return config;
    }
}
