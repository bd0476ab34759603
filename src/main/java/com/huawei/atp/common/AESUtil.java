/*
 * Provides AES encryption helpers in two encodings and derives the keys they use. decrypt and
 * encrypt take a 16-character string key and carry ciphertext as hex. AESBaseEncrypt and
 * AESBaseDecrypt take a 16-byte key and carry ciphertext as Base64 through NBase64. getSkey builds
 * a local 16-byte key from the configured firstPartSecretKey and SECOND_PART_SECRET. getServerkey
 * uses that key to decrypt a hex secret kept in the TelInfo preferences when gettPhonescret has
 * none. Most failures come back as null results rather than exceptions.
 */
package com.huawei.atp.common;

import android.content.Context;

import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.gateway.app.market.TelphoneInformationManager;
import com.huawei.gateway.app.util.LocalSharedPrefrenceService;
import com.huawei.gateway.util.LogUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class AESUtil {
    private static final String TAG = "AES";

    /**
     * getSkey appends this after the configured firstPartSecretKey, and the combined text must
     * decode as hex.
     */
    public static final String SECOND_PART_SECRET = "REPLACE_WITH_SECOND_PART_SECRET";

    /**
     * Reverses encrypt, so sSrc must be the hex text that encrypt produced with the same key. Any
     * exception inside, such as one from a wrong key or malformed hex, is caught and turned into
     * null.
     */
    public static String decrypt(String sKey, String sSrc) throws Exception {
        try {
            // 1，检查密钥
            if (sKey == null || sKey.length() != 16) {
                return null;
            }
            // 2，生成密钥
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            // 3，生成cipher
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // 4，解密
            byte[] encrypted1 = hex2byte(sSrc);
            byte[] original = cipher.doFinal(encrypted1);
            // Decodes with the platform default charset, matching the plain getBytes() call in
            // encrypt.
            String originalString = new String(original);
            return originalString;
        } catch (Exception ex) {
            return null;
        }
    }

    // AES方式加密
    public static String encrypt(String sKey, String sSrc) throws Exception {
        // Unlike decrypt, exceptions from the cipher propagate to the caller here, and only a null
        // key or a key not 16 characters long yields null.
        if (sKey == null) {
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            return null;
        }
        byte[] raw = sKey.getBytes("ASCII");
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes());

        // byte2hex uppercases, so this lowercases again, giving two characters per byte: 16 bytes
        // of ciphertext become 32 characters, and hex2byte parses either case.
        return byte2hex(encrypted).toLowerCase();
    }

    // 16进制字符格式转换为bytes
    private static byte[] hex2byte(String strhex) {
        if (strhex == null) {
            return null;
        }
        int l = strhex.length();
        if (l % 2 == 1) {
            return null;
        }
        byte[] b = new byte[l / 2];
        for (int i = 0; i != l / 2; i++) {
            // Each pair of characters becomes one byte, so "0aff" gives {10, -1}, and a non-hex
            // pair throws NumberFormatException.
            b[i] = (byte) Integer.parseInt(strhex.substring(i * 2, i * 2 + 2),
                    16);
        }
        return b;
    }

    // bytes转换为16进制格式字符串
    private static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";

        for (int n = 0; n < b.length; n++) {
            // The & 0xff maps negative bytes into 0..255, so -1 formats as "ff" rather than
            // "ffffffff", and a single digit gets a leading zero: bytes {-1, 10} end up as "FF0A".
            stmp = (Integer.toHexString(b[n] & 0xff));
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
        }
        hs = hs.toUpperCase();
        return hs;
    }

    public static String AESBaseEncrypt(String sSrc, byte[] sKey)
            throws Exception {
        // Exceptions from the cipher propagate to the caller, and only a missing key or one of the
        // wrong length is logged and returns null.
        byte[] encrypted = null;
        String base64Str = null;
        byte[] pArray = null;
        if (sKey == null) {
            LogUtil.v(TAG, "key is null!");
            return null;
        }
        // 判断Key是否为16位
        if (sKey.length != 16) {
            LogUtil.v(TAG, "key len is not right!");
            return null;
        }
        SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        encrypted = cipher.doFinal(sSrc.getBytes());
        pArray = NBase64.encode(encrypted, 0);

        base64Str = new String(pArray);
        // Removing carriage returns and line feeds keeps the Base64 text on one line, whatever
        // line breaks the encoder inserted.
        base64Str = base64Str.replaceAll("\n", "");
        base64Str = base64Str.replaceAll("\r", "");

        return base64Str;
    }

    public static String AESBaseDecrypt(String sSrc, byte[] sKey) throws Exception {
        // Every exception, including one from a null sSrc, from decoding or from the cipher, is
        // caught and returned as null.
        try {
            // 1，检查密钥
            if (sKey == null) {
                LogUtil.v(TAG, "key is null!");
                return null;
            }
            if (sKey.length != 16) {
                LogUtil.v(TAG, "key len is not right!");
                return null;
            }
            // 2，生成密钥
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            // 3，生成cipher
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // 4，解密
            byte[] encrypted1 = NBase64.decode(sSrc.getBytes(),
                    0);
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original);
            return originalString;
        } catch (Exception ex) {
            return null;
        }
    }

    public static byte[] getSkey() {
        // Returns the bytes from gettPhoneBscret when there are any, and only when that is null or
        // empty does it rebuild the key and pass it to settPhoneBscret.
        final int KEY_LENGTH = 16;
        byte[] secretBytes = TelphoneInformationManager.gettPhoneBscret();
        if (null == secretBytes || 0 == secretBytes.length) {
            String fisrtPart = ConfigHelper.getProperty(
                    "firstPartSecretKey", null);
            String secondPart = AESUtil.SECOND_PART_SECRET;
            String phoneInfo = fisrtPart + secondPart;
            // 将前两个字符移到末尾
            String tmp1 = phoneInfo.substring(
                    2, phoneInfo.length());
            // Moving the first two characters to the end turns, for example, "a1b2c3" into
            // "b2c3a1".
            String tmp2 = phoneInfo.substring(0, 2);
            phoneInfo = tmp1 + tmp2;
            char[] phoneInfoCharArr = phoneInfo.toCharArray();
            byte[] skey = null;
            try {
                skey = Hex.decodeHex(phoneInfoCharArr);
                // The rotated text is decoded as hex and only its first 16 bytes are kept, so it
                // must hold at least 32 hex digits.
                secretBytes = new byte[KEY_LENGTH];
                for (int i = 0; i < KEY_LENGTH; i++) {
                    secretBytes[i] = skey[i];
                }
            } catch (DecoderException e) {
                LogUtil.e(TAG, e.toString());
                e.printStackTrace();
            }

            TelphoneInformationManager.settPhoneBscret(secretBytes);
        }
        return secretBytes;
    }

    public static byte[] getServerkey(Context context) {
        // A secret from gettPhonescret is used as hex directly, while the fallback read under
        // "secret" from the TelInfo preferences is first decrypted with AESBaseDecrypt and the
        // getSkey key.
        String serverKey = TelphoneInformationManager.gettPhonescret();
        if ((null == serverKey) || (serverKey.trim().length() == 0)) {
            LocalSharedPrefrenceService localSharedPrefrence = new LocalSharedPrefrenceService(
                    context,
                    "TelInfo");
            serverKey = localSharedPrefrence.getString("secret", null);
            try {
                // If the preference is missing, AESBaseDecrypt catches the failure and gives null,
                // and hex decoding below is then skipped.
                serverKey = AESUtil.AESBaseDecrypt(serverKey, AESUtil.getSkey());
            } catch (Exception e) {
                LogUtil.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        byte[] serverSKey = null;
        if (serverKey != null) {
            try {
                serverSKey = Hex.decodeHex(serverKey.toCharArray());
            } catch (DecoderException e) {
                LogUtil.e(TAG, e.toString());
                e.printStackTrace();
            }
        }

        // The first 16 decoded bytes are copied into a fresh 16-byte array, so a decoded secret
        // must be at least 16 bytes long.
        final int KEY_LENGTH = 16;
        byte[] secretBytes = new byte[KEY_LENGTH];
        if (serverSKey != null) {
            for (int i = 0; i < KEY_LENGTH; i++) {
                secretBytes[i] = serverSKey[i];
            }
        }

        return secretBytes;
    }

}
