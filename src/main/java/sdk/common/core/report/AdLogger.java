package sdk.common.core.report;

import app.api.StatApi;

/**
 * Reports of the maker's report service: crashes and errors of the Dart app.
 */
public class AdLogger {

    /**
     * Sends the report in the background; type "1" a crash, "0" an error.
     */
    public static void report(String info, String type) {
        StatApi.reportError(info, type);
    }
}
