/*
 * One banner list entry, holding its type, image and content URLs, apkMd5 and ids.
 */
package tech.welridex.tsbe.provider.model.ad;

public class QueryBannerItemDTO {
    public String detailType;
    public String imgUrl;
    public String contentUrl;
    public String apkMd5;
    public String appId;
    public String bannerTag;
    public String bannerId;
}
