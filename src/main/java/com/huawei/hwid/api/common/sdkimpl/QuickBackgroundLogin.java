/*
 * Runs an SMS-based quick login in the background and reports the outcome to a caller's handler.
 * excute starts a HandlerThread and waits for its handler, then checks the network and SIM. After
 * that, checkLogin either logs in with a stored auth code or first obtains an access code and
 * sends an upstream SMS. Network replies arrive in RequestCallback methods, while retries, SMS
 * progress and shutdown run as messages on the background looper, so mHandler, isInitialed and
 * cycleCount are shared across those paths. Results leave through handleErrorMsg or handleSuccMsg,
 * which post to the caller and then quit the looper.
 */
package com.huawei.hwid.api.common.sdkimpl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.request.GetUpSMSAccessCodeRequest;
import com.huawei.hwid.core.model.http.request.UserSMSAuthRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.QuickLoginHelper;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.SmsUtil;
import com.huawei.hwid.core.utils.log.LogX;

public class QuickBackgroundLogin
{
    private Context mCx;
    
    private String mAppId;
    
    /**
     * Caller's result handler; when it is null no result is posted, but the looper is still told
     * to quit.
     */
    private Handler mRequestHandler;
    
    /**
     * Bound to the background looper; it stays null until HandlerInitThread.onLooperPrepared runs,
     * which is what excute polls for.
     */
    private Handler mHandler;
    
    /**
     * -999 is the value left by the constructor without a subId; it is passed unchanged to the SIM
     * check, the requests and the SMS send.
     */
    private int mSubId = -999;
    
    /**
     * Set once an upstream SMS send has started; after that a failed login attempt is retried
     * instead of sending another SMS.
     */
    private boolean isInitialed = false;
    
    // number of userSmsAuth retries while waiting for the sms to arrive
    private int cycleCount = 0;
    
    private QuickLoginHelper mQuickLoginHelper;
    
    private UserSMSAuthRequest mUserSmsAuth;
    
    /**
     * Ids 1 and 2 are the cases QuickLoginHandler passes to onError and onFinish.
     */
    public static final int HANDLE_ERROR = 1;
    
    public static final int HANDLE_SUCCESS = 2;
    
    private static final String TAG = "QuickBackgroundLogin";
    
    private GetUpSMSAccessCodeRequest mGetUpSmsAccCodeReq;
    
    private static final int MSG_NOT_SUPPORT_UPSMS = 9;
    
    /**
     * 构造函数
     * 
     * @param cx
     *            相关上下文Context
     * @param appName
     *            appName为app的标识, 传null值，快登使用appId为包名
     * @param handler
     *            快登的回调函数
     */
    public QuickBackgroundLogin(Context cx, String appName, QuickLoginHandler handler)
    {
        this.mCx = cx;
        this.mRequestHandler = handler;
        this.mQuickLoginHelper = new QuickLoginHelper(mCx);
        this.mAppId = TextUtils.isEmpty(appName) ? BaseUtil.getPackageNameEx(cx) : appName;
    }
    
    /**
     * 独立双卡快登的构造函数
     * 
     * @param cx
     *            相关上下文Context
     * @param appName
     *            appName为app的标识, 传null值，快登使用appId为包名
     * @param subId
     *            sim卡subId
     * @param extra
     *            未使用
     * @param handler
     *            快登的回调函数
     */
    public QuickBackgroundLogin(Context cx, String appName, int subId, Bundle extra,
            QuickLoginHandler handler)
    {
        this.mCx = cx;
        this.mRequestHandler = handler;
        this.mQuickLoginHelper = new QuickLoginHelper(mCx);
        this.mAppId = TextUtils.isEmpty(appName) ? BaseUtil.getPackageNameEx(cx) : appName;
        this.mSubId = subId;
    }
    
