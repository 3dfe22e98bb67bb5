package com.ralsadex.applockpubliclibrary.library.module.unlock.control.library.annotation;

/**
 * Which unlock screen a window class draws.
 */
public enum WindowType {
    PatternType,
    PinType
}
