package app.api.data.model;

/**
 * App config from the server, cached as JSON by ConfigStore under these short names.
 */
public class RemoteConfig {
    /**
     * Banner type: "1" carousel, "2" hidden, anything else the ad-SDK banner.
     */
    public String bt;
    /**
     * Banner page interval, passed to the carousel.
     */
    public String bpi;
    public String st;
}
