package com.tuner.app.settings;

/**
 * On/off state of the ad banner. Status "0" replaces the ad view with an empty layout.
 */
public class AdState {
    public String status;
}
