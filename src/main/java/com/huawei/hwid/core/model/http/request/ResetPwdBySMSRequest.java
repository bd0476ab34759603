/*
 * Completes an SMS password reset by sending the account, the new password, the SMS code and the
 * site. The constructor decrypts the new password once; pack writes the four values in a fixed
 * order; unPack keeps only the shared result fields.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Sets a new password, proven by the verification code the server sent by SMS.
 */
public class ResetPwdBySMSRequest extends HttpRequest
{
    private static final String LOG_TAG = "ResetPwdBySMSRequest";

    private static final String TAG_REQUESTNAME = "ResetPwdBySMSReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/resetPwdBySMS";

    private String mUserAccount;

    private String mNewPassword;

    private String mSmsAuthCode;

    private int mSiteId;

    /** The new password comes encrypted by PasswordEncrypter. */
    public ResetPwdBySMSRequest(Context context, String userAccount, String newPassword, String smsAuthCode,
            int siteId, Bundle bundle)
    {
        mUserAccount = userAccount;
        // Decrypted at construction, so pack holds and sends the plain value.
        mNewPassword = PasswordEncrypter.decrypter(context, newPassword);
        mSmsAuthCode = smsAuthCode;
        mSiteId = siteId;
        // 70002039 is registered for UI handling, the same code registration uses.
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
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            // The new password is written as plain tag text next to the SMS code that authorises
            // it.
            XMLPackUtil.setTextIntag(serializer, "newPassword", mNewPassword);
            XMLPackUtil.setTextIntag(serializer, "smsAuthCode", mSmsAuthCode);
            // siteId is serialized as decimal text.
            XMLPackUtil.setTextIntag(serializer, "siteID", String.valueOf(mSiteId));
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            String packedString = bos.toString("UTF-8");
            // The body is logged only through Proguard.getProguard.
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
        // The reply holds only a result, so the shared parser is enough.
        unPackResult(response);
    }
}
