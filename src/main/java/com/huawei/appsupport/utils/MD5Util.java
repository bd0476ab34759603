/*
 * Computes the MD5 digest of a byte array as 32 lower-case hex characters, or null when the
 * platform has no MD5.
 */
package com.huawei.appsupport.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要，输出小写十六进制
 */
public class MD5Util {

    public String getMD5ofByte(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // b & 0xff keeps each byte non-negative so it always prints as two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
