/*
 * Changes a password by sending the account name, the old password and the new one. Both passwords
 * are decrypted in the constructor. Unlike login and registration, the account type is derived
 * inside pack, each time the body is built. The reply is handled by the shared unPackResult.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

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
 * Changes the password, proven by the old one.
 */
public class UpdateUserPwdByOldRequest extends HttpRequest
{
    private static final String LOG_TAG = "UpdateUserPwdByOldRequest";

    private static final String TAG_REQUESTNAME = "UpdateUserPwdReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/updateUserPwd";

    private String mUserAccount;

    private String mOldPassword;

    private String mNewPassword;

    /** Both passwords come encrypted by PasswordEncrypter. */
    public UpdateUserPwdByOldRequest(Context context, String userAccount, String oldPassword, String newPassword,
            Bundle bundle)
    {
        mUserAccount = userAccount;
        // Both values are decrypted up front, in this order, and pack sends them as plain text.
        mOldPassword = PasswordEncrypter.decrypter(context, oldPassword);
        mNewPassword = PasswordEncrypter.decrypter(context, newPassword);
        // Registers 70002023 for the base class's UI handling; no other request here uses that
        // code.
        addUIHandlerErrorCode(70002023);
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
            // BaseUtil.checkAccountType runs here rather than in the constructor, so it sees
            // mUserAccount as it stands when pack is called.
            XMLPackUtil.setTextIntag(serializer, "accountType", BaseUtil.checkAccountType(mUserAccount));
            XMLPackUtil.setTextIntag(serializer, "userAccount", mUserAccount);
            // The old password comes before the new one, matching the constructor's order.
            XMLPackUtil.setTextIntag(serializer, "oldPassword", mOldPassword);
            XMLPackUtil.setTextIntag(serializer, "newPassword", mNewPassword);
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            String packedString = bos.toString("UTF-8");
            // The body is logged only after Proguard.getProguard has processed it.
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
        // Success or failure is all the reply reports.
        unPackResult(response);
    }
}
