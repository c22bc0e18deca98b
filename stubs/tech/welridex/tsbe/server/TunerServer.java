/*
 * Stands in for the maker's server, which is not available: a small working server for the
 * tech.welridex.tsbe protocol (a RequestMsgDTO in, a ResponseMsgDTO out, both as JSON over HTTP
 * POST), on the JDK's HttpServer, for tests and local runs.
 */
package tech.welridex.tsbe.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;
import tech.welridex.tsbe.provider.model.BaseResponseDTO;
import tech.welridex.tsbe.provider.model.RequestMsgDTO;
import tech.welridex.tsbe.provider.model.ResponseMsgDTO;
import tech.welridex.tsbe.provider.model.ad.QueryBannerItemDTO;
import tech.welridex.tsbe.provider.model.ad.QueryBannerRequestDTO;
import tech.welridex.tsbe.provider.model.ad.QueryBannerResponseDTO;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdRequestDTO;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdResponseDTO;
import tech.welridex.tsbe.provider.model.appconfig.QueryConfigRequestDTO;
import tech.welridex.tsbe.provider.model.appconfig.QueryConfigResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.CheckFeedbackUpdateRequestDTO;
import tech.welridex.tsbe.provider.model.feedback.CheckFeedbackUpdateResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.FeedbackItemDTO;
import tech.welridex.tsbe.provider.model.feedback.QueryFeedbackRequestDTO;
import tech.welridex.tsbe.provider.model.feedback.QueryFeedbackResponseDTO;
import tech.welridex.tsbe.provider.model.feedback.ReportFeedbackReadRequestDTO;
import tech.welridex.tsbe.provider.model.feedback.SubmitFeedbackRequestDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportAdClickRequestDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportAdClickResponseDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportErrorRequestDTO;
import tech.welridex.tsbe.provider.model.statistics.ReportTuningModeRequestDTO;

/**
 * Listens on 127.0.0.1. The data file (JSON, read again on every request, so it can be edited
 * while the server runs) holds what the maker would configure:
 * <pre>
 * {
 *   "bannerType": "1",
 *   "bannerPageInterval": "3000",
 *   "banners": [{"bannerId": "b1", "imgUrl": "...", "contentUrl": "...", "detailType": "0",
 *                "bannerTag": "...", "apkMd5": "...", "appId": "..."}],
 *   "settingMenuAd": {"adId": "a1", "title": "...", "detail": "...", "appId": "...",
 *                     "downloadUrl": "...", "apkMd5": "...", "contentUrl": "..."},
 *   "replies": {"device id": ["reply text", ...]},
 *   "feedbackRefusal": "...",
 *   "appConfig": {"ttd": "1", "idu": "...", "tbtt": "...", "wai": "...", "bt": "1", "mdi": "0",
 *                 "ctiadspy": "0", "bdi": "0", "tfiadspy": "0", "mpiadspy": "0", "tdb": "1",
 *                 "mdb": "1", "cdb": "1"}
 * }
 * </pre>
 * Every key may be left out. Replies are added to the device's feedback thread in list order, each
 * one once, as soon as they appear in the file. While "feedbackRefusal" is set, submitted feedback
 * is refused (result "1") with that text as the message. Without "settingMenuAd" the ad query
 * answers result "1" (no ad). Clicks and tuning-mode reports are kept in memory. GET /files/&lt;name&gt; and /pages/&lt;name&gt; serve the
 * files in the folders files/ and pages/ next to the data file. "appConfig" is the Flutter host's
 * config (AppConfig), answered as it stands; its crash and error reports are kept like the
 * clicks.
 */
public class TunerServer {

    /** Feedback types of a thread item: the user's own message and a reply. */
    static final String TYPE_OWN = "0";
    static final String TYPE_REPLY = "1";

    private final Gson gson = new Gson();
    private final File dataFile;
    private final File folder;
    private final HttpServer server;

