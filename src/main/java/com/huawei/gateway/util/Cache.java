/*
 * Holds one process-wide set of client identity values: app id, device id, device type, push
 * token, the signed-in cloud account, and a flag that is true by default and meant to tell
 * wide-area control from local control. Callers reach it through getCache, and the two getAuthHead
 * overloads join device type, device id, app id and an optional service token into a Base64
 * authorization value. saveAccount keeps the in-memory account, the persisted account preferences
 * and the device id and type in step.
 */
package com.huawei.gateway.util;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.atp.common.EncyptUtil;
import com.huawei.cloudservice.CloudAccount;

/**
 *  用于对内部模块提供cache,路由器默认的appid
 */
public class Cache {
	/**
	 * Created lazily by getCache; the private constructor leaves getCache as the only way to
	 * obtain an instance.
	 */
	private static Cache mCache = null;
	
	private Cache(){};
	
    String appId = "YOUR_APP_ID";
    
    String pushToken;

    String deviceId = "";
    
    /**
     * 是广域网还是内网，用于切换http与https的判断，默认广域网
     */
   boolean controlByWan = true;
    
    String deviceType = "0";
    
    /**
     * Locking on the class object makes concurrent first calls see and create a single instance.
     */
    public static Cache getCache(){
    	synchronized (Cache.class) {
    		if (mCache==null) {
    			mCache = new Cache();
    		}	
		}
    	return mCache;
    }
    
    /**
     * Builds "type:id:appId:" and appends the stored account's service token when there is one,
     * then Base64-encodes the result. For example, type "0", id "abc", app id "X" and no account
     * encode "0:abc:X:", keeping the trailing colon.
     */
    public String getAuthHead(){
    	 StringBuffer auth = new StringBuffer("");
         auth.append(getCache().getDeviceType()).append(":").append(getCache().getDeviceId()).append(":").append(getCache().getAppId()).append(":");
         if (getmAccount()!=null) {
        	 if (!TextUtils.isEmpty(getmAccount().getServiceToken())) {
        		 auth.append(getmAccount().getServiceToken());
 			}
 		}
         LogUtil.v("BaseRest", "show Authorization");
         return EncyptUtil.base64Encode(auth.toString()); 
    }
    
    /**
     * Same layout as the overload above, but the token comes from the caller rather than the
     * stored account.
     */
    public String getAuthHead(String serviceToken){
    	 StringBuffer auth = new StringBuffer("");
         auth.append(getCache().getDeviceType()).append(":").append(getCache().getDeviceId()).append(":").append(getCache().getAppId()).append(":");
         if (!TextUtils.isEmpty(serviceToken)) {
        	 auth.append(serviceToken);
        }
         LogUtil.v("BaseRest", "show Authorization");
         return EncyptUtil.base64Encode(auth.toString()); 
    }
    
    public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}
	
	CloudAccount mAccount;
	

	public CloudAccount getmAccount() {
		return mAccount;
	}

	public void setmAccount(CloudAccount mAccount) {
		this.mAccount = mAccount;
	}

	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isControlByWan() {
		return controlByWan;
	}

	public void setControlByWan(boolean controlByWan) {
		this.controlByWan = controlByWan;
	}

	/**
	 * 保存登录信息
	 * 
	 * @param account
	 *            账号信息
	 * @param context
	 *            上下文
	 */
	public void saveAccount(CloudAccount account, Context context) {
		// The account is assigned before the null check, so a null argument also clears the
		// in-memory account.
		mAccount = account;
		/* 本地缓存 */
		if (account == null) {
			PreUtil.CloudAccountPre.getCloudAccountPreferences(context).clearAccount();
			LogUtil.e("Cache", "saveAccount -> mAccount == null");
			setDeviceId("");
			setDeviceType("0");
		} else {
			PreUtil.CloudAccountPre.getCloudAccountPreferences(context).saveAccount(account);
			LogUtil.e("Cache", "saveAccount -> " + account + "," + " device id = " + account.getDeviceId()
					+ ", device type = " + account.getDeviceType());
			setDeviceId(account.getDeviceId());
			setDeviceType(account.getDeviceType());
		}
	}
}
