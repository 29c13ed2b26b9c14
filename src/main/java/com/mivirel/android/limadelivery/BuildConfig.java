package com.mivirel.android.limadelivery;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.mivirel.android.limadelivery";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Lima";
    public static final int VERSION_CODE = 101;
    public static final String VERSION_NAME = "2.6.1";
}
