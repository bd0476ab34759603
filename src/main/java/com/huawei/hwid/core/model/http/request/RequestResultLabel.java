/*
 * Defines compile-time string constants, one per result field, grouped by a name prefix that ties
 * each key to one request type. The class has no methods or state. Several constants in different
 * groups hold the same string, so they are interchangeable wherever only the value matters.
 */
package com.huawei.hwid.core.model.http.request;

public class RequestResultLabel {
    /**
     * The four account-check keys below are separate fields, each with its own distinct string.
     */
    public static final String CHECKHASPWDACCOUNTREQUEST_KEY_ISACCOUNTEXIST = "isAccountExist";
    public static final String CHECKHASPWDACCOUNTREQUEST_KEY_ACCTSECURITYFLAG = "acctSecurityFlag";
    public static final String CHECKHASPWDACCOUNTREQUEST_KEY_SECURITYEMALIFLAG = "acctSecurityEmailFlag";
    public static final String CHECKHASPWDACCOUNTREQUEST_KEY_SECURITYPHPHONEFLAG = "acctSecurityPhoneFlag";
    public static final String CHGSUBSCRIPTIONREQUEST_KEY_SERVICEFLAG = "serviceFlag";
    public static final String GETAGREEMENTREQUEST_KEY_VERSION = "agreeVersion";
    public static final String GETIPCOUNTRYREQUEST_KEY_COUNTRYCODE = "countryCode";
    public static final String GETIPCOUNTRYREQUEST_KEY_CALLINGCODE = "callingCode";
    public static final String GETIPCOUNTRYREQUEST_KEY_COUNTRYNATIVENAME = "nativeName";
    public static final String GETIPCOUNTRYREQUEST_KEY_COUNTRYENGLISHNAME = "englishName";
    /**
     * "siteID" differs in case from the "siteId" held by LOGINREQUEST_KEY_SITEID and
     * USERSMSAUTHREQUEST_KEY_SITEID, so the strings are not equal under String.equals.
     */
    public static final String GETIPCOUNTRYREQUEST_KEY_COUNTRYSITEID = "siteID";
    public static final String GETSMSCOUNTRYREQUEST_KEY_SMSCOUNTRYLIST = "smsCountryList";
    public static final String GETUPSMSACCESSCODEREQUEST_KEY_ACCESSCODE1 = "accessCode1";
    public static final String GETUPSMSACCESSCODEREQUEST_KEY_ACCESSCODE2 = "accessCode2";
    public static final String GETUSERACCTINFOREQUEST_KEY_SECURITYPHONE = "securityPhone";
    public static final String GETUSERACCTINFOREQUEST_KEY_SECURITYEMAIL = "securityEmail";
    public static final String GETUSERINFOREQUEST_KEY_ACCOUNTSINFO = "accountsInfo";
    public static final String GETUSERINFOREQUEST_KEY_DEVICESINFO = "devicesInfo";
    public static final String GETUSERINFOREQUEST_KEY_USERINFO = "userInfo";
    public static final String GETUSERINFOREQUEST_KEY_USERLOGININFO = "userLoginInfo";
    public static final String LOGINREQUEST_KEY_DEVICEID = "deviceId";
    public static final String LOGINREQUEST_KEY_DEVICETYPE = "deviceType";
    public static final String LOGINREQUEST_KEY_COOKIE = "cookie";
    public static final String LOGINREQUEST_KEY_SITEID = "siteId";
    public static final String LOGINREQUEST_KEY_TOKENTYPE = "tokenType";
    public static final String LOGINREQUEST_KEY_TOKEN= "token";
    public static final String LOGINREQUEST_KEY_USERID= "userId";
    public static final String LOGINREQUEST_KEY_USERNAME= "userName";
    /**
     * Same value as LOGINREQUEST_KEY_USERID and USERSMSAUTHREQUEST_KEY_USERID, so any of the three
     * yields an equal string.
     */
    public static final String REGISTERREQUEST_KEY_USERID = "userId";
    public static final String USERSMSAUTHREQUEST_KEY_MOBILEPHONE = "mobilePhone";
    /**
     * Equal to LOGINREQUEST_KEY_COOKIE, as USERSMSAUTHREQUEST_KEY_SITEID below equals
     * LOGINREQUEST_KEY_SITEID.
     */
    public static final String USERSMSAUTHREQUEST_KEY_COOKIE = "cookie";
    public static final String USERSMSAUTHREQUEST_KEY_SITEID = "siteId";
    public static final String USERSMSAUTHREQUEST_KEY_UPTOKEN = "upToken";
    public static final String CHECKNICKNAMEREQUEST_KEY_ISNICKNAMEEXIST = "isExistNickname";
    public static final String USERSMSAUTHREQUEST_KEY_USERID = "userId";
    /**
     * The constant's value, "delCount", is used exactly as written.
     */
    public static final String SERIVICE_LOGOUT_REQUEST_KEY_DELACCOUNT= "delCount";
}