    private int nextFeedbackId = 1;
    private final Map<String, List<Feedback>> threads = new HashMap<>();
    private final Map<String, Integer> repliesTaken = new HashMap<>();
    private final Map<String, Integer> lastReadIds = new HashMap<>();
    private final List<ReportAdClickRequestDTO> adClicks = new ArrayList<>();
    private final List<ReportTuningModeRequestDTO> tuningModeReports = new ArrayList<>();
    private final List<ReportErrorRequestDTO> errorReports = new ArrayList<>();

    /** The data file's contents. */
    static class Data {
        String bannerType;
        String bannerPageInterval;
        ArrayList<QueryBannerItemDTO> banners;
        QuerySettingMenuAdResponseDTO settingMenuAd;
        Map<String, List<String>> replies;
        String feedbackRefusal;
        Map<String, String> appConfig;
    }

    /** One message of a device's feedback thread. */
    static class Feedback {
        final int id;
        final String type;
        final String content;

        Feedback(int id, String type, String content) {
            this.id = id;
            this.type = type;
            this.content = content;
        }
    }

    /** A handler for one path: reads the request DTO, returns the response DTO. */
    interface Api<Q extends BaseRequestDTO> {
        Object answer(Q request, Data data) throws IOException;
    }

    /** Binds 127.0.0.1:port (0 picks a free port); call start() to serve. */
    public TunerServer(int port, File dataFile) throws IOException {
        this.dataFile = dataFile.getAbsoluteFile();
        this.folder = this.dataFile.getParentFile();
        server = HttpServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        api("/appconfig/query", QueryConfigRequestDTO.class, (request, data) -> {
            QueryConfigResponseDTO response = new QueryConfigResponseDTO();
            response.bannerType = data.bannerType;
            response.bannerPageInterval = data.bannerPageInterval;
            return response;
        });
        api("/ad/banner/query", QueryBannerRequestDTO.class, (request, data) -> {
            QueryBannerResponseDTO response = new QueryBannerResponseDTO();
            response.result = "0";
            response.bannerList = data.banners != null ? data.banners : new ArrayList<>();
            return response;
        });
        api("/ad/settingMenu/query", QuerySettingMenuAdRequestDTO.class, (request, data) -> {
            if (data.settingMenuAd == null) {
                return result("1", "no ad");
            }
            data.settingMenuAd.result = "0";
            return data.settingMenuAd;
        });
        api("/feedback/checkUpdate", CheckFeedbackUpdateRequestDTO.class,
                (request, data) -> new CheckFeedbackUpdateResponseDTO(
                        hasUnreadReply(request.imei) ? "1" : "0"));
        api("/feedback/submit", SubmitFeedbackRequestDTO.class, (request, data) -> {
            if (request.feedback == null || request.feedback.trim().isEmpty()) {
                return result("1", "The feedback is empty.");
            }
            if (data.feedbackRefusal != null) {
                return result("1", data.feedbackRefusal);
            }
            add(request.imei, TYPE_OWN, request.feedback);
            return result("0", "");
        });
        api("/feedback/query", QueryFeedbackRequestDTO.class, (request, data) -> {
            QueryFeedbackResponseDTO response = new QueryFeedbackResponseDTO();
            response.result = "0";
            response.feedbackList = new ArrayList<>();
            int lastId = 0;
            for (Feedback feedback : thread(request.imei)) {
                FeedbackItemDTO item = new FeedbackItemDTO();
                item.feedbackType = feedback.type;
                item.content = feedback.content;
                response.feedbackList.add(item);
                lastId = feedback.id;
            }
            response.lastFeedbackId = String.valueOf(lastId);
            return response;
        });
        api("/feedback/read", ReportFeedbackReadRequestDTO.class, (request, data) -> {
            lastReadIds.put(request.imei, Integer.valueOf(request.recentlyFeedbackId));
            return result("0", "");
        });
        api("/statistics/adClick", ReportAdClickRequestDTO.class, (request, data) -> {
            adClicks.add(request);
            ReportAdClickResponseDTO response = new ReportAdClickResponseDTO();
            response.result = "0";
            return response;
        });
        api("/statistics/tuningMode", ReportTuningModeRequestDTO.class, (request, data) -> {
            tuningModeReports.add(request);
            return result("0", "");
        });
        api("/appconfig/remote", QueryConfigRequestDTO.class,
                (request, data) -> data.appConfig != null ? data.appConfig : new HashMap<>());
        api("/statistics/error", ReportErrorRequestDTO.class, (request, data) -> {
            errorReports.add(request);
            return result("0", "");
        });
        server.createContext("/files/", exchange -> serveFile(exchange, "files"));
        server.createContext("/pages/", exchange -> serveFile(exchange, "pages"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bound port (useful after binding port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized List<ReportAdClickRequestDTO> getAdClicks() {
        return new ArrayList<>(adClicks);
    }

    public synchronized List<ReportTuningModeRequestDTO> getTuningModeReports() {
        return new ArrayList<>(tuningModeReports);
    }

    public synchronized List<ReportErrorRequestDTO> getErrorReports() {
        return new ArrayList<>(errorReports);
    }

    private <Q extends BaseRequestDTO> void api(String path, final Class<Q> requestClass,
            final Api<Q> api) {
        server.createContext(path, exchange -> {
            ResponseMsgDTO message = new ResponseMsgDTO();
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, HttpURLConnection.HTTP_BAD_METHOD, "text/plain", new byte[0]);
                return;
            }
            try {
                String body = new String(readAll(exchange.getRequestBody()),
                        StandardCharsets.UTF_8);
                RequestMsgDTO requestMsg = gson.fromJson(body, RequestMsgDTO.class);
                Q request = gson.fromJson(requestMsg.requestData, requestClass);
                Object response;
                synchronized (this) {
                    response = api.answer(request, loadData());
                }
                message.code = "0";
                message.msg = "";
                message.responseData = gson.toJson(response);
            } catch (Exception e) {
                message.code = "1";
                message.msg = String.valueOf(e);
            }
            send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8",
                    gson.toJson(message).getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Reads the data file (empty data when it is missing) and takes in new replies. */
    private Data loadData() throws IOException {
        Data data = null;
        if (dataFile.isFile()) {
            data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()),
                    StandardCharsets.UTF_8), Data.class);
        }
        if (data == null) {
            data = new Data();
        }
        if (data.replies != null) {
            for (Map.Entry<String, List<String>> entry : data.replies.entrySet()) {
                List<String> replies = entry.getValue();
                int taken = repliesTaken.getOrDefault(entry.getKey(), 0);
                for (int i = taken; i < replies.size(); i++) {
                    add(entry.getKey(), TYPE_REPLY, replies.get(i));
                }
                repliesTaken.put(entry.getKey(), Math.max(taken, replies.size()));
            }
        }
        return data;
    }

    private List<Feedback> thread(String imei) {
        return threads.computeIfAbsent(imei, key -> new ArrayList<>());
    }

    private void add(String imei, String type, String content) {
        thread(imei).add(new Feedback(nextFeedbackId++, type, content));
    }

    private boolean hasUnreadReply(String imei) {
        int lastRead = lastReadIds.getOrDefault(imei, 0);
        for (Feedback feedback : thread(imei)) {
            if (TYPE_REPLY.equals(feedback.type) && feedback.id > lastRead) {
                return true;
            }
        }
        return false;
    }

    private static BaseResponseDTO result(String result, String msg) {
        BaseResponseDTO response = new BaseResponseDTO();
        response.result = result;
        response.msg = msg;
        return response;
    }

    private void serveFile(HttpExchange exchange, String subfolder) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(subfolder.length() + 2);
        File file = new File(new File(folder, subfolder), name);
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("..")
                || !file.isFile()) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        if (name.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        send(exchange, HttpURLConnection.HTTP_OK, type != null ? type : "application/octet-stream",
                Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
