/*
 * Immutable pair of a country's calling code and name, set once in the constructor and only read
 * afterwards.
 */
package com.huawei.hwid.core.datatype;

/**
 * A country where phone numbers can register by SMS: its calling code (e.g. "+86") and name.
 */
public class SMSCountryInfo
{
    private String mCallingCode;

    private String mCountryName;

    public SMSCountryInfo(String callingCode, String countryName)
    {
        mCallingCode = callingCode;
        mCountryName = countryName;
    }

    public String getCallingCode()
    {
        return mCallingCode;
    }

    public String getCountryName()
    {
        return mCountryName;
    }
}
