/*
 * Base class for account-server requests: a subclass supplies the host URL through getHostUrl,
 * builds its body in pack and reads the reply in unPack, while this class keeps the reply's
 * response, result and error codes plus the TGC and hands them out in a Bundle. unPackResult is
 * the shared reply parser for the result code, error code and error description. setGlobalSiteId
 * rewrites the host URL into a per-site URL that getGlobalHostUrl then returns. getHandler starts
 * a one-shot background thread whose handler gives a single SEND_REQUEST message's Bundle to a
 * RequestCallback and then stops its looper.
 */
package com.huawei.hwid.core.model.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.cloudservice.CloudRequestHandler;
import com.huawei.hwid.core.helper.handler.RequestCallback;
import com.huawei.hwid.core.utils.XMLPackUtil;
import com.huawei.hwid.core.utils.log.LogX;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class HttpRequest
{
  public static final int AUTH_TYPE_DIGEST = 1;
  public static final int AUTH_TYPE_TIME = 0;
  public static final String BASEURL = "http://setting.account.example:8080/AccountServer";
  public static final String BASEURL_HTTPS = "https://setting.account.example/AccountServer";
  public static final int DEFAULT_GLOBAL_SITEID = 0;
  public static final int ERROR = -1;
  /**
   * Used by setGlobalSiteId, which inserts the site number right after whichever of these two
   * prefixes the host URL starts with.
   */
  private static final String HTTPS_DOMAIN_PREFIX = "https://setting";
  private static final String HTTP_DOMAIN_PREFIX = "http://setting";
  public static final String INTERFACE_VERSION = "01.01";
  public static final String INTERFACE_VERSION_0201 = "02.01";
  public static final String INTERFACE_VERSION_0401 = "04.01";
  public static final String IS_INGORE_TOKEN_ERRCODE = "isIngoreTokenErr";
  public static final String IS_UI_HANDLER_ALL_ERRCODE = "isUIHandlerAllErrCode";
  public static final String LIST_UI_HANDLER_ERRCODE = "UIHandlerErrCodeList";
  /**
   * Only site ids in MIN_GLOBAL_SITEID..MAX_GLOBAL_SITEID change the host URL; the default 0
   * leaves it as it is.
   */
  public static final int MAX_GLOBAL_SITEID = 999;
  public static final int MIN_GLOBAL_SITEID = 1;
  public static final String REQ_CLIENTTYP_DBANK = "2";
  public static final String REQ_CLIENTTYP_HOTALK = "4";
  public static final String REQ_CLIENTTYP_HW_PORTAL = "1";
  public static final String REQ_CLIENTTYP_HW_TEMINAL = "7";
  public static final String REQ_CLIENTTYP_SKY_BROWSER = "3";
  public static final String RESPONSE_CODE = "responseCode";
  public static final String RESULT_CODE = "resultCode";
  public static final String TAG_ERROR_CODE = "errorCode";
  public static final String TAG_ERROR_DESC = "errorDesc";
  protected static final String TAG_RESULT = "result";
  protected static final String TAG_RESULT_CODE = "resultCode";
  protected static final String TAG_TGC = "TGC";
  protected static final String TAG_VERSION = "version";
  public static final String TYPE_CLOUDACCOUNT = "0";
  public static final String TYPE_EMAIL_CCOUNT = "1";
  public static final String TYPE_MOBILE_NUMBER_CCOUNT = "2";
  public static final String TYPE_SEC_EMAIL = "5";
  public static final String TYPE_SEC_MOBILE_PHONE = "6";
  public static final String TYPE_SINA_MB_USERID = "4";
  public static final String TYPE_SKY_BROWSER_ID = "3";
  /**
   * mResultCode and mErrorCode stay at -1 and mResponseCode at 200 until a reply or setErrorCode
   * changes them.
   */
  protected String mErrorDesc;
  private String mGlobalHostUrl;
  protected String mTgc;
  protected int mResponseCode = 200;
  protected int mResultCode = -1;
  protected int mErrorCode = -1;
  protected int mReqestTimes = 3;
  private String mWaitingPrompt = "";
  /**
   * Error codes that getBasicInfo passes on under LIST_UI_HANDLER_ERRCODE; duplicates are kept,
   * since addUIHandlerErrorCode adds without checking.
   */
  private ArrayList<Integer> mUIHandlerErrCodeCodeList = new ArrayList();
  private boolean isUIHandlerAllErrCode = false;
  private boolean isIgnoreTokenInvalidErr = false;
  private boolean isUseUrlEncode = true;

  private boolean mNeedAuthorize = false;
  /**
   * Starts at 1, the value of AUTH_TYPE_DIGEST; no setter is shown, so only subclasses can change
   * it.
   */
  protected int mAuthType = 1;
  private int mGlobalSiteId = 0;

  /**
   * Requests are treated as XML unless setProtocalType picks URLType or JSONType.
   */
  private HttpRequest.ProtocalType type = HttpRequest.ProtocalType.XMLType;

  public void setProtocalType(HttpRequest.ProtocalType paramProtocalType)
  {
    this.type = paramProtocalType;
  }

  public HttpRequest.ProtocalType getProtocalType()
  {
   return this.type;
  }
  
  public abstract String getHostUrl();
  
  
  /**
   * Both the context and the request argument go unused; the handler returned is bound to the new
   * thread's looper, or is null if that looper was not ready within waitGetHandler's limit.
   */
  protected BackgroundRequestHandler getHandler(Context paramContext, HttpRequest paramHttpRequest, RequestCallback callback)
  {
  	 BackgroundHandlerThread bt =  new BackgroundHandlerThread("BackgroundHandlerThread",callback);
    bt.start();
    BackgroundRequestHandler handler = bt.waitGetHandler();
    return handler;
  }
  
  /**
   * Handles one request per thread: after the first SEND_REQUEST it quits its own looper, so later
   * messages to this handler are not processed.
   */
  public static class BackgroundRequestHandler extends Handler
  {
    private static final int SEND_REQUEST = 0;
    private RequestCallback callback;

    public BackgroundRequestHandler(RequestCallback callback)
    {
      this.callback = callback;
    }

    public void onEventOver()
    {
      getLooper().quit();
    }

    /**
     * msg.obj must be a Bundle, or the cast fails before the callback runs.
     */
    public void handleMessage(Message msg)
    {
      switch (msg.what)
      {
      case SEND_REQUEST:
    	  callback.disposeRequestMessage((Bundle)msg.obj);
        onEventOver();
      }
      super.handleMessage(msg);
    }
  }

  /**
   * Holds the callback until its looper exists, then builds the handler on this thread so that
   * handleMessage runs off the caller's thread.
   */
  static class BackgroundHandlerThread extends HandlerThread
  {
    private HttpRequest.BackgroundRequestHandler handler = null;
    private RequestCallback callback = null;

    public BackgroundHandlerThread(String name,RequestCallback callback)
    {
      super(name);
      this.callback = callback;
    }

    /**
     * Runs on the new thread before its loop starts; waitGetHandler on the caller's thread polls
     * for the handler set here.
     */
    protected void onLooperPrepared()
    {
      this.handler = new HttpRequest.BackgroundRequestHandler(callback);
      super.onLooperPrepared();
    }

    // Polls up to 1000 times, 4 ms apart, until the looper has created the handler.
    public HttpRequest.BackgroundRequestHandler waitGetHandler()
    {
      int delayCount = 1000;
      // The limit is about 1000 × 4 ms, roughly four seconds; after that the method returns null.
      while ((this.handler == null) && (delayCount > 0))
      { 
        try
        {
          sleep(4L);
          delayCount--;
        }
        catch (InterruptedException e)
        {
          // An interrupt still uses up one attempt, so repeated interrupts cannot keep the loop
          // going past 1000 passes.
          LogX.e("RequestManager", e.toString(),e);
        	delayCount--;
        }
      }
      return this.handler;
    }
  }
  
  /**
   * Here the result is just getBasicInfo; the bundle carries no fields specific to the request.
   */
  public Bundle getResultBundle()
  {
    return getBasicInfo();
  }

  /**
   * The keys are the same strings as RESPONSE_CODE, RESULT_CODE, TAG_ERROR_CODE, TAG_ERROR_DESC,
   * TAG_TGC, LIST_UI_HANDLER_ERRCODE, IS_UI_HANDLER_ALL_ERRCODE and IS_INGORE_TOKEN_ERRCODE, which
   * HttpStatusCode.transformErrorCode reads back by name.
   */
  public Bundle getBasicInfo()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("responseCode", this.mResponseCode);
    bundle.putInt("resultCode", this.mResultCode);
    bundle.putInt("errorCode", this.mErrorCode);
    bundle.putString("errorDesc", this.mErrorDesc);
    bundle.putString("TGC", this.mTgc);
    bundle.putIntegerArrayList("UIHandlerErrCodeList", getUIHandlerErrCodeList());
    bundle.putBoolean("isUIHandlerAllErrCode", getIsUIHandlerAllErrCode());
    bundle.putBoolean("isIngoreTokenErr", getIsIgnoreTokenInvalidErr());
    return bundle;
  }

  public int getResponsecode()
  {
    return this.mResponseCode;
  }

  public void setResponseCode(int responseCode)
  {
    this.mResponseCode = responseCode;
  }

  public int getResultCode()
  {
    return this.mResultCode;
  }

  public int getErrorCode()
  {
    return this.mErrorCode;
  }

  public String getErrorDesc()
  {
    return this.mErrorDesc;
  }

  public void setTgc(String tgc)
  {
    this.mTgc = tgc;
  }

  public String getTgc()
  {
    return this.mTgc;
  }

  public void setWaitingPrompt(String waitingPrompt)
  {
    this.mWaitingPrompt = waitingPrompt;
  }

  public String getWaitingPrompt()
  {
    return this.mWaitingPrompt;
  }

  public void addUIHandlerErrorCode(int errCode)
  {
    this.mUIHandlerErrCodeCodeList.add(Integer.valueOf(errCode));
  }

  public ArrayList<Integer> getUIHandlerErrCodeList()
  {
    return this.mUIHandlerErrCodeCodeList;
  }

  public void setIsUIHandlerAllErrCode(boolean bIsUIHandlerAllErrCode)
  {
    this.isUIHandlerAllErrCode = bIsUIHandlerAllErrCode;
  }

  public boolean getIsUIHandlerAllErrCode()
  {
    return this.isUIHandlerAllErrCode;
  }

  public void setIsIgnoreTokenInvalidErr(boolean isIngoreTokenErr)
  {
    this.isIgnoreTokenInvalidErr = isIngoreTokenErr;
  }

  public boolean getIsIgnoreTokenInvalidErr()
  {
    return this.isIgnoreTokenInvalidErr;
  }

  public int getAuthorizationType()
  {
    return this.mAuthType;
  }

  /**
   * Takes the text after the last '/', so ".../AccountServer/login" gives "login"; a URL without
   * '/' gives lastIndexOf -1 and the whole string, and a null or empty URL gives "".
   */
  public String getRequestOpName()
  {
    String requestOpName = "";
    String hostUrl = getHostUrl();
    if (!TextUtils.isEmpty(hostUrl))
    {
      int index = hostUrl.lastIndexOf("/");
      requestOpName = hostUrl.substring(index + 1);
    }
    return requestOpName;
  }

  /**
   * getHostUrl must not return null when siteId is 1..999, because startsWith is called on it;
   * outside that range the plain host URL is stored.
   */
  public void setGlobalSiteId(int siteId)
  {
    this.mGlobalSiteId = siteId;
    String hostUrl = getHostUrl();
    if ((this.mGlobalSiteId >= 1) && (this.mGlobalSiteId <= 999))
    {
      String prefix = "";
      // The http prefix is tried first; an https URL never matches it, because of the 's' right
      // after "http".
      if (hostUrl.startsWith("http://setting"))
        prefix = "http://setting";
      else if (hostUrl.startsWith("https://setting"))
        prefix = "https://setting";
      if (!TextUtils.isEmpty(prefix))
      {
        int prefixLength = prefix.length();
        String siteStringHead = hostUrl.substring(0, prefixLength);
        String siteStringEnd = hostUrl.substring(prefixLength);
        hostUrl = siteStringHead + String.valueOf(this.mGlobalSiteId) + siteStringEnd;
      }
    }
    this.mGlobalHostUrl = hostUrl;
  }

  public int getGlobalSiteId()
  {
    return this.mGlobalSiteId;
  }

  /**
   * Until setGlobalSiteId or setGlobalHostUrl stores a non-empty value, this returns getHostUrl
   * unchanged.
   */
  public String getGlobalHostUrl()
  {
    String hostUrl = null;
    if (TextUtils.isEmpty(this.mGlobalHostUrl))
      hostUrl = getHostUrl();
    else
      hostUrl = this.mGlobalHostUrl;
    return hostUrl;
  }

  public void setGlobalHostUrl(String hostUrl)
  {
    this.mGlobalHostUrl = hostUrl;
  }

  /**
   * Puts the same code into both result and error code, and turns a null description into "" so
   * the bundle never carries a null one from this path.
   */
  protected void setErrorCode(int code)
  {
    this.mResultCode = code;
    this.mErrorCode = code;
    if (this.mErrorDesc == null)
      this.mErrorDesc = "";
  }

  public boolean isUseUrlEncode()
  {
    return this.isUseUrlEncode;
  }

  public boolean isNeedAuthorize()
  {
    return this.mNeedAuthorize;
  }

  protected void unUrlencode(String in)
  {
  
  }

  protected String urlencode()
  {
	return null;
    
  }
  
  /**
   * Reads the reply's result code and, when it is not 0, the error code and description: all
   * that a request without fields of its own takes from its reply.
   */
  protected void unPackResult(String response) throws XmlPullParserException, IOException
  {
    XmlPullParser parser = XMLPackUtil.createXmlPullParser(response.getBytes("UTF-8"));
    // The error tags are read unless a result tag with code 0 came first; because mResultCode
    // starts at -1, error tags placed before the result tag are also read.
    for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
    {
      String name = parser.getName();
      if (type != XmlPullParser.START_TAG)
      {
        continue;
      }
      if (TAG_RESULT.equals(name))
      {
        // Integer.valueOf throws NumberFormatException if the resultCode attribute is missing or
        // is not a number.
        mResultCode = Integer.valueOf(parser.getAttributeValue(null, TAG_RESULT_CODE));
      }
      else if (mResultCode != 0 && TAG_ERROR_CODE.equals(name))
      {
        mErrorCode = Integer.valueOf(parser.nextText());
      }
      else if (mResultCode != 0 && TAG_ERROR_DESC.equals(name))
      {
        mErrorDesc = parser.nextText();
      }
    }
  }

  /**
   * Called with the reply text; subclasses read their own fields from it and may call unPackResult
   * for the shared codes.
   */
  protected abstract void unPack(String paramString)
    throws XmlPullParserException, IOException;

  /**
   * Returns the request body in the format that getProtocalType names.
   */
  protected abstract String pack()
    throws IllegalArgumentException, IllegalStateException, IOException;

  public void execute(Context paramContext, HttpRequest paramHttpRequest, String paramString, CloudRequestHandler paramCloudRequestHandler)
  {  }

  public int getReqestTimes()
  {
    return this.mReqestTimes;
  }

  public void setRequestTimes(int requestTimes)
  { 
  	this.mReqestTimes = requestTimes;
  }

  protected void setNeedAuthorize(boolean paramBoolean)
  {
    this.mNeedAuthorize = paramBoolean;
  }
  
  public static enum ProtocalType
  {
	XMLType,URLType,JSONType
  }
}
