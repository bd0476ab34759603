/*
 * Gives the SHA-256 digest of text or bytes as 64 lower-case hex characters, and the raw
 * HMAC-SHA256 of data under a byte key.
 */
package com.huawei.atp.common;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SHA-256 digests as lower-case hex, and the HMAC-SHA256 signature of the market requests.
 */
public class SHA256 {
    public static String sha(String text) {
        // Text is hashed as UTF-8, so the same password gives the same digest whatever the
        // device's default charset.
        return sha(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String sha(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this checked exception is turned into
            // an unchecked one instead of being passed to callers.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] getSignature(byte[] data, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // Returns the raw 32 MAC bytes, not hex.
        return mac.doFinal(data);
    }
}
