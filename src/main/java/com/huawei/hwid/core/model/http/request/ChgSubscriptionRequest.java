/*
 * Sends a subscription change for a user and service and passes the outcome to a
 * CloudRequestHandler. The constructor stores the user ID, client type, subscription flag and
 * service ID; pack writes them as a version 02.01 ChgSubscriptionReq body. unPack reads the result
 * code and then either the error details or the returned ServiceFlag. execute wraps the listener
 * in ChgSubscriptionCallBack and hands the given request to RequestManager for an asynchronous
 * send. The callback then forwards either the success bundle or the parsed ErrorStatus to the
 * listener.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * ChgSubscriptionRequest
 * 
 */
public class ChgSubscriptionRequest extends HttpRequest
{
    private String mHostUrl = "https://setting.hicloud.com/AccountServer/IUserInfoMng/chgSubscription";

    private final static String TAG_REQUESTNAME = "ChgSubscriptionReq";

    private static final String TAG_USERID = "userID";

    private static final String TAG_SERVICEID = "serviceID";

    private static final String TAG_SUBSCRIPTIONFLAG = "subscriptionFlag";

    private static final String TAG_REQCLIENTTYPE = "reqClientType";

    /**
     * This reply tag is matched case-sensitively and, unlike the request tags, starts with a
     * capital S.
     */
    private static final String TAG_SERVICEFLAG = "ServiceFlag";

    /**
     * With the no-argument constructor, all four request values stay empty strings until the
     * setters are called.
     */
    private String mUserID = "";

    private String mServiceID = "";

    private String mSubscriptionFlag = "";

    private String mReqClientType = "";

    /**
     * Filled only from a success reply; stays empty otherwise.
     */
    private String mServiceFlag = "";

    private static final String LOG_TAG = "ChgSubscription";

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.hwid.core.model.http.HttpRequest#getHostUrl()
     */
    @Override
    public String getHostUrl()
    {
        return mHostUrl;

    }

    /**
     * ChgSubscriptionRequest 的构造方法
     * 
     * @param context
     *            上下文
     * @param userID
     *            用户ID
     * @param reqClientType
     *            客户端类型
     * @param subscriptionFlag
     *            订阅标志
     * @param serviceID
     *            业务id
     */
    public ChgSubscriptionRequest(Context context, String userID,
            String reqClientType, String subscriptionFlag, String serviceID)
    {
        setUserID(userID);
        setReqClientType(reqClientType);
        setSubscriptionFlag(subscriptionFlag);
        setServiceID(serviceID);
        // Marks every error code for UI handling, instead of registering single codes as the other
        // requests in this package do.
        setIsUIHandlerAllErrCode(true);
    }

    public ChgSubscriptionRequest()
    {
        // Nothing to do
    }

    /**
     * Elements follow the order version, userID, serviceID, subscriptionFlag, reqClientType;
     * mServiceFlag is only read from the reply and is never sent.
     */
    protected String pack() throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        String packedString = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            /** 生成xmlserializer */
            XmlSerializer xmlSerializer = XMLPackUtil
                    .createXmlSerializer(byteArrayOutputStream);
            /** 开始文档 */
            xmlSerializer.startDocument("UTF-8", true);

            // 业务请求根节点开始
            xmlSerializer.startTag(null, TAG_REQUESTNAME);

