/*
 * Turns a string's UTF-8 bytes into a 32-character lower-case hex MD5 digest, giving an empty
 * string when the input is null or hashing fails.
 */
package com.huawei.hwid.core.encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string, as lower-case hex.
 */
public class MD5
{
    public static String getMD5str(String str)
    {
        if (str == null)
        {
            return "";
        }
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
            {
                // Masking with 0xff keeps negative bytes two digits wide: byte -1 gives "ff", not
                // a sign-extended value.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            return "";
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }
}
