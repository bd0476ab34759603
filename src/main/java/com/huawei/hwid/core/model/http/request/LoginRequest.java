/*
 * Sends the login request and gathers the reply into fields that getResultBundle exposes. The
 * constructor does all the preparation. It derives the account type from the account name,
 * decrypts the password through PasswordEncrypter, and reads the PLMN and device identity from
 * TerminalInfo. pack writes these values plus a nested deviceInfo element. unPack reads the result
 * and, only on success, userID, serviceToken, cookie, TGC and siteID. The bundle combines those
 * reply values with the request's own account name, tokenType and device identity.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.requesthelper.RequestXmlParser;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.TerminalInfo;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Signs in with account name and password; the reply gives the user id, the service token for
 * the requesting app (tokenType), the site and the account cookie.
 */
public class LoginRequest extends HttpRequest
{
    private static final String LOG_TAG = "LoginRequest";

    private static final String TAG_REQUESTNAME = "LoginReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/login";

    private String mUserAccount;

    private String mAccountType;

    private String mPassword;

    private String mTokenType;

    private String mPlmn;

    private DeviceInfo mDeviceInfo = new DeviceInfo();

    private String mUserId;

    private String mServiceToken;

    private String mCookie;

    /**
     * Stays 0 when the reply holds no siteID, and that 0 is what the bundle then reports.
     */
    private int mSiteId;

    /** The password comes encrypted by PasswordEncrypter. */
    public LoginRequest(Context context, String userAccount, String password, String tokenType, Bundle bundle)
    {
        mUserAccount = userAccount;
        // Derived from the account name itself, so callers never pass an account type.
        mAccountType = BaseUtil.checkAccountType(userAccount);
        // Decrypted once here; pack writes mPassword as the plain text of the password tag.
        mPassword = PasswordEncrypter.decrypter(context, password);
        mTokenType = tokenType;
        // The PLMN and the device fields below are read when the request is built, not when it is
        // sent.
        mPlmn = TerminalInfo.getDevicePLMN(context, -999);
        mDeviceInfo.setDeviceID(TerminalInfo.getUnitedId(context));
        mDeviceInfo.setDeviceType(TerminalInfo.getDeviceType(context));
        mDeviceInfo.setTerminalType(TerminalInfo.getTerminalType());
        // Three error codes are registered with the base class for UI handling. 70002001 is also
        // used by the SMS-code and e-mail reset requests.
        addUIHandlerErrorCode(70002003);
        addUIHandlerErrorCode(70002001);
        addUIHandlerErrorCode(70001201);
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
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_REQUESTNAME);
            XMLPackUtil.setTextIntag(serializer, "version", INTERFACE_VERSION);
            XMLPackUtil.setTextIntag(serializer, "accountType", mAccountType);
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            XMLPackUtil.setTextIntag(serializer, "password", mPassword);
            // The caller's tokenType travels under the appID tag. The bundle returns the same
            // value as tokenType.
            XMLPackUtil.setTextIntag(serializer, "appID", mTokenType);
            XMLPackUtil.setTextIntag(serializer, "reqClientType", REQ_CLIENTTYP_HW_TEMINAL);
            XMLPackUtil.setTextIntag(serializer, "plmn", mPlmn);
            // setDeviceInfoInTag writes its child tags between this start tag and the matching end
            // tag, so the two tags must stay paired around it.
            serializer.startTag(null, "deviceInfo");
            RequestXmlParser.setDeviceInfoInTag(serializer, mDeviceInfo);
            serializer.endTag(null, "deviceInfo");
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            String packedString = bos.toString("UTF-8");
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
        // Unlike the user-info parser, the name is read only after the start-tag check below.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
        {
            if (type != XmlPullParser.START_TAG)
            {
                continue;
            }
            String name = parser.getName();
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
            else if ("serviceToken".equals(name))
            {
                mServiceToken = parser.nextText();
            }
            else if ("cookie".equals(name))
            {
                mCookie = parser.nextText();
            }
            else if ("TGC".equals(name))
            {
                // mTgc is not declared here, so it is inherited from HttpRequest; getResultBundle
                // does not add it.
                mTgc = parser.nextText();
            }
            else if ("siteID".equals(name))
            {
                // Integer.parseInt throws on empty or non-numeric text, which aborts the rest of
                // the parse.
                mSiteId = Integer.parseInt(parser.nextText());
            }
        }
    }

    @Override
    public Bundle getResultBundle()
    {
        // The user name and the device ID and type come from the request itself; only userId,
        // token, cookie and siteId come from the reply.
        Bundle bundle = super.getResultBundle();
        bundle.putString("userName", mUserAccount);
        bundle.putString("userId", mUserId);
        bundle.putString("token", mServiceToken);
        bundle.putString("tokenType", mTokenType);
        bundle.putString("cookie", mCookie);
        bundle.putInt("siteId", mSiteId);
        bundle.putString("deviceId", mDeviceInfo.getDeviceID());
        bundle.putString("deviceType", mDeviceInfo.getDeviceType());
        return bundle;
    }
}
