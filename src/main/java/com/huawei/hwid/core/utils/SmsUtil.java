/*
 * Prepares and sends the upstream registration SMS and tracks its outcome. getSmsContent builds a
 * colon-separated body capped at 140 characters. sentUpSms sends it on a background thread through
 * either the multi-SIM API or SmsManager, attaching PendingIntents that broadcast the send and
 * delivery actions. A receiver registered for those actions through registerUpSmsReceiver turns
 * each broadcast into a Handler message. The class also generates a six-digit auth code and a
 * six-digit quick-register password, and stores the auth code in a private SharedPreferences file.
 */
package com.huawei.hwid.core.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.core.utils.tools.MutiCard;
import com.huawei.hwid.core.utils.tools.MutiCardFactory;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 短信相关处理工具类
 */
public class SmsUtil {

    private static final String TAG = "SmsUtil";

    /**
     * The same action strings build the PendingIntents in SendUpSMSThread and the IntentFilter in
     * registerUpSmsReceiver, so the two must stay identical for the receiver to fire.
     */
    private static final String ACTION_SMS_SEND = "com.android.action_sms_send";

    private static final String ACTION_SMS_DELIVERY = "com.android.action_sms_delivery";

    // 短信内容最大长度
    private static final int MAX_SMS_LEN = 140;

    /**
     * The file name and key are shared by getSmsAuthCode, addSmsAuthCode and removeSmsAuthCode.
     */
    private static final String LOCAL_SMSAUTHCODE = "LocalSmsAuthCode";

    private static final String AUTHCODETAG = "authcode";

    public static final int MAX_CYCLECOUNT_LAST = 10;

    public static final long DELAYTIME = 3000;

    public static final int MAX_CYCLECOUNT = 5;

    public static final long SENDSMS_TIMEOUT = 10000;

    private static final String REQUEST_TYPE_REGISTER = "2";

    /**
     * Produces "huawei 2:authCode:unitedId:appID:serialID:plmn:cloudVersion", where serialID is
     * the current time in milliseconds. Truncation keeps only the first 140 characters, so an
     * overlong body loses its tail (the version part) first.
     */
    public static String getSmsContent(Context mContext, String authCode, String appID, int subId) {
        String serialID = String.valueOf(System.currentTimeMillis());
        String cloudVersion = mContext.getString(ResourceLoader.loadStringResourceId(mContext, "CS_cloud_version"));
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            String version = pi.versionName;
            if (!TextUtils.isEmpty(version)) {
                // For example, a cloud version "V" with versionName "2.1" becomes "V[2.1]". If the
                // package lookup fails, the plain resource string is kept.
                cloudVersion = cloudVersion + "[" + version + "]";
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogX.e(TAG, "get apk version error", e);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("huawei ").append(REQUEST_TYPE_REGISTER)
                .append(":").append(authCode).append(":");
        builder.append(TerminalInfo.getUnitedId(mContext)).append(":").append(appID)
                .append(":").append(serialID);
        builder.append(":").append(TerminalInfo.getDevicePLMN(mContext, subId))
                .append(":").append(cloudVersion);

        String content = builder.toString();
        if (content.length() > MAX_SMS_LEN) {
            content = content.substring(0, MAX_SMS_LEN);
        }
        LogX.d(TAG, "sms content: " + Proguard.getProguard(content, true));
        return content;
    }

    /**
     * 注册发送短信动作和接收短信收执的广播接收器
     *
     * @param mContext Context
     * @param receiver BroadcastReceiver
     * @return Intent
     */
    public static Intent registerUpSmsReceiver(Context mContext, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS_DELIVERY);
        intentFilter.addAction(ACTION_SMS_SEND);
        // Both actions go to the one receiver. The return value is whatever registerReceiver
        // returns for a matching sticky broadcast, which may be null.
        return mContext.registerReceiver(receiver, intentFilter);
    }

    /**
     * 发送短信收执广播接收器
     *
     * @param handler      Handler
     * @param optionToSend int
     * @return BroadcastReceiver
     */
    public static BroadcastReceiver getUpSmsReceiver(Handler handler, int optionToSend) {
        // The receiver sends an empty message whose what is optionToSend for each send or delivery
        // broadcast it gets.
        return new UpSmsReceiver(handler, optionToSend);
    }

    /**
     * 发送短信，短信发送将会在SendUpSMSThread线程中进行
     *
     * @param context            Context
     * @param targetAddress      String
     * @param smsContent         String
     * @param msg                Message
     * @param subId              int
     * @param mQuickRegisterType QuickRegisterType
     */
    public static void sentUpSms(Context context, String targetAddress, String smsContent,
                                 Message msg, int subId, QuickLoginHelper.QuickRegisterType mQuickRegisterType) {
        SendUpSMSThread upSMSThread = new SendUpSMSThread(context, targetAddress, smsContent,
                msg, subId, mQuickRegisterType);
        upSMSThread.start();
    }

