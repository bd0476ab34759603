/*
 * Stateless checks on user input: emptiness, digits only, blanks at the ends, password characters,
 * and the shape of e-mail addresses and user names. The regular expressions are compiled once as
 * Pattern constants and reused on every call.
 */
package com.huawei.hwid.core.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Input checks for account names, e-mail addresses and passwords.
 */
public class StringUtil
{
    private static final Pattern EMAIL = Pattern
            .compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** User names are 1 to 50 characters, without blanks. */
    private static final Pattern USERNAME = Pattern.compile("^[^\\s]{1,50}$");

    /** Names chosen at registration: 4 to 50 characters, without blanks. */
    private static final Pattern USERNAME_REGISTER = Pattern.compile("^[^\\s]{4,50}$");

    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /** Non-null with some text besides blanks. */
    public static boolean isValidString(String str)
    {
        // "   " is not empty for isEmpty but fails here.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isValidAllNumber(String str)
    {
        // Null and "" give false; "0123" gives true; signs and decimal points give false.
        return !isEmpty(str) && str.matches("[0-9]+");
    }

    public static boolean isHeadOrEndExistBlank(String str)
    {
        // The isEmpty guard is what makes charAt(0) and the last-index read possible.
        return !isEmpty(str)
                && (Character.isWhitespace(str.charAt(0)) || Character.isWhitespace(str.charAt(str.length() - 1)));
    }

    /** Passwords take printable ASCII only (no blanks); each given text must pass. */
    public static boolean isAllInuptAllowed(String... strs)
    {
        // A null array gives false, but zero arguments or an empty string pass, since there is
        // nothing to reject.
        if (strs == null)
        {
            return false;
        }
        for (String str : strs)
        {
            if (str == null)
            {
                return false;
            }
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                // Only '!' (0x21) through '~' (0x7e) pass; a space (0x20) or any non-ASCII
                // character fails, so "pa ss" is rejected.
                if (c < 0x21 || c > 0x7e)
                {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isValidEmail(String str)
    {
        return !TextUtils.isEmpty(str) && EMAIL.matcher(str).matches();
    }

    public static boolean isValidUsername(String str)
    {
        return !TextUtils.isEmpty(str) && USERNAME.matcher(str).matches();
    }

    public static boolean isValidUsernameRegiste(String str)
    {
        return !TextUtils.isEmpty(str) && USERNAME_REGISTER.matcher(str).matches();
    }
}
