package com.huawei.hwid.core.datatype;

/**
 * String operation IDs written as the first field of each OpLogItem record; the values must stay
 * distinct so log lines from different login, register and check flows can be told apart.
 */
public class OpLogID
{
    
    /**
     * upload standardLogin uuid log
     */
    public static final String STANDARDLOGIN = "1";
    
    /**
     * upload upsmsLogin uuid log
     */
    public static final String UPSMSLOGIN = "2";
    
    /**
     * upload standardRegister uuid log
     */
    public static final String STANDARDREGISTER = "3";
    
    /**
     * upload upsmsRegister uuid log
     */
    public static final String UPSMSREGISTER = "4";
    
    /**
     * upload check hasPswAccount log
     */
    public static final String CHECKHASPSWACCOUNT = "5";
    
    /**
     * upload serviceTokenAuth uuid log
     */
    public static final String SERVICETOKENAUTH = "6";
    
    /**
     * upload press register uuid log
     */
    public static final String ENTER_REGISTER = "7";
    
    /**
     * upload press login uuid log
     */
    public static final String ENTER_LOGIN = "8";
}