            // 接口版本号set
            XMLPackUtil.setTextIntag(xmlSerializer, "version", "02.01");
            // 用户ID
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_USERID, mUserID);

            // 服务ID
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_SERVICEID, mServiceID);

            // subscriptionFlag
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_SUBSCRIPTIONFLAG,
                    mSubscriptionFlag);

            // reqClientType
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_REQCLIENTTYPE,
                    mReqClientType);

            // 结束请求根节点
            xmlSerializer.endTag(null, TAG_REQUESTNAME);

            /** 结束文档 */
            xmlSerializer.endDocument();
            packedString = byteArrayOutputStream.toString("UTF-8");
            LogX.i(LOG_TAG,
                    "packedString:" + Proguard.getProguard(packedString, true));
        }
        finally
        {
            if (null != byteArrayOutputStream)
            {
                byteArrayOutputStream.close();
            }
        }
        return packedString;
    }

    @Override
    protected void unPack(String response) throws XmlPullParserException,
            IOException
    {

        XmlPullParser xmlPullParser;
        xmlPullParser = XMLPackUtil.createXmlPullParser(response
                .getBytes("UTF-8"));
        int eventType = xmlPullParser.getEventType();
        String name = null;
        while (XmlPullParser.END_DOCUMENT != eventType)
        {
            name = xmlPullParser.getName();
            switch (eventType)
            {
                /**
                 * 解析开始节点
                 * */
                case XmlPullParser.START_TAG:
                    if ("result".equals(name))
                    {
                        // The result code from the result element decides, for that element and
                        // all later tags, whether error or success fields are read.
                        mResultCode = Integer.valueOf(xmlPullParser
                                .getAttributeValue(null, "resultCode"));
                    }
                    /**
                     * 请求失败
                     * */
                    if (0 != mResultCode)
                    {
                        if ("errorCode".equals(name))
                        {
                            mErrorCode = Integer.valueOf(xmlPullParser
                                    .nextText());
                        }
                        else if ("errorDesc".equals(name))
                        {
                            mErrorDesc = xmlPullParser.nextText();
                        }
                    }
                    /**
                     * 请求成功
                     * */
                    else
                    {
                        // The value is read with nextText, which leaves the parser on the end tag
                        // before next() advances.
                        if (TAG_SERVICEFLAG.equals(name))
                        {
                            mServiceFlag = xmlPullParser.nextText();
                        }
                    }
                    break;

                default:
                    break;
            }
            eventType = xmlPullParser.next();
        }
    }

    public void setUserID(String userID)
    {
        this.mUserID = userID;
    }

    public void setServiceID(String serviceID)
    {
        this.mServiceID = serviceID;
    }

    public void setSubscriptionFlag(String subscriptionFlag)
    {
        this.mSubscriptionFlag = subscriptionFlag;
    }

    public void setReqClientType(String reqClientType)
    {
        this.mReqClientType = reqClientType;
    }

    public String getServiceFlag()
    {
        return mServiceFlag;
    }
    
    public Bundle getResultBundle(){
        Bundle resultBundle = super.getResultBundle();
        // serviceFlag is empty when the reply had no ServiceFlag tag.
        resultBundle.putString("serviceFlag", mServiceFlag);
        return resultBundle;
    }
    
    /**
     * Sends the httpRequest argument, not necessarily this object. The outcome arrives later
     * through the handler that getHandler builds around the callback, so execute returns before
     * any reply.
     */
    public void execute(Context context, HttpRequest httpRequest,
            String userName, CloudRequestHandler listener) {
        RequestCallback callback = new ChgSubscriptionCallBack(context, listener );
    	RequestManager.sendRequestAsyn(context, httpRequest, userName,
    	        getHandler(context, httpRequest, callback));
    }
    
    
    /**
     * Static nested class, so it keeps no reference to the enclosing request and holds only the
     * listener.
     */
    static class ChgSubscriptionCallBack extends RequestCallback {

        private CloudRequestHandler cloudRequestHandler ;
        
        public ChgSubscriptionCallBack(Context context, CloudRequestHandler listener ) {
            super(context);
            cloudRequestHandler = listener ;
        }

        @Override
        public void onSuccess(Bundle finishReturnData ) {
            super.onSuccess(finishReturnData);
            // Base handling runs first, then the same bundle goes to the listener; a null listener
            // throws NullPointerException here.
            cloudRequestHandler.onFinish( finishReturnData );
        }

        @Override
        public void onFail(Bundle errorReturnData) {
            super.onFail(errorReturnData);
            // getParcelable returns null when requestError is absent, and onError then receives
            // null; a stored value of another type throws ClassCastException.
            ErrorStatus errorStatus = (ErrorStatus)errorReturnData.getParcelable("requestError");
            cloudRequestHandler.onError( errorStatus );
        }
    }
    
}
