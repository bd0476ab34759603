/*
 * Static helpers for the account SDK: building an HwAccount, classifying and reformatting account
 * names and phone numbers, reading network and SIM state, and saving small facts. The class keeps
 * no state of its own. The methods that persist data, checkPhoneBindStatus and
 * setInnerRemoveAccount, write through a new AccountInfoPreferences on each call.
 */
package com.huawei.hwid.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hwid.ApplicationContext;
import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.datatype.UserAccountInfo;
import com.huawei.hwid.core.model.http.HttpRequest;
import com.huawei.hwid.core.preferences.AccountInfoPreferences;
import com.huawei.hwid.core.utils.log.LogX;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the account SDK: phone state, account names and the account app on this phone.
 */
public class BaseUtil
{
    private static final String TAG = "BaseUtil";

    /** Package of the maker's account app. */
    public static final String HWID_PACKAGE = "com.huawei.hwid";

    /** Account state of a verified name in the server's account list. */
    private static final String ACCOUNT_STATE_VERIFIED = "1";

    public static HwAccount buildHwAccount(String accountName, String tokenType, String token, String userId,
            int siteId, String cookie, String deviceId, String deviceType)
    {
        // Each argument is copied into its own field; the token goes in through setTokenOrST.
        HwAccount account = new HwAccount();
        account.setAccountName(accountName);
        account.setTokenType(tokenType);
        account.setTokenOrST(token);
        account.setUserId(userId);
        account.setSiteId(siteId);
        account.setCookie(cookie);
        account.setDeviceId(deviceId);
        account.setDeviceType(deviceType);
        return account;
    }

    /** The server's account type of a name: e-mail "1", phone number "2", else account name "0". */
    public static String checkAccountType(String account)
    {
        if (StringUtil.isValidEmail(account))
        {
            return HttpRequest.TYPE_EMAIL_CCOUNT;
        }
        if (!TextUtils.isEmpty(account) && account.matches("\\+?[0-9]{5,20}"))
        {
            return HttpRequest.TYPE_MOBILE_NUMBER_CCOUNT;
        }
        return HttpRequest.TYPE_CLOUDACCOUNT;
    }

    public static boolean checkIsInstallHuaweiAccount(Context context)
    {
        try
        {
            // This is a presence test only; NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(HWID_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /** False for the packages told to keep their own accounts (ApplicationContext). */
    public static boolean checkIsUseHuaweiAccount(Context context)
    {
        List<String> notUse = ApplicationContext.getInstance().getPackageNamesNotUseApk();
        // A null list means no package is excluded, so every app uses the account app.
        return notUse == null || !notUse.contains(context.getPackageName());
    }

    /** Keeps the account's verified phone number (or "") and its user id for the next sign-in. */
    public static void checkPhoneBindStatus(Context context, List<UserAccountInfo> accounts, String userId)
    {
        String phone = "";
        if (accounts != null)
        {
            for (UserAccountInfo info : accounts)
            {
                // The first mobile-number entry whose state is verified wins; unverified numbers
                // and e-mail entries are skipped.
                if (HttpRequest.TYPE_MOBILE_NUMBER_CCOUNT.equals(info.getAccountType())
                        && ACCOUNT_STATE_VERIFIED.equals(info.getAccountState()))
                {
                    phone = info.getUserAccount();
                    break;
                }
            }
        }
        // Both values are written on every call, so an account with no verified phone overwrites
        // any earlier number with "".
        AccountInfoPreferences pref = new AccountInfoPreferences(context);
        pref.saveLastAccountBindPhoneNum(phone);
        pref.saveLastAccountUserId(userId);
    }

    /** "0086..." or "+86..." as "+86...". */
    public static String fomatPhoneNumberToPlus(String phone)
    {
        // For example, "0086138..." becomes "+86138...". Null, "", and numbers without the "00"
        // prefix are returned unchanged.
        if (!TextUtils.isEmpty(phone) && phone.startsWith("00"))
        {
            return "+" + phone.substring(2);
        }
        return phone;
    }

    /** "+86..." as "0086..."; other forms unchanged. */
    public static String fomatPhoneNumberToStartWith00(String phone)
    {
        // This is the inverse of fomatPhoneNumberToPlus: "+86138..." becomes "0086138...".
        if (!TextUtils.isEmpty(phone) && phone.startsWith("+"))
        {
            return "00" + phone.substring(1);
        }
        return phone;
    }

    /**
     * The part of a service token meant for one app. A token may hold one part per app as
     * "appId:token|appId:token"; a token without a part for appId is returned whole.
     */
    public static String getCloudServiceToken(String serviceToken, String appId)
    {
        // A null or empty token or appId returns the token as given.
        if (TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(appId))
        {
            return serviceToken;
        }
        // For example, the token "a1:x|b2:y" with appId "b2" gives "y". The colon in the prefix
        // keeps appId "b" from matching "b2:y". A token without "|" that starts with appId plus
        // ":" still yields its tail.
        for (String part : serviceToken.split("\\|"))
        {
            if (part.startsWith(appId + ":"))
            {
                return part.substring(appId.length() + 1);
            }
        }
        return serviceToken;
    }

    /** Language of the phone as the server takes it, e.g. "en-gb". */
    public static String getLanguage(Context context)
    {
        // The default locale is used and the context is ignored. fr_FR gives "fr-fr", and a
        // language-only locale "fr" gives "fr".
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Lower-casing with Locale.ENGLISH keeps the result stable whatever the default locale is.
        return (TextUtils.isEmpty(country) ? locale.getLanguage() : locale.getLanguage() + "-" + country)
                .toLowerCase(Locale.ENGLISH);
    }

    /** "1" on Wi-Fi, "2" on mobile data, "0" without a connection. */
    public static String getNetWorkType(Context context)
    {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected())
        {
            return "0";
        }
        // Any connected network other than Wi-Fi, not only cellular, yields "2".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
    }

    public static String getPackageNameEx(Context context)
    {
        return context.getPackageName();
    }

    public static String getTimeString()
    {
        // The result is 17 digits, from the year down to milliseconds, in local time. A new
        // formatter is made per call because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH).format(new Date());
    }

    /** True inside the account app itself, which keeps accounts in Android's AccountManager. */
    public static boolean isAPKByPackageName(Context context)
    {
        return HWID_PACKAGE.equals(context.getPackageName());
    }

    /** The SIM (subId -999: the default one) is present and ready. */
    public static boolean isSimCardOk(Context context, int subId)
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null)
            {
                return false;
            }
            // Below API 24 the subId is ignored and the default SIM is checked.
            if (subId != -999 && Build.VERSION.SDK_INT >= 24)
            {
                tm = tm.createForSubscriptionId(subId);
            }
            // Only SIM_STATE_READY counts, so an absent, locked or unknown SIM gives false.
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        catch (RuntimeException e)
        {
            LogX.e(TAG, "isSimCardOk error", e);
            return false;
        }
    }

    public static boolean networkIsAvaiable(Context context)
    {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /** Marks that the SDK itself removes an account (no sign-out notice to the user). */
    public static void setInnerRemoveAccount(Context context, boolean inner)
    {
        // The flag is kept under the key "innerRemoveAccount".
        new AccountInfoPreferences(context).saveBoolean("innerRemoveAccount", inner);
    }

    private static NetworkInfo getActiveNetwork(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no ConnectivityManager or no active network; both callers
        // treat null as no connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
