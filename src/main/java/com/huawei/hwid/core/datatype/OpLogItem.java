/*
 * Builds one operation log record. The constructors capture the request time, carrier PLMN, UUID
 * and, when a network is available, the network type; the setters fill in the response time,
 * account, error, detail and OOBE flag afterwards. toString flattens every field into one
 * pipe-delimited line and masks the account only in that output, so the stored account stays
 * unmasked.
 */
package com.huawei.hwid.core.datatype;

import android.content.Context;

import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.TerminalInfo;

public class OpLogItem
{
    /**
     * Appended after every field, including the last, so each record ends with a pipe.
     */
    private static final String SEPARATOR = "|";
    
    private String mReqTime;
    
    private String mRspTime;
    
    private String mPlmn;
    
    private String mNetType;
    
    private String mOpId;
    
    private String mUserAccount;
    
    private String mError;
    
    private String mUuid;
    
    /**
     * Held as 0 or 1 rather than a boolean so it prints as a digit in toString.
     */
    private int mOobe;
    
    private String mOpDetail;
    
    /**
     * <功能简述> 构造函数，公共日志需要
     * @param context 应用上下文
     * @param opId 操作id
     */
    public OpLogItem(Context context, String opId)
    {
        mOpId = opId;
        // 请求时间
        mReqTime = BaseUtil.getTimeString();
        // 响应时间
        mRspTime = "";
        // 网络类型
        mNetType = "";
        // 运营商id
        mPlmn = TerminalInfo.getDevicePLMN(context, -999);
        // 用户帐号
        mUserAccount = "";
        // 错误码
        mError = "";
        // uuid
        mUuid = TerminalInfo.getUUid(context);
        
        mOpDetail = "";
        
        mOobe = 0;
        
        // 联网情况
        if (BaseUtil.networkIsAvaiable(context))
        {
            mNetType = BaseUtil.getNetWorkType(context);
        }
    }
    
    /**
     * <功能简述> 构造函数，公共日志需要
     * @param context 应用上下文
     * @param opId 操作id
     * @param userAccount 用户账号
     */
    public OpLogItem(Context context, String opId, String userAccount)
    {
        // Runs the full base setup first, then replaces the empty account it left.
        this(context, opId);
        mUserAccount = userAccount;
    }
    
    /**
     * <功能简述> 设置响应时间
     * @param rspTime 响应时间
     */
    public void setRspTime(String rspTime)
    {
        mRspTime = rspTime;
    }
    
    /**
     * <功能简述> 设置用户帐号
     * @param userAccount 用户帐号
     */
    public void setUserAccount(String userAccount)
    {
        mUserAccount = userAccount;
    }
    
    /**
     * <功能简述> 设置错误码
     * @param error 错误码
     */
    public void setError(String error)
    {
        mError = error;
    }
    
    /**
     * <功能简述> 设置OOBE统计功能
     * @param isoobe 是否oobe
     */
    public void setOOBE(boolean isoobe)
    {
        if (isoobe)
        {
            mOobe = 1;
        }
        else
        {
            mOobe = 0;
        }
        
    }
    
    /**
     * <功能简述> 操作详情
     * @param opDetail 操作详情
     */
    public void setOpDetail(String opDetail)
    {
        mOpDetail = opDetail;
    }
    
    /**
     * Masks an account for logging: null or an empty string gives "", and a single character gives
     * "*".
     */
    private String handleUserAccount(String userAccount)
    {
        if (userAccount == null)
        {
            return "";
        }
        StringBuilder sBuilder = new StringBuilder();
        int accountLen = userAccount.length();
        // Digit-only accounts longer than five characters, as judged by
        // StringUtil.isValidAllNumber, lose their last five characters to stars, so "1234567"
        // becomes "12*****"; shorter digit strings fall to the next branch.
        if (StringUtil.isValidAllNumber(userAccount) && accountLen > 5)
        {
            sBuilder.append(userAccount.substring(0, accountLen - 5));
            sBuilder.append("*****");
            
        }
        else if (accountLen > 1)
        {
            sBuilder.append(userAccount.charAt(0));
            // Keeps the first character, stars the next mid characters and keeps the rest, so the
            // length is unchanged: "abcdef" (mid 3) becomes "a***ef" and "ab" becomes "a*".
            int mid = accountLen / 2;
            for (int i = 0; i < mid; i++)
            {
                sBuilder.append("*");
            }
            sBuilder.append(userAccount.substring(mid + 1, accountLen));
        }
        else if (accountLen == 1)
        {
            sBuilder.append("*");
        }
        else
        {
            sBuilder.append("");
        }
        return sBuilder.toString();
    }
    
    /**
     * <功能简述> 重载toString
     * @return 字符串
     */
    public String toString()
    {
        StringBuilder builder = new StringBuilder("");
        // The field order here is the record layout: op id, request time, response time, network
        // type, PLMN, masked account, error, UUID, detail, OOBE flag.
        builder.append(mOpId).append(SEPARATOR).append(mReqTime).append(SEPARATOR).append(mRspTime)
            .append(SEPARATOR).append(mNetType).append(SEPARATOR).append(mPlmn).append(SEPARATOR)
            .append(handleUserAccount(mUserAccount)).append(SEPARATOR).append(mError)
            .append(SEPARATOR).append(mUuid).append(SEPARATOR).append(mOpDetail)
            .append(SEPARATOR).append(mOobe).append(SEPARATOR);
        return builder.toString();
    }
}
