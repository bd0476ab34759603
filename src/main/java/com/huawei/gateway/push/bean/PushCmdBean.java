/*
 * Holds one push command: a session, a device secret, a command code and a raw JSON notification
 * string. getNotifyBean reads MsgType from that string with org.json to pick a subclass, then has
 * Gson parse the same string into it.
 */
package com.huawei.gateway.push.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.huawei.atp.bean.Bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushCmdBean extends Bean {
    public static final String PUSH_UPDATE_ERROR_LOG = "updateErrorLog";

    private String device_secret;

    private String sessionId;

    private int    cmd;

    private String notifyContent;

    private NotifyBaseBean notifyBean;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDevice_secret() {
        return device_secret;
    }

    public void setDevice_secret(String device_secret) {
        this.device_secret = device_secret;
    }
    
    public String getNotifyContent() {
        return notifyContent;
    }

    public void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }
    
    public NotifyBaseBean getNotifyBean() {
    	// The string is parsed again on every call and the result is stored in notifyBean. If the
    	// content is empty, is not valid JSON, or has no integer MsgType, the last bean parsed is
    	// returned, or null if none has been.
    	if (!TextUtils.isEmpty(notifyContent)) {
    		try {
    			JSONObject jo = new JSONObject(notifyContent);
    			if (jo.has(NotifyBaseBean.MSGTYPE_KEY)) {
    				int msgType = jo.getInt(NotifyBaseBean.MSGTYPE_KEY);
    				notifyBean = new Gson().fromJson(notifyContent, PushNotifyFactory.getNotifyClass(msgType));
    			}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return notifyBean;
    }
}
