package com.ralsadex.applock.module.theme.store.bean;

/**
 * One theme as the unlock screens apply it: a background (drawable id for a bundled theme, file
 * path and colour for a downloaded one), the pattern and PIN looks, and when it was in use.
 */
public class ThemeInfo implements IThemeId {
    private String id;
    private String title;
    /** Bundled background drawable; 0 for a downloaded theme. */
    private int backgroundId;
    /** Background image file of a downloaded theme. */
    private String background;
    /** Background colour of a downloaded theme, e.g. "#FF202020". */
    private String backgroundColor;
    private PatternThemeInfo patternInfo;
    private PinThemeInfo pinInfo;
    /** When the theme was applied, in ms. */
    private long beginTimeStamp;
    /** When another theme replaced it, in ms; 0 while it is in use. */
    private long endTimeStamp;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public PatternThemeInfo getPatternInfo() {
        return patternInfo;
    }

    public void setPatternInfo(PatternThemeInfo patternInfo) {
        this.patternInfo = patternInfo;
    }

    public PinThemeInfo getPinInfo() {
        return pinInfo;
    }

    public void setPinInfo(PinThemeInfo pinInfo) {
        this.pinInfo = pinInfo;
    }

    public long getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public void setBeginTimeStamp(long beginTimeStamp) {
        this.beginTimeStamp = beginTimeStamp;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }
}
