package com.bravotix.android.common;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Name of a custom permission. This file is regenerated from the manifest, so edit the
     * manifest instead.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.telnorix.risk.permission.JPUSH_MESSAGE";
    }
}
