/*
 * Submits user feedback text with imei and appVer on top of base fields.
 */
package tech.welridex.tsbe.provider.model.feedback;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 提交用户反馈请求数据
 *
 */
public class SubmitFeedbackRequestDTO extends BaseRequestDTO {

    public String feedback;
    public String imei;
    public String appVer;
}
