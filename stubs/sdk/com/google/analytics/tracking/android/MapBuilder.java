// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.MapBuilder (SDK not
// served): builds a hit's parameters ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event fields).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> mMap = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label,
            Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
                .set("&el", label).set("&ev", value == null ? null : Long.toString(value));
    }

    public MapBuilder set(String key, String value) {
        if (value != null) {
            mMap.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mMap);
    }
}
