/*
 * Builds the XML body of an SMS-code sign-in or code check, posts it to the userSMSAuth endpoint
 * and reads the reply back into fields. getHostUrl, pack and unPack override HttpRequest's hooks
 * for the address, the request body and the reply. A caller picks the constructor for the request
 * type and sends the object, for example through execute. After unPack has run, getResultBundle
 * and the getters expose what the reply held. One object holds one request and its reply, so the
 * reply fields mean something only after parsing.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.helper.requesthelper.RequestXmlParser;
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

/**
 * Authentication by SMS code. UPSMS_LOGIN (quick login): the code is the one this phone sent in
 * its up SMS ("old new" when an earlier one is unconfirmed); once the server has that SMS it signs
 * the number in, registering it with the given password if it has no account. FINDPASSWORD_VERIFY:
 * checks the code the server sent to the account's phone.
 */
public class UserSMSAuthRequest extends HttpRequest
{
    private static final String LOG_TAG = "UserSMSAuthRequest";

    private static final String TAG_REQUESTNAME = "UserSMSAuthReq";

    /**
     * Each type carries the reqType string that pack writes into the body.
     */
    public enum USERSMSTYPE
    {
        UPSMS_LOGIN("0"), FINDPASSWORD_VERIFY("1");

        private final String mReqType;

        USERSMSTYPE(String reqType)
        {
            mReqType = reqType;
        }
    }

    /**
     * The endpoint is appended to the base HTTPS address taken from HttpRequest.
     */
    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/userSMSAuth";

    private USERSMSTYPE mType;

    private String mUserAccount;

    private String mAppId;

    private String mPassword;

    private String mSmsAuthCode;

    private String mPlmn;

    private DeviceInfo mDeviceInfo;

    private String mUserId;

    private String mMobilePhone;

    private String mServiceToken;

    private String mUpToken;

    private String mCookie;

    private String mIfSetPassword;

    private int mSiteId;

    /** Quick login; the password (encrypted by PasswordEncrypter) may be null. */
    public UserSMSAuthRequest(Context context, String appId, String password, String smsAuthCode, Bundle bundle,
            int subId, boolean isForegroundRegister)
    {
        // Only this constructor fills the password, PLMN and deviceInfo; mUserAccount stays null
        // here.
        mType = USERSMSTYPE.UPSMS_LOGIN;
        mAppId = appId;
        // The password arrives encrypted and is decrypted here, so mPassword holds the text that
        // pack writes into the body; a null password stays null.
        mPassword = password == null ? null : PasswordEncrypter.decrypter(context, password);
        mSmsAuthCode = smsAuthCode;
        // The PLMN is read from the SIM chosen by subId; -999 selects the default SIM, as in
        // TerminalInfo.
        mPlmn = TerminalInfo.getDevicePLMN(context, subId);
        mDeviceInfo = new DeviceInfo();
        mDeviceInfo.setDeviceID(TerminalInfo.getUnitedId(context));
        // The device type is computed from the same united id, so it says whether the id set above
        // is the IMEI or the stored UUID.
        mDeviceInfo.setDeviceType(TerminalInfo.getDeviceType(context));
        mDeviceInfo.setTerminalType(TerminalInfo.getTerminalType());
        addUIHandlerErrorCode(70002039);
    }

    public UserSMSAuthRequest(Context context, USERSMSTYPE type, String userAccount, String appId,
            String smsAuthCode)
    {
        // This constructor serves either type with a known account; password, PLMN and deviceInfo
        // stay null, so pack writes no deviceInfo element.
        mType = type;
        mUserAccount = userAccount;
        mAppId = appId;
        mSmsAuthCode = smsAuthCode;
        addUIHandlerErrorCode(70002039);
    }

    @Override
    public String getHostUrl()
    {
        return mHostUrl;
    }

