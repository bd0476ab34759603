/*
 * Shared plumbing for every request object. The constructor keeps the Context and opens an Android
 * network connection from NetConnectFactory and the TelInfo preferences; destory later drops all
 * three. Plain requests go through getRequest: getAppKey adds the common fields and derives a
 * per-request key, getBody sorts and encodes the parameters, and getSign appends an HMAC-SHA1
 * signature as nsp_key. Encrypted requests go through getSecretRequest instead, and both kinds of
 * body are posted with doPostResponse over the same connection.
 */
package com.huawei.appsupport.openability;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.NetConnectFactory;
import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.utils.AESUtil;
import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.appsupport.utils.DebugLog;
import com.huawei.appsupport.utils.MD5Util;
import com.huawei.appsupport.utils.NetworkUtil;
import com.huawei.appsupport.utils.TelphoneInformationManager;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * This class is the basic class.<br>
 * All api class inherits from this class and will use the method in this class
 * and protected methods in this class can be used by sub-classes.<br>
 * 
 * */
public abstract class ApiBase {

    /* the android platform's NetConnect */
    private INetConnect androidNetConnect = null;
    
    // the information of the phone
    SharedPreferences TelSp = null;

    /**
     * This object instance is common and every api object should get the value
     * of this parameter from this.
     */
    protected Context mContext;
    /**
     * Names the JCE algorithm used both for the key spec and for Mac.getInstance, so the two
     * always agree.
     */
    private final String HMAC_SHA1 = "HmacSHA1";
	private static final String TAG = "ApiBase";

    /**
     * This method is used to destroy the object. After called this method the
     * object will be destroyed.also the method can be reentrant.
     */
    protected void destory() {
        // Only assigns null, so repeated calls do nothing more; afterward a request reaches the
        // null connection and throws, and the subclass methods return an empty string.
        mContext = null;
        androidNetConnect = null;
        TelSp = null;
    }

    /**
     * This is a default constructor.
     */
    public ApiBase() {
    }

    /**
     * This is constructor,only this constructor can be used.When calls the
     * constructor the initialize operation will be done. at the same time call
     * the function {@link #destory()} is required.
     */
    public ApiBase(Context context) {
        // Stores the Context for subclasses, then opens the network connection and the private
        // TelInfo preferences that getTelInfoAsParameters and getSecretRequest read; the default
        // constructor sets none of these.
        this.mContext = context;

        if (androidNetConnect == null) {
            androidNetConnect = NetConnectFactory.getNetConnect(
                    NetConnectFactory.NetType.NETCONECT_TYPE_ANDROID, context,
                    AppSupportConstant.DOMAIN_NAME);
        }
        
        // sp data
        TelSp = context.getSharedPreferences("TelInfo", Context.MODE_PRIVATE);
    }

    /**
     * This method is used for sending request to remote server and obtaining a
     * response from based on the url which already has the host name to
     * combine.
     * 
     * @param url
     *            This is URL address which contains the host name of remote
     *            server
     * @return the result of the given url.If error, return null
     * @throws NetConnectionException
     *             if net connection is exception,throw out this exception
     */
    protected String doGetResponse(String url) throws NetConnectionException {
        return androidNetConnect.doResponse(url);
    }

    /**
     * This method is used for sending request to remote server and obtaining a
     * response.
     * 
     * @param url
     *            This is URL address which contains the host name of remote
     *            server
     * @param body
     *            the content of request
     * @return the response of the given url.If error, return null
     * @throws NetConnectionException
     *             if net connection is exception,throw out this exception
     */
    protected String doPostResponse(String url, String body)
            throws NetConnectionException {
        return androidNetConnect.doPostResponse(url, body);
    }

    /**
     * This method is used for adding the stored phone information to the
     * request parameters.
     * 
     * @param map
     *            export parameters as K-V form
     * @param context
     *            the application context
     */
    protected void getTelInfoAsParameters(HashMap<String, String> map, Context context) {
        // Each read falls back to the default shown when the key is absent; for example, with no
        // language stored, locale is sent as en.
        map.put("buildNumber", TelSp.getString("buildnumber", "0"));
        map.put("firmwareVersion",
                StringCodec.encode2utf8(TelSp.getString("firmversion", "22")));
        map.put("density",
                Float.toString(TelSp.getFloat("displaymetrics ", 240)));
        map.put("screen", TelSp.getString("phonescreen", "normal"));
        map.put("locale", TelSp.getString("language", "en"));
        map.put("version",
                TelphoneInformationManager.getVersionNameTopThree(context));
        map.put("versionCode",
                TelphoneInformationManager.getVersionCodeFromSys(context));
        map.put("theme", Boolean.toString(true));
    }

    /*************************the operation of THE APP API***************************************/

    protected String getRequest(HashMap<String, String> map, String method) {
        // adds the common parameters and gets the signing key
        String appKey = getAppKey(map, method);

        // gets body
        StringBuffer body = new StringBuffer();
        getBody(body, map);
        
        // The signature covers the sorted body only and is computed before nsp_key is appended; if
        // signing fails, sign is null and the body ends with nsp_key=null.
        String sign = getSign(body.toString(), appKey);
        body.append("&nsp_key=" + sign);

        return body.toString();
    }

