/*
 * Turns push-service broadcasts into callbacks on a subclass. onReceive matches the intent action
 * and its extras, and copies the data it needs into a new Bundle tagged with a ReceiveType
 * ordinal. It then starts an EventThread, which reads that ordinal back and calls onToken,
 * onPushMsg or onEvent off the broadcast thread. An "active_state" value stored in PushPreferences
 * "PushPluginInfo" is shared between the token branch and the plugin-response branch, so the
 * activation report is sent once and retried after a failure.
 */
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.deviceCloud.microKernel.push.Log;
import com.huawei.deviceCloud.microKernel.push.PlusReportHelper;
import com.huawei.deviceCloud.microKernel.push.PushPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onToken and onPushMsg and may override onEvent. onReceive is final, so action
 * routing cannot be changed.
 */
public abstract class PushEventReceiver extends BroadcastReceiver {
    protected static final String TAG = "PushMicrokernel";

    /**
     * Does nothing by default. EventThread calls it with NOTIFICATION_OPENED for clicks and with
     * PLUGINRSP for plugin responses, passing the bundle built in onReceive.
     */
    public void onEvent(Context context, Event event,
            Bundle extras) {

    }

    private final boolean onRegisted(Context context, String token,
            Bundle extras) {
        onToken(context, token, extras);
        return true;
    }

    private final boolean onMessage(Context context,
            byte[] msgBytes, Bundle extras) {
        onPushMsg(context, msgBytes, extras);
        return true;
    }

    /**
     * Called on an EventThread, not the receiver's thread. For token broadcasts, extras holds the
     * deviceToken key plus every extra from the original intent.
     */
    public abstract void onToken(Context context, String token,
            Bundle extras);

