package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served here): an ad request carries nothing.
 */
public class AdRequest {
    /**
     * Error code of a request that was answered without an ad.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
