/*
 * Sends the signed-in account's name and password to the verifyPassword endpoint and keeps only
 * the server's result. The constructor decrypts the password. pack writes it together with an
 * account type derived from the name. unPack leaves parsing to the shared unPackResult.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;

import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Checks the signed-in user's password again (before a sensitive change).
 */
public class VerifyPasswordRequest extends HttpRequest
{
    private static final String LOG_TAG = "VerifyPasswordRequest";

    private static final String TAG_REQUESTNAME = "VerifyPasswordReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/verifyPassword";

    private String mUserAccount;

    private String mPassword;

    private String mTokenType;

    /** The password comes encrypted by PasswordEncrypter. */
    public VerifyPasswordRequest(Context context, String userAccount, String password, String tokenType)
    {
        mUserAccount = userAccount;
        // The password is decrypted once at construction, so the object holds it as plain text
        // until it is discarded.
        mPassword = PasswordEncrypter.decrypter(context, password);
        mTokenType = tokenType;
        // Two error codes are registered for this request, against one in UserSMSAuthRequest.
        addUIHandlerErrorCode(70002003);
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
            // The account type is derived from the name itself; for example, "+8613800000000"
            // gives TYPE_MOBILE_NUMBER_CCOUNT and an e-mail address gives TYPE_EMAIL_CCOUNT.
            XMLPackUtil.setTextIntag(serializer, "accountType", BaseUtil.checkAccountType(mUserAccount));
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            XMLPackUtil.setTextIntag(serializer, "password", mPassword);
            // The token type is sent in the appID element.
            XMLPackUtil.setTextIntag(serializer, "appID", mTokenType);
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
        // The reply carries no fields beyond the common result, so the base parser is enough.
        unPackResult(response);
    }
}
