/*
 * Runs an upstream-SMS quick login over several calls. dealSmsAccessCode stores the number to
 * text. sendUpSMSProcess makes a random auth code, registers a receiver that reports to the
 * caller's Handler, and sends the SMS. smsReceiverHandlerProcess or smsSendCompleteProcess then
 * saves the code and releases the receiver. getUserSMSAuthRequest builds the server request from
 * the saved codes, and getUserLoginInfoBundle turns its response into an account Bundle. The
 * instance fields carry state between these steps, so the calls must come in that order on one
 * instance.
 */
package com.huawei.hwid.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.model.http.request.GetUpSMSAccessCodeRequest;
import com.huawei.hwid.core.model.http.request.UserSMSAuthRequest;
import com.huawei.hwid.core.utils.log.LogX;

public class QuickLoginHelper {
    private static final String TAG = "QuickLoginHelper";

    /**
     * Codes the caller's Handler receives: this class posts MSG_SENDINGSMS_FAILED and a delayed
     * MSG_SENDINGSMS_TIMEOUT, and hands MSG_RECEIVERSMS and MSG_SETTIMEOUT to SmsUtil.
     */
    public static final int MSG_SENDINGSMS_TIMEOUT = 22;

    public static final int MSG_QUIT_LOOPER = 9999;

    public static final int MSG_NOT_SUPPORT_UPSMS = 9;

    public static final int MSG_SENDINGAUTHREQ_LIMITS = 25;

    public static final int MSG_SENDUSERAUTHREQ = 23;

    public static final int MSG_RECEIVERSMS = 20;

    public static final int MSG_SETTIMEOUT = 21;

    public static final int MSG_SENDINGSMS_FAILED = 24;

    private Context mContext;

    private BroadcastReceiver mRegisterSmsReceiver;

    /**
     * Codes saved by earlier attempts, read before a new code is made; getUserSMSAuthRequest sends
     * them ahead of mAuthCode.
     */
    private String mLastNotVerifiedAuthCode;

    private String mSmsAccessCode;

    private String mAuthCode;

    /**
     * Only passed through unchanged to SmsUtil.sentUpSms.
     */
    public enum QuickRegisterType {
        FROMFOREGROUND,
        FROMBACKGROUND;
    }

    public QuickLoginHelper(Context context) {
        this.mContext = context;
    }

    public String getSmsAccessCode() {
        return mSmsAccessCode;
    }

    public String getAuthCode() {
        return mAuthCode;
    }

    public void setAuthCode(String authCode) {
        this.mAuthCode = authCode;
    }
    

    public void setLastNotVerifiedAuthCode(String lastNotVerifiedAuthCode) {
        mLastNotVerifiedAuthCode = lastNotVerifiedAuthCode;
    }

    public void dealSmsAccessCode(GetUpSMSAccessCodeRequest getUpSmsAccCodeReq) {
        String smsAccessCode = getUpSmsAccCodeReq.getSmsAccessCode();
        String smsAccessCode2 = getUpSmsAccCodeReq.getSmsAccessCode2();
        // The first access code wins and the second is a fallback; if both are empty the stored
        // value stays empty.
        if (TextUtils.isEmpty(smsAccessCode)) {
            smsAccessCode = smsAccessCode2;
        } 
        this.mSmsAccessCode = smsAccessCode;
    }

    public void sendUpSMSProcess(Handler handler, String appId, int subId, QuickRegisterType quickRegisterType) {
        // Must run before mAuthCode is replaced, so earlier unconfirmed codes can still be sent
        // with the new one.
        mLastNotVerifiedAuthCode = SmsUtil.getSmsAuthCode(mContext);
        mAuthCode = SmsUtil.createAuthCodeRandomly();
        String smsContent = SmsUtil.getSmsContent(this.mContext, mAuthCode, appId, subId);
        this.mRegisterSmsReceiver = SmsUtil.getUpSmsReceiver(handler, MSG_RECEIVERSMS);
        SmsUtil.registerUpSmsReceiver(mContext, mRegisterSmsReceiver);
        Message msg = handler.obtainMessage(MSG_SETTIMEOUT); 
        // A bad SIM posts the failure message but does not return, so sentUpSms still runs and the
        // handler can see both outcomes.
        if (!BaseUtil.isSimCardOk(mContext, subId)) {
        	 Message msg_SENDINGSMS_FAILED = handler.obtainMessage(MSG_SENDINGSMS_FAILED); 
        	 msg_SENDINGSMS_FAILED.sendToTarget();
        }
        SmsUtil.sentUpSms(mContext, mSmsAccessCode, smsContent, msg, subId, quickRegisterType);
    }

    public void smsSendHandlerProcess(Handler handler) { 
        // Fires after 10 seconds unless smsReceiverHandlerProcess removes it first.
        handler.sendEmptyMessageDelayed(MSG_SENDINGSMS_TIMEOUT, 10000);
    }

    public void smsReceiverHandlerProcess(Handler handler) {
        // Saves the code locally before the receiver is dropped and the timeout cancelled.
        String authCodeSaveToSP = this.changeAuthCode(mContext, mAuthCode);
        SmsUtil.addSmsAuthCode(mContext, authCodeSaveToSP);
        cancelRegisterSmsReceiver();
        handler.removeMessages(MSG_SENDINGSMS_TIMEOUT);
    }

