package app.cache;

import tech.welridex.tsbe.provider.model.feedback.QueryFeedbackResponseDTO;

/**
 * Process-wide flags that are not saved.
 */
public class AppFlags {
    /**
     * True while the server reports a feedback reply the user has not read.
     */
    public static boolean hasUnreadFeedback;
    /**
     * The last feedback thread loaded from the server.
     */
    public static QueryFeedbackResponseDTO feedbackThread;
}