    /**
     * 入口函数
     */
    public void excute()
    {
        new HandlerInitThread("handlerInit").start();
        // Polls up to 50 times at 100 ms, about 5 seconds in all; waitTimes counts 49 down to 0,
        // so the progress log fires at 40, 30, 20, 10 and 0.
        int waitTimes = 50;
        long waitstartTime = System.currentTimeMillis();
        while (null == mHandler && waitTimes-- > 0)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                LogX.e(TAG, "wait handler interrupt!!");
            }
            if (waitTimes % 10 == 0)
            {
                LogX.e(TAG, "in handler start, wait Time:"
                        + (System.currentTimeMillis() - waitstartTime) + " ms");
            }
        }
        
        if (mHandler != null)
        {
            initcheck();
        }
        else
        {
            // Without a handler the retry and SMS steps have nowhere to run, so the attempt ends
            // with code 16.
            LogX.e(TAG, "wait handler init failed!!");
            handleErrorMsg(16, "wait init env handler failed!!");
        }
    }
    
    private void initcheck()
    {
        // The network is checked before the SIM, so with neither available the caller gets code 5,
        // not 6.
        if (BaseUtil.networkIsAvaiable(mCx))
        {
            if (BaseUtil.isSimCardOk(mCx, mSubId))
            {
                LogX.v(TAG, "initcheck SIM card is ok, and have the network");
                checkLogin();
            }
            else
            {
                LogX.v(TAG, "error: have no sim card");
                handleErrorMsg(6, mCx.getString(ResourceLoader
                        .loadStringResourceId(mCx, "CS_sim_card_unavailable")));
            }
        }
        else
        {
            LogX.v(TAG, "error: have no network");
            handleErrorMsg(5, mCx.getString(ResourceLoader
                    .loadStringResourceId(mCx, "CS_no_network_content")));
        }
    }
    
    /*
     * 快登过程主控函数
     */
    private void checkLogin()
    {
        // Loads the locally stored auth code, if any, into the helper; an empty one means an SMS
        // round is needed first.
        mQuickLoginHelper.setAuthCode(SmsUtil.getSmsAuthCode(mCx));
        if (TextUtils.isEmpty(mQuickLoginHelper.getAuthCode()))
        {
            LogX.v(TAG, "local not exist authcode, need to send a sms");
            prepareSendSms();
        }
        else
        {
            LogX.v(TAG, "exist authcode, prepare to login");
            prepareLogin();
        }
    }
    
    /* 发送用户短信验证请求 */
    private void prepareLogin()
    {
        LogX.v(TAG, " sendUserSmsAuthReq() run");
        // Kept in a field so onSuccess can build the login info bundle from this same request.
        mUserSmsAuth = mQuickLoginHelper.getUserSMSAuthRequest(mAppId, null, mSubId, false);
        mUserSmsAuth.execute(mCx, mUserSmsAuth, null, new RequestCallback(mCx)
        {
            @Override
            public void onSuccess(Bundle bundle)
            {
                // Removing the stored auth code after success means a later checkLogin will not
                // pick it up again.
                SmsUtil.removeSmsAuthCode(mCx);
                Bundle bundleRsp = mQuickLoginHelper.getUserLoginInfoBundle(mUserSmsAuth, null,
                        false);
                handleSuccMsg(bundleRsp);
            }
            
            @Override
            public void onFail(Bundle bundle)
            {
                ErrorStatus error = (ErrorStatus) bundle.getParcelable("requestError");
                // Before any SMS was sent, every failure, whatever its code, leads to the SMS path
                // instead of an error.
                if (!isInitialed)
                {
                    // no sms sent yet: send one first
                    prepareSendSms();
                }
                else
                {
                    // keep checking until the sms arrives or the retry limit is reached
                    if (error.getErrorCode() == 70002039)
                    {
                        // Whether cycleCount is below 5 or from 5 to 9, the attempt is rescheduled
                        // 3 seconds later; so ten retries run, about 30 seconds, and the next
                        // failure with cycleCount at 10 resets it and ends with the retry-limit
                        // message.
                        if (cycleCount < 5)
                        {
                            cycleCount++;
                            LogX.v(TAG, "retry userSmsAuth :" + cycleCount);
                            mHandler.sendEmptyMessageDelayed(QuickLoginHelper.MSG_SENDUSERAUTHREQ, 3000L);
                        }
                        else if (cycleCount < 10)
                        {
                            cycleCount++;
                            LogX.v(TAG, "retry userSmsAuth :" + cycleCount);
                            mHandler.sendEmptyMessageDelayed(QuickLoginHelper.MSG_SENDUSERAUTHREQ, 3000L);
                        }
                        else
                        {
                            LogX.v(TAG, "stop to continue check sms arrived, maximum times is 10");
                            cycleCount = 0;
                            mHandler.sendEmptyMessage(QuickLoginHelper.MSG_SENDINGAUTHREQ_LIMITS);
                        }
                    }
                    else
                    {
                        // Any other error code after an SMS was sent ends the attempt as code 5
                        // with the no-network text.
                        handleErrorMsg(5, mCx.getString(ResourceLoader
                                        .loadStringResourceId(mCx, "CS_no_network_content")));
                    }
                }
            }
            
        });
    }
    
    /* 发送短信 */
    private void prepareSendSms()
    {
        // The access code is requested only when the helper does not already hold one.
        if (TextUtils.isEmpty(mQuickLoginHelper.getSmsAccessCode()))
        {
            LogX.v(TAG, "prepareSendSms: do not have the sms access code");
            prepareGetUpSmsAccCode();
        }
        else
        {
            LogX.v(TAG, "prepareSendSms: send the sms");
            // isInitialed is set before the send so that a later prepareLogin failure retries
            // instead of starting over.
            isInitialed = true;
            mQuickLoginHelper.sendUpSMSProcess(mHandler, mAppId, mSubId,
                    QuickLoginHelper.QuickRegisterType.FROMBACKGROUND);
        }
        
    }
    
    /* 获取短信接入码 */
    private void prepareGetUpSmsAccCode()
    {
        mGetUpSmsAccCodeReq = new GetUpSMSAccessCodeRequest(mCx, mAppId, new Bundle(), mSubId);
        mGetUpSmsAccCodeReq.execute(mCx, mGetUpSmsAccCodeReq, null, new RequestCallback(mCx)
        {
            @Override
            public void onSuccess(Bundle bundle)
            {
                // Lets the helper take the access code from the response; if it is still empty
                // afterwards, upstream SMS counts as unsupported and the run ends with code 8.
                mQuickLoginHelper.dealSmsAccessCode(mGetUpSmsAccCodeReq);
                if (TextUtils.isEmpty(mQuickLoginHelper.getSmsAccessCode()))
                {
                    handleErrorMsg(8, "not support the up sms");
                }
                else
                {
                    // Same continuation as the branch in prepareSendSms that already holds an
                    // access code.
                    isInitialed = true;
                    mQuickLoginHelper.sendUpSMSProcess(mHandler, mAppId, mSubId,
                            QuickLoginHelper.QuickRegisterType.FROMBACKGROUND);
                }
            }
            
            @Override
            public void onFail(Bundle bundle)
            {
                // A failed access-code request is reported the same way as a missing network.
                handleErrorMsg(5, mCx.getString(ResourceLoader
                        .loadStringResourceId(mCx, "CS_no_network_content")));
            }
            
        });
    }
    
    /* 错误信息及成功信息的发送 */
    private void handleErrorMsg(int errorcode, String reason)
    {
        // The caller is told first, then the looper is asked to quit; with no caller handler, only
        // the quit happens.
        if (mRequestHandler != null)
        {
            ErrorStatus error = new ErrorStatus(errorcode, reason);
            LogX.v(TAG, "error: " + error.toString());
            Message msg = mRequestHandler.obtainMessage(HANDLE_ERROR, error);
            mRequestHandler.sendMessage(msg);
        }
        if (mHandler != null)
        {
            // terminate the thread handler
            mHandler.sendEmptyMessage(QuickLoginHelper.MSG_QUIT_LOOPER);
        }
    }
    
    /**
     * <发送用户登录信息>
     */
    private void handleSuccMsg(final Bundle bundleRsp)
    {
        if (mRequestHandler != null)
        {
            // The bundle built in prepareLogin becomes the message object, which QuickLoginHandler
            // passes to onFinish.
            Message msg = mRequestHandler.obtainMessage(HANDLE_SUCCESS, bundleRsp);
            mRequestHandler.sendMessage(msg);
        }
        if (mHandler != null)
        {
            // terminate the thread handler
            mHandler.sendEmptyMessage(QuickLoginHelper.MSG_QUIT_LOOPER);
        }
    }
    
    /*
     * 开启一个线程来跟send sms and break sms 回执
     */
    private class HandlerInitThread extends HandlerThread
    {
        
        public HandlerInitThread(String name)
        {
            super(name);
        }
        
        @Override
        protected void onLooperPrepared()
        {
            // onLooperPrepared runs on the new thread before its loop starts, so this no-argument
            // Handler binds to that thread's looper and every message below, delayed retries
            // included, is handled there; assigning mHandler here is what ends the wait in excute.
            mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    int msgId = msg.what;
                    switch (msgId)
                    {
                        case QuickLoginHelper.MSG_RECEIVERSMS:
                        {
                            mQuickLoginHelper.smsReceiverHandlerProcess(mHandler);
                            // retry usersmsauth after 3 seconds
                            mHandler.sendEmptyMessageDelayed(QuickLoginHelper.MSG_SENDUSERAUTHREQ, 3000L);
                            break;
                        }
                        case QuickLoginHelper.MSG_SETTIMEOUT:
                        {
                            mQuickLoginHelper.smsSendHandlerProcess(mHandler);
                            break;
                        }
                        // A send timeout and a send failure both end the run with code 11.
                        case QuickLoginHelper.MSG_SENDINGSMS_TIMEOUT:
                        case QuickLoginHelper.MSG_SENDINGSMS_FAILED:
                        {
                            handleErrorMsg(11, "send sms failed");
                            break;
                        }
                        case QuickLoginHelper.MSG_SENDUSERAUTHREQ:
                        {
                            prepareLogin();
                            break;
                        }
                        // Posted by prepareLogin once the ten retries are used up; ends the run
                        // with code 10.
                        case QuickLoginHelper.MSG_SENDINGAUTHREQ_LIMITS:
                        {
                            handleErrorMsg(10, mCx
                                    .getString(ResourceLoader.loadResourceId(mCx, "string",
                                            "CS_quest_times_overrun")));
                            break;
                        }
                        case QuickLoginHelper.MSG_QUIT_LOOPER:
                        {
                            // Clears queued retries and the send timeout before quitting, and
                            // returns without calling super.
                            mQuickLoginHelper.smsSendCompleteProcess();
                            mHandler.removeMessages(QuickLoginHelper.MSG_SENDUSERAUTHREQ);
                            mHandler.removeMessages(QuickLoginHelper.MSG_SENDINGSMS_TIMEOUT);
                            this.getLooper().quit();
                            return;
                        }
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            super.onLooperPrepared();
        }
    }
    
}
