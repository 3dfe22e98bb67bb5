package com.ralsadex.applock.utils;

public class AppConstants {
    public static final String appsFlyerKey = "applock-appsflyer-dev-key";
    public static final String appsFlyerAppId = "com.applock.security.lock.privacy";

    /**
     * Base URL of the app's server (themes, verification mails), without a trailing slash. The
     * only place the app reads it: system property applock.server, else https://themes.example.
     */
    public static String getServer() {
        return System.getProperty("applock.server", "https://themes.example");
    }
}
