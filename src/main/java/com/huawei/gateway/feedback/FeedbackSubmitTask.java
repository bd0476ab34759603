/*
 * Runnable that carries one feedback record and its listener onto a pool thread, where run() hands
 * both to Feedback.addFeedback.
 */
package com.huawei.gateway.feedback;

import com.huawei.gateway.feedback.model.FeedbackBaseInfo;

public class FeedbackSubmitTask implements Runnable {
    private static final String LOG_TAG = "FeedbackSubmitTask";

    private FeedbackBaseInfo mFeedbackInfo = null;

    private FeedbackManager.OnSubmitStateListener mListener = null;

    public FeedbackSubmitTask(FeedbackBaseInfo feedbackInfo, FeedbackManager.OnSubmitStateListener listener) {
        mFeedbackInfo = feedbackInfo;
        mListener = listener;
    }

    @Override
    public void run() {
        add();
    }

    /**
     * With a null record nothing is sent and the listener is never called.
     */
    private void add() {
        if (mFeedbackInfo != null) {
            Feedback.addFeedback(mFeedbackInfo, mListener);
        }
    }
}
