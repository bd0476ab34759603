/*
 * Asks the account server where the phone's IP address is and, on resultCode 0, stores the
 * country, calling code and site and records when this check was done. pack writes a request
 * holding only the interface version and client type. unPack fills the fields from the reply and
 * then saves them. execute sends the request synchronously and passes either the result bundle or
 * its ErrorStatus to the handler.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.helper.handler.ErrorStatus;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.model.service.FetchCountryIPService;
import com.huawei.hwid.core.preferences.AccountInfoPreferences;
import com.huawei.hwid.core.utils.IpCountryUtil;
import com.huawei.hwid.core.utils.XMLPackUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Asks which country the server sees this phone's IP address in, and the account site serving it.
 * The answer is kept (IpCountryUtil) for the register screens.
 */
public class GetIpCountryRequest extends HttpRequest
{
    private static final String TAG_REQUESTNAME = "GetIpCountryReq";

    /**
     * Built from BASEURL when the object is created, so a later change to BASEURL does not reach
     * this instance.
     */
    private String mHostUrl = BASEURL + "/IUserInfoMng/getIpCountry";

    private Context mContext;

    private String mCountryCode;

    private String mCallingCode;

    private String mNativeName;

    private String mEnglishName;

    private int mSiteId;

    public GetIpCountryRequest(Context context, Bundle bundle)
    {
        // Keeps the application context, because the object can outlive an activity that creates
        // it and is used later to write preferences.
        mContext = context.getApplicationContext();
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
            XMLPackUtil.setTextIntag(serializer, "reqClientType", REQ_CLIENTTYP_HW_TEMINAL);
            serializer.endTag(null, TAG_REQUESTNAME);
            serializer.endDocument();
            return bos.toString("UTF-8");
        }
        finally
        {
            // Closing in finally also covers serializer exceptions, which then reach send and are
            // reported as illegal arguments.
            bos.close();
        }
    }

    @Override
    protected void unPack(String response) throws XmlPullParserException, IOException
    {
        XmlPullParser parser = XMLPackUtil.createXmlPullParser(response.getBytes("UTF-8"));
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
        {
            // The name is read for every event but used only for start tags; text and end events
            // are skipped.
            String name = parser.getName();
            if (type != XmlPullParser.START_TAG)
            {
                continue;
            }
            if ("result".equals(name))
            {
                // A missing or non-numeric resultCode throws NumberFormatException, which send
                // reports as a parse error.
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
            else if ("countryCode".equals(name))
            {
                mCountryCode = parser.nextText();
            }
            else if ("callingCode".equals(name))
            {
                mCallingCode = parser.nextText();
            }
            else if ("nativeName".equals(name))
            {
                mNativeName = parser.nextText();
            }
            else if ("englishName".equals(name))
            {
                mEnglishName = parser.nextText();
            }
            else if ("siteID".equals(name))
            {
                // A non-numeric siteID also throws NumberFormatException, which stops parsing
                // before anything is saved.
                mSiteId = Integer.parseInt(parser.nextText());
            }
        }
        // Saving happens only for a successful reply, so a failed lookup keeps the earlier stored
        // country and check time.
        if (mResultCode == 0)
        {
            IpCountryUtil.saveIpCountry(mContext, mCountryCode, mCallingCode, mSiteId);
            // The time of this successful fetch is stored under FetchCountryIPService.CHECK_DATE.
            new AccountInfoPreferences(mContext).saveLong(FetchCountryIPService.CHECK_DATE, System.currentTimeMillis());
        }
    }

    @Override
    public Bundle getResultBundle()
    {
        // The parent's bundle is extended, so sendRequestSyn adds its status keys to the same
        // bundle that carries these values.
        Bundle bundle = super.getResultBundle();
        bundle.putString("countryCode", mCountryCode);
        bundle.putString("callingCode", mCallingCode);
        bundle.putString("nativeName", mNativeName);
        bundle.putString("englishName", mEnglishName);
        bundle.putInt("siteID", mSiteId);
        return bundle;
    }

    /** Runs on the caller's thread (FetchCountryIPService's worker); the handler may be null. */
    @Override
    public void execute(Context context, HttpRequest request, String accountName, CloudRequestHandler handler)
    {
        // Blocks the calling thread for the whole exchange, including any retries.
        Bundle result = RequestManager.sendRequestSyn(context, request, accountName);
        if (handler == null)
        {
            return;
        }
        ErrorStatus error = result.getParcelable("requestError");
        // requestError is absent only when the server answered 200 with resultCode 0, so exactly
        // one handler method is called.
        if (error == null)
        {
            handler.onFinish(result);
        }
        else
        {
            handler.onError(error);
        }
    }
}
