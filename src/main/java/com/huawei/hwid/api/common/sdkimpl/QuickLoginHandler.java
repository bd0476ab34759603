/*
 * Passes the results that QuickBackgroundLogin posts on to a CloudRequestHandler: message 1
 * carries an ErrorStatus for onError, and message 2 carries a Bundle for onFinish.
 */
package com.huawei.hwid.api.common.sdkimpl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;

public class QuickLoginHandler extends Handler
{
    
    private CloudRequestHandler mRequestHandler = null;
    
    public QuickLoginHandler(CloudRequestHandler requestHandler)
    {
        mRequestHandler = requestHandler;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        int msgId = msg.what;
        switch (msgId)
        {
            // Other ids never reach the request handler; every message still goes on to
            // super.handleMessage.
            case 1:
                mRequestHandler.onError((ErrorStatus)msg.obj);
                break;

            case 2:
                mRequestHandler.onFinish((Bundle)msg.obj);
                break;
        }
        super.handleMessage(msg);
    }
}
