package app.api;

import java.util.Map;

import app.api.data.model.RemoteConfig;
import tech.welridex.tsbe.provider.model.ad.QueryBannerRequestDTO;
import tech.welridex.tsbe.provider.model.ad.QueryBannerResponseDTO;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdRequestDTO;
import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdResponseDTO;
import tech.welridex.tsbe.provider.model.appconfig.QueryConfigRequestDTO;
import tech.welridex.tsbe.provider.model.appconfig.QueryConfigResponseDTO;

/**
 * App config, banner list and settings-menu ad from the server. Blocking calls: run them off the
 * UI thread. Each returns null when the call fails.
 */
public class ConfigApi {

    public static RemoteConfig queryAppConfig() {
        QueryConfigResponseDTO response = ApiClient.post("appconfig/query",
                new QueryConfigRequestDTO(), QueryConfigResponseDTO.class);
        if (response == null) {
            return null;
        }
        RemoteConfig config = new RemoteConfig();
        config.bt = response.bannerType;
        config.bpi = response.bannerPageInterval;
        return config;
    }

    public static QueryBannerResponseDTO queryBanner() {
        return ApiClient.post("ad/banner/query", new QueryBannerRequestDTO(),
                QueryBannerResponseDTO.class);
    }

    public static QuerySettingMenuAdResponseDTO queryAdSetting() {
        return ApiClient.post("ad/settingMenu/query", new QuerySettingMenuAdRequestDTO(),
                QuerySettingMenuAdResponseDTO.class);
    }

    /**
     * The Flutter host's config (AppConfig), by short name.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> queryRemoteConfig() {
        return ApiClient.post("appconfig/remote", new QueryConfigRequestDTO(), Map.class);
    }
}
