/*
 * Packs a user id and a queryRangeFlag into a GetUserInfoReq body, then walks the reply with a
 * pull parser. The parse fills one UserInfo plus growing lists of DeviceInfo and UserAccountInfo,
 * which getResultBundle returns. The parser keeps one marker, part, naming the element being
 * filled. Each deviceInfo or userAcctInfo start tag appends a fresh object, and later child tags
 * go to the most recently appended one. The request is flagged as needing authorization at
 * construction.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.datatype.UserInfo;
import com.huawei.hwid.core.helper.requesthelper.RequestXmlParser;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.XMLPackUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads the signed-in user's profile. queryRangeFlag has one digit per part, "1" to ask for it:
 * userInfo, userAcctInfoList (the account's names), deviceIDList (its phones); e.g. "1010" asks
 * for the profile and the phones. Parts not asked for come back as empty lists.
 */
public class GetUserInfoRequest extends HttpRequest
{
    private static final String TAG_REQUESTNAME = "GetUserInfoReq";

    private String mHostUrl = BASEURL_HTTPS + "/IUserInfoMng/getUserInfo";

    private String mUserId;

    private String mQueryRangeFlag;

    /**
     * Created eagerly, as are the two lists, so getResultBundle always puts non-null values even
     * when the reply omits a part.
     */
    private UserInfo mUserInfo = new UserInfo();

    private ArrayList<DeviceInfo> mDevices = new ArrayList<DeviceInfo>();

    private ArrayList<UserAccountInfo> mAccounts = new ArrayList<UserAccountInfo>();

    public GetUserInfoRequest(Context context, String userId, String queryRangeFlag, Bundle bundle)
    {
        mUserId = userId;
        mQueryRangeFlag = queryRangeFlag;
        // Marks the request for the base class's authorization handling, which none of the other
        // requests here turn on.
        setNeedAuthorize(true);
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
            // Only version, userID and queryRangeFlag are sent; the reply's shape depends entirely
            // on the flag.
            XMLPackUtil.setTextIntag(serializer, "version", INTERFACE_VERSION);
            XMLPackUtil.setTextIntag(serializer, "userID", mUserId);
            XMLPackUtil.setTextIntag(serializer, "queryRangeFlag", mQueryRangeFlag);
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            return bos.toString("UTF-8");
        }
        finally
        {
            bos.close();
        }
    }

    @Override
    protected void unPack(String response) throws XmlPullParserException, IOException
    {
        // The reply string is re-encoded as UTF-8 bytes, the same charset pack declares.
        XmlPullParser parser = XMLPackUtil.createXmlPullParser(response.getBytes("UTF-8"));
        // The element being filled: userInfo, deviceInfo or userAcctInfo.
        String part = "";
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
        {
            // The name is read before the event type is checked; any non-start event is skipped by
            // the continue below, so that name is never used.
            String name = parser.getName();
            if (type != XmlPullParser.START_TAG)
            {
                continue;
            }
            if ("result".equals(name))
            {
                // Integer.valueOf throws NumberFormatException if resultCode is absent or not
                // numeric, which ends the parse.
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
            else if ("userInfo".equals(name) || "deviceInfo".equals(name) || "userAcctInfo".equals(name))
            {
                // A part is switched only by its opening tag, not by end tags. For example,
                // deviceInfo(a) followed by deviceInfo(b) yields two DeviceInfo objects: a fills
                // the first and b the second. Start tags that come after a part's end tag still go
                // to that part.
                part = name;
                if ("deviceInfo".equals(name))
                {
                    mDevices.add(new DeviceInfo());
                }
                else if ("userAcctInfo".equals(name))
                {
                    mAccounts.add(new UserAccountInfo());
                }
            }
            else if ("userInfo".equals(part))
            {
                // RequestXmlParser decides from the tag name which field of mUserInfo is set.
                RequestXmlParser.getUserInfoIntag(parser, mUserInfo, name);
            }
            else if ("deviceInfo".equals(part))
            {
                // The index size - 1 is always valid here, because part becomes deviceInfo only in
                // the same step that appends to mDevices. The same holds for mAccounts below.
                RequestXmlParser.getDeviceInfoIntag(parser, mDevices.get(mDevices.size() - 1), name);
            }
            else if ("userAcctInfo".equals(part))
            {
                RequestXmlParser.getUserAccountInfoIntag(parser, mAccounts.get(mAccounts.size() - 1), name);
            }
        }
    }

    @Override
    public Bundle getResultBundle()
    {
        // Starts from the base bundle so the shared result fields travel with the three parsed
        // parts.
        Bundle bundle = super.getResultBundle();
        bundle.putParcelable("userInfo", mUserInfo);
        bundle.putParcelableArrayList("devicesInfo", mDevices);
        bundle.putParcelableArrayList("accountsInfo", mAccounts);
        return bundle;
    }
}