    /**
     * 随机的六位数字短信验证码id
     *
     * @return 六位数字验证码
     */
    public static String createAuthCodeRandomly() {
        // Each digit is drawn independently from 0–9, so leading zeros are possible (e.g.
        // "040917"); the result is always exactly six characters.
        Random r = new SecureRandom();
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < 6; i++) {
            String surplus = String.valueOf(r.nextInt(10));
            sb.append(surplus);
        }
        return sb.toString();
    }

    /**
     * 从SharedPreferences文件中查找短信验证码
     *
     * @param mContext Context
     * @return String
     */
    public static String getSmsAuthCode(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences(LOCAL_SMSAUTHCODE,
                Context.MODE_PRIVATE);
        // Returns an empty string when no code has been stored.
        return share.getString(AUTHCODETAG, "");
    }

    /**
     * 将短信验证码id写入SharedPreferences文件
     *
     * @param mContext Context
     * @param codeStr  String
     */
    public static void addSmsAuthCode(Context mContext, String codeStr) {
        SharedPreferences share = mContext.getSharedPreferences(LOCAL_SMSAUTHCODE,
                Context.MODE_PRIVATE);
        // commit writes synchronously, so a following getSmsAuthCode sees the new value.
        share.edit().putString(AUTHCODETAG, codeStr).commit();
    }

    /**
     * 从SharedPreferences文件中删除短信验证码id
     *
     * @param mContext Context
     */
    public static void removeSmsAuthCode(Context mContext) {
        SharedPreferences share = mContext.getSharedPreferences(LOCAL_SMSAUTHCODE,
                Context.MODE_PRIVATE);
        share.edit().remove(AUTHCODETAG).commit();
    }

    /**
     * 根据规则快速注册（系统自动分配）需要生成一个随机的密码
     * <p/>
     * 规则：
     * 1、长度为6的随机数；
     * 2、由两个不同的数字组成；
     * 3、生成的数字每个出现的次数都一致。
     *
     * @return StringBuilder.toString()
     */
    public static String createRandomPassword() {

        Random r = new SecureRandom();
        int x = r.nextInt(10);
        int y;
        StringBuilder sb = new StringBuilder("");
        do {
            // Redraws until y differs from x, so the password always uses two distinct digits.
            y = r.nextInt(10);
        } while (y == x);
        String strX = String.valueOf(x);
        String strY = String.valueOf(y);
        // Alternates the digits three times; x=3 and y=8 give "383838", with each digit appearing
        // three times.
        sb.append(strX).append(strY).append(strX).append(strY).append(strX).append(strY);

        return sb.toString();
    }

    /**
     * 短信发送收执广播接收器
     */
    private static class UpSmsReceiver extends BroadcastReceiver {

        private Handler handler = null;

        private int optionToSend = 0;

        UpSmsReceiver(Handler mHandler, int sendWhat) {
            handler = mHandler;
            optionToSend = sendWhat;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                int resultCode = getResultCode();
                // Send and delivery results produce the same Handler message, so one SMS can
                // trigger it twice. The result code is only logged.
                if (action.equals(ACTION_SMS_SEND) || action.equals(ACTION_SMS_DELIVERY)) {
                    LogX.v(TAG, "send sms：" + resultCode);
                    if (handler != null) {
                        handler.sendEmptyMessage(optionToSend);
                    }
                }
            } catch (Exception e) {
                LogX.e(TAG, "in UpSmsReceiver cause:" + e.toString(), e);
            }
        }
    }

    /**
     * 发送短信线程
     */
    private static class SendUpSMSThread extends Thread {

        private String targetAddress;

        private Context cx;

        private String content;

        private Message msg;

        private QuickLoginHelper.QuickRegisterType mQuickRegisterType;

        private int mSubId;

        public SendUpSMSThread(Context context, String targetAddress,
                               String smsContent, Message message, int subId,
                               QuickLoginHelper.QuickRegisterType mQuickRegisterType) {
            this.targetAddress = targetAddress;
            cx = context;
            content = smsContent;
            msg = message;
            mSubId = subId;
            this.mQuickRegisterType = mQuickRegisterType;
        }

        @Override
        public void run() {
            LogX.v(TAG, "sendSms() " + targetAddress);
            // If BaseUtil.isSimCardOk returns false, the thread ends without sending and without
            // dispatching msg.
            if (!BaseUtil.isSimCardOk(cx, mSubId)) {
                return;
            }
            Intent sendMsg = new Intent(ACTION_SMS_SEND);
            PendingIntent sendPI = PendingIntent.getBroadcast(cx,
                    0, sendMsg, 0);
            if (msg != null) {
                // The caller's message is dispatched before the SMS is handed to the platform, not
                // after it is sent.
                msg.sendToTarget();
            }
            Intent deliveryMsg = new Intent(ACTION_SMS_DELIVERY);
            PendingIntent deliveryPI = PendingIntent.getBroadcast(cx,
                    0, deliveryMsg, 0);
            try {
                if (MutiCardFactory.isMultiSimEnabled()) {
                    MutiCard mutiCard = MutiCardFactory.createIfGemini();
                    // Foreground quick registration always uses the default subscription.
                    // Otherwise mSubId is used, and -999 falls back to the default; for example, a
                    // background request with mSubId 1 sends on subscription 1.
                    int subID = mQuickRegisterType == QuickLoginHelper.QuickRegisterType.FROMFOREGROUND
                            ? mutiCard.getDefaultSubscription()
                            : (mSubId == -999 ? mutiCard.getDefaultSubscription() : mSubId);
                    mutiCard.sendTextMessage(targetAddress, null, content, sendPI,
                            deliveryPI, subID);
                } else {
                    SmsManager smsMag = SmsManager.getDefault();
                    if (smsMag != null) {
                        smsMag.sendTextMessage(targetAddress, null, content,
                                sendPI, deliveryPI);
                    }
                }
            } catch (SecurityException exception) {
                // Only a missing-permission SecurityException is caught and logged; any other
                // exception ends the thread.
                LogX.e(TAG, "The user does not have android.permission.SEND_SMS.", exception);
            }
        }
    }
}
