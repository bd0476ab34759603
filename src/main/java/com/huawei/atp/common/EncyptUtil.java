/*
 * Turns a password into base64 text of its SHA-256 hex, and turns base64 text back into a string.
 */
package com.huawei.atp.common;

import java.nio.charset.StandardCharsets;

/**
 * The router's password encoding: the login sends base64 of the password's SHA-256 hex, and the
 * password change takes that hex as the current password, which decode gives back.
 */
public class EncyptUtil {
    public static String encodePassword(String password) {
        // The 64 hex characters are 64 bytes, which encode to 88 base64 characters on one line
        // ending in "==".
        return base64Encode(SHA256.sha(password));
    }

    public static String decode(String encoded) {
        // The DEFAULT flag has no effect here because NBase64 ignores flags when decoding; a null
        // argument throws before any decoding.
        return new String(NBase64.decode(encoded.getBytes(StandardCharsets.UTF_8), NBase64.DEFAULT),
                StandardCharsets.UTF_8);
    }

    public static String base64Encode(String text) {
        return new String(NBase64.encode(text.getBytes(StandardCharsets.UTF_8), NBase64.NO_WRAP),
                StandardCharsets.UTF_8);
    }
}
