/*
 * Ad click statistics request: adId, adType and clickTimes, all sent as strings.
 */
package tech.welridex.tsbe.provider.model.statistics;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 统计广告点击请求数据
 *
 */
public class ReportAdClickRequestDTO extends BaseRequestDTO {
    public String adId;
    public String adType;
    public String clickTimes;
}
