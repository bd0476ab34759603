/*
 * Encodes with one of two java.util.Base64 encoders chosen by flag, and always decodes with the
 * lenient MIME decoder.
 */
package com.huawei.atp.common;

import java.util.Base64;

/**
 * Base64 with the flags of android.util.Base64: DEFAULT (0) wraps lines at 76 characters with
 * "\n", NO_WRAP (2) writes one line. Decoding skips line breaks.
 */
public class NBase64 {
    public static final int DEFAULT = 0;
    public static final int NO_WRAP = 2;

    public static byte[] encode(byte[] input, int flags) {
        if ((flags & NO_WRAP) != 0) {
            return Base64.getEncoder().encode(input);
        }
        byte[] out = Base64.getMimeEncoder(76, new byte[] { '\n' }).encode(input);
        // The MIME encoder adds no break after its last line, so one is appended: 3 input bytes
        // give 4 characters plus "\n", 5 bytes in all.
        byte[] wrapped = new byte[out.length + 1];
        System.arraycopy(out, 0, wrapped, 0, out.length);
        wrapped[out.length] = '\n';
        return wrapped;
    }

    public static byte[] decode(byte[] input, int flags) {
        // flags are never read; characters outside the base64 alphabet, such as line breaks, are
        // skipped.
        return Base64.getMimeDecoder().decode(input);
    }
}
