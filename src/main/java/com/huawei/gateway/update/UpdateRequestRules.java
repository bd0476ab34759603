/*
 * Wraps one UpdateRequest under a "rules" key, producing that JSON text and reading the same shape
 * back into the wrapped request in place.
 */
package com.huawei.gateway.update;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRequestRules {

    private UpdateRequest rules;

    public UpdateRequestRules(UpdateRequest rules) {
        super();
        this.rules = rules;
    }

    public UpdateRequest getRules() {
        return rules;
    }

    public void setRules(UpdateRequest rules) {
        this.rules = rules;
    }

    public String getJsonString() {
        JSONObject object = new JSONObject();
        String jsonStr = null;
        try {
            // A null rules throws NullPointerException here; a JSONException makes the result
            // null.
            object.put("rules", rules.getJsonObj());
            jsonStr = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public void parseJsonString(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            object = object.getJSONObject("rules");
            // Re-serializes the inner object and lets the wrapped request parse it, so its
            // partial-update behaviour applies.
            rules.parseJsonString(object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
