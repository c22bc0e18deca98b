package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served here): the banner's callbacks, empty unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
