// Stand-in for the push micro-kernel's PushReceiver (com.huawei.deviceCloud.microKernel.push): the
// BroadcastReceiver apps extend. PushEventReceiver takes the agent's broadcasts; this hands the
// token, the message (with the device token) and the notification click on to the two-argument
// callbacks the app overrides.
package com.huawei.deviceCloud.microKernel.push;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;

public abstract class PushReceiver extends PushEventReceiver {

    public abstract void onToken(Context context, String token);

    public abstract void onPushMsg(Context context, byte[] msg, String token);

    /** extraData: the agent's "click" extra. */
    public void onNotifyClickMsg(Context context, String extraData) {
    }

    @Override
    public final void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    @Override
    public final boolean onPushMsg(Context context, byte[] msgBytes, Bundle extras) {
        onPushMsg(context, msgBytes, extras.getString(BOUND_KEY.deviceTokenKey));
        return true;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        if (event == Event.NOTIFICATION_OPENED) {
            onNotifyClickMsg(context, extras.getString(BOUND_KEY.pushMsgKey));
        }
        super.onEvent(context, event, extras);
    }
}
