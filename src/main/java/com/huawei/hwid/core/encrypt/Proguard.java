/*
 * Builds log-friendly versions of strings, XML bodies, bundles and intents. Every value is reduced
 * to its first and last character, and password-like XML elements are replaced entirely. The
 * overloads for XML, bundles and intents all end in the single-string masker.
 */
package com.huawei.hwid.core.encrypt;

import android.content.Intent;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Masks account names, tokens and passwords before they are written to the log.
 */
public class Proguard
{
    /** Element texts of packed XML; password-like tags are hidden entirely. */
    private static final Pattern XML_TEXT = Pattern.compile("<([A-Za-z]+)>([^<]+)</");

    /** Keeps the first and last character, e.g. "13800000000" gives "1*********0". */
    public static String getProguard(String text)
    {
        if (text == null)
        {
            return "null";
        }
        int len = text.length();
        if (len <= 2)
        {
            // Short inputs come out as stars only: length 0 gives "", 1 gives "*", 2 gives "**".
            return "**".substring(0, len);
        }
        StringBuilder sb = new StringBuilder().append(text.charAt(0));
        for (int i = 1; i < len - 1; i++)
        {
            sb.append('*');
        }
        return sb.append(text.charAt(len - 1)).toString();
    }

    /** With isXml, masks each element's text and keeps the tags readable. */
    public static String getProguard(String text, boolean isXml)
    {
        if (!isXml || text == null)
        {
            return getProguard(text);
        }
        // The pattern matches only a start tag directly followed by text, so elements holding only
        // child elements stay as they are and their children are matched on their own.
        Matcher m = XML_TEXT.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find())
        {
            String tag = m.group(1);
            // The check is case-insensitive on the tag name, so "oldPassword" and "PASSWORD" both
            // become six stars whatever their length.
            String value = tag.toLowerCase().contains("password") ? "******" : getProguard(m.group(2));
            // quoteReplacement keeps a "$" or "\" in a value from being read as a group reference
            // by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement("<" + tag + ">" + value + "</"));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String getProguard(Bundle bundle)
    {
        if (bundle == null)
        {
            return "null";
        }
        StringBuilder sb = new StringBuilder("Bundle[");
        for (String key : bundle.keySet())
        {
            Object value = bundle.get(key);
            // Non-string values are masked through their text form: an int 1234 is logged as
            // "1**4".
            sb.append(key).append('=').append(value == null ? "null" : getProguard(String.valueOf(value)))
                .append(' ');
        }
        return sb.append(']').toString();
    }

    public static String getProguard(Intent intent)
    {
        if (intent == null)
        {
            return "null";
        }
        // Only the extras are masked; the action is logged as it is.
        return "Intent[" + intent.getAction() + " " + getProguard(intent.getExtras()) + "]";
    }
}