    /**
     * Adds the common parameters to the map and returns the signing key, the
     * MD5 of userId + ts + "&".
     */
    protected String getAppKey(HashMap<String, String> map, String method) {
        String userId = null;
        
        // A userId supplied by the caller is kept and used for the key; otherwise the phone device
        // id fills both the map entry and the key.
        if (map.containsKey("userId") == false) {
            userId = TelphoneInformationManager.gettPhoneDeviceId();
            map.put("userId", userId);
        } else {
            userId = map.get("userId");
        }
        // The same timestamp goes into the map and into the key text, so the key changes on every
        // request; for example, userId u and ts 1000 give the MD5 of u1000&.
        String ts = Long.toString(System.currentTimeMillis());
        map.put("ts", ts);
        // These puts replace any same-named entries the caller added, such as cno or net.
        map.put("cno", ConfigHelper.getProperty("cno"));
        map.put("net","" + NetworkUtil.getPsType(mContext));
        map.put("method", method);
        map.put("cid", "0001");
        map.put("code", "0500");
        StringBuilder temp = new StringBuilder();
        temp.append(userId);
        temp.append(ts);
        temp.append("&");
        String key = temp.toString();
        MD5Util md5Util = new MD5Util();
        return md5Util.getMD5ofByte(key.getBytes());
    }

	private void getBody(StringBuffer body, HashMap<String, String> map) {
		Collection<String> keyset = map.keySet();
		// Keys are copied and sorted so the body and its signature do not depend on HashMap order;
		// {b=2, a=1} is written as a=1&b=2, with each value first passed through encode2utf8.
		List<String> list = new ArrayList<String>(keyset);
		
		// do sort
		Collections.sort(list);
		for (int i = 0; i < list.size(); i++) {
		    String value = (String) map.get(list.get(i));
		    // A null value skips encoding and is appended by string concatenation as the text
		    // null.
		    if (value != null) {
		        value = StringCodec.encode2utf8(value);
		    }
		    
		    body.append(list.get(i) + "=" + value);
		    // The separator goes between pairs only, so there is no trailing &.
		    if (i != list.size() - 1) {
		        body.append("&");
		    }
		}
	}

    private String getSign(String body, String appKey) {
		String code = null;
		try {
			byte[] data = getSignature(body.getBytes(), appKey.getBytes());
			// HMAC-SHA1 gives 20 bytes, which Base64 turns into 28 characters ending in one =, and
			// that text is then passed through encode2utf8.
			code = new String(Base64.encodeBase64(data));
			code = StringCodec.encode2utf8(code);
		} catch (InvalidKeyException e) {
			// On a key or algorithm error, the failure is only logged in debug mode and null is
			// returned.
			if(DebugLog.isDebug())
				DebugLog.d(TAG, e.toString());
		} catch (NoSuchAlgorithmException e) {
			if(DebugLog.isDebug())
				DebugLog.d(TAG, e.toString());
		}
		return code;
	}

    protected String getSecretDeviceId() {
        String deviceId = TelphoneInformationManager.getTelephoneIMEIFromSys(mContext);
        // The configuration is loaded before AESUtil.getSkey is called, so the key lookup runs
        // after config.properties has been read.
        ConfigHelper.loadConfig(mContext, "config.properties");
        try {
            deviceId = AESUtil.AESBaseEncrypt(deviceId, AESUtil.getSkey());
        } catch (Exception e) {
			if(DebugLog.isDebug())
				DebugLog.d(TAG, e.toString());
        }
        return deviceId;
    }
    
    private byte[] getSignature(byte[] data, byte[] key)
	        throws InvalidKeyException, NoSuchAlgorithmException {
        // The key bytes are the text of the MD5 result from getAppKey, used directly as the HMAC
        // key.
        SecretKeySpec signingKey = new SecretKeySpec(key, HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data);
        return rawHmac;
	}

    protected String getSecretRequest(HashMap<String, String> map, String method){
    	StringBuffer sb = new StringBuffer();
    	// HashMap iteration order is not fixed, and keys and values are joined unencoded with a
    	// trailing &, for example json=X&wifiAuto=1&; cno, net and cid=0001 are appended after
    	// them.
    	Iterator<Entry<String, String>> it2 = map.entrySet().iterator();
    	while (it2.hasNext()) {
			Entry<String, String> entry = it2.next();
			sb.append(entry.getKey() + "=" + entry.getValue() + "&");
		}
		sb.append("cno=" + ConfigHelper.getProperty("cno") + "&");
		sb.append("net=" + NetworkUtil.getPsType(mContext) + "&");
		sb.append("cid=0001");
		String secret = "";
		try {
			// If encryption throws, secret stays empty and the request is still built, with an
			// empty body field.
			secret = AESUtil.AESBaseEncrypt(sb.toString(), AESUtil.getServerkey(mContext));
		} catch (Exception e) {
			if(DebugLog.isDebug())
				DebugLog.d(TAG, e.toString());
		}
		
		// The outer parameters stay unencrypted: the encrypted block, the userId stored under
		// phoneimei (or its default), and the method name.
		sb = new StringBuffer();
		sb.append("body=" + secret + "&");
		String userId = TelSp.getString("phoneimei", "000000000000000");
		sb.append("userId=" + userId + "&");
		sb.append("method=" + method);
		
		return sb.toString();
    }

}