    // Keeps at most the two most recent auth codes, separated by a space
    private String changeAuthCode(Context context, String smsAuthCode) {
        String existedSavedSmsAuthCode = SmsUtil.getSmsAuthCode(context);
        String finalSavedSmsAuthCode;
        if (TextUtils.isEmpty(existedSavedSmsAuthCode)) {
            finalSavedSmsAuthCode = smsAuthCode;
        } else if (existedSavedSmsAuthCode.contains(" ")) { 
            // Keeps element 1, the newer of two saved codes, and adds the new one: saved "A B"
            // plus "C" gives "B C". A single saved "A" plus "C" gives "A C".
            String[] existedAuthCodeArray = existedSavedSmsAuthCode.split(" ");
            finalSavedSmsAuthCode = new StringBuffer(existedAuthCodeArray[1]).append(" ")
                    .append(smsAuthCode).toString();
        } else {
            finalSavedSmsAuthCode = new StringBuffer(existedSavedSmsAuthCode)
                    .append(" ").append(smsAuthCode).toString();
        }
        return finalSavedSmsAuthCode;
    }

    public void smsSendCompleteProcess() {
        LogX.i(TAG, "sms send timeout, cancel sms reveiver");
        cancelRegisterSmsReceiver();
    }

    private void cancelRegisterSmsReceiver() {
        try {
            // The null check lets both the receive path and the timeout path call this without
            // unregistering twice.
            if (this.mRegisterSmsReceiver != null) {
                LogX.i(TAG, "sms send success, cancel sms reveiver");
                mContext.unregisterReceiver(this.mRegisterSmsReceiver);
                this.mRegisterSmsReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            LogX.e(TAG, "unregisterReceiver error" + e.getMessage(), e);
        }
    }

    public UserSMSAuthRequest getUserSMSAuthRequest(String appId, String authCode,  int subId, boolean isForegroundRegister) {
        // The authCode parameter is passed on separately. Saved codes "A B" and mAuthCode "C" send
        // "A B C", and with nothing saved only "C" is sent.
        String authCodeSentToServer = mAuthCode;
        if (!TextUtils.isEmpty(mLastNotVerifiedAuthCode)) {
            authCodeSentToServer = new StringBuilder(mLastNotVerifiedAuthCode).
                    append(" ").append(mAuthCode).toString();
        }
        UserSMSAuthRequest sendUserSMSAuthReq = new UserSMSAuthRequest(this.mContext, appId, authCode,
                authCodeSentToServer, null, subId, isForegroundRegister);
        return sendUserSMSAuthReq;
    }

    public Bundle getUserLoginInfoBundle(UserSMSAuthRequest sendUserSMSAuthReq, String userName,boolean isForegroundRegister) {
        String phoneNumber = sendUserSMSAuthReq.getMobilePhone(); 
        String finalPhoneNumber = getSimpleFormatPhoneNumber(phoneNumber);
        String serviceToken = sendUserSMSAuthReq.getUpToken();
        // The up token is preferred, and the service token is used only when it is empty.
        if (TextUtils.isEmpty(serviceToken)) {
            serviceToken = sendUserSMSAuthReq.getServiceToken();
        }
        String userId = sendUserSMSAuthReq.getUserID();
        int siteId = sendUserSMSAuthReq.getSiteID();
        String cookie = sendUserSMSAuthReq.getUserAccountCookie();
        String deviceId = TerminalInfo.getUnitedId(this.mContext);
        String deviceType = TerminalInfo.getUnitedType(this.mContext,
                TerminalInfo.getUnitedId(this.mContext));
        Bundle data = new Bundle();
        // The SDK flags are set only for a foreground register running outside the com.huawei.hwid
        // package.
        if (isForegroundRegister && !mContext.getPackageName().equals("com.huawei.hwid")) {
        	data.putBoolean("isUseSDK", true); 
        	data.putBoolean("completed", true);
        } 
        // Foreground registers show the number without its calling code, and background ones keep
        // the raw number.
        data.putString("accountName", isForegroundRegister ? finalPhoneNumber : phoneNumber);
        data.putString("serviceToken", serviceToken);
        data.putString("userId", userId);
        data.putString("Cookie", cookie);
        data.putInt("siteId", siteId);
        data.putString("deviceId", deviceId);
        data.putString("deviceType", deviceType);
        return data;
    }
    
    
    public String getSimpleFormatPhoneNumber(String oriPhoneNumber) {
        // The calling code comes from IpCountryUtil and is formatted to start with 00. For
        // example, code "0044" turns "00441234" into "1234".
        String countryCallingCode = BaseUtil.fomatPhoneNumberToStartWith00(IpCountryUtil.getIpCountryCallingCode(mContext));
        LogX.d(TAG, "countryCallingCode:"+ countryCallingCode);
        String resultPhoneNumber = oriPhoneNumber;
        if (!TextUtils.isEmpty(oriPhoneNumber)) {
            if (!TextUtils.isEmpty(countryCallingCode)) {
                if (oriPhoneNumber.startsWith(countryCallingCode)) {
                    resultPhoneNumber = oriPhoneNumber.substring(countryCallingCode.length());
                }
            } else {
                // Used only when no calling code was found; a number without the prefix is
                // returned unchanged.
                String chinaCallingCode = "0086";
                if (oriPhoneNumber.startsWith(chinaCallingCode)) {
                    resultPhoneNumber = oriPhoneNumber.substring(chinaCallingCode.length());
                }
            }
        }
        // Both numbers go through Proguard.getProguard before they reach the log.
        LogX.d(TAG, "oriPhoneNumber: " + Proguard.getProguard(oriPhoneNumber) + "," + "resultPhoneNumber: " + Proguard.getProguard(resultPhoneNumber));
        return resultPhoneNumber;
    }
   
}
