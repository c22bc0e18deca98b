/*
 * Keeps one process-wide RemoteConfig in a static field that is null until load() or refresh()
 * assigns it, so load() has to run before anything reads config. load() parses the JSON cached
 * under a fixed SecurePrefs key and falls back to an empty RemoteConfig. refresh() swaps in the
 * server copy and writes it under the same key. Each path that assigns config then fills any
 * missing bt, bpi and st.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import app.api.ConfigApi;
import app.api.data.model.RemoteConfig;
import com.json.core.JsonCodec;
import com.common.log.util.LogUtil;
import org.welridex.util.SecurePrefs;
import org.welridex.util.UuidUtils;

public class ConfigStore {

    public static RemoteConfig config;


    public static void load(Context context){
        String cachedJson = SecurePrefs.getInstance().get("4C9246C94F897A30");
        if(!"".equals(cachedJson)){
            try {
                config = JsonCodec.fromJson(cachedJson, RemoteConfig.class);
                // This call sits inside the try, so a null parse result, which makes
                // applyDefaults() throw, also falls back to the fresh RemoteConfig below.
                applyDefaults();
                return;
            } catch(Exception e){
                LogUtil.error(UuidUtils.stackTraceToString(e));
            }
        }
        config = new RemoteConfig();
        applyDefaults();
    }

    /**
     * Fills bt, bpi and st only when null or empty, so cached or fetched values win over these
     * defaults.
     */
    private static void applyDefaults(){
        if(TextUtils.isEmpty(config.bt)){
            config.bt = "0";
        }
        if(TextUtils.isEmpty(config.bpi)){
            config.bpi = "10";
        }
        if(TextUtils.isEmpty(config.st)){
            config.st = "1";
        }
    }

    // Fetches the remote config and caches it locally when one is returned.
    public static void refresh(){
        try {
            RemoteConfig remoteConfig = ConfigApi.queryAppConfig();
            if(remoteConfig!=null){
                config = remoteConfig;
                // The JSON is saved before applyDefaults() runs, so the cache holds the server's
                // own values and load() fills the defaults again.
                SecurePrefs.getInstance().put("4C9246C94F897A30", JsonCodec.toJson(remoteConfig));
                applyDefaults();
            }
        } catch(Exception e){
            // On any failure, config keeps its previous value.
            LogUtil.error(UuidUtils.stackTraceToString(e));
        }
    }
}
