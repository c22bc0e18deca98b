/*
 * Feedback history request, adding imei to the inherited base fields.
 */
package tech.welridex.tsbe.provider.model.feedback;

import tech.welridex.tsbe.provider.model.BaseRequestDTO;

/**
 * 查询反馈记录请求数据
 *
 */
public class QueryFeedbackRequestDTO extends BaseRequestDTO {

    public String imei;
}
