package com.belrimex.logistics.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
