/*
 * Sends a text message through the SMS manager bound to a chosen subscription, and reports the
 * platform's default SMS subscription so a caller can pick the SIM before sending.
 */
package com.huawei.hwid.core.utils.tools;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

/**
 * SMS sending on a phone with more than one SIM: the message goes out through the chosen SIM.
 */
public class MutiCard
{
    public int getDefaultSubscription()
    {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }

    public void sendTextMessage(String destination, String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent, int subId)
    {
        // The subscription id selects the SIM, and the two intents are handed on unchanged.
        SmsManager.getSmsManagerForSubscriptionId(subId).sendTextMessage(destination, scAddress, text,
                sentIntent, deliveryIntent);
    }
}
