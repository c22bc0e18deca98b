package app.api;

import com.welridex.guitartuner.data.DeviceInfo;

import cloud.service.core.api.model.update.UpdateInfo;
import tech.welridex.tsbe.provider.model.BaseResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.CheckFeedbackUpdateRequestDTO;
import tech.welridex.tsbe.provider.model.feedback.CheckFeedbackUpdateResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.QueryFeedbackRequestDTO;
import tech.welridex.tsbe.provider.model.feedback.QueryFeedbackResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.ReportFeedbackReadRequestDTO;
import tech.welridex.tsbe.provider.model.feedback.SubmitFeedbackRequestDTO;

/**
 * This device's feedback thread on the server, keyed by DeviceInfo.deviceId. Blocking calls: run
 * them off the UI thread. Each returns null when the call fails.
 */
public class FeedbackApi {

    /** updateFlag value meaning a reply newer than the last reported read id exists. */
    private static final String UPDATE_FLAG_NEW_REPLY = "1";

    /** Returns result "0" when there is an unread reply, "1" when there is none. */
    public static UpdateInfo queryHasUpdate() {
        CheckFeedbackUpdateRequestDTO request = new CheckFeedbackUpdateRequestDTO();
        request.imei = DeviceInfo.deviceId;
        CheckFeedbackUpdateResponseDTO response = ApiClient.post("feedback/checkUpdate", request,
                CheckFeedbackUpdateResponseDTO.class);
        if (response == null) {
            return null;
        }
        UpdateInfo info = new UpdateInfo();
        info.result = UPDATE_FLAG_NEW_REPLY.equals(response.updateFlag) ? "0" : "1";
        return info;
    }

    /** The answer carries only result ("0" accepted) and msg. */
    public static QueryFeedbackResponseDTO submitFeedback(String content) {
        SubmitFeedbackRequestDTO request = new SubmitFeedbackRequestDTO();
        request.feedback = content;
        request.imei = DeviceInfo.deviceId;
        request.appVer = ApiClient.appVersion;
        return ApiClient.post("feedback/submit", request, QueryFeedbackResponseDTO.class);
    }

    public static QueryFeedbackResponseDTO queryFeedback() {
        QueryFeedbackRequestDTO request = new QueryFeedbackRequestDTO();
        request.imei = DeviceInfo.deviceId;
        return ApiClient.post("feedback/query", request, QueryFeedbackResponseDTO.class);
    }

    public static void reportFeedbackRead(String lastFeedbackId) {
        ReportFeedbackReadRequestDTO request = new ReportFeedbackReadRequestDTO();
        request.imei = DeviceInfo.deviceId;
        request.recentlyFeedbackId = lastFeedbackId;
        ApiClient.post("feedback/read", request, BaseResponseDTO.class);
    }
}
