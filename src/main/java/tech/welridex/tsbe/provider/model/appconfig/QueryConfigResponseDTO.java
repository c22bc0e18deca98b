/*
 * App config result: banner page interval and type, held as strings.
 */
package tech.welridex.tsbe.provider.model.appconfig;

/**
 * 查询应用配置返回数据
 *
 */
public class QueryConfigResponseDTO {
    public String bannerPageInterval;
    public String bannerType;
}
