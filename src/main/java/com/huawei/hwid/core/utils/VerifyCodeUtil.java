/*
 * Extracts a numeric verification code from SMS text, and through SmsContentObserver watches the
 * SMS store to hand codes to a Handler. The observer has to be registered with a content resolver
 * to receive changes. Each change runs onChange, which reads the newest inbox body, passes it to
 * getVerifyCode and posts MSG_SMS_VERIFYCODE to the handler.
 */
package com.huawei.hwid.core.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.hwid.core.utils.log.LogX;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks the verification code out of the account server's SMS as it arrives, so the user need not
 * type it.
 */
public class VerifyCodeUtil
{
    private static final String TAG = "VerifyCodeUtil";

    /** Message what posted to the handler; the code is in the data under "verifyCode". */
    public static final int MSG_SMS_VERIFYCODE = 1;

    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");

    /** The server's SMS: "... verification code ... 123456 ..." (4 to 8 digits). */
    private static final Pattern CODE = Pattern.compile("(?i)verification code\\D*(\\d{4,8})");

    /** The code in an SMS text, or "" when it is not the server's message. */
    public static String getVerifyCode(String body)
    {
        if (body == null)
        {
            return "";
        }
        Matcher m = CODE.matcher(body);
        // Only the first match in the body is used.
        return m.find() ? m.group(1) : "";
    }

    /**
     * Watches the SMS store; on a change reads the newest inbox message and posts its code.
     */
    public static class SmsContentObserver extends ContentObserver
    {
        private final Activity mActivity;

        private final Handler mHandler;

        public SmsContentObserver(Activity activity, Handler handler)
        {
            // The handler given to super makes onChange run on its thread, and the same handler
            // receives the posted code.
            super(handler);
            mActivity = activity;
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            Cursor cursor = null;
            try
            {
                // Sorting by date descending puts the newest message first, and only that row is
                // read.
                cursor = mActivity.getContentResolver().query(SMS_INBOX, new String[] { "body" }, null, null,
                        "date desc");
                if (cursor != null && cursor.moveToFirst())
                {
                    String code = getVerifyCode(cursor.getString(0));
                    // A message without a code posts nothing. Every change re-reads the newest
                    // message, so the same code can be posted more than once.
                    if (code.length() > 0)
                    {
                        Message msg = mHandler.obtainMessage(MSG_SMS_VERIFYCODE);
                        Bundle data = new Bundle();
                        data.putString("verifyCode", code);
                        msg.setData(data);
                        msg.sendToTarget();
                    }
                }
            }
            catch (RuntimeException e)
            {
                // No READ_SMS permission, or no SMS store on this device.
                LogX.e(TAG, "read sms error", e);
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
    }
}
