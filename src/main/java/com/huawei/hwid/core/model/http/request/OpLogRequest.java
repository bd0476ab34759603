/*
 * Wraps an already-built log string in an OpLogReq body and sends it exactly once. execute
 * replaces the base behaviour with a callback, so the outcome first updates the shared op-log
 * state in OpLogInfo and OpLogUtil. Only then is it passed to an optional CloudRequestHandler.
 * Success and failure both return the log state to idle; only success clears the cached records.
 */
package com.huawei.hwid.core.model.http.request;

import android.content.Context;
import android.os.Bundle;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.datatype.OpLogInfo;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.model.http.RequestManager;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.OpLogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Uploads the operation log (one OpLogItem per line). Sent once; a failed upload keeps the records
 * for the next one.
 */
public class OpLogRequest extends HttpRequest
{
    private static final String TAG_REQUESTNAME = "OpLogReq";

    /**
     * Built from BASEURL, where every other request here uses BASEURL_HTTPS.
     */
    private String mHostUrl = BASEURL + "/IUserInfoMng/uploadOpLog";

    private String mLog;

    public OpLogRequest(String log)
    {
        mLog = log;
        // Limits the base class to a single attempt.
        setRequestTimes(1);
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
            // The whole log goes as the text of one log tag; splitting it into records is left to
            // the caller that built it.
            XMLPackUtil.setTextIntag(serializer, "log", mLog);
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
        // Only the shared result fields matter, because the callback acts on success or failure
        // alone.
        unPackResult(response);
    }

    /**
     * Uploads in the background; afterwards the uploaded records are dropped (on success), the log
     * goes back to idle and records made meanwhile are sent. The handler, if any, hears the result.
     */
    @Override
    public void execute(final Context context, HttpRequest request, String accountName,
            final CloudRequestHandler handler)
    {
        RequestCallback callback = new RequestCallback(context)
        {
            @Override
            public void onSuccess(Bundle bundle)
            {
                // The cached records are cleared before the state is reset and before
                // handleAfterUpload runs.
                OpLogInfo.getInstance(context).clearCache1();
                OpLogUtil.setState(OpLogUtil.STATE_IDLE);
                OpLogUtil.handleAfterUpload(context);
                // The handler is optional; when it is null the op-log state is still updated.
                if (handler != null)
                {
                    handler.onFinish(bundle);
                }
            }

            @Override
            public void onFail(Bundle bundle)
            {
                // The cache is left intact here, so the same records stay for the next upload.
                OpLogUtil.setState(OpLogUtil.STATE_IDLE);
                if (handler != null)
                {
                    // The error reaches the handler as the parcelable stored under requestError in
                    // the failure bundle.
                    handler.onError(bundle.getParcelable("requestError"));
                }
            }
        };
        // Sends the request argument, not necessarily this object, through getHandler, which wraps
        // the callback above.
        RequestManager.sendRequestAsyn(context, request, accountName, getHandler(context, request, callback));
    }
}
