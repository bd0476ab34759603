/*
 * Maps a library broadcast or action name to the name really used; as written, every name comes
 * back unchanged.
 */
package com.huawei.appsupport;

/**
 * Names of the library's broadcasts and intent actions as the host app sees them.
 */
public class Register {

    /**
     * The library's actions are used under their own names; senders and receivers both go
     * through here, so a host that renames them does it in one place.
     */
    public static String getRealBroadCastName(String name) {
        return name;
    }
}
