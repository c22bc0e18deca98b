/*
 * Builds one usage report per call, for an ad click, a tuning mode or an error, and hands it to
 * ApiClient.postInBackground, which posts it on an RxJava io thread and discards the answer; the
 * path is appended to ApiClient.baseUrl, so ApiClient.init must have run first.
 */
package app.api;

import tech.welridex.tsbe.provider.model.statistics.ReportAdClickRequestDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportErrorRequestDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportTuningModeRequestDTO;

/**
 * Usage reports. Called on the UI thread, so each one is sent in the background and returns at
 * once; failures are only logged.
 */
public class StatApi {

    public static void reportAdClick(String adType, String adId, int clickTimes) {
        ReportAdClickRequestDTO request = new ReportAdClickRequestDTO();
        request.adType = adType;
        request.adId = adId;
        // The count is sent as a decimal string; for example, 3 clicks becomes "3".
        request.clickTimes = String.valueOf(clickTimes);
        ApiClient.postInBackground("statistics/adClick", request);
    }

    public static void reportTuningMode(int type, String value) {
        ReportTuningModeRequestDTO request = new ReportTuningModeRequestDTO();
        // The mode number is sent as a string, as with clickTimes.
        request.type = String.valueOf(type);
        request.value = value;
        ApiClient.postInBackground("statistics/tuningMode", request);
    }

    public static void reportError(String info, String type) {
        ReportErrorRequestDTO request = new ReportErrorRequestDTO();
        request.info = info;
        request.type = type;
        ApiClient.postInBackground("statistics/error", request);
    }
}
