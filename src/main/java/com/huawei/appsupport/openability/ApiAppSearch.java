/*
 * Runs the search features against the server: search by app name, autocomplete suggestions for a
 * typed keyword, hot search words and hot search apps. Every method builds a parameter map that
 * includes a sign value from TelphoneInformationManager. It then lets ApiBase.getRequest add the
 * common fields and the nsp_key signature under a method name from AppSupportConstant.ApiMethod,
 * and posts the result to the plain API URL. All exceptions are caught, so each method returns
 * whatever the connection returned, or an empty string when something threw.
 */
package com.huawei.appsupport.openability;

import android.content.Context;

import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.utils.AppSupportConstant;
import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.appsupport.utils.NetworkUtil;
import com.huawei.appsupport.utils.TelphoneInformationManager;

import java.util.HashMap;

/**
 * This class provide application search operation functions.
 * 
 */
public class ApiAppSearch extends ApiBase {

    /**
     * This is a default constructor.
     * 
     */
    ApiAppSearch() {
    }

    /**
     * This is constructor,only this constructor can be used.When calls the
     * constructor the initialize operation will be done. at the same time call
     * the function {@link #destory()} is required.
     */
    ApiAppSearch(Context context) {
        super(context);
    }

    /**
     * This method is used for searching apps by the given name key.
     * 
     * @param maxResults
     *            This parameter is maximum limit for records
     * @param reqPageNum
     *            This parameter is request data page num
     * @param key
     *            This parameter is the name to search for
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String getAppByKey(int maxResults, int reqPageNum, String key)
            throws ApiException {
        // Kept as the return value whenever building or posting the request throws.
        String responseStr = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            // The key is put in as given; getBody applies encode2utf8 to it when the body is
            // assembled.
            map.put("name", key);
            map.put("reqPageNum", Integer.toString(reqPageNum));
            // maxResults comes first in the method signature, but the map is sorted by key when
            // the body is built, so only the key names decide the order sent.
            map.put("maxResults", Integer.toString(maxResults));

            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.CSEARCHAPP);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }

    /**
     * This method is used for searching hot words which will become autocom
     * plete options from keyword to search.
     * 
     * @param keyword
     *            This parameter is keyword to search
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String getAutoCompleteTextList(String keyword) throws ApiException {
        String responseStr = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Unlike the name search, the keyword is encoded here and then again in getBody.
            map.put("keyword", StringCodec.encode2utf8(keyword));
            // Concatenating with an empty string turns the int from getPsType into text; getAppKey
            // puts the same key again, replacing this entry.
            map.put("net", "" + NetworkUtil.getPsType(mContext));
            // Also overwritten by getAppKey with the same property.
            map.put("cno", ConfigHelper.getProperty("cno"));
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.COMPLETEWORD);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);

        } catch (Exception e) {

        }
        return responseStr;
    }

    /**
     * This method is used for obtaining hot search keywords.
     * 
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String getSearchHotWord() throws ApiException {
        String responseStr = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Sign is the only parameter set by this method; everything else in the body comes
            // from getAppKey.
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.CSEARCHHOTWORD);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {
        }
        return responseStr;
    }

    /**
     * This method is used for obtaining the hot search apps.
     * 
     * @return The json of result.If error, this function will return an empty
     *         string
     * @throws ApiException
     *             If execution failed, then throw this exception.
     */
    public String getHotSearchApps(int maxReturnCount, int reqPageNum,
            int maxResults) throws ApiException {
        String responseStr = "";
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // The three int arguments are converted with Integer.toString; for example, (50, 1,
            // 20) sends maxReturnCount=50, reqPageNum=1 and maxResults=20.
            map.put("sign", TelphoneInformationManager.getSignature(mContext));
            map.put("reqPageNum", Integer.toString(reqPageNum));
            map.put("maxResults", Integer.toString(maxResults));
            map.put("maxReturnCount", Integer.toString(maxReturnCount));

            String body = super.getRequest(map,
                    AppSupportConstant.ApiMethod.CHOTSEARCHAPPS);
            responseStr = super.doPostResponse(
                    AppSupportConstant.ApiMethod.getURLAPI(), body);
        } catch (Exception e) {

        }
        return responseStr;
    }
    
	/**
     * This method is used to destroy the ApiAppSearch object. After called the
     * method the object will be destroyed.also the method can be reentrant.
     */
    @Override
    public void destory() {
        // Public override of the protected base method, so holders outside the package can release
        // the context and connection.
        super.destory();
    }
}
