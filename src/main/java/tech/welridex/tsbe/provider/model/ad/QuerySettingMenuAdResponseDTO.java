/*
 * Settings-menu ad query response: inherited result and msg plus a single ad's text, ids, download
 * URL and apkMd5.
 */
package tech.welridex.tsbe.provider.model.ad;

import tech.welridex.tsbe.provider.model.BaseResponseDTO;

/**
 * 查询设置菜单广告返回数据
 *
 */
public class QuerySettingMenuAdResponseDTO extends BaseResponseDTO {
    public String title;
    public String detail;
    public String adId;
    public String appId;
    public String downloadUrl;
    public String apkMd5;
    public String contentUrl;
}
