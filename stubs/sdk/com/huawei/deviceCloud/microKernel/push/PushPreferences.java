// Stand-in for the push micro-kernel's PushPreferences (com.huawei.deviceCloud.microKernel.push):
// a named SharedPreferences file of the SDK's own state (e.g. "PushPluginInfo"/"active_state").
package com.huawei.deviceCloud.microKernel.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {
    private final SharedPreferences preferences;

    public PushPreferences(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 0 when the key was never saved. */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean saveInt(String key, int value) {
        return preferences.edit().putInt(key, value).commit();
    }
}
