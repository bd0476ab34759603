/*
 * Holds the update server's answer to a version check, parsed from its JSON text. parseJsonString
 * fills the status and the array of UpdateResponseComponents, one per object in "components", and
 * the getters expose them afterwards. A parse failure leaves status -1 and no components, the same
 * as before any parse.
 */
package com.huawei.gateway.update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the update server's check: {"status":"0","components":[{"url":"http://host/path/"}]}.
 * Status 0 means a version is there; any other value, or a reply that does not parse, means none.
 */
public class UpdateResponse {

    /**
     * Stays -1 until a parse succeeds; org.json's getInt also accepts the quoted "0" the server
     * sends.
     */
    private int status = -1;
    private UpdateResponseComponents[] components;

    public int getStatus() {
        return status;
    }

    public UpdateResponseComponents[] getComponents() {
        return components;
    }

    public void parseJsonString(String jsonStr) {
        try {
            JSONObject object = new JSONObject(jsonStr);
            status = object.getInt("status");
            JSONArray array = object.optJSONArray("components");
            if (array != null) {
                // Any failure inside this loop also reaches the catch, so a partly filled array is
                // never kept.
                components = new UpdateResponseComponents[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    components[i] = new UpdateResponseComponents(array.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            status = -1;
            components = null;
        }
    }
}
