/*
 * Request to check for feedback updates, adding imei to the base fields.
 */
package tech.welridex.tsbe.provider.model.feedback;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 查询反馈更新情况请求数据
 *
 */
public class CheckFeedbackUpdateRequestDTO extends BaseRequestDTO {

    public String imei;
}
