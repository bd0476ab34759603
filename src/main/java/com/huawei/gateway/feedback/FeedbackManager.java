/*
 * Builds FeedbackBaseInfo records for user feedback and crash reports and queues each one as a
 * FeedbackSubmitTask on the ThreadPoolManager pool. Callers return at once and learn the outcome
 * through OnSubmitStateListener. One lazily created instance is shared through getInstance.
 */
package com.huawei.gateway.feedback;

import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.feedback.model.FeedbackBaseInfo;
import com.huawei.rumate.R;

import java.util.List;

public class FeedbackManager {
    private static final String TAG = "FeedbackManager";

    /**
     * Status codes passed to onSubmitFinish; FeedbackActivity switches on these two values.
     */
    public static final int SUBMIT_STATE_SUCCESS = 0;

    public static final int SUBMIT_STATE_FAILED = 1;

    public static final String CRASH_LOG_LOC = "/RuMate/Log/";

    private static FeedbackManager mInstance = null;

    public interface OnSubmitStateListener {
        public void onSubmitFinish(int state);
    }

    public static FeedbackManager getInstance() {
        if (mInstance == null) {
            mInstance = new FeedbackManager();
        }
        return mInstance;
    }

    private FeedbackManager() {

    }

    /**
     * The contact goes into the email field. Images are set only for a non-empty list, so an empty
     * list leaves the record's images as the builder made them.
     */
    public void submitFeedback(String content, String contact, List<String> imgs, OnSubmitStateListener listener) {
        FeedbackBaseInfo feedbackInfo = new FeedbackBaseInfo.Builder(7).build();
        feedbackInfo.setContent(content);
        feedbackInfo.setEmail(contact);
        if (imgs != null && !imgs.isEmpty()) {
            feedbackInfo.setImages(imgs);
        }
        ThreadPoolManager.getInstance().execute(new FeedbackSubmitTask(feedbackInfo, listener));
    }

    /**
     * Queues a crash report with fixed localized content and a fixed contact. Logcat capture is
     * switched on, the log file at path is attached, and no images are added.
     */
    public void sendException(String path, OnSubmitStateListener listener) {
        FeedbackBaseInfo feedbackInfo = new FeedbackBaseInfo.Builder(3).build();
        feedbackInfo.setContent(
            GatewyApplication.getInstance().getString(R.string.feedback_exit_exceptionally_one_line));
        feedbackInfo.setEmail("crash.report@mail.example");
        feedbackInfo.setLogcat(true);
        feedbackInfo.setLogFilePath(path);
        ThreadPoolManager.getInstance().execute(new FeedbackSubmitTask(feedbackInfo, listener));
    }
}
