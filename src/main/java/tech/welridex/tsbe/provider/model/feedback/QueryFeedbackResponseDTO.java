/*
 * Feedback history response: result and msg, the feedback items, and lastFeedbackId.
 */
package tech.welridex.tsbe.provider.model.feedback;

import java.util.List;

import tech.welridex.tsbe.provider.model.BaseResponseDTO;

/**
 * 查询反馈记录返回数据
 *
 */
public class QueryFeedbackResponseDTO extends BaseResponseDTO {
    public List<FeedbackItemDTO> feedbackList;
    public String lastFeedbackId;
}
