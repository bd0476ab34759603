/*
 * Asks the server to e-mail a password reset to one address of an account, and keeps only the
 * shared result. The constructor stores the account, address and site, and reads the language from
 * the context. pack writes them in a fixed order, and unPack defers to unPackResult.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;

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
 * Asks the server to e-mail a password reset link to one of the account's addresses.
 */
public class ResetPwdByEMailRequest extends HttpRequest
{
    private static final String LOG_TAG = "ResetPwdByEMailRequest";

    private static final String TAG_REQUESTNAME = "ResetPwdByEMailReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/resetPwdByEMail";

    private String mEmail;

    private String mUserAccount;

    private int mSiteId;

    private String mLanguageCode;

    public ResetPwdByEMailRequest(Context context, String email, String userAccount, int siteId)
    {
        mEmail = email;
        mUserAccount = userAccount;
        mSiteId = siteId;
        mLanguageCode = BaseUtil.getLanguage(context);
        // Registers 70002001 for UI handling, the same code the SMS-code request registers.
        addUIHandlerErrorCode(70002001);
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
            // Both the account name and the chosen address are sent, so the server receives the
            // pair rather than the address alone.
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            XMLPackUtil.setTextIntag(serializer, "email", mEmail);
            // siteId is sent as its decimal text.
            XMLPackUtil.setTextIntag(serializer, "siteID", String.valueOf(mSiteId));
            // The language is sent without a reqClientType tag, which the SMS-code request does
            // include.
            XMLPackUtil.setTextIntag(serializer, "languageCode", mLanguageCode);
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
        // Only the result and error fields are read; a success carries nothing further.
        unPackResult(response);
    }
}
