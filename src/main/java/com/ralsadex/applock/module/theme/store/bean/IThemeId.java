package com.ralsadex.applock.module.theme.store.bean;

/**
 * Anything that names a theme by its id ("window_default", "activity_default" or a store id).
 */
public interface IThemeId {
    String getId();

    void setId(String id);
}
