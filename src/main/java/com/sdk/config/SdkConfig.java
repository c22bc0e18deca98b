package com.sdk.config;

/**
 * Switches for the third-party SDKs, set by the splash before the SDKs start.
 */
public class SdkConfig {
    public static boolean analyticsEnabled;
    public static boolean crashReportEnabled;
    public static boolean debugMode;
    public static boolean personalizedAds;
    public static boolean logEnabled;
}
