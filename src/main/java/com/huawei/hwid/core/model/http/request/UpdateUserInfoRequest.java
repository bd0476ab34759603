/*
 * Builds the XML body of a user-info update request that is marked as needing authorization, and
 * reads the server's reply. Callers fill the fields through the constructor or the setters. pack()
 * then writes an UpdateUserInfoReq document in a fixed element order, with an optional userInfo
 * block and optional email and phone lists that each carry a size attribute. unPack() walks the
 * response and stores the result code in fields inherited from HttpRequest, plus the error code
 * and description when the code is non-zero.
 */
package com.huawei.hwid.core.model.http.request;

import android.os.Bundle;

import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.requesthelper.RequestXmlParser;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class is a model use to encapsulate data in order to deal with it
 */
public class UpdateUserInfoRequest extends HttpRequest {

    private static final String LOG_TAG = "UpdateUserInfoRequest";

    private static final String ATT_SIZE = "size";

    private static final String TAG_USERID = "userID";
    private static final String TAG_REQCLIENT_TYPE = "reqClientType";
    private static final String TAG_CLIENT_IP = "clientIP";
    private static final String TAG_EMAIL_LIST = "emailList";
    private static final String TAG_MOBILE_PHONE_LIST = "mobilePhoneList";
    private static final String TAG_PASSWORD = "password";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_MOBILE_PHONE = "mobilePhone";
    private static final String TAG_REQUESTNAME = "UpdateUserInfoReq";

    private static final String TAG_USERINFO = "userInfo";

    private UserInfo mUserInfo;

    private String mUserID;
    /**
     * Default sent as reqClientType unless setReqClientType replaces it.
     */
    private String mReqClientType = "7";
    private String mClientIP;
    /**
     * A null list is left out of the packed XML entirely, while an empty array still produces a
     * list element with size="0" and no children; the setters and clear methods rely on this
     * difference.
     */
    private String[] mEmailList;
    private String[] mMobilePhoneList;
    private String mPassword;


    public UpdateUserInfoRequest() {
        setNeedAuthorize(true);
    }

    /**
     * A null phone or email leaves the matching list null, so that list is omitted from the
     * request.
     */
    public UpdateUserInfoRequest(String userid, String phone, String email,
                                 UserInfo info, Bundle extras) {
        setNeedAuthorize(true);
        setUserID(userid);
        if (null != phone) {
            setMobilePhone(phone);
        }
        if (null != email) {
            setSecEmail(email);
        }
        setUserInfo(info);
    }

