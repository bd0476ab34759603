/*
 * Builds and parses the XML exchange for activating a mobile phone number on an account. The
 * constructor stores the user ID, SMS auth code and a reformatted phone number, and registers
 * error codes for UI handling. pack() serialises those fields into an ActivateMsisdnReq document
 * sent to getHostUrl(). unPack() then reads the reply into the inherited result and error fields
 * and into mSiteId, which getSiteId() exposes afterwards.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class GetActivatePhoneNumberRequest extends HttpRequest
{
    public static final String INTERFACE_VERSION = "01.01";

    public static final String INTERFACE_VERSION_0201 = "02.01";

    private static final String LOG_TAG = "GetActivatePhoneNumberRequest";

    private static final String TAG_MOBILE_PHONENUMBER = "mobilePhone";

    private static final String TAG_REQCLIENT_TYPE = "reqClientType";

    private static final String TAG_REQUESTNAME = "ActivateMsisdnReq";

    private static final String TAG_SITE_ID = "siteID";

    private static final String TAG_SMS_AUTHCODE = "smsAuthCode";

    private static final String TAG_USER_ID = "userID";

    /**
     * Endpoint returned by getHostUrl(); nothing in this class changes it after construction.
     */
    private String mHostUrl = "https://setting.example/AccountServer/IUserInfoMng/activateMsisdn";

    private String mPhoneNumber;

    /**
     * Sent unchanged as the reqClientType element of every packed request.
     */
    private String mReqClientType = "7";

    /**
     * Keeps 0 unless a successful reply carries a siteID that parses as an int.
     */
    private int mSiteId = 0;

    private String mSMSAuthCode;

    private String mUserId;

    public GetActivatePhoneNumberRequest(Context ctx, String userId, String smsAuthcode, String phoneNumber, Bundle params)
    {
        setUserId(userId);
        setSMSAuthCode(smsAuthcode);
        // The number is passed through BaseUtil.fomatPhoneNumberToStartWith00 before it is stored,
        // so pack() sends the formatted value rather than the caller's raw input.
        setPhoneNumber(BaseUtil.fomatPhoneNumberToStartWith00(phoneNumber));
        setWaitingPrompt(ctx.getString(ResourceLoader.loadStringResourceId(ctx, "CS_waiting_progress_message")));
        // These codes are recorded through the inherited addUIHandlerErrorCode; their meaning is
        // handled outside this class.
        addUIHandlerErrorCode(70001201);
        addUIHandlerErrorCode(70002011);
        addUIHandlerErrorCode(70002001);
        addUIHandlerErrorCode(70002002);
        addUIHandlerErrorCode(70002039);
    }

    @Override
    protected String pack() throws IllegalArgumentException, IllegalStateException, IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            XmlSerializer serializer = XMLPackUtil.createXmlSerializer(bos);
            // Element order here sets the order of elements in the request body: version,
            // mobilePhone, userID, smsAuthCode, reqClientType.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "ActivateMsisdnReq");
            // The version is written as a literal that matches INTERFACE_VERSION.
            XMLPackUtil.setTextIntag(serializer, "version", "01.01");
            XMLPackUtil.setTextIntag(serializer, "mobilePhone", mPhoneNumber);
            XMLPackUtil.setTextIntag(serializer, "userID", mUserId);
            XMLPackUtil.setTextIntag(serializer, "smsAuthCode", mSMSAuthCode);
            XMLPackUtil.setTextIntag(serializer, "reqClientType", mReqClientType);
            serializer.endTag(null, "ActivateMsisdnReq");
            serializer.endDocument();
            String packedString = bos.toString("UTF-8");
            // The packed body goes through Proguard.getProguard before it is logged, while the
            // unaltered string is returned.
            LogX.i("GetActivatePhoneNumberRequest", "packedString:" + Proguard.getProguard(packedString, true));
            return packedString;
        }
        finally
        {
            if (bos != null)
            {
                bos.close();
            }
        }
    }

    @Override
    protected void unPack(String packedString) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = XMLPackUtil.createXmlPullParser(packedString.getBytes("UTF-8"));
        int type = parser.getEventType();
        // 1 = END_DOCUMENT, 2 = START_TAG
        while (1 != type)
        {
            String name = parser.getName();
            switch (type)
            {
            // Only start tags are examined; every other event falls through to parser.next().
            case 2:
                if ("result".equals(name))
                {
                    // Integer.valueOf throws NumberFormatException if the result tag has no
                    // resultCode attribute or a non-numeric one, and unPack does not catch it.
                    mResultCode = Integer.valueOf(parser.getAttributeValue(null, "resultCode"));
                }
                // Once resultCode is 0, this branch breaks before the errorCode and errorDesc
                // checks, so those tags are read only from a non-zero result.
                if (mResultCode == 0)
                {
                    if ("siteID".equals(name))
                    {
                        // nextText() leaves the parser on the matching end tag, so the following
                        // parser.next() moves past this element.
                        String siteId = parser.nextText();
                        try
                        {
                            // A malformed siteID is logged and ignored, leaving mSiteId at its
                            // previous value, 0 if it was never set.
                            mSiteId = Integer.parseInt(siteId);
                        }
                        catch (Exception e)
                        {
                            LogX.e("GetActivatePhoneNumberRequest", "rsp siteId[" + siteId + "] is invalid");
                        }
                        LogX.i("GetActivatePhoneNumberRequest", "siteID: " + TAG_SITE_ID);
                    }
                    break;
                }
                if ("errorCode".equals(name))
                {
                    // Unlike siteID, a non-numeric errorCode is not caught and propagates out of
                    // unPack.
                    mErrorCode = Integer.valueOf(parser.nextText());
                }
                if ("errorDesc".equals(name))
                {
                    mErrorDesc = parser.nextText();
                }
                break;
            default:
                break;
            }
            type = parser.next();
        }
    }

    @Override
    public String getHostUrl()
    {
        return mHostUrl;
    }

    public void setPhoneNumber(String phonenumber)
    {
        mPhoneNumber = phonenumber;
    }

    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    public void setSMSAuthCode(String authCode)
    {
        mSMSAuthCode = authCode;
    }

    /**
     * Meaningful only after unPack has processed a successful reply; before that it returns 0.
     */
    public int getSiteId()
    {
        return mSiteId;
    }

    @Override
    public Bundle getResultBundle()
    {
        return super.getResultBundle();
    }
}
