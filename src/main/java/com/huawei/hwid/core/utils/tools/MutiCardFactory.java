/*
 * Reads the platform's multisim setting to tell whether more than one SIM is active, and hands out
 * a MutiCard for sending SMS.
 */
package com.huawei.hwid.core.utils.tools;

import com.huawei.hwid.core.utils.log.LogX;

/**
 * Tells whether this phone runs more than one SIM (the platform's multisim setting) and gives
 * the SMS sender for that case.
 */
public class MutiCardFactory
{
    private static final String TAG = "MutiCardFactory";

    public static boolean isMultiSimEnabled()
    {
        String config = "";
        try
        {
            Class<?> props = Class.forName("android.os.SystemProperties");
            config = (String) props.getMethod("get", String.class, String.class).invoke(null,
                    "persist.radio.multisim.config", "");
        }
        catch (Exception e)
        {
            LogX.e(TAG, "read multisim config error", e);
        }
        // Only these three modes give true; an empty or any other value gives false.
        return "dsds".equals(config) || "dsda".equals(config) || "tsts".equals(config);
    }

    public static MutiCard createIfGemini()
    {
        return new MutiCard();
    }
}
