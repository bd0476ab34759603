/*
 * Posts and reads app comments. sendComment marks its request with action=add and includes the
 * account, rating and comment text plus a signature, while getCommentList sends only the app id
 * and paging values. Both go through ApiBase.getRequest under the same COMMENT_LIST method name
 * and are posted to the plain API URL. Exceptions are caught inside each method, so callers
 * receive an empty string on failure.
 */
package com.huawei.appsupport.openability;

import android.content.Context;

import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.appsupport.utils.TelphoneInformationManager;

import java.util.HashMap;

/**
 * This class provide app comment operation functions.
 * 
 */
public class ApiAppComment extends ApiBase {

    /**
     * This is a default constructor.
     */
    ApiAppComment() {
    }

    /**
     * This is constructor,only this constructor can be used.When calls the
     * constructor the initialize operation will be done. at the same time call
     * the function {@link #destory()} is required.
     */
    ApiAppComment(Context context) {
        super(context);
    }

    /**
     * This method is used for sending one comment to server.
     * 
     * @param rating
     *            This parameter is app rating score
     * @param accountId
     *            This parameter is user account id
     * @param accountName
     *            This parameter is user account name
     * @param appId
     *            This parameter is app id
     * @param comment
     *            This parameter is the whole comments
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String sendComment(String rating, String accountId,
            String accountName, String appId, String comment)
            throws ApiException {
        // Returned as is when any step throws, so an empty string means the comment may not have
        // reached the server.
        String responseStr = "";

        try {
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("action", "add");
            map.put("accountid", accountId);
            map.put("accountname", accountName);
            map.put("appId", appId);
            // The rating is sent as the caller's string, with no check that it is a number or
            // within any range.
            map.put("rating", rating);
            // getBody runs encode2utf8 over every value again when the body is built, so the
            // comment text passes through it twice.
            map.put("comment", StringCodec.encode2utf8(comment));
            map.put("sign", TelphoneInformationManager.getSignature(mContext));

            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.COMMENT_LIST);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }

    /**
     * This method is used for getting comment list of coordinating app.
     * 
     * @param appId
     *            This parameter is App ID
     * @param reqPageNum
     *            This parameter is request comments page num
     * @param maxResults
     *            This parameter is maximum limit for records
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String getCommentList(String appId, int reqPageNum, int maxResults)
            throws ApiException {
        String responseStr = "";

        try {
            HashMap<String, String> map = new HashMap<String, String>();

            // No sign entry is added here, unlike sendComment; getRequest still signs the body
            // with nsp_key.
            map.put("appId", appId);
            // Example: page 2 with 10 per page sends reqPageNum=2 and maxResults=10 in the sorted
            // body.
            map.put("reqPageNum", Integer.toString(reqPageNum));
            map.put("maxResults", Integer.toString(maxResults));
            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.COMMENT_LIST);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }

    /**
     * This method is used to destroy the ApiAppComment object. After called the
     * method the object will be destroyed.also the method can be reentrant.
     */
    @Override
    public void destory() {
        // Clears the inherited context and connection; calling it twice is harmless because it
        // only assigns null.
        super.destory();
    }
}
