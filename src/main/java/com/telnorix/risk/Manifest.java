package com.telnorix.risk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Custom permission string used to guard push messages for this package.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.telnorix.risk.permission.JPUSH_MESSAGE";
    }
}
