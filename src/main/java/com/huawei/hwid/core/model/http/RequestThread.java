/*
 * Runs one HTTP request on a background thread through RequestManager and posts the returned
 * Bundle to a Handler as a message with code 0. Delivery is skipped, with a log entry, when the
 * context is a finishing Activity, and any exception is logged and swallowed.
 */
package com.huawei.hwid.core.model.http;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.hwid.core.utils.log.LogX;

/**
 * <功能描述> 发送请求线程
 * 
 */
class RequestThread extends Thread
{
    /**
     * Message code used for every result posted to the handler.
     */
    private static final int SEND_REQUEST = 0;
    
    private static final String TAG = "RequestManager";
    
    private String mAccountName;
    
    private Context mContext;
    
    private HttpRequest mRequest;
    
    private Handler handler = null;
    
    /**
     * <一句话功能简述>请求线程构造方法
     * 
     * @param context
     * @param request
     * @param handler
     * @param accountName
     */
    public RequestThread(Context context, HttpRequest request, Handler handler, String accountName)
    {
        this.mRequest = request;
        this.mAccountName = accountName;
        this.mContext = context;
        this.handler = handler;
    }
    
    public void run()
    {
        try
        {
            // With no handler the request is never sent, since the send call sits inside this
            // check.
            if (handler != null)
            {
                Bundle bundle = RequestManager.sendRequestSyn(mContext, mRequest, mAccountName);                
                Message msg = handler.obtainMessage(SEND_REQUEST);
                // The obtained message is simply not sent when the owning Activity is closing.
                if(mContext instanceof Activity&&((Activity)mContext).isFinishing())
                {                   
                    LogX.e(TAG, "context is finished !!",null);                 
                }                
                else
                {              
                    msg.obj = bundle;
                    handler.sendMessage(msg);
                }     
            }
        }
        catch (Exception e)
        {
            // Any failure ends here, so the handler receives no message.
            LogX.e(TAG, e.toString(),e);
        }
    }
    
}
