package com.huawei.hwid.core.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts that tell the app which started a sign-in (or a password check) how it ended. The
 * intent carries the result extras and the receiving package; one that names none goes to this app.
 */
public class BroadcastUtil
{
    public static final String ACTION_LOGIN_SUCCESS = "com.huawei.cloudserive.loginSuccess";

    public static final String ACTION_LOGIN_CANCEL = "com.huawei.cloudserive.loginCancel";

    public static final String ACTION_CHECK_PASSWORD_SUCCESS = "com.huawei.cloudserive.checkPasswordSuccess";

    public static final String ACTION_CHECK_PASSWORD_CANCEL = "com.huawei.cloudserive.checkPasswordCancel";

    public static void sendLoginSuccessBroadcast(Context context, Intent intent)
    {
        send(context, intent, ACTION_LOGIN_SUCCESS);
    }

    public static void sendLoginCancelBroadcast(Context context, Intent intent)
    {
        send(context, intent, ACTION_LOGIN_CANCEL);
    }

    public static void sendCheckPassSucBroadcast(Context context, Intent intent)
    {
        send(context, intent, ACTION_CHECK_PASSWORD_SUCCESS);
    }

    public static void sendCheckPassCancelBroadcast(Context context, Intent intent)
    {
        send(context, intent, ACTION_CHECK_PASSWORD_CANCEL);
    }

    private static void send(Context context, Intent intent, String action)
    {
        intent.setAction(action);
        if (intent.getPackage() == null)
        {
            intent.setPackage(context.getPackageName());
        }
        context.sendBroadcast(intent);
    }
}
