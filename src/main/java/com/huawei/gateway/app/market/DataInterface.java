/*
 * Sends request bodies as HTTP POSTs to the market API through one INetConnect built at
 * construction and turns the response text into a JSONObject, or through DataExchangeUtil into app
 * details or paged lists. Every query posts to NetWorkSetting.getURLAPI() and differs only in how
 * the reply is parsed. Network failures reach the caller as NetConnectionException, and parse
 * failures as DataParseException.
 */
package com.huawei.gateway.app.market;

import android.content.Context;

import com.huawei.appsupport.http.INetConnect;
import com.huawei.appsupport.http.NetConnectFactory;
import com.huawei.appsupport.http.NetConnectionException;
import com.huawei.gateway.app.bean.DetailAppInfo;
import com.huawei.gateway.app.bean.PageinationContainer;
import com.huawei.gateway.app.util.DataParseException;
import com.huawei.gateway.app.util.NetWorkSetting;
import com.huawei.gateway.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * all interfaces to process request and get response to provide the APP Market
 * need
 */
public class DataInterface {
    private static final String TAG = "DataInterface";
    private INetConnect androidNetConnect = null;

    public DataInterface(Context context) {
        // The connection is bound to a fixed base address, and the socket timeout is set in
        // milliseconds, so 60000 means 60 seconds.
        androidNetConnect = NetConnectFactory.getNetConnect(NetConnectFactory.NetType.NETCONECT_TYPE_ANDROID, context, "http://market.example:8080");
        androidNetConnect.setSocketTimeoutTime(60000);
        LogUtil.d(TAG,"androidNetConnecthttp://market.example:8080");
    }

    public JSONObject queryData(String body) throws DataParseException, NetConnectionException {
        LogUtil.i(TAG, ":queryData() body = " + body);
        String jsonString = androidNetConnect.doPostResponse(NetWorkSetting.getURLAPI(), body);
        JSONObject jsonObject = null;
        try {
            LogUtil.i(TAG, ":queryData() jsonString = " + jsonString);
            // A reply that is not a JSON object throws JSONException, which is rethrown as
            // DataParseException with the same message, so callers handle bad replies the same way
            // for all four queries.
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new DataParseException(e.getMessage());
        }
        return jsonObject;
    }

    public DetailAppInfo queryDetail(String body) throws DataParseException, NetConnectionException {
        LogUtil.i(TAG, "queryDetail() body = " + body);
        // Parsing the raw reply into a DetailAppInfo is left entirely to
        // DataExchangeUtil.toAppInfor.
        return DataExchangeUtil.toAppInfor(androidNetConnect.doPostResponse(NetWorkSetting.getURLAPI(), body));
    }

    public PageinationContainer queryMarketStoreData(Context context, String body) throws DataParseException,
            NetConnectionException {
        LogUtil.i(TAG, ":queryMarketStoreData() body = " + body);
        // The context argument is not passed on; the reply becomes a PageinationContainer of app
        // entries.
        return DataExchangeUtil.toAppInforTypeList(androidNetConnect
                .doPostResponse(NetWorkSetting.getURLAPI(), body));
    }

    public PageinationContainer queryWapCategory(String body) throws DataParseException, NetConnectionException {
        LogUtil.i(TAG, ":queryWapCategory() body = " + body);
        // Same post as the other queries; only the parser differs, building a PageinationContainer
        // of categories.
        return DataExchangeUtil.toWapCatgoryList(androidNetConnect.doPostResponse(NetWorkSetting.getURLAPI(), body));
    }
}
