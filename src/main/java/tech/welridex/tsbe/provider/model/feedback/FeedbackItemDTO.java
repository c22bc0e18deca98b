/*
 * One feedback record: its type and content text, both strings.
 */
package tech.welridex.tsbe.provider.model.feedback;

public class FeedbackItemDTO {
    public String feedbackType;
    public String content;
}
