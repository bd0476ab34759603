/*
 * Integer codes for account-server replies (the 7000xxxx values) and for client-side failures,
 * plus two helpers. getExpectedErrorPrompt maps a few server codes to localized prompt strings,
 * and transformErrorCode folds some server codes into more general ones when the reply's HTTP
 * status was 200.
 */
package com.huawei.hwid.core.model.http;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hwid.core.utils.ResourceLoader;
import com.huawei.hwid.core.utils.log.LogX;

import java.util.HashMap;
import java.util.Map;

public class HttpStatusCode
{
  public static final int ACCOUNT_ACTIVED = 70002046;
  public static final int ACCOUNT_NOT_ACTIVED = 70002047;
  public static final int ANSWER_ERROR = 70002012;
  public static final int AREA_NOT_SUPPORT_SERVICE = 70002067;
  /**
   * Client-side codes are grouped by hundreds: 1001-1006 for request and parsing exceptions,
   * 2001-2002 for account-manager exceptions, 3000-3007 for token and binding failures, and
   * 4097-4099 for service, network and token states.
   */
  public static final int AUTHENTICATOR_EXCEPTION = 2002;
  public static final int CLIENT_PROTOCOL_EXCEPTION = 1004;
  public static final int CLOUDACCT_NOT_MATCH = 70002025;
  public static final int COMMOMINFO_NOT_EXIST = 70002005;
  /**
   * NO_CONNECT, CONNECT_BY_WIFI and CONNECT_BY_GPRS describe the connection type, not an error;
   * NO_CONNECT has the same value, 0, as RESPONSE_RESULT_OK.
   */
  public static final int CONNECT_BY_GPRS = 2;
  public static final int CONNECT_BY_WIFI = 1;
  public static final int CREATE_SESSION_FAILED = 70002024;
  public static final int CREATE_SSO_FAILED = 70002014;
  public static final int DECRYPT_FAILED = 70002038;
  public static final int DEL_SSO_FAILED = 70002016;
  public static final int DEVICEINFO_NOT_EXIST = 70002006;
  public static final int DEVICE_SIZE_OVERLIMIT = 70002044;
  public static final int EMAILSTATE_NOT_EXIST = 70002021;
  public static final int EMAIL_CODE_ERROR = 70002010;
  public static final int EMAIL_EXSIST = 70002007;
  public static final int EMAIL_FORMAT_ERROR = 70002033;
  public static final int EMAIL_NOT_EXIST = 70002008;
  public static final int EMAIL_NOT_VERIFY = 70002009;
  public static final int EMAIL_SIZE_OVERLARGE = 70002031;
  public static final int EMAIL_VERIFIED = 70002019;
  public static final int ERROR_AUTHCODE = 70002039;
  public static final int ERROR_AUTH_EXCEPTION = 3003;
  public static final int ERROR_INVALIDATE_TOKEN = 3005;
  public static final int ERROR_IO_EXCEPTION = 3004;
  public static final int ERROR_NETWORK_UNAVAILABLE = 4098;
  public static final int ERROR_NICKNAME_ILLEGAL = 70005003;
  public static final int ERROR_NOT_BIND_DEVICE = 3006;
  public static final int ERROR_OPER_CANCEL = 3002;
  public static final int ERROR_OVER_BIND_LIMIT = 3007;
  public static final int ERROR_PARAMS = 70001201;
  public static final int ERROR_PASSWORD = 70002003;
  public static final int ERROR_SERVICE_UNAVAILABLE = 4097;
  public static final int ERROR_TOKEN_INVALIDATED = 4099;
  public static final int EXTRAINFO_NOT_EXIST = 70002049;
  public static final int GET_HA1_FAILED = 70002041;
  public static final int ILLEGAL_ARGUMENT_EXCEPTION = 1002;
  public static final int ILLEGAL_STATE_EXCEPTION = 1003;
  public static final int INVALID_ACCOUNT_STATUS = 70002060;
  public static final int INVALID_USER_STATUS = 70002059;
  public static final int IOEXCEPTION = 1005;
  public static final int IP_NOT_MATCH = 70001102;
  public static final int KEY_NOT_EXIST = 70002037;
  public static final int NEWPWD_MATCHES_OLDPWD = 70002020;
  public static final int NEW_PWD_ERROR = 70002022;
  public static final int NOT_AUTH_INTERFACE = 70001103;
  public static final int NO_CONNECT = 0;
  public static final int NO_PERMISSION = 70002043;
  public static final int NO_VERIFIED_EMAIL = 70002035;
  public static final int NO_VERIFIED_PHONE = 70002036;
  public static final int OLD_PWD_ERROR = 70002023;
  public static final int OPERATION_CANCELED_EXCEPTION = 2001;
  public static final int PASSWORD_ERROR_DISABLED = 70002058;
  public static final int PASSWORD_ERROR_WARNING = 70002057;
  public static final int PHONEACCT_EXIST = 70002029;
  public static final int PHONE_NOT_EXIST = 70002028;
  public static final int PHONE_NOT_MATCH = 70002027;
  public static final int PHONE_SIZE_OVERLARGE = 70002032;
  public static final int PROMT_NOT_EXIST = 70002011;
  public static final int REGINFO_NOT_EXIST = 70002004;
  public static final int REQUEST_AUTH_FAILED = 70001101;
  public static final int REQUST_OVER_TIMES = 70001104;
  public static final int RESET_PASSWORD_FAILED = 70002017;
  public static final int RESPONSE_RESULT_OK = 0;
  public static final int SERVICEINFO_NOT_EXIST = 70002048;
  public static final int SMS_CODE_ERROR = 70002030;
  public static final int SSO_AUTH_ERROR = 70002015;
  public static final int SYSTEM_BUSY = 70001105;
  public static final int SYSTEN_ERROR = 70001401;
  private static final String TAG = "HttpStatusCode";
  public static final int TOKEN_INVALIDATED_EXCEPTION = 3000;
  public static final int TRANSFER_SSO_FAILED = 70001303;
  public static final int UNKNOWN_ERROR = 70009999;
  public static final int UNSUPPORTED_ENCODING_EXCEPTION = 1001;
  public static final int USERACCT_NOT_MATCH = 70002026;
  public static final int USERNAME_EXIST = 70002002;
  public static final int USERNAME_NOT_EXIST = 70002001;
  public static final int USERPROFILE_FAILED = 70001302;
  public static final int USERPROFILE_NO_RESPONSE = 70001301;
  public static final int USER_DIGEST_FAILED = 70002034;
  public static final int USER_NOT_BIND_DEVICE = 70002013;
  public static final int VERIFY_EMAIL_FAILED = 70002018;
  /**
   * Has the same value as ERROR_AUTHCODE, so the two cannot be told apart by value.
   */
  public static final int VERIFY_FAILED = 70002039;
  public static final int WAP_PROXY_EXCEPTION = 3001;
  public static final int XMLPULLPARSER_EXCEPTION = 1006;
  /**
   * Empty until getExpectedErrorPrompt first runs, which fills it from the context it is given.
   */
  public static final Map<Integer, Integer> mSingleErrorCodeMap = new HashMap();
  private static final Map<Integer, Integer> mTransformErrorCodeMap = new HashMap();

