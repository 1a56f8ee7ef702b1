package com.rj.pubtraffic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
