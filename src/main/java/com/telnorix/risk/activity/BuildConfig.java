package com.telnorix.risk.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
