/*
 * Holds constants for the open SDK code: a log tag that carries both the interface version and
 * this SDK's version, OAuth endpoints, the default response type and its return key, parameter
 * names for the access-token request, and a no-network status value. The nested static classes
 * only group values. The only thing computed here is the tag, built once when the class is loaded.
 */
package com.huawei.hwid.api.common.opensdkimpl;

import com.huawei.cloudservice.out.OutConst;

public class Constants
{
    public static final int version = 1400;
    /**
     * The tag joins the interface version and the constant 1400; with the fallback interface
     * version it reads HwID_OpenSDK_LOG[1005/1400].
     */
    public static final String HwID_OPENSDK_LOG = "HwID_OpenSDK_LOG[" + getInterfaceVersion() + "/"
            + version + "]";
    
    private static int getInterfaceVersion()
    {
        int version = 1005;
        // Catching Throwable means that if OutConst is absent at runtime or its call fails, the
        // error is swallowed and 1005 is kept.
        try
        {
            version = OutConst.getIterfaceVersion();
        }
        catch (Throwable e)
        {
            
        }
        return version;
    }
    
    public static class Url
    {
        
        public static final String HOSTNAME = "login.vmall.com";
        
        public static final String AUTH_HTTPS = "https";
        
        public static final String AUTH_FULL_URL = "https://login.vmall.com/oauth2/authorize";
        
        /**
         * Built from HOSTNAME and ends in the same oob# text as RETURN_KEY.
         */
        public static final String DEFAULT_TOKEN_RSP_URL = "https://" + HOSTNAME + "/oauth2/oob#";
        
        public static final String RES_URL = "https://api.vmall.com/rest.php";
    }
    
    public static class Default_val
    {
        
        public static final String DEFALUT_RESPONSETYPE_STR = "token";
        
        public static final String RETURN_KEY = "oob#";
    }
    
    public static class Req_access_token_parm
    {
        public static final String SSO_ST_LABEL = "sso_st";
        
        public static final String SCOPE_LABEL = "scope";
        
        public static final String REDIRECT_URI = "redirect_uri";
        
        public static final String CLIENT_ID = "client_id";
        
        public static final String DEVICETYPE_LABEL = "device_type";
        
        public static final String DEVICEID_LABEL = "device_id";
        
        public static final String RESPONSE_TYPE = "response_type";
    }
    
    public static class System
    {
        public static final int NO_NET_WORK = -100;
    }
    
}
