/*
 * Starts a new ReqResourceInThread with the context, request and handler, then returns at once
 * without waiting for it.
 */
package com.huawei.hwid.api.common.opensdkimpl;

import android.content.Context;

import com.huawei.cloudservice.opensdk.ResReqHandler;

public class ResouceRequest
{
    
    public static void request(Context cx, ChangeSTToATReq request, ResReqHandler resReqHandler)
    {
        
        new ReqResourceInThread(cx, request, resReqHandler).start();
        
    }
    
}
