package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.json.core.JsonCodec;
import com.tuner.app.settings.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.cloud.service.api.model.NoteSequence;
import tech.welridex.tsbe.provider.model.ad.QueryBannerResponseDTO;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdResponseDTO;

/**
 * Saved data that is not a plain setting: the server's ad and banner answers, the id of the ad
 * already seen, the tuning mode, the user's tunings with the list order, and the Flutter host's
 * failed-connection count and last microphone request. Everything lives in the preferences file
 * "welridex_cache"; objects are stored as JSON. init must run first.
 */
public class CacheManager {
    private static final String PREFS_NAME = "welridex_cache";
    private static final String KEY_AD_SETTING = "adSetting";
    private static final String KEY_SEEN_AD_ID = "userId";
    private static final String KEY_BANNER = "banner";
    private static final String KEY_TUNING_MODE = "tuningMode";
    private static final String KEY_CUSTOM_TUNINGS = "customTunings";
    private static final String KEY_TUNING_ORDER = "tuningOrder";
    private static final String KEY_CONNECT_FAIL_COUNT = "connectFailCount";
    private static final String KEY_PERMISSION_REQUEST_TIME = "permissionRequestTime";

    private static final CacheManager INSTANCE = new CacheManager();

    private SharedPreferences prefs;
    private volatile QuerySettingMenuAdResponseDTO adSetting;
    private volatile QueryBannerResponseDTO banner;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the preferences and reads the cached ad and banner answers.
     */
    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        adSetting = read(KEY_AD_SETTING, QuerySettingMenuAdResponseDTO.class);
        banner = read(KEY_BANNER, QueryBannerResponseDTO.class);
    }

    public QuerySettingMenuAdResponseDTO getAdSetting() {
        return adSetting;
    }

    public void setAdSetting(QuerySettingMenuAdResponseDTO adSetting) {
        this.adSetting = adSetting;
        write(KEY_AD_SETTING, adSetting);
    }

    /**
     * Id of the settings-menu ad the user has already opened, "" when none.
     */
    public String getSeenAdId() {
        return prefs.getString(KEY_SEEN_AD_ID, "");
    }

    public void setSeenAdId(String adId) {
        prefs.edit().putString(KEY_SEEN_AD_ID, adId).apply();
    }

    public QueryBannerResponseDTO getBanner() {
        return banner;
    }

    public void setBanner(QueryBannerResponseDTO banner) {
        this.banner = banner;
        write(KEY_BANNER, banner);
    }

    /**
     * 0 needle tuner, 1 string tuner.
     */
    public int getTuningMode() {
        return prefs.getInt(KEY_TUNING_MODE, 0);
    }

    public void setTuningMode(int tuningMode) {
        prefs.edit().putInt(KEY_TUNING_MODE, tuningMode).apply();
    }

    /**
     * Saves a user-made tuning; one with the same id is replaced.
     */
    public synchronized void addTuning(NoteSequence tuning) {
        List<NoteSequence> custom = readCustomTunings();
        removeById(custom, tuning.id);
        custom.add(tuning);
        write(KEY_CUSTOM_TUNINGS, custom);
    }

    public synchronized void removeTuning(NoteSequence tuning) {
        List<NoteSequence> custom = readCustomTunings();
        removeById(custom, tuning.id);
        write(KEY_CUSTOM_TUNINGS, custom);
    }

    /**
     * Saves the order of the whole tuning list, by id.
     */
    public synchronized void setTuningOrder(List<NoteSequence> tunings) {
        List<String> ids = new ArrayList<>();
        for (NoteSequence tuning : tunings) {
            ids.add(tuning.id);
        }
        write(KEY_TUNING_ORDER, ids);
    }

    /**
     * Adds the saved user tunings to AppSettings.tunings, which TuningData.loadTunings has just
     * filled with the built-in ones, and puts the list in the saved order. A saved tuning already
     * in the list replaces it. Tunings the saved order does not know (added after the last
     * reorder) keep their place after the ordered ones.
     */
    public synchronized void restoreTunings() {
        List<NoteSequence> all = new ArrayList<>(AppSettings.tunings);
        for (NoteSequence tuning : readCustomTunings()) {
            removeById(all, tuning.id);
            all.add(tuning);
        }
        String[] order = read(KEY_TUNING_ORDER, String[].class);
        List<NoteSequence> sorted = new ArrayList<>();
        if (order != null) {
            for (String id : order) {
                for (int i = 0; i < all.size(); i++) {
                    if (all.get(i).id.equals(id)) {
                        sorted.add(all.remove(i));
                        break;
                    }
                }
            }
        }
        sorted.addAll(all);
        AppSettings.tunings.clear();
        AppSettings.tunings.addAll(sorted);
    }

    /**
     * The saved user tunings.
     */
    public synchronized List<NoteSequence> getCustomTuning() {
        return readCustomTunings();
    }

    /**
     * The saved order of the tuning list, by id; empty when it was never reordered.
     */
    public synchronized List<String> getSortList() {
        String[] order = read(KEY_TUNING_ORDER, String[].class);
        return order == null ? new ArrayList<>() : Arrays.asList(order);
    }

    /**
     * Starts of the Flutter host in a row that could not reach the server.
     */
    public int getConnectFailCount() {
        return prefs.getInt(KEY_CONNECT_FAIL_COUNT, 0);
    }

    public void setConnectFailCount(int count) {
        prefs.edit().putInt(KEY_CONNECT_FAIL_COUNT, count).apply();
    }

    /**
     * When the Flutter host last asked for the microphone (ms since 1970), 0 if never.
     */
    public long getPermissionRequestTime() {
        return prefs.getLong(KEY_PERMISSION_REQUEST_TIME, 0);
    }

    public void setPermissionRequestTime(long time) {
        prefs.edit().putLong(KEY_PERMISSION_REQUEST_TIME, time).apply();
    }

    private List<NoteSequence> readCustomTunings() {
        NoteSequence[] saved = read(KEY_CUSTOM_TUNINGS, NoteSequence[].class);
        if (saved == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(saved));
    }

    private static void removeById(List<NoteSequence> tunings, String id) {
        for (int i = tunings.size() - 1; i >= 0; i--) {
            if (tunings.get(i).id.equals(id)) {
                tunings.remove(i);
            }
        }
    }

    private <T> T read(String key, Class<T> clazz) {
        String json = prefs.getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JsonCodec.fromJson(json, clazz);
    }

    private void write(String key, Object value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, JsonCodec.toJson(value)).apply();
        }
    }
}
