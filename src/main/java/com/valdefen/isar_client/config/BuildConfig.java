package com.valdefen.isar_client.config;

/**
 * Application-wide constants as compile-time configuration.
 *
 * <ul>
 *   <li><b>APPLICATION_ID</b>: The unique identifier for the app.
 *   <li><b>VERSION_CODE</b>: An integer version number for the release.
 *   <li><b>VERSION_NAME</b>: A human-readable version string.
 *   <li><b>BUILD_TYPE</b>: Indicates whether this is a "debug" or "release" build.
 *   <li><b>DEBUG</b>: A simple boolean for direct checks in code.
 * </ul>
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.valdefen.isar_client.config";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 20;
    public static final String VERSION_NAME = "2025.0.0";
}
