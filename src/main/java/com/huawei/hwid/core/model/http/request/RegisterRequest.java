/*
 * Sends a new-account registration and reads back the assigned user id. As in login, the
 * constructor derives the account type, decrypts the password, reads the language and collects the
 * device identity from TerminalInfo. pack then writes everything, including siteID, the SMS code
 * and a nested deviceInfo element. unPack keeps the result and error fields, and takes userID only
 * when resultCode is 0. getResultBundle adds that id to the base bundle.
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
 * Registers a new account under an e-mail address, or under a phone number proven by the SMS
 * verification code; the reply gives the new user id.
 */
public class RegisterRequest extends HttpRequest
{
    private static final String LOG_TAG = "RegisterRequest";

    private static final String TAG_REQUESTNAME = "RegisterReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/register";

    private String mUserAccount;

    private String mAccountType;

    private String mPassword;

    private int mSiteId;

    private String mTokenType;

    private String mSmsAuthCode;

    private String mLanguageCode;

    private DeviceInfo mDeviceInfo = new DeviceInfo();

    private String mUserId;

    /** The password comes encrypted by PasswordEncrypter; smsAuthCode is null for e-mail. */
    public RegisterRequest(Context context, String userAccount, String password, int siteId, String tokenType,
            String smsAuthCode, Bundle bundle)
    {
        mUserAccount = userAccount;
        // The account type is worked out from the account name here, so one constructor serves
        // both e-mail and phone accounts.
        mAccountType = BaseUtil.checkAccountType(userAccount);
        // Stored decrypted and written as plain tag text by pack.
        mPassword = PasswordEncrypter.decrypter(context, password);
        // Kept as an int and turned into text only in pack, so siteId 0 is sent as "0".
        mSiteId = siteId;
        mTokenType = tokenType;
        mSmsAuthCode = smsAuthCode;
        mLanguageCode = BaseUtil.getLanguage(context);
        mDeviceInfo.setDeviceID(TerminalInfo.getUnitedId(context));
        mDeviceInfo.setDeviceType(TerminalInfo.getDeviceType(context));
        mDeviceInfo.setTerminalType(TerminalInfo.getTerminalType());
        // Two error codes are registered with the base class for UI handling. 70002039 is shared
        // with the SMS password reset.
        addUIHandlerErrorCode(70002002);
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
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_REQUESTNAME);
            XMLPackUtil.setTextIntag(serializer, "version", INTERFACE_VERSION);
            XMLPackUtil.setTextIntag(serializer, "accountType", mAccountType);
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            XMLPackUtil.setTextIntag(serializer, "password", mPassword);
            XMLPackUtil.setTextIntag(serializer, "siteID", String.valueOf(mSiteId));
            XMLPackUtil.setTextIntag(serializer, "appID", mTokenType);
            // Written on every registration, including e-mail ones.
            XMLPackUtil.setTextIntag(serializer, "smsAuthCode", mSmsAuthCode);
            XMLPackUtil.setTextIntag(serializer, "languageCode", mLanguageCode);
            XMLPackUtil.setTextIntag(serializer, "reqClientType", REQ_CLIENTTYP_HW_TEMINAL);
            // As in login, the device fields are nested inside their own deviceInfo element.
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
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
        {
            // The name is read before the type check; non-start events are skipped right after.
            String name = parser.getName();
            if (type != XmlPullParser.START_TAG)
            {
                continue;
            }
            if ("result".equals(name))
            {
                mResultCode = Integer.valueOf(parser.getAttributeValue(null, "resultCode"));
            }
            else if (mResultCode != 0 && "errorCode".equals(name))
            {
                mErrorCode = Integer.valueOf(parser.nextText());
            }
            else if (mResultCode != 0 && "errorDesc".equals(name))
            {
                mErrorDesc = parser.nextText();
            }
            else if (mResultCode == 0 && "userID".equals(name))
            {
                mUserId = parser.nextText();
            }
        }
    }

    @Override
    public Bundle getResultBundle()
    {
        Bundle bundle = super.getResultBundle();
        // userId stays null unless a successful reply carried userID.
        bundle.putString("userId", mUserId);
        return bundle;
    }
}
