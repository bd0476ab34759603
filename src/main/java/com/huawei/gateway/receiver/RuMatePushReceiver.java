/*
 * Handles push-service callbacks. An incoming payload is decoded as UTF-8 JSON into a PushCmdBean,
 * shown as a notification and stored in the push message database, but only while the push
 * preference is on. A notification click carries a JSON array whose first element is parsed the
 * same way, and a notify content of "updateErrorLog" uploads the log folder on external storage
 * through FeedbackManager. A new token is kept both in the in-memory Cache and in the push
 * preferences.
 */
package com.huawei.gateway.receiver;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.huawei.deviceCloud.microKernel.push.PushReceiver;
import com.huawei.gateway.db.PushMessage;
import com.huawei.gateway.db.PushMessageDB;
import com.huawei.gateway.feedback.FeedbackManager;
import com.huawei.gateway.push.PushNotifyManager;
import com.huawei.gateway.push.bean.PushCmdBean;
import com.huawei.gateway.util.Cache;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.util.PreUtil;

/**
 * 推送回调
 *
 */
public class RuMatePushReceiver extends PushReceiver
{

    public static final String TAG = "----------PushReceiver-----------";

    @Override
    public void onPushMsg(Context context, byte[] msgContent, String type)
    {
        LogUtil.e(TAG, " onPushMsg = " + type);

        // When the user has turned push off, the message is dropped at once: nothing is decoded,
        // shown or stored.
        if (!PreUtil.PushPreferences.getPushPreferences(context).isPushOn())
        {
            return;
        }

        String pushMsg = null;
        try
        {
            // UTF-8 is supported on every Java platform. A null msgContent throws here and ends in
            // the outer catch.
            pushMsg = new String(msgContent, "UTF-8");
            if (!PreUtil.PushPreferences.getPushPreferences(context).isPushOn())
            {
                return;
            }
            PushCmdBean pushCmd = null;
            if (!TextUtils.isEmpty(pushMsg))
            {
                Gson gson = new Gson();
                try
                {
                    // A malformed payload is only logged here. pushCmd stays null, so nothing is
                    // shown or saved.
                    pushCmd = gson.fromJson(pushMsg, PushCmdBean.class);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (null != pushCmd)
            {
                PushNotifyManager pushNotifyManager = new PushNotifyManager(context);
                // getNotifyBean() is used without a check. A payload without it throws, the outer
                // catch takes it, and the message is neither shown nor saved.
                pushNotifyManager.setPushNotify(pushCmd.getNotifyBean().getNotifyMsg());
                // The raw JSON text is stored, not the parsed bean, and only after the
                // notification was set.
                PushMessageDB.getInstance(context).saveMsg(new PushMessage(pushMsg));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotifyClickMsg(Context context, String extraData)
    {
        try{
            LogUtil.e(TAG, "onNotifyClickMsg = " + extraData);
            PushCmdBean pushCmd = null;
            if(!TextUtils.isEmpty(extraData))
            {
                JsonParser jparser = new JsonParser();
                // The click extras must be a JSON array, or getAsJsonArray throws into the outer
                // catch. Only element 0 is read: for "[{A},{B}]" only {A} is parsed.
                JsonArray  array = jparser.parse(extraData).getAsJsonArray();
                Gson gson =new Gson();
                try
                {
                    pushCmd = gson.fromJson(array.get(0), PushCmdBean.class);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(null != pushCmd)
            {
               if("updateErrorLog".equals(pushCmd.getNotifyContent()))
               {
                 updateErrorLog();
               }
            }
        }catch (Exception e)
        {
         e.printStackTrace();
        }
        // super runs after the try block, so the base click handling happens even when parsing
        // failed.
        super.onNotifyClickMsg(context, extraData);
    }

    @Override
    public void onToken(Context context, String deviceToken)
    {
        LogUtil.e(TAG, " onToken = " + deviceToken);
        // The token goes to the Cache for use in this process and to preferences so it is kept
        // across restarts.
        Cache.getCache().setPushToken(deviceToken);
        PreUtil.PushPreferences.getPushPreferences(context).saveDeviceToken(deviceToken);
    }

    private void updateErrorLog()
    {
        LogUtil.e(TAG, "updateErrorLog");
        // When external storage is not mounted, the request is skipped and no log is sent.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                          Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            // The upload folder is the external storage root plus "/RuMate/Log".
            String logDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/RuMate/Log";
            FeedbackManager feedback = FeedbackManager.getInstance();
            feedback.sendException(logDir, new FeedbackManager.OnSubmitStateListener()
            {
                @Override
                public void onSubmitFinish(int errorbackResult)
                {
                    // The submit result is only logged and is not retried.
                    LogUtil.e(TAG, "updateErrorLog result = " + errorbackResult);
                }
            });
        }
    }



}
