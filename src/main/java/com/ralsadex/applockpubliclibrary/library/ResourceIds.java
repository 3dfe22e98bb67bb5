/*
 * Copies selected layout, view and string resource ids from the generated R class into constants
 * grouped in three nested classes.
 */
package com.ralsadex.applockpubliclibrary.library;

/**
 * include id, layout, and string...
 */

public final class ResourceIds {
    /**
     * Each constant takes the value of the R field of the same name.
     */
    public static final class LayoutIds {
        public static final int activity_camera = R.layout.activity_camera;
        public static final int demo_layout = R.layout.demo_layout;
    }

    public static final class ViewIds {
        public static final int button = R.id.button;
        public static final int surfaceview = R.id.surfaceview;
    }

    public static final class StringIds {
        public static final int new_fingerprint_enrolled = R.string.new_fingerprint_enrolled;
        public static final int start_failed = R.string.start_failed;
        public static final int app_name = R.string.app_name;
    }
}
