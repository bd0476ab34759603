/*
 * Parses the addQuestion reply once and keeps its status for getStatus.
 */
package com.huawei.gateway.feedback.bean;

import com.huawei.gateway.feedback.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback server's reply to addQuestion: a JSON object whose int "status" is 0 when the
 * question was accepted.
 */
public class SubmitFeedbackResponse {
    private static final String TAG = "SubmitFeedbackResponse";

    /**
     * Stays -1 until a parse finds a status, so an unparsed or failed reply never reads as 0.
     */
    private int status = -1;

    /**
     * @return 0 when the reply is a JSON object holding a status, 1 otherwise (status stays -1)
     */
    public int parse(String response) {
        if (response == null) {
            return 1;
        }
        try {
            // Example: {"status":0} returns 0 with status 0; {"code":0}, or text that is not JSON,
            // returns 1 and status stays -1.
            JSONObject object = new JSONObject(response);
            // getJsonInt gives 0 for a missing key, which would read as accepted.
            if (!object.has("status")) {
                return 1;
            }
            status = CommonUtils.getJsonInt(object, "status", TAG);
            return 0;
        } catch (JSONException e) {
            CommonUtils.logException(e, TAG);
            return 1;
        }
    }

    public int getStatus() {
        return status;
    }
}
