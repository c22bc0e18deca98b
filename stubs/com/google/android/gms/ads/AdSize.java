package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served here): the banner size the older needle tuner asks for.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
