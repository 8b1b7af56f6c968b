package com.lanlelio.sanfu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
