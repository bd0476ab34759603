/*
 * Reads the phone's identity from TelephonyManager and Build, and keeps a fallback UUID in the
 * private preference file hwid_terminal. getUnitedId prefers the IMEI. getUnitedType classifies an
 * id by comparing it with the IMEI read again at that moment, so an id and its type agree only
 * while the IMEI stays readable or unreadable across both reads.
 */
package com.huawei.hwid.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.hwid.core.utils.log.LogX;

import java.util.UUID;

/**
 * Identity of this phone as the account server knows it: the united device id (IMEI, or a UUID
 * made once when no IMEI can be read), its type, the SIM's PLMN and the model.
 */
public class TerminalInfo
{
    private static final String TAG = "TerminalInfo";

    /** Device id types sent with deviceID. */
    public static final String DEVICE_TYPE_IMEI = "0";

    public static final String DEVICE_TYPE_UUID = "9";

    private static final String PREFERENCE = "hwid_terminal";

    private static final String KEY_UUID = "uuid";

    /** MCC+MNC of the SIM; subId -999 means the default SIM. "" without a SIM. */
    public static String getDevicePLMN(Context context, int subId)
    {
        String plmn = "";
        try
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                // Below API 24 the subId is ignored and the default SIM is read.
                if (subId != -999 && Build.VERSION.SDK_INT >= 24)
                {
                    tm = tm.createForSubscriptionId(subId);
                }
                plmn = tm.getSimOperator();
            }
        }
        catch (RuntimeException e)
        {
            LogX.e(TAG, "getDevicePLMN error", e);
        }
        // A null from getSimOperator or a caught exception both end as "".
        return plmn == null ? "" : plmn;
    }

    /** A UUID made on first use and kept in private preferences. */
    public static synchronized String getUUid(Context context)
    {
        // The application context means every caller shares one file. The method is synchronized
        // so that two first calls cannot each create a different UUID.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid))
        {
            // The UUID is stored as 32 hex characters with the dashes removed.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }

    /** The IMEI when it can be read, else the UUID. */
    public static String getUnitedId(Context context)
    {
        String imei = getImei(context);
        return TextUtils.isEmpty(imei) ? getUUid(context) : imei;
    }

    public static String getUnitedType(Context context, String unitedId)
    {
        // An id equal to the current IMEI gets DEVICE_TYPE_IMEI; anything else, including an empty
        // id, gets DEVICE_TYPE_UUID.
        return !TextUtils.isEmpty(unitedId) && unitedId.equals(getImei(context)) ? DEVICE_TYPE_IMEI
                : DEVICE_TYPE_UUID;
    }

    public static String getDeviceType(Context context)
    {
        // getImei is called twice here, once inside getUnitedId and again inside getUnitedType.
        return getUnitedType(context, getUnitedId(context));
    }

    /** The name shown for this phone in the account's device list. */
    public static String getDeviceName(Context context)
    {
        return Build.MODEL;
    }

    public static String getTerminalType()
    {
        return Build.MODEL;
    }

    @SuppressWarnings("deprecation")
    private static String getImei(Context context)
    {
        try
        {
            // A missing TelephonyManager gives null, which getUnitedId turns into the UUID
            // fallback.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        }
        catch (RuntimeException e)
        {
            // No READ_PHONE_STATE, or not allowed on this Android version.
            return null;
        }
    }
}
