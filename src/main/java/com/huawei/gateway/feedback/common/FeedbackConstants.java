/*
 * Holds the two feedback type numbers and turns a type into the localized title that is sent with
 * it.
 */
package com.huawei.gateway.feedback.common;

import android.content.Context;

import com.huawei.rumate.R;

/**
 * Feedback types as FeedbackManager builds them and the titles sent as "questionType".
 */
public final class FeedbackConstants {

    /** A crash or log report (FeedbackManager.sendException). */
    public static final int TYPE_LOG_REPORT = 3;

    /** A question or suggestion typed by the user (FeedbackManager.submitFeedback). */
    public static final int TYPE_USER_FEEDBACK = 7;

    private FeedbackConstants() {
    }

    /** Any type other than a log report is sent as user feedback. */
    public static String getTypeTitle(Context context, int type) {
        // Example: 3 gives the log report title; 7, or any other number such as 0, gives the user
        // feedback title.
        if (type == TYPE_LOG_REPORT) {
            return context.getString(R.string.feedback_type_log_report);
        }
        return context.getString(R.string.feedback_type_user_feedback);
    }
}
