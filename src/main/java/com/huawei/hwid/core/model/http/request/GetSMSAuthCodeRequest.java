/*
 * Builds the XML body that asks the server for an SMS verification code, and reads back only the
 * shared result and error fields. The constructor prepares every value up front: it normalises the
 * phone number and takes the language from the context. That leaves pack to serialize the fields
 * in a fixed order, and unPack hands the whole reply to the base class's unPackResult.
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
 * Asks the server to send a verification code by SMS to the account's phone number (reqType "1": to
 * reset the password).
 */
public class GetSMSAuthCodeRequest extends HttpRequest
{
    private static final String LOG_TAG = "GetSMSAuthCodeRequest";

    private static final String TAG_REQUESTNAME = "GetSMSAuthCodeReq";

    /**
     * An instance field built from BASEURL_HTTPS, so this request always goes to the HTTPS base.
     */
    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/getSMSAuthCode";

    private String mUserAccount;

    private String mMobilePhone;

    private String mReqType;

    private String mLanguageCode;

    public GetSMSAuthCodeRequest(Context context, String userAccount, String mobilePhone, String reqType)
    {
        mUserAccount = userAccount;
        // The number is stored only after BaseUtil.fomatPhoneNumberToStartWith00 has run, so pack
        // sends that form rather than the caller's raw text.
        mMobilePhone = BaseUtil.fomatPhoneNumberToStartWith00(mobilePhone);
        mReqType = reqType;
        mLanguageCode = BaseUtil.getLanguage(context);
        // Registers 70002001 with the base class's list of error codes for UI handling;
        // HttpRequest decides what happens with it.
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
            // Writes a UTF-8 declaration marked standalone, matching the bos.toString("UTF-8")
            // decode below.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_REQUESTNAME);
            XMLPackUtil.setTextIntag(serializer, "version", INTERFACE_VERSION);
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            XMLPackUtil.setTextIntag(serializer, "mobilePhone", mMobilePhone);
            XMLPackUtil.setTextIntag(serializer, "reqType", mReqType);
            XMLPackUtil.setTextIntag(serializer, "languageCode", mLanguageCode);
            // Marks the caller as a terminal client using the constant shared by all requests
            // here.
            XMLPackUtil.setTextIntag(serializer, "reqClientType", REQ_CLIENTTYP_HW_TEMINAL);
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            String packedString = bos.toString("UTF-8");
            // The body is logged only after passing through Proguard.getProguard with true, never
            // as the raw string.
            LogX.i(LOG_TAG, "packedString:" + Proguard.getProguard(packedString, true));
            return packedString;
        }
        finally
        {
            // Runs whether serialization succeeds or throws; on success the string has already
            // been copied out of bos.
            bos.close();
        }
    }

    @Override
    protected void unPack(String response) throws XmlPullParserException, IOException
    {
        // The reply carries no fields of its own here, so the shared result and error parsing is
        // all that runs.
        unPackResult(response);
    }
}
