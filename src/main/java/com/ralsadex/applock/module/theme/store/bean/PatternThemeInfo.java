/*
 * A plain data holder for how the pattern lock looks in one theme, with each field read back
 * exactly as its setter stored it. Fields stay 0 or null until set. ThemePaths fills only the id,
 * the colour strings, the width and the circle paths for a downloaded theme, so the id fields stay
 * 0 there.
 */
package com.ralsadex.applock.module.theme.store.bean;

/**
 * How LockPatternView draws a theme. A bundled theme gives resource ids; a downloaded one gives
 * colour strings and image file paths. A nonzero id wins over the string.
 */
public class PatternThemeInfo implements IThemeId {
    /**
     * Set by ThemePaths to the owning theme's id.
     */
    private String id;
    /**
     * A resource id; it stays 0 for themes built by ThemePaths.
     */
    private int lineColorId;
    private int lineColorErrorId;
    /** Line colour of a downloaded theme, e.g. "#FFFFFFFF". */
    private String lineColor;
    /**
     * The raw line_error_color value from theme.properties; null when the config does not name it.
     */
    private String lineColorError;
    /**
     * A width in dp, not pixels; ThemePaths takes it from line_width, with 2 when that key is
     * absent.
     */
    private int lineWidthDp;
    /**
     * Drawable resource ids for the three circle states; 0 when unset.
     */
    private int defaultCircleId;
    private int activeCircleId;
    private int errorCircleId;
    /** Circle image files of a downloaded theme. */
    private String defaultCircle;
    /**
     * A path built from the theme folder and a fixed file name, stored without checking that the
     * file exists.
     */
    private String activeCircle;
    private String errorCircle;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public int getLineColorId() {
        return lineColorId;
    }

    public void setLineColorId(int lineColorId) {
        this.lineColorId = lineColorId;
    }

    public int getLineColorErrorId() {
        return lineColorErrorId;
    }

    public void setLineColorErrorId(int lineColorErrorId) {
        this.lineColorErrorId = lineColorErrorId;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineColorError() {
        return lineColorError;
    }

    public void setLineColorError(String lineColorError) {
        this.lineColorError = lineColorError;
    }

    public int getLineWidthDp() {
        return lineWidthDp;
    }

    public void setLineWidthDp(int lineWidthDp) {
        this.lineWidthDp = lineWidthDp;
    }

    public int getDefaultCircleId() {
        return defaultCircleId;
    }

    public void setDefaultCircleId(int defaultCircleId) {
        this.defaultCircleId = defaultCircleId;
    }

    public int getActiveCircleId() {
        return activeCircleId;
    }

    public void setActiveCircleId(int activeCircleId) {
        this.activeCircleId = activeCircleId;
    }

    public int getErrorCircleId() {
        return errorCircleId;
    }

    public void setErrorCircleId(int errorCircleId) {
        this.errorCircleId = errorCircleId;
    }

    public String getDefaultCircle() {
        return defaultCircle;
    }

    public void setDefaultCircle(String defaultCircle) {
        this.defaultCircle = defaultCircle;
    }

    public String getActiveCircle() {
        return activeCircle;
    }

    public void setActiveCircle(String activeCircle) {
        this.activeCircle = activeCircle;
    }

    public String getErrorCircle() {
        return errorCircle;
    }

    public void setErrorCircle(String errorCircle) {
        this.errorCircle = errorCircle;
    }
}
