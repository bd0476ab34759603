/*
 * Builds the XML body of an account-server request that updates a user's device record, and reads
 * the server's XML reply. Callers set the user ID, the device info and optionally the client type;
 * pack turns them into an UpdDeviceInfoReq document. unPack fills the inherited result code, error
 * code and error description, plus the update count that getUpdateCount returns. Every instance is
 * marked as needing authorization, and getHostUrl returns the fixed endpoint.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.datatype.DeviceInfo;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.helper.requesthelper.RequestXmlParser;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class UpdateDeviceInfoRequest extends HttpRequest {
    private static final String LOG_TAG = "UpdDeviceInfoRequest";

    private static final String TAG_REQUESTNAME = "UpdDeviceInfoReq";

    private static final String TAG_USERID = "userID";

    private static final String TAG_REQCLIENT_TYPE = "reqClientType";

    private static final String TAG_UPDATE_COUNT = "updCount";

    private String mUserID;

    private DeviceInfo mDeviceInfo;

    private String mUpdateCount;

    /**
     * Sent as reqClientType unless setReqClientType replaces it before packing.
     */
    private String mReqClientType = "7";

    private String mHostUrl = "https://server.example/AccountServer/IUserDeviceMng/updDeviceInfo";

    public UpdateDeviceInfoRequest() {
        this.setNeedAuthorize(true);
    }

    /**
     * Shows the "CS_saving" string resource as the waiting prompt, and registers error 70002013
     * through addUIHandlerErrorCode.
     */
    public UpdateDeviceInfoRequest(Context context, String userID,
            DeviceInfo deviceInfo, Bundle context_para) {
        this.setNeedAuthorize(true);
        this.setUserID(userID);
        this.setDeviceInfo(deviceInfo);
        this.setWaitingPrompt(context.getString(ResourceLoader
                .loadStringResourceId(context, "CS_saving")));
        this.addUIHandlerErrorCode(70002013);
    }

    /**
     * Writes version, userID and reqClientType in that order, then a deviceInfo element only when
     * mDeviceInfo is non-null. If mDeviceInfo is null, the request has no deviceInfo element at
     * all. The finally block closes the stream even when serialization throws, and the exception
     * then propagates instead of an empty string being returned.
     */
    @Override
    protected String pack() throws IllegalArgumentException,
            IllegalStateException, IOException {
        String packedString = "";
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            XmlSerializer serializer = XMLPackUtil
                    .createXmlSerializer(outStream);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_REQUESTNAME);

            XMLPackUtil.setTextIntag(serializer, "version", "01.01");

            XMLPackUtil.setTextIntag(serializer, TAG_USERID, mUserID);

            XMLPackUtil.setTextIntag(serializer, TAG_REQCLIENT_TYPE,
                    mReqClientType);

            if (mDeviceInfo != null) {
                serializer.startTag(null, "deviceInfo");

                RequestXmlParser.setDeviceInfoInTag(serializer, mDeviceInfo);

                serializer.endTag(null, "deviceInfo");
            }

            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            // Decodes with the same UTF-8 charset that startDocument declared, so the returned
            // text matches the XML declaration.
            packedString = outStream.toString("UTF-8");
            // The packed text goes through Proguard.getProguard before it is logged.
            LogX.i(LOG_TAG, "packedString:"
                    + Proguard.getProguard(packedString, true));
        } finally {
        if (outStream != null){
            outStream.close();
        }
        }
        return packedString;
    }

    /**
     * Walks the pull-parser events once, from start to end, and reacts only to start tags.
     */
    @Override
    protected void unPack(String string) throws XmlPullParserException,
            IOException {
        XmlPullParser pullParser = XMLPackUtil.createXmlPullParser(string
                .getBytes("UTF-8"));
        int eventType = pullParser.getEventType();

        String tagName;
        // 1 is XmlPullParser.END_DOCUMENT, so the loop runs until the reply is fully consumed.
        while (1 != eventType) {
            tagName = pullParser.getName();

            switch (eventType) {

            case XmlPullParser.START_TAG:
                if ("result".equals(tagName)) {
                    // If resultCode is absent, Integer.valueOf receives null and throws
                    // NumberFormatException.
                    mResultCode = Integer.valueOf(pullParser.getAttributeValue(
                            null, "resultCode"));
                }

                // After the result tag sets the code, later tags are read as updCount on success
                // (0) or as errorCode/errorDesc otherwise.
                if (mResultCode == 0) {
                    if (TAG_UPDATE_COUNT.equals(tagName)) {
                        // nextText also moves the parser to the matching end tag before next() is
                        // called.
                        mUpdateCount = pullParser.nextText();
                    }
                } else {

                    if ("errorCode".equals(tagName)) {
                        mErrorCode = Integer.valueOf(pullParser.nextText());
                    }

                    else if ("errorDesc".equals(tagName)) {
                        mErrorDesc = pullParser.nextText();
                    }
                }
                break;
            }
            eventType = pullParser.next();
        }
    }

    @Override
    public String getHostUrl() {
        return mHostUrl;
    }

    public void setUserID(String uUserID) {
        this.mUserID = uUserID;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * Stays null unless a successful reply contained an updCount element.
     */
    public String getUpdateCount() {
        return mUpdateCount;
    }

    public void setReqClientType(String reqClientType) {
        mReqClientType = reqClientType;
    }

    @Override
	public Bundle getResultBundle() {
        return super.getResultBundle();
    }

}