    @Override
    protected String pack() throws IllegalArgumentException, IllegalStateException, IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            XmlSerializer serializer = XMLPackUtil.createXmlSerializer(bos);
            // The elements are written in this fixed order, and fields left null by the chosen
            // constructor are still passed to setTextIntag.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_REQUESTNAME);
            XMLPackUtil.setTextIntag(serializer, "version", INTERFACE_VERSION);
            XMLPackUtil.setTextIntag(serializer, "reqType", mType.mReqType);
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            XMLPackUtil.setTextIntag(serializer, "smsAuthCode", mSmsAuthCode);
            XMLPackUtil.setTextIntag(serializer, "appID", mAppId);
            XMLPackUtil.setTextIntag(serializer, "password", mPassword);
            XMLPackUtil.setTextIntag(serializer, "plmn", mPlmn);
            XMLPackUtil.setTextIntag(serializer, "reqClientType", REQ_CLIENTTYP_HW_TEMINAL);
            // Only quick-login requests have a DeviceInfo, so only they carry this nested element.
            if (mDeviceInfo != null)
            {
                serializer.startTag(null, "deviceInfo");
                RequestXmlParser.setDeviceInfoInTag(serializer, mDeviceInfo);
                serializer.endTag(null, "deviceInfo");
            }
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            // The bytes are decoded as UTF-8, matching the encoding declared in startDocument.
            String packedString = bos.toString("UTF-8");
            // The body holds the password and the SMS code, so it is logged through
            // Proguard.getProguard rather than as raw text.
            LogX.i(LOG_TAG, "packedString:" + Proguard.getProguard(packedString, true));
            return packedString;
        }
        finally
        {
            bos.close();
        }
    }

    @Override
    protected void unPack(String response) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = XMLPackUtil.createXmlPullParser(response.getBytes("UTF-8"));
        // The reply is walked event by event and only start tags are acted on; getName is read
        // before the type check but is used only for start tags.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
        {
            String name = parser.getName();
            if (type != XmlPullParser.START_TAG)
            {
                continue;
            }
            // <result> must come before the other elements, because its resultCode attribute
            // decides whether later tags are read as error details or as sign-in data.
            // Integer.valueOf throws NumberFormatException when the attribute is missing or not a
            // number.
            if ("result".equals(name))
            {
                mResultCode = Integer.valueOf(parser.getAttributeValue(null, "resultCode"));
            }
            else if (mResultCode != 0)
            {
                if ("errorCode".equals(name))
                {
                    mErrorCode = Integer.valueOf(parser.nextText());
                }
                else if ("errorDesc".equals(name))
                {
                    mErrorDesc = parser.nextText();
                }
            }
            else if ("userID".equals(name))
            {
                mUserId = parser.nextText();
            }
            else if ("mobilePhone".equals(name))
            {
                mMobilePhone = parser.nextText();
            }
            else if ("serviceToken".equals(name))
            {
                mServiceToken = parser.nextText();
            }
            else if ("upToken".equals(name))
            {
                mUpToken = parser.nextText();
            }
            else if ("cookie".equals(name))
            {
                mCookie = parser.nextText();
            }
            else if ("ifSetPassword".equals(name))
            {
                mIfSetPassword = parser.nextText();
            }
            else if ("siteID".equals(name))
            {
                // parseInt throws on a non-numeric siteID; when the element is absent, mSiteId
                // keeps its default of 0.
                mSiteId = Integer.parseInt(parser.nextText());
            }
        }
    }

    @Override
    public Bundle getResultBundle()
    {
        // Adds the sign-in fields to the base bundle; the service token and ifSetPassword are
        // reachable only through their getters.
        Bundle bundle = super.getResultBundle();
        bundle.putString("userId", mUserId);
        bundle.putString("mobilePhone", mMobilePhone);
        bundle.putString("upToken", mUpToken);
        bundle.putString("cookie", mCookie);
        bundle.putInt("siteId", mSiteId);
        return bundle;
    }

    /** Sends in the background; the callback runs on the request's own handler thread. */
    public void execute(Context context, HttpRequest request, String accountName, RequestCallback callback)
    {
        // The handler is built for the request and callback passed in, and the request argument is
        // what gets sent, not necessarily this object; sendRequestAsyn returns before the reply
        // arrives.
        Handler handler = getHandler(context, request, callback);
        RequestManager.sendRequestAsyn(context, request, accountName, handler);
    }

    public String getUserID()
    {
        return mUserId;
    }

    public String getMobilePhone()
    {
        return mMobilePhone;
    }

    public String getServiceToken()
    {
        return mServiceToken;
    }

    /** Token of a quick login; preferred over the service token when present. */
    public String getUpToken()
    {
        return mUpToken;
    }

    public String getUserAccountCookie()
    {
        return mCookie;
    }

    /** "1": a new account was made with the given password; "0": an existing one signed in. */
    public String getIfSetPassword()
    {
        return mIfSetPassword;
    }

    public int getSiteID()
    {
        return mSiteId;
    }
}
