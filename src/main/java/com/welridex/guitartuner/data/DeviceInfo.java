package com.welridex.guitartuner.data;

/**
 * Device facts shared by the screens and the server requests.
 */
public class DeviceInfo {
    /**
     * Width / height of the banner area, the same 6.4:1 as the ad banner.
     */
    public static float bannerAspectRatio = 6.4f;
    /**
     * Brand and model, filled by the splash.
     */
    public static String deviceModel;
    /**
     * Persistent id of this install, filled by the splash.
     */
    public static String deviceId;
}
