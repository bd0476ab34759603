/*
 * Stores the IP country in AccountInfoPreferences under three keys, decides whether the user
 * counts as being in China, and lists the SMS countries from resource arrays. The getters return a
 * country only after saveIpCountry has run. Until then, isChinaUser falls back to the SIM's PLMN.
 */
package com.huawei.hwid.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.SMSCountryInfo;
import com.huawei.hwid.core.preferences.AccountInfoPreferences;

import java.util.ArrayList;

/**
 * The country the account server sees this phone's IP in (kept after each GetIpCountry reply),
 * and the countries where a phone number can register by SMS (arrays CS_national_code, the
 * calling codes, and CS_country, their names).
 */
public class IpCountryUtil
{
    private static final String KEY_COUNTRY_CODE = "ipCountryCode";

    private static final String KEY_CALLING_CODE = "ipCountryCallingCode";

    private static final String KEY_SITE_ID = "ipCountrySiteId";

    public static void saveIpCountry(Context context, String countryCode, String callingCode, int siteId)
    {
        AccountInfoPreferences pref = new AccountInfoPreferences(context);
        // Null values are stored as "" so readers can test them with isEmpty.
        pref.saveString(KEY_COUNTRY_CODE, countryCode == null ? "" : countryCode);
        pref.saveString(KEY_CALLING_CODE, callingCode == null ? "" : callingCode);
        pref.saveInt(KEY_SITE_ID, siteId);
    }

    /** E.g. "+86"; "" while the country is not known. */
    public static String getIpCountryCallingCode(Context context)
    {
        return new AccountInfoPreferences(context).getString(KEY_CALLING_CODE);
    }

    public static String getIpCountryCode(Context context)
    {
        return new AccountInfoPreferences(context).getString(KEY_COUNTRY_CODE);
    }

    /** Users in China register by phone number; the IP country decides, else the SIM's (MCC 460). */
    public static boolean isChinaUser(Context context)
    {
        String countryCode = getIpCountryCode(context);
        // The IP country wins over the SIM; for example, an IP country of "US" gives false even
        // with a 460 SIM.
        if (!TextUtils.isEmpty(countryCode))
        {
            return "CN".equalsIgnoreCase(countryCode);
        }
        // getDevicePLMN never returns null, so startsWith cannot throw; without a SIM the PLMN is
        // "" and the result is false.
        return TerminalInfo.getDevicePLMN(context, -999).startsWith("460");
    }

    public static ArrayList<SMSCountryInfo> getSMSAvailableCountryInfo(Context context)
    {
        ArrayList<SMSCountryInfo> list = new ArrayList<SMSCountryInfo>();
        int codesId = ResourceLoader.loadArrayResourceId(context, "CS_national_code");
        int namesId = ResourceLoader.loadArrayResourceId(context, "CS_country");
        // A missing array resource gives id 0, and then an empty list is returned, never null.
        if (codesId == 0 || namesId == 0)
        {
            return list;
        }
        String[] codes = context.getResources().getStringArray(codesId);
        String[] names = context.getResources().getStringArray(namesId);
        // Codes and names are paired by index, and the longer array's extras are dropped; for
        // example, 10 codes with 9 names give 9 entries.
        for (int i = 0; i < codes.length && i < names.length; i++)
        {
            list.add(new SMSCountryInfo(codes[i], names[i]));
        }
        return list;
    }
}
