package com.tuner.app.settings;

/**
 * Holds the ad state. It stays null until something sets it, and the screens then show the ad
 * banner.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdState adState;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public AdState getAdState() {
        return adState;
    }
}
