/*
 * Feedback update check result, holding one updateFlag string.
 */
package tech.welridex.tsbe.provider.model.feedback;

/**
 * 查询反馈更新情况返回数据
 *
 */
public class CheckFeedbackUpdateResponseDTO {

    public String updateFlag;

    public CheckFeedbackUpdateResponseDTO(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    /**
     * The no-argument form leaves updateFlag null.
     */
    public CheckFeedbackUpdateResponseDTO() {
    }
}
