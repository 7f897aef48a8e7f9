package com.cynovia.iconsoleplusforphone;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
