/*
 * A plain data holder for how the PIN pad looks in one theme. Each key has images in two states,
 * and the indicator has images in three states. Each image is given either as a resource id array
 * or field, or as a file path. Getters return the stored arrays themselves, so writing into a
 * returned array changes this object.
 */
package com.ralsadex.applock.module.theme.store.bean;

/**
 * How NumberKeyboard and NumberPasswordProcessor draw a theme. Key arrays have eleven entries:
 * digits 0 to 9, then the back key. A bundled theme gives resource ids, a downloaded one image
 * file paths; a nonzero id wins over the path.
 */
public class PinThemeInfo implements IThemeId {
    /**
     * Set by ThemePaths to the owning theme's id.
     */
    private String id;
    /**
     * Indexed by key position, so index 10 is the back key; null until set.
     */
    private int[] selectedNumberIds;
    private int[] defaultNumberIds;
    /**
     * ThemePaths fills these from pin_K_click.png in key order, so index i holds digit i.
     */
    private String[] selectedNumbers;
    private String[] defaultNumbers;
    /**
     * Resource ids for the indicator's three states (default, selected, error); 0 when unset.
     */
    private int defaultIndicatorId;
    private int selectedIndicatorId;
    private int errorIndicatorId;
    /**
     * A path to indicator_default.png in the theme folder, stored without checking that the file
     * exists.
     */
    private String defaultIndicator;
    private String selectedIndicator;
    private String errorIndicator;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public int[] getSelectedNumberIds() {
        return selectedNumberIds;
    }

    public void setSelectedNumberIds(int[] selectedNumberIds) {
        // Keeps the given array itself, so the caller's later changes to it show through.
        this.selectedNumberIds = selectedNumberIds;
    }

    public int[] getDefaultNumberIds() {
        return defaultNumberIds;
    }

    public void setDefaultNumberIds(int[] defaultNumberIds) {
        this.defaultNumberIds = defaultNumberIds;
    }

    public String[] getSelectedNumbers() {
        return selectedNumbers;
    }

    public void setSelectedNumbers(String[] selectedNumbers) {
        this.selectedNumbers = selectedNumbers;
    }

    public String[] getDefaultNumbers() {
        return defaultNumbers;
    }

    public void setDefaultNumbers(String[] defaultNumbers) {
        this.defaultNumbers = defaultNumbers;
    }

    public int getDefaultIndicatorId() {
        return defaultIndicatorId;
    }

    public void setDefaultIndicatorId(int defaultIndicatorId) {
        this.defaultIndicatorId = defaultIndicatorId;
    }

    public int getSelectedIndicatorId() {
        return selectedIndicatorId;
    }

    public void setSelectedIndicatorId(int selectedIndicatorId) {
        this.selectedIndicatorId = selectedIndicatorId;
    }

    public int getErrorIndicatorId() {
        return errorIndicatorId;
    }

    public void setErrorIndicatorId(int errorIndicatorId) {
        this.errorIndicatorId = errorIndicatorId;
    }

    public String getDefaultIndicator() {
        return defaultIndicator;
    }

    public void setDefaultIndicator(String defaultIndicator) {
        this.defaultIndicator = defaultIndicator;
    }

    public String getSelectedIndicator() {
        return selectedIndicator;
    }

    public void setSelectedIndicator(String selectedIndicator) {
        this.selectedIndicator = selectedIndicator;
    }

    public String getErrorIndicator() {
        return errorIndicator;
    }

    public void setErrorIndicator(String errorIndicator) {
        this.errorIndicator = errorIndicator;
    }
}
