/*
 * Pairs a key, such as KEY_REGISTER or KEY_FORGET, with a display name for a list row.
 */
package com.huawei.hwid.ui.common.customctrl;

public class ListViewItem {
    public static final String KEY_REGISTER = "register";
    public static final String KEY_FORGET = "forget";
    public ListViewItem(String key, String name) {
        mKey = key;
        mName = name;
    }

    public String mKey;
    public String mName;
}