    /**
     * EventThread ignores the returned boolean.
     */
    public abstract boolean onPushMsg(Context context,
            byte[] msgBytes, Bundle extras);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {

            // Each branch fills its own keys into this bundle. EventThread relies on
            // receiveTypeKey holding a ReceiveType ordinal to choose the callback.
            Bundle bundle = new Bundle();
            Log.d(TAG, "enter PushMsgReceiver:onReceive(Intent:"
                    + intent.getAction() + " pkgName:"
                    + context.getPackageName() + ")");

            String action = intent.getAction();
            // Messages and clicks share one action and are told apart only by their extras. This
            // branch is tested first, so an intent carrying both msg_data and click is treated as
            // a message.
            if ("com.huawei.android.push.intent.RECEIVE".equals(action)
                    && intent.hasExtra(KEY_TYPE.PUSH_BROADCAST_MESSAGE)) {
                byte[] pushMessage = intent
                        .getByteArrayExtra(KEY_TYPE.PUSH_BROADCAST_MESSAGE);
                // If device_token is absent, the String constructor throws. The outer catch then
                // logs the error and nothing is dispatched.
                String token = new String(
                        intent.getByteArrayExtra("device_token"), "UTF-8");
                Log.d(TAG, "get a Msg");
                bundle.putString(PushEventReceiver.BOUND_KEY.deviceTokenKey,
                        token);
                bundle.putByteArray(BOUND_KEY.pushMsgKey, pushMessage);
                bundle.putInt(BOUND_KEY.receiveTypeKey,
                        ReceiveType.ReceiveType_Msg.ordinal());

                // onReceive returns right after start() and does not wait for the callback to run.
                EventThread eventThread = new EventThread(context,
                        bundle);
                eventThread.start();
                return;
            }

            else if ("com.huawei.android.push.intent.REGISTRATION".equals(action)
                    && intent.hasExtra("device_token")) {

                // active_state: 0 = token not requested, 1 = active state not yet reported, 2 = reported
                int activeState = new PushPreferences(context, "PushPluginInfo").getInt("active_state");
                Log.i(TAG, "get active state from file:" + activeState);
                // State 0 means no token was requested, so the broadcast is dropped and onToken is
                // never called.
                if (0 == activeState) {
                    Log.i(TAG, "get a deviceToken, but do not requested token, so throw");
                } else {
                    // State 1 is moved to 2 before the report is sent, so later token broadcasts
                    // do not report again. If the plugin response reports a failure, state goes
                    // back to 1.
                    if (1 == activeState) {
                        PushPreferences preferences = new PushPreferences(context, "PushPluginInfo");
                        preferences.saveInt("active_state", 2);
                        Log.i(TAG, "begin to report active state!");
                        sendActiveStateToSrv(context);
                    }
                    
                    String token = new String(
                            intent.getByteArrayExtra("device_token"),
                            "UTF-8");
                    Log.d(TAG, "get a deviceToken:" + token);
                    bundle.putString(BOUND_KEY.deviceTokenKey, token);
                    bundle.putByteArray(BOUND_KEY.pushMsgKey, null);
                    bundle.putInt(BOUND_KEY.receiveTypeKey,
                            ReceiveType.ReceiveType_Token.ordinal());
                    // putAll runs after the keys above, so an intent extra with the same name as a
                    // BOUND_KEY would overwrite it.
                    if(intent.getExtras() != null) {
                        bundle.putAll(intent.getExtras());
                    }
                    EventThread eventThread = new EventThread(context,
                            bundle);
                    eventThread.start();
                }
                return;
            }

            else if ("com.huawei.android.push.intent.RECEIVE".equals(action) && intent.hasExtra(KEY_TYPE.PUSH_KEY_CLICK)) {
                // The click payload is stored as a String under pushMsgKey, while a message stores
                // a byte[] there. Code reading the bundle must use the getter that matches the
                // case.
                String messageData = intent.getStringExtra(KEY_TYPE.PUSH_KEY_CLICK);
                bundle.putString(BOUND_KEY.pushMsgKey, messageData);
                bundle.putInt(BOUND_KEY.receiveTypeKey,
                        ReceiveType.ReceiveType_NotifyClick.ordinal());
                
                EventThread eventThread = new EventThread(context,
                        bundle);
                eventThread.start();
                return;
            }

            else if ("com.huawei.intent.action.PUSH_STATE".equals(action)) {
                boolean pushState = intent.getBooleanExtra(KEY_TYPE.PUSHSTATE, false);
                bundle.putBoolean(BOUND_KEY.pushStateKey, pushState);
                bundle.putInt(BOUND_KEY.receiveTypeKey,
                        ReceiveType.ReceiveType_PushState.ordinal());
                EventThread eventThread = new EventThread(context,
                        bundle);
                eventThread.start();
                return;
            } else if ("com.huawei.android.push.plugin.RESPONSE".equals(action)) {
                Log.i(TAG, "get plugin response!");
                // reportType falls back to -1 and result to false when the extras are missing.
                int reportType = intent.getIntExtra(KEY_TYPE.PLUGINREPORTTYPE, -1);
                boolean result = intent.getBooleanExtra(
                        KEY_TYPE.PLUGINREPORTRESULT, false);
                Bundle extra = intent.getBundleExtra(KEY_TYPE.PLUGINREPORTEXTRA);
                PushPreferences preferences = new PushPreferences(context, "PushPluginInfo");
                // A failure only rolls back the report flag while it is 2. For example, state 2
                // with result false becomes 1, and the next accepted token broadcast reports
                // again.
                if (!result && 2 == preferences.getInt("active_state")) {
                    Log.i(TAG, "report active state failed!");
                    preferences.saveInt("active_state", 1);
                }
                // These values go into the bundle under the KEY_TYPE names rather than BOUND_KEY
                // names, so onEvent must read them with the KEY_TYPE constants.
                bundle.putBoolean(KEY_TYPE.PLUGINREPORTRESULT, result);
                bundle.putInt(KEY_TYPE.PLUGINREPORTTYPE, reportType);
                bundle.putBundle(KEY_TYPE.PLUGINREPORTEXTRA, extra);

                bundle.putInt(BOUND_KEY.receiveTypeKey,
                        ReceiveType.ReceiveType_PluginRsp.ordinal());
                EventThread eventThread = new EventThread(context,
                        bundle);
                eventThread.start();
                return;
            }

        } catch (Exception e) {

            // Catches any exception from the branches, such as an unsupported encoding or a
            // missing extra, and logs it. Actions that match no branch fall through silently.
            Log.e(TAG, "call onReceive(intent:" + intent + ") cause:"
                    + e.toString(), e);
        }
    }

    /**
     * Builds a one-element JSON array holding a fixed tagKey, a fixed tagValue and opType 1. Its
     * string form goes to PlusReportHelper.openPlusTask with 0L and 2 as given.
     */
    private static void sendActiveStateToSrv(Context context) {
        JSONArray jarray = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tagKey", "应用激活状态");
            jsonObj.put("tagValue", "已激活");
            jsonObj.put("opType", 1);
        } catch (JSONException e) {
            // Only put can throw here. The object is still added and sent even if it is only
            // partly filled.
            Log.e("PushMicrokernel", e.toString(), e);
        }
        
        jarray.put(jsonObj);
        Log.d(TAG, "sendActiveStateToSrv, jarray:" + jarray);
        PlusReportHelper.openPlusTask(context, jarray.toString(), 0L, 2);
    }

    public static enum Event {
        MESSAGE_RECEIVED, NOTIFICATION_SHOWN, NOTIFICATION_CLEARD, NOTIFICATION_OPENED, PLUGINRSP;
    }

    /**
     * Names of extras read from incoming intents. The three PLUGINREPORT names are also reused as
     * keys in the callback bundle.
     */
    public static class KEY_TYPE {
        public static final String PUSH_BROADCAST_MESSAGE = "msg_data";
        public static final String PKGNAME = "pkg_name";
        public static final String PUSHSTATE = "push_state";
        public static final String PLUGINREPORTTYPE = "reportType";
        public static final String PLUGINREPORTRESULT = "isReportSuccess";
        public static final String PLUGINREPORTEXTRA = "reportExtra";

        public static final String PUSH_KEY_CLICK = "click";
    }

    /**
     * Keys that onReceive writes into the bundle and that EventThread and the subclass read.
     */
    public static class BOUND_KEY {
        public static final String deviceTokenKey = "deviceToken";
        public static final String pushMsgKey = "pushMsg";
        public static final String receiveTypeKey = "receiveType";
        public static final String pushStateKey = "pushState";
    }

    /**
     * Ordinals are passed through the bundle, so changing the order changes which value each
     * broadcast branch stores and which case EventThread picks.
     */
    enum ReceiveType {
        ReceiveType_Init, ReceiveType_Token, ReceiveType_Msg, ReceiveType_PushState, ReceiveType_NotifyClick, ReceiveType_PluginRsp
    }

    /**
     * An inner class, so run() calls the enclosing receiver's callbacks. Every dispatched
     * broadcast gets its own thread.
     */
    class EventThread extends Thread {
        Bundle bundle;
        Context context;

        public EventThread(Context context, Bundle bundle) {
            super("EventRunable");
            this.context = context;
            this.bundle = bundle;
        }

        @Override
        public void run() {
            try {
                if (bundle != null) {
                    // getInt returns 0 when the key is missing. That maps to ReceiveType_Init,
                    // which matches no case and triggers no callback.
                    int type = bundle
                            .getInt(PushEventReceiver.BOUND_KEY.receiveTypeKey);
                    // Keeps the values() index in range. An out-of-range ordinal is logged
                    // instead.
                    if (type >= 0
                            && type < PushEventReceiver.ReceiveType.values().length) {
                        switch (PushEventReceiver.ReceiveType.values()[type]) {
                        case ReceiveType_Token:
                            onToken(this.context,
                                    this.bundle
                                            .getString(PushEventReceiver.BOUND_KEY.deviceTokenKey),
                                    this.bundle);
                            break;

                        case ReceiveType_Msg:
                            onPushMsg(
                                    this.context,
                                    this.bundle
                                            .getByteArray(PushEventReceiver.BOUND_KEY.pushMsgKey),
                                    this.bundle);
                            break;

                        case ReceiveType_NotifyClick:
                            onEvent(this.context,
                                    PushEventReceiver.Event.NOTIFICATION_OPENED,
                                    this.bundle);
                            break;

                        case ReceiveType_PluginRsp:
                            onEvent(this.context,
                                    PushEventReceiver.Event.PLUGINRSP,
                                    this.bundle);
                            break;
                        }
                    } else {
                        Log.e("PushMicrokernel", "invalid receiverType:"
                                + type);
                    }
                }

            } catch (Exception ex) {
                // Exceptions thrown by subclass callbacks end up here and are only logged, so the
                // thread ends quietly.
                Log.e("PushMicrokernel",
                        "call EventThread(ReceiveType cause:"
                                + ex.toString(), ex);
            }
        }
    }
}
