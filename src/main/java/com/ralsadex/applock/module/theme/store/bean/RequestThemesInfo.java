package com.ralsadex.applock.module.theme.store.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's theme list: {"Themes": [ {RequestThemeInfo}, ... ]}.
 */
public class RequestThemesInfo {
    private ArrayList<RequestThemeInfo> Themes;

    /**
     * The list itself (an ArrayList, so callers may change it and pass it on in an Intent); null
     * when the server sent none.
     */
    public List<RequestThemeInfo> getThemes() {
        return Themes;
    }
}