  static
  {
    // Each of the four warning or status codes on the left is reported as the code on its right,
    // for example PASSWORD_ERROR_WARNING as ERROR_PASSWORD.
    mTransformErrorCodeMap.put(Integer.valueOf(70002057), Integer.valueOf(70002003));
    mTransformErrorCodeMap.put(Integer.valueOf(70002058), Integer.valueOf(70001104));
    mTransformErrorCodeMap.put(Integer.valueOf(70002059), Integer.valueOf(70002001));
    mTransformErrorCodeMap.put(Integer.valueOf(70002060), Integer.valueOf(70002001));
  }

  /**
   * Returns "" for any code not among the four mapped ones; the resource ids are looked up by name
   * through ResourceLoader.
   */
  public static String getExpectedErrorPrompt(Context c, int errorCode)
  {
    // The map is filled again on each call, so it takes its ids from the latest context passed in.
    mSingleErrorCodeMap.put(Integer.valueOf(70002044), Integer.valueOf(ResourceLoader.loadStringResourceId(c, "CS_bind_devices_excess")));
    mSingleErrorCodeMap.put(Integer.valueOf(70002019), Integer.valueOf(ResourceLoader.loadStringResourceId(c, "CS_email_already_verified")));
    mSingleErrorCodeMap.put(Integer.valueOf(70001104), Integer.valueOf(ResourceLoader.loadStringResourceId(c, "CS_overload_message")));
    mSingleErrorCodeMap.put(Integer.valueOf(70002067), Integer.valueOf(ResourceLoader.loadStringResourceId(c, "CS_area_not_support_service")));
    String errorPrompt = "";
    // Only DEVICE_SIZE_OVERLIMIT's string is formatted, with one fixed argument; the other three
    // are used as they are.
    if (mSingleErrorCodeMap.containsKey(Integer.valueOf(errorCode)))
      if (70002044 == errorCode)
        errorPrompt = c.getString(mSingleErrorCodeMap.get(Integer.valueOf(errorCode)).intValue(), new Object[] { "http://www1.account.example/" });
      else
        errorPrompt = c.getString(mSingleErrorCodeMap.get(Integer.valueOf(errorCode)).intValue());
    return errorPrompt;
  }

  /**
   * Returns errorCode unchanged unless the bundle's responseCode is 200 and the code is a key in
   * the transform map.
   */
  public static int transformErrorCode(Bundle bundle, int errorCode)
  {
    if ((bundle != null) && (errorCode != 0))
    {
      // Bundle.getInt gives 0 for a missing key, so a bundle without responseCode is never
      // transformed.
      int responseCode = bundle.getInt("responseCode");
      if ((200 == responseCode) && (mTransformErrorCodeMap.containsKey(Integer.valueOf(errorCode))))
      {
        int originalErrorCode = errorCode;
        errorCode = mTransformErrorCodeMap.get(Integer.valueOf(errorCode)).intValue();
        LogX.v("HttpStatusCode", "transform errorCode = " + originalErrorCode + ", to " + errorCode);
      }
    }
    else
    {
      // This branch also runs for errorCode 0, the success code, which is then returned as it is.
      LogX.i("HttpStatusCode", "bundle or errorCode is null");
    }
    return errorCode;
  }
}
