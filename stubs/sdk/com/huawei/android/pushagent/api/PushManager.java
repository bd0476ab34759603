// Stand-in for the push agent SDK's PushManager (com.huawei.android.pushagent.api), which talks to
// the phone's push agent service, not to be had here. requestToken marks the token as requested
// in the SDK's "PushPluginInfo" store, as the real agent's start does, and broadcasts the agent's
// REGISTER request; the agent (a test) answers with the REGISTRATION broadcast carrying the token.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import com.huawei.deviceCloud.microKernel.push.Log;
import com.huawei.deviceCloud.microKernel.push.PushPreferences;

public class PushManager {
    public static final String ACTION_REGISTER = "com.huawei.android.push.intent.REGISTER";

    private PushManager() {
    }

    public static void requestToken(Context context) {
        PushPreferences preferences = new PushPreferences(context, "PushPluginInfo");
        // 0: token never requested, so PushEventReceiver would drop the agent's answer.
        if (preferences.getInt("active_state") == 0) {
            preferences.saveInt("active_state", 1);
        }
        Log.i("PushMicrokernel", "requestToken for " + context.getPackageName());
        Intent intent = new Intent(ACTION_REGISTER);
        intent.putExtra(PushEventReceiver.KEY_TYPE.PKGNAME, context.getPackageName());
        context.sendBroadcast(intent);
    }
}
