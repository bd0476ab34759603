/*
 * Null-tolerant checks and conversions for strings, arrays and collections, for text that may be
 * missing, blank or the literal "null".
 */
package com.huawei.appsupport.utils;

import java.util.Collection;

/**
 * 字符串、集合的判空与转换
 */
public class LangUtil {

    /** null, blank or the text "null" */
    public static boolean isNull(String s) {
        // Example: "  NULL " and "   " are both null; "0" is not.
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    public static boolean isNull(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNull(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** null or "null" becomes "" */
    public static String filterNull(String s) {
        // Unlike isNull, blank text is kept: "  " comes back unchanged.
        return (s == null || "null".equalsIgnoreCase(s.trim())) ? "" : s;
    }

    /** an empty value becomes "0", so it can be parsed as a number */
    public static String filterZero(String s) {
        return isNull(s) ? "0" : s;
    }

    /** 0 when the text is not a number */
    public static int String2Int(String s) {
        try {
            // Surrounding spaces are ignored; null, "12a" and values past int range all end in the
            // catch and give 0.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "y", "yes", "true" and "1" are true */
    public static boolean stringToBoolean(String s) {
        if (s == null) {
            return false;
        }
        String v = s.trim();
        // Case is ignored except for "1"; "2", "on" and "" are all false.
        return "y".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "true".equalsIgnoreCase(v) || "1".equals(v);
    }
}
