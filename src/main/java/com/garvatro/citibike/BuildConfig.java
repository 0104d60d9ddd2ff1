package com.garvatro.citibike;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static boolean DEBUG = Boolean.parseBoolean("false");
}