    @Override
    protected String pack() throws IllegalArgumentException,
            IllegalStateException, IOException {
        String packedString;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = XMLPackUtil.createXmlSerializer(baos);

            // < ?xml version = "1.0" encoding = "UTF-8" standalone = "yes" ?>
            serializer.startDocument("UTF-8", true);

            serializer.startTag(null, TAG_REQUESTNAME);

            // Child elements are written in this fixed order: version, userID, reqClientType,
            // clientIP, password, then the optional userInfo, emailList and mobilePhoneList.
            XMLPackUtil.setTextIntag(serializer, "version", "04.01");
            XMLPackUtil.setTextIntag(serializer, TAG_USERID, mUserID);
            XMLPackUtil.setTextIntag(serializer, TAG_REQCLIENT_TYPE, mReqClientType);
            XMLPackUtil.setTextIntag(serializer, TAG_CLIENT_IP, mClientIP);
            XMLPackUtil.setTextIntag(serializer, TAG_PASSWORD, mPassword);

            // The userInfo wrapper is written here, and RequestXmlParser fills in its children.
            if (null != mUserInfo) {
                serializer.startTag(null, TAG_USERINFO);
                RequestXmlParser.setUserInfoIntag(serializer, mUserInfo);
                serializer.endTag(null, TAG_USERINFO);
            }

            if (null != mEmailList) {
                XmlSerializer s = serializer.startTag(null, TAG_EMAIL_LIST);
                // The size attribute must be set right after startTag, before any child is
                // written. For example, {"a@b"} packs as <emailList
                // size="1"><email>a@b</email></emailList>.
                s.attribute(null, ATT_SIZE,
                        String.valueOf(mEmailList.length));
                for (int i = 0; i < mEmailList.length; i++) {
                    XMLPackUtil.setTextIntag(serializer, TAG_EMAIL, mEmailList[i]);
                }
                serializer.endTag(null, TAG_EMAIL_LIST);
            }
            if (null != mMobilePhoneList) {
                XmlSerializer s = serializer.startTag(null, TAG_MOBILE_PHONE_LIST);
                s.attribute(null, ATT_SIZE,
                        String.valueOf(mMobilePhoneList.length));
                for (int i = 0; i < mMobilePhoneList.length; i++) {
                    XMLPackUtil.setTextIntag(serializer, TAG_MOBILE_PHONE,
                            mMobilePhoneList[i]);
                }
                serializer.endTag(null, TAG_MOBILE_PHONE_LIST);
            }

            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            // Decoded as UTF-8 to match the encoding declared by startDocument.
            packedString = baos.toString("UTF-8");
            LogX.i(LOG_TAG, "packedString:" + Proguard.getProguard(packedString, true));
        } finally {
            if (baos != null) {
                baos.close();
            }
        }
        return packedString;
    }

    @Override
    protected void unPack(String strResp) throws XmlPullParserException,
            IOException {
        XmlPullParser parser = XMLPackUtil.createXmlPullParser(strResp
                .getBytes("UTF-8"));
        int eventType = parser.getEventType();

        // getName is only used for START_TAG events, which are the only events the switch acts on.
        while (XmlPullParser.END_DOCUMENT != eventType) {
            String tagName = parser.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("result".equals(tagName)) {
                        // Integer.valueOf throws NumberFormatException if the result tag has no
                        // numeric resultCode attribute.
                        mResultCode = Integer.valueOf(parser.getAttributeValue(null,
                                "resultCode"));
                    }
                    // errorCode and errorDesc are read only while mResultCode is non-zero at the
                    // moment the parser reaches them, so they count only if they follow such a
                    // result tag. nextText moves the parser to the matching end tag before
                    // parser.next() continues.
                    if (mResultCode != 0) {
                        if ("errorCode".equals(tagName)) {
                            mErrorCode = Integer.valueOf(parser.nextText());
                        } else if ("errorDesc".equals(tagName)) {
                            mErrorDesc = parser.nextText();
                        }
                    }
                    break;
                default:
                    break;
            }
            eventType = parser.next();
        }
    }

    @Override
    public String getHostUrl() {
        return mHostUrl;
    }

    /**
     * This instance field is initialized before any constructor body runs, so getHostUrl sees it
     * even though it is declared after that method.
     */
    private String mHostUrl = "https://accounts.example/AccountServer/IUserInfoMng/updateUserInfo";

    /**
     * mUserID setter
     *
     * @param userID userID
     */
    public void setUserID(String userID) {
        this.mUserID = userID;
    }

    /**
     * mUserInfo getter
     *
     * @return UserInfo UserInfo
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * mUserInfo setter
     *
     * @param userInfo userInfo
     */
    public void setUserInfo(UserInfo userInfo) {
        this.mUserInfo = userInfo;
    }

    /**
     * mReqClientType setter
     *
     * @param reqClientType reqClientType
     */
    public void setReqClientType(String reqClientType) {
        this.mReqClientType = reqClientType;
    }

    /**
     * mClientIP setter
     *
     * @param clientIP clientIP
     */
    public void setClientIP(String clientIP) {
        this.mClientIP = clientIP;
    }

    /**
     * set Secondary Email
     *
     * @param secEmail secondary Email
     */
    public void setSecEmail(String secEmail) {
        // An empty string becomes an empty list, which packs as <emailList size="0"/>. Null
        // changes nothing and keeps any earlier value. Any other value becomes a one-entry list,
        // replacing earlier entries.
        if ("".equals(secEmail)) {
            mEmailList = new String[0];
        } else if (secEmail != null) {
            mEmailList = new String[]{secEmail};
        }
    }

    /**
     * set Mobile Phone
     *
     * @param phone Mobile Phone
     */
    public void setMobilePhone(String phone) {
        // Same mapping as setSecEmail: "" gives size="0", null keeps the current list, and
        // anything else gives a single-entry list.
        if ("".equals(phone)) {
            mMobilePhoneList = new String[0];
        } else if (phone != null) {
            mMobilePhoneList = new String[]{phone};
        }
    }

    /**
     * clear Mobile Phone
     */
    public void clearMobilePhone() {
        // Sets an empty array rather than null, so the request still carries a mobilePhoneList
        // element with size 0.
        mMobilePhoneList = new String[0];
    }

    /**
     * clear Security Email
     */
    public void clearSecurityEmail() {
        // Leaves an empty emailList element with size 0 in the request, unlike an unset list,
        // which is omitted.
        mEmailList = new String[0];
    }

    /**
     * get Secondary Email
     *
     * @return secEmail Secondary Email
     */
    public String getSecEmail() {
        // Returns null both when no email was set and after the list was cleared or set from an
        // empty string.
        if (null != mEmailList && mEmailList.length > 0) {
            return mEmailList[0];
        } else {
            return null;
        }
    }

    /**
     * set Password
     *
     * @param password Password
     */
    public void setPassword(String password) {
        this.mPassword = password;
    }

    @Override
    public Bundle getResultBundle() {
        // Delegates to HttpRequest without adding any fields from this request.
        return super.getResultBundle();
    }
}
