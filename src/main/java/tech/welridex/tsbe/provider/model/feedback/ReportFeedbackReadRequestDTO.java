/*
 * Reports the most recent feedback as read, identified by imei and recentlyFeedbackId.
 */
package tech.welridex.tsbe.provider.model.feedback;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 上报最近反馈已读请求数据
 *
 */
public class ReportFeedbackReadRequestDTO extends BaseRequestDTO {

    public String imei;
    public String recentlyFeedbackId;
}
