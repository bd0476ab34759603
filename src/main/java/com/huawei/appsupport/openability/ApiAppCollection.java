/*
 * Sends the current user's favorites requests: one call adds or removes an app, and the other
 * pages through the saved list. Each method fills a HashMap of parameters, lets ApiBase.getRequest
 * add the shared fields and the nsp_key signature, and posts the result to the plain API URL over
 * the connection ApiBase opened in its constructor. Every exception along the way is caught, so
 * the caller sees a failure only as an empty string.
 */
package com.huawei.appsupport.openability;

import android.content.Context;

import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.appsupport.utils.TelphoneInformationManager;

import java.util.HashMap;

/**
 * This class provide app collection operation functions.
 * 
 */
public class ApiAppCollection extends ApiBase {

    /**
     * This is a default constructor.
     * 
     */
    ApiAppCollection() {
    }

    /**
     * This is constructor,only this constructor can be used.When calls the
     * constructor the initialize operation will be done. at the same time call
     * the function {@link #destory()} is required.
     * 
     */
    ApiAppCollection(Context context) {
        super(context);
    }

    /**
     * This method is used for adding or deleting favorite App of current user
     * 
     * @param id
     *            This parameter is app id
     * @param action
     *            This input parameter is collect add or delete action
     * @param accountid
     *            This parameter is user account id
     * @param accountName
     *            This parameter is user account name
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String manageFavoriteApps(String id, String action,
            String accountid, String accountName) throws ApiException {
        // Stays empty unless doPostResponse returns, so this is what the caller gets when signing,
        // encoding or the post throws.
        String responseStr = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            // The action string is passed through unchanged; this method does not check that it is
            // an add or delete value.
            map.put("action", action);
            map.put("accountid", accountid);
            map.put("accountname", accountName);
            map.put("appId", id);
            // Uses the Context kept by the constructor, so this object must not have been passed
            // to destory yet.
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            // getRequest also adds userId, ts, cno, net, method, cid and code, sorts every key and
            // appends the HMAC signature as nsp_key.
            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.FAVORITE_APP);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }

    /**
     * This method is used for Obtain favorite list of current user
     * 
     * @param accountId
     *            This parameter is user account id
     * @param accountName
     *            This parameter is user account name
     * @param reqPageNum
     *            This parameter is request page num
     * @param maxResults
     *            This parameter is maximum limit for records
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String getFavoriteList(String accountId, String accountName,
            int reqPageNum, int maxResults) throws ApiException {
        String responseStr = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();

            // getAppKey later overwrites cno with the same ConfigHelper property, so this entry
            // matters only if the two reads differ.
            map.put("cno", ConfigHelper.getProperty("cno"));
            map.put("accountid", accountId);
            map.put("accountname", accountName);
            // Page number and size are sent as decimal text with no range check; for example, 1
            // and 20 become "1" and "20".
            map.put("reqPageNum", Integer.toString(reqPageNum));
            map.put("maxResults", Integer.toString(maxResults));
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.FAVORITE_LIST);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }

    /**
     * This method is used to destroy the ApiAppCollection object. After called
     * the method the object will be destroyed.also the method can be reentrant.
     * 
     */
    @Override
    public void destory() {
        // Only clears the inherited references; it is public here so that code outside the package
        // can release the object.
        super.destory();
    }

}
