/*
 * Holds a phone number as a country code, a local number and a state string, built either from the
 * two parts or from a full number that is split by the longest matching calling code. The split
 * compares the calling codes of the countries IpCountryUtil reports as SMS-capable against the
 * number, after BaseUtil normalizes both to one form. Instances travel between components as a
 * Parcelable of four strings; the context serves only the split and is not parceled.
 */
package com.huawei.hwid.core.datatype;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.hwid.core.utils.BaseUtil;
import com.huawei.hwid.core.utils.IpCountryUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneNumInfo implements Parcelable
{
    private String countryCode;
    
    private String phoneNum;
    
    private String state;
    
    /**
     * Set only by the full-number constructor; it stays null otherwise, including after
     * unparceling.
     */
    private Context mContext;
    
    private String fullPhoneNum; 
    
    public PhoneNumInfo(String countryCode, String phoneNum, String state)
    {
        this.countryCode = countryCode;
        this.phoneNum = phoneNum;
        this.state = state;
        // String.valueOf turns a null country code into the text "null" instead of throwing, as
        // StringBuilder.append does for a null phoneNum.
        this.fullPhoneNum =  new StringBuilder(String.valueOf(countryCode)).append(phoneNum).toString();
    }
    
    public PhoneNumInfo(Context context, String fullPhoneNum, String state)
    {
        this.mContext = context;
        this.fullPhoneNum =  fullPhoneNum;
        this.state = state;
        // Needs mContext, so it must run after the assignment above.
        resolvePhoneNum();
    }
    
    public PhoneNumInfo()
    {
    }
    
    private void resolvePhoneNum()
    {
        String countryCode = getUserCountryCodeFromPhone(fullPhoneNum);
        // With no matching code, the country code stays null and the whole unnormalized number is
        // kept as phoneNum.
        if (!isEmpty(countryCode))
        {
            this.countryCode = countryCode;
            // The match was made against the normalized number, so cutting the code's length from
            // that same normalized string leaves the local part; countryCode is stored in its
            // normalized form.
            phoneNum = BaseUtil.fomatPhoneNumberToStartWith00(fullPhoneNum).substring(countryCode.length());
        }
        else
        {
            phoneNum = fullPhoneNum;
        }
    }
    
    /**
     * 将手机号按国家码最长匹配，分割成国家码+手机号
     * @param phoneNum  到电话号码
     * @return String 国家码
     */
    public String getUserCountryCodeFromPhone(String phoneNum)
    {
        List<SMSCountryInfo> smsCountryInfos = IpCountryUtil.getSMSAvailableCountryInfo(mContext);
        // A set, so a calling code shared by several countries is tested only once.
        Set<String> countryCodeSet = new HashSet<String>();
        for (SMSCountryInfo smsCountryInfo : smsCountryInfos)
        {
            String countryCode = smsCountryInfo.getCallingCode();
            countryCode = BaseUtil.fomatPhoneNumberToStartWith00(countryCode);
            countryCodeSet.add(countryCode);
        }
        // 最长匹配国家码
        String myCountryCode = "";
        List<String> resultList = new ArrayList<String>();
        // A number that is null or blank after normalizing skips matching, and the method returns
        // "".
        phoneNum = BaseUtil.fomatPhoneNumberToStartWith00(phoneNum);
        if (!isEmpty(phoneNum))
        {
            for (String countryCode : countryCodeSet)
            {
                if (phoneNum.startsWith(countryCode))
                {
                    resultList.add(countryCode);
                }
            }
            // If the normalized number is 00123456 and both 001 and 0012 match, 0012 wins and the
            // local part becomes 3456. Two distinct codes of equal length can't both prefix one
            // number, so the strict comparison never needs a tie rule.
            for (String result : resultList)
            {
                
                if (result.length() > myCountryCode.length())
                {
                    myCountryCode = result;
                }
            }
            
        }
        return myCountryCode;
    }
    
    /**
     * 判断字符串是否为空
     * @param str 需要判断的字符串
     * @return  是空 true not false
     */
    private static boolean isEmpty(String str)
    {
        boolean isEmpty = true;
        // Whitespace-only strings count as empty.
        if (str != null && str.trim().length() >= 1)
        {
            isEmpty = false;
        }
        return isEmpty;
    }
    
    /**
     * 获取国家码
     * @return 国家码
     */
    public String getCountryCode()
    {
        return countryCode;
    }
    
    public String getPhoneNum()
    {
        return phoneNum;
    }
    
    public String getState()
    {
        return state;
    }
    
    /**
     * fullPhoneNum is left out of this text.
     */
    public String toString()
    {
        return "[" + countryCode + ", " + phoneNum + ", " + state + "]";
    }
    
    @Override
    public int describeContents()
    {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order of these four writes must match the reads in CREATOR.
        dest.writeString(countryCode);
        dest.writeString(phoneNum);
        dest.writeString(state);
        dest.writeString(fullPhoneNum);
    }
    
    public static final Parcelable.Creator<PhoneNumInfo> CREATOR = new Parcelable.Creator<PhoneNumInfo>()
    {
        public PhoneNumInfo createFromParcel(Parcel in)
        {
            // Uses the empty constructor, so no resolution runs and mContext stays null.
            PhoneNumInfo phoneNumInfo = new PhoneNumInfo();
            phoneNumInfo.countryCode = in.readString();
            phoneNumInfo.phoneNum = in.readString();
            phoneNumInfo.state = in.readString();
            phoneNumInfo.fullPhoneNum = in.readString();
            return phoneNumInfo;
        }
        
        public PhoneNumInfo[] newArray(int size)
        {
            return new PhoneNumInfo[size];
        }
    };
}
