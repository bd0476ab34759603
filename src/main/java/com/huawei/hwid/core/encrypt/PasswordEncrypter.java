/*
 * Encrypts and decrypts short strings with AES-CBC under one 16-byte key per installation. The key
 * is kept in a private preferences file and is made on the first call that needs it. Each
 * encryption uses a fresh IV that travels inside the output, so decrypter needs only the text and
 * the same stored key. Every failure is logged and turned into an empty string rather than an
 * exception.
 */
package com.huawei.hwid.core.encrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.huawei.hwid.core.utils.log.LogX;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords and account names that are kept or passed around on this phone (AES-CBC with
 * a random key made once per phone and kept in private preferences). Requests decrypt before
 * sending.
 */
public class PasswordEncrypter
{
    private static final String TAG = "PasswordEncrypter";

    private static final String PREFERENCE = "hwid_encrypt";

    private static final String KEY_NAME = "key";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LEN = 16;

    /** Base64 of IV followed by the cipher text; "" for an empty input or on failure. */
    public static String encrypter(Context context, String plain)
    {
        if (TextUtils.isEmpty(plain))
        {
            return "";
        }
        try
        {
            byte[] iv = new byte[IV_LEN];
            // A new random IV each call makes equal passwords encrypt to different texts;
            // decrypter reads it back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes("UTF-8"));
            // Layout is IV then cipher text: a 5-byte password pads to 16 cipher bytes, giving 32
            // bytes and 44 Base64 characters.
            byte[] out = new byte[IV_LEN + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(enc, 0, out, IV_LEN, enc.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            LogX.e(TAG, "encrypter error", e);
            return "";
        }
    }

    /** Reverses encrypter; "" when the text was not made by encrypter on this phone. */
    public static String decrypter(Context context, String encrypted)
    {
        if (TextUtils.isEmpty(encrypted))
        {
            return "";
        }
        try
        {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            // Sixteen bytes or fewer hold at most the IV and no cipher block, so there is nothing
            // to decrypt.
            if (in.length <= IV_LEN)
            {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(in, 0, IV_LEN));
            return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), "UTF-8");
        }
        catch (Exception e)
        {
            LogX.e(TAG, "decrypter error", e);
            return "";
        }
    }

    /**
     * Synchronized so that two first-time callers cannot each generate and store a different key.
     * If the stored key is removed, a new one is made and texts encrypted earlier can no longer be
     * read back.
     */
    private static synchronized SecretKeySpec getKey(Context context) throws GeneralSecurityException
    {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFERENCE,
                Context.MODE_PRIVATE);
        String stored = sp.getString(KEY_NAME, "");
        byte[] key;
        if (TextUtils.isEmpty(stored))
        {
            key = new byte[16];
            new SecureRandom().nextBytes(key);
            // commit writes synchronously, so the key is stored before anything encrypted with it
            // is returned.
            sp.edit().putString(KEY_NAME, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        }
        else
        {
            key = Base64.decode(stored, Base64.NO_WRAP);
        }
        return new SecretKeySpec(key, "AES");
    }
}
