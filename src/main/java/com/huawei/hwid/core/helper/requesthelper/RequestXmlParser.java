/*
 * Maps the account server's profile, device and account elements to and from their data objects.
 * The writers emit only the child elements, so the caller opens and closes the enclosing element.
 * The readers are called once per start tag found inside that element, and each fills the one
 * field whose name matches.
 */
package com.huawei.hwid.core.helper.requesthelper;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.utils.XMLPackUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes and reads the account server's userInfo, deviceInfo and userAcctInfo elements.
 */
public class RequestXmlParser
{
    public static void setUserInfoIntag(XmlSerializer serializer, UserInfo info) throws IOException
    {
        // Children are written in this fixed order, one per field, each through
        // XMLPackUtil.setTextIntag.
        XMLPackUtil.setTextIntag(serializer, "nickName", info.getNickName());
        XMLPackUtil.setTextIntag(serializer, "languageCode", info.getLanguageCode());
        XMLPackUtil.setTextIntag(serializer, "gender", info.getGender());
        XMLPackUtil.setTextIntag(serializer, "birthDate", info.getBirthDate());
        XMLPackUtil.setTextIntag(serializer, "nationalCode", info.getNationalCode());
    }

    public static void setDeviceInfoInTag(XmlSerializer serializer, DeviceInfo info) throws IOException
    {
        // Writes only the four children; the caller must have started the deviceInfo element and
        // ends it after this returns.
        XMLPackUtil.setTextIntag(serializer, "deviceID", info.getDeviceID());
        XMLPackUtil.setTextIntag(serializer, "deviceType", info.getDeviceType());
        XMLPackUtil.setTextIntag(serializer, "terminalType", info.getTerminalType());
        XMLPackUtil.setTextIntag(serializer, "deviceAliasName", info.getDeviceAliasName());
    }

    /** Reads one child of userInfo; the parser stands on its start tag. */
    public static void getUserInfoIntag(XmlPullParser parser, UserInfo info, String name)
            throws XmlPullParserException, IOException
    {
        // nextText consumes the text and leaves the parser on the matching end tag, so the
        // caller's loop moves past this element on its next call to next().
        if ("nickName".equals(name))
        {
            info.setNickName(parser.nextText());
        }
        else if ("languageCode".equals(name))
        {
            info.setLanguageCode(parser.nextText());
        }
        else if ("gender".equals(name))
        {
            info.setGender(parser.nextText());
        }
        else if ("birthDate".equals(name))
        {
            info.setBirthDate(parser.nextText());
        }
        else if ("nationalCode".equals(name))
        {
            info.setNationalCode(parser.nextText());
        }
    }

    /** Reads one child of deviceInfo. */
    public static void getDeviceInfoIntag(XmlPullParser parser, DeviceInfo info, String name)
            throws XmlPullParserException, IOException
    {
        // An unmatched name leaves the parser where it was, so unknown children are passed over by
        // the caller's loop.
        if ("deviceID".equals(name))
        {
            info.setDeviceID(parser.nextText());
        }
        else if ("deviceType".equals(name))
        {
            info.setDeviceType(parser.nextText());
        }
        else if ("terminalType".equals(name))
        {
            info.setTerminalType(parser.nextText());
        }
        else if ("deviceAliasName".equals(name))
        {
            info.setDeviceAliasName(parser.nextText());
        }
    }

    /** Reads one child of userAcctInfo. */
    public static void getUserAccountInfoIntag(XmlPullParser parser, UserAccountInfo info, String name)
            throws XmlPullParserException, IOException
    {
        // Reads account, type and state; other children, including any phone element, leave the
        // object as it was.
        if ("userAccount".equals(name))
        {
            info.setUserAccount(parser.nextText());
        }
        else if ("accountType".equals(name))
        {
            info.setAccountType(parser.nextText());
        }
        else if ("accountState".equals(name))
        {
            info.setAccountState(parser.nextText());
        }
    }
}
