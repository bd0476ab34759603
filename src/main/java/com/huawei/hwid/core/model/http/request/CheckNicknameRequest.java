/*
 * Builds a version 04.01 CheckNicknameReq body that carries one nickname, and parses the server
 * reply to learn whether that nickname is already in use. pack writes the nickname given to the
 * constructor. unPack reads the result code, then either the error fields or the existNickname
 * flag, and getResultBundle returns that flag under isExistNickname.
 */
package com.huawei.hwid.core.model.http.request;

import android.os.Bundle;

import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * CheckNicknameRequest
 * 
 */
public class CheckNicknameRequest extends HttpRequest
{
    /**
     * 昵称 请求中nickname
     */
    private static final String TAG_NICKNAME = "nickname";

    private final static String TAG_REQUESTNAME = "CheckNicknameReq";

    private static final String TAG_EXIST_NICKNAME = "existNickname";

    private static final String mHostUrl = "https://setting.hicloud.com/AccountServer/IUserInfoMng/checkNickname";

    private static final String TAG = "CheckNicknameRequest";

    /**
     * Raw existNickname text; stays null when the reply is an error or lacks the tag.
     */
    private String isNicknameExist = null;

    private String mNickName;

    /*
     * (non-Javadoc)
     * @see
     * com.huawei.hwid.core.model.http.HttpRequest#getHostUrl()
     */
    @Override
    public String getHostUrl()
    {
        return mHostUrl;

    }

    /**
     * CheckNicknameRequest 的构造方法
     * 
     * @param nickName
     *            昵称
     */
    public CheckNicknameRequest(String nickName)
    {
        // Sets the base-class auth type to 0 for this request; the nickname is stored unchanged.
        mAuthType = 0;
        mNickName = nickName;
        // Registers one server error code for handling on the UI side.
        addUIHandlerErrorCode(70005003);
    }

    protected String pack() throws IllegalArgumentException,
            IllegalStateException, IOException
    {
        String packedString = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try
        {
            /** 生成xmlserializer */
            XmlSerializer xmlSerializer = XMLPackUtil
                    .createXmlSerializer(byteArrayOutputStream);

            /** 开始文档 */
            xmlSerializer.startDocument("UTF-8", true);

            // Only version and nickname are written under the root element.
            xmlSerializer.startTag(null, TAG_REQUESTNAME);

            // 接口版本号set
            XMLPackUtil.setTextIntag(xmlSerializer, "version", "04.01");

            // 昵称set
            XMLPackUtil.setTextIntag(xmlSerializer, TAG_NICKNAME, mNickName);

            /** 结束文档 */
            xmlSerializer.endTag(null, TAG_REQUESTNAME);
            // endDocument flushes the serializer, so the buffer is converted to a string only
            // after it.
            xmlSerializer.endDocument();
            packedString = byteArrayOutputStream.toString("UTF-8");
            LogX.i(TAG,
                    "packedString:" + Proguard.getProguard(packedString, true));
        }
        finally
        {
            if (null != byteArrayOutputStream)
            {
                byteArrayOutputStream.close();
            }
        }
        return packedString;
    }

    protected void unPack(String response) throws XmlPullParserException,
            IOException
    {
        /** pull解析器 */
        XmlPullParser xmlPullParser;
        xmlPullParser = XMLPackUtil.createXmlPullParser(response
                .getBytes("UTF-8"));
        int eventType = xmlPullParser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType)
        {
            // The name is read before the switch, so it holds a tag name only for START_TAG and
            // END_TAG events.
            String name = xmlPullParser.getName();
            switch (eventType)
            {
            /**
             * 解析开始节点
             * */
            case XmlPullParser.START_TAG:
                if ("result".equals(name))
                {
                    // The result code from the result element decides, for that element and all
                    // later tags, whether error or success fields are read.
                    mResultCode = Integer.valueOf(xmlPullParser
                            .getAttributeValue(null, "resultCode"));
                }
                /**
                 * 请求失败
                 * */
                if (0 != mResultCode)
                {
                    if ("errorCode".equals(name))
                    {
                        mErrorCode = Integer.valueOf(xmlPullParser.nextText());
                    }
                    else if ("errorDesc".equals(name))
                    {
                        mErrorDesc = xmlPullParser.nextText();
                    }
                }
                /**
                 * 请求成功
                 * */
                else
                {

                    if (TAG_EXIST_NICKNAME.equals(name))
                    {
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag, so the following next() moves past it.
                        isNicknameExist = xmlPullParser.nextText();
                        LogX.i(TAG, "isNicknameExist: " + isNicknameExist);
                    }
                }
                break;

            default:
                break;
            }
            eventType = xmlPullParser.next();
        }
    }

    public Bundle getResultBundle()
    {
        Bundle bundle = super.getResultBundle();
        // isExistNickname maps to null when no flag was parsed.
        bundle.putString("isExistNickname", isNicknameExist);
        return bundle;
    }
}
