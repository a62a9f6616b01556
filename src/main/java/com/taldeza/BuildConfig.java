package com.taldeza;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
