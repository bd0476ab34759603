/*
 * Wraps one entry of the update reply's "components" array and normalises its url for use as a
 * folder prefix.
 */
package com.huawei.gateway.update;

import org.json.JSONObject;

/**
 * One component of an update reply; its url is the folder holding full/filelist.xml.
 */
public class UpdateResponseComponents {

    private String url;

    public UpdateResponseComponents(JSONObject object) {
        // A missing "url" becomes the empty string, which the slash rule below leaves empty.
        url = object.optString("url", "");
        // Callers append "full/...", so a given folder always ends with "/".
        if (url.length() > 0 && !url.endsWith("/")) {
            url += "/";
        }
    }

    public String getUrl() {
        return url;
    }
}
