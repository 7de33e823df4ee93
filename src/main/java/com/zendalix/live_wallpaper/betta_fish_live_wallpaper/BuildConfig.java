package com.zendalix.live_wallpaper.betta_fish_live_wallpaper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
