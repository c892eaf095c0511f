package com.velvidex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
