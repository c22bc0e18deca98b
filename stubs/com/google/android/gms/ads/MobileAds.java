package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK (not served here): the older needle tuner starts it; nothing to start.
 */
public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
