package com.rallavel.tnt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
