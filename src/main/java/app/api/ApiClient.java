package app.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.common.log.util.LogUtil;
import com.json.core.JsonCodec;
import com.welridex.guitartuner.R;

import org.welridex.util.UuidUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import io.reactivex.schedulers.Schedulers;
import tech.welridex.tsbe.provider.model.BaseRequestDTO;
import tech.welridex.tsbe.provider.model.BaseResponseDTO;
import tech.welridex.tsbe.provider.model.RequestMsgDTO;
import tech.welridex.tsbe.provider.model.ResponseMsgDTO;

/**
 * Posts a request DTO to the server inside a RequestMsgDTO and unpacks the ResponseMsgDTO it
 * answers with. Shared by ConfigApi, FeedbackApi and StatApi.
 */
public class ApiClient {

    /** The app identifier sent as appType in every request. */
    public static final String APP_TYPE = "guitartuner";
    public static final String PLATFORM = "android";
    private static final int TIMEOUT_MS = 10000;

    /** Server address ending with a slash, from R.string.server_base_url; set by init. */
    public static String baseUrl;
    /** The app's versionName, sent with submitted feedback. */
    public static String appVersion;

    public static void init(Context context) {
        baseUrl = context.getString(R.string.server_base_url);
        try {
            appVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }

    /**
     * Sends the request and returns the answer's responseData read as responseClass. Returns null
     * when the call fails: an IO error, an HTTP status other than 200, a code other than "0" or a
     * reply that does not parse.
     */
    static <T> T post(String path, BaseRequestDTO request, Class<T> responseClass) {
        request.appType = APP_TYPE;
        request.platform = PLATFORM;
        RequestMsgDTO message = new RequestMsgDTO();
        message.requestData = JsonCodec.toJson(request);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JsonCodec.toJson(message).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.error(path + ": HTTP " + connection.getResponseCode());
                return null;
            }
            ResponseMsgDTO response = JsonCodec.fromJson(
                    readAll(connection.getInputStream()), ResponseMsgDTO.class);
            if (response == null || !"0".equals(response.code)) {
                LogUtil.error(path + ": " + (response == null ? "empty reply" : response.msg));
                return null;
            }
            return JsonCodec.fromJson(response.responseData, responseClass);
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Sends the request on an RxJava io thread and ignores the answer; returns at once. */
    static void postInBackground(final String path, final BaseRequestDTO request) {
        Schedulers.io().scheduleDirect(() -> post(path, request, BaseResponseDTO.class));
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
