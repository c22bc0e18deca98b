package org.welridex.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Makes the device id that the splash stores once and reuses.
 */
public class DeviceIdProvider {

    /**
     * The hardware serial when the system reveals it, otherwise a new random id.
     */
    public static String getDeviceId() {
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
            return serial;
        }
        return UUID.randomUUID().toString().replace("-", "");
    }
}
