/*
 * Asks the account server for two SMS access codes and a country code, and exposes the codes to
 * callers. The constructor stores the app ID and the PLMN of the chosen SIM. pack() writes them
 * with the interface version and client type into a GetUpSMSAccessCodeReq XML body, and unPack()
 * reads the reply into the result code, the error fields and the codes. getResultBundle() adds the
 * two codes to the parent's bundle, and execute() sends a request asynchronously through
 * RequestManager. Setters affect the body only if they run before pack().
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.utils.TerminalInfo;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GetUpSMSAccessCodeRequest extends HttpRequest {
    public static final String INTERFACE_VERSION = "01.01";

    private static final String LOG_TAG = "GetUpSMSAccessCodeRequest";

    private static final String TAG_APP_ID = "appID";

    private static final String TAG_COUNTRY_CODE = "countryCode";

    private static final String TAG_PLMN = "plmn";

    private static final String TAG_REQCLIENT_TYPE = "reqClientType";

    private static final String TAG_REQUESTNAME = "GetUpSMSAccessCodeReq";

    private static final String TAG_SMS_ACCESS_CODE = "smsAccessCode";// 接入码1

    private static final String TAG_SMS_ACCESS_CODE2 = "smsAccessCode2";// 接入码2

    private String mAppId;

    private String mCountryCode;

    /**
     * Fixed endpoint returned by getHostUrl(); no setter changes it.
     */
    private String mHostUrl = "https://setting.service.example/AccountServer/IUserInfoMng/getUpSMSAccessCode";

    private String mPlmn;

    /**
     * Sent as reqClientType unless setReqClientType() replaces it before pack().
     */
    private String mReqClientType = "7";// 表示终端类型

    private String mSmsAccessCode;

    private String mSmsAccessCode2;

    public GetUpSMSAccessCodeRequest(Context mContext, String appId,
            Bundle bundle, int simId) {
        // "cloud" in any letter case is replaced by the package ID before it is stored, so the
        // server never receives "cloud".
        if ("cloud".equalsIgnoreCase(appId)) {
            appId = "com.huawei.hwid";
        }
        setAppID(appId);
        // The PLMN is read once, here, for the given simId; a later SIM change only reaches the
        // body through setPlmn().
        setPlmn(TerminalInfo.getDevicePLMN(mContext, simId));
        addUIHandlerErrorCode(70002039);
    }

    protected String pack() throws IllegalArgumentException, IllegalStateException,
            IOException {
        XmlSerializer xmlSerializer = null;
        String packedString = null;
        ByteArrayOutputStream inStream = new ByteArrayOutputStream();
        try {
            xmlSerializer = XMLPackUtil.createXmlSerializer(inStream);
            // Declares UTF-8, which matches the charset used to turn the stream into a string
            // below.
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, TAG_REQUESTNAME);

            XMLPackUtil.setTextIntag(xmlSerializer, "version",
                    INTERFACE_VERSION);
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_REQCLIENT_TYPE,
                    mReqClientType);
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_PLMN, mPlmn);
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_APP_ID, mAppId);

            xmlSerializer.endTag(null, TAG_REQUESTNAME);
            xmlSerializer.endDocument();
            // The request holds only version, reqClientType, plmn and appID; the access-code tags
            // are read only from the reply.
            packedString = inStream.toString("UTF-8");
            // The body is logged only after passing through Proguard.getProguard.
            LogX.i(LOG_TAG, "packedString:" + Proguard.getProguard(packedString, true));
        } finally {
            if (null != inStream) {
                inStream.close();
            }
        }
        return packedString;
    }

    /**
     * Walks the parser events until END_DOCUMENT and acts only on start tags.
     */
    protected void unPack(String responseBody) throws XmlPullParserException,
            IOException {
        XmlPullParser xmlPullParse;
        xmlPullParse = XMLPackUtil.createXmlPullParser(responseBody
                .getBytes("UTF-8"));

        int tag = xmlPullParse.getEventType();
        while (XmlPullParser.END_DOCUMENT != tag) {
            String name = xmlPullParse.getName();
            switch (tag) {
                case XmlPullParser.START_TAG:
                    if ("result".equals(name)) {
                        // A missing or non-numeric resultCode attribute makes Integer.valueOf
                        // throw NumberFormatException, which leaves unPack.
                        mResultCode = Integer.valueOf(xmlPullParse.getAttributeValue(
                                null, "resultCode"));
                    }
                    // The branch depends on the value a result tag set earlier in the stream. For
                    // example, after <result resultCode="0">, an <smsAccessCode>12</smsAccessCode>
                    // element stores "12". With a nonzero code, only errorCode and errorDesc are
                    // read.
                    if (0 == mResultCode) {
                        if (TAG_SMS_ACCESS_CODE.equals(name)) {
                            // nextText() leaves the parser on the element's END_TAG, so the next()
                            // call at the end of the loop moves past it.
                            mSmsAccessCode = xmlPullParse.nextText();
                            LogX.i(LOG_TAG, "mSmsAccessCode: " + mSmsAccessCode);
                        } else if (TAG_COUNTRY_CODE.equals(name)) {
                            mCountryCode = xmlPullParse.nextText();
                            LogX.i(LOG_TAG, "mCountryCode: " + mCountryCode);
                        } else if (TAG_SMS_ACCESS_CODE2.equals(name)) {
                            mSmsAccessCode2 = xmlPullParse.nextText();
                        }
                        LogX.i(LOG_TAG, "mSmsAccessCode2: " + mSmsAccessCode2);
                    } else {
                        if ("errorCode".equals(name)) {
                            // A non-numeric errorCode throws NumberFormatException in the same way
                            // as resultCode.
                            mErrorCode = Integer.valueOf(xmlPullParse.nextText());
                        } else if ("errorDesc".equals(name)) {
                            mErrorDesc = xmlPullParse.nextText();
                        }
                    }
                    break;
            }
            tag = xmlPullParse.next();
        }
    }

    @Override
    public String getHostUrl() {
        return mHostUrl;
    }

    public void setReqClientType(String mReqClientType) {
        this.mReqClientType = mReqClientType;
    }

    public void setPlmn(String mPlmn) {
        this.mPlmn = mPlmn;
    }

    public void setAppID(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getSmsAccessCode() {
        return mSmsAccessCode;
    }

    public String getSmsAccessCode2() {
        return mSmsAccessCode2;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public Bundle getResultBundle() {
        // The parent's bundle is extended in place rather than copied here.
        Bundle mResultBundle = super.getResultBundle();
        String mSmsAccessCode = this.getSmsAccessCode();
        String mSmsAccessCode2 = this.getSmsAccessCode2();
        // A code absent from the reply is stored as null. The country code is not added to the
        // bundle.
        mResultBundle.putString("accessCode1", mSmsAccessCode);
        mResultBundle.putString("accessCode2", mSmsAccessCode2);
        return mResultBundle;
    }

    public void execute(Context mContext, HttpRequest request, String accountName,
            RequestCallback mRequestCallback) {
        // Works on the request that is passed in, not on this instance, and gives RequestManager a
        // handler built for the callback.
        Handler mHandler = getHandler(mContext, request, mRequestCallback);
        RequestManager.sendRequestAsyn(mContext, request, null, mHandler);
    }

}
