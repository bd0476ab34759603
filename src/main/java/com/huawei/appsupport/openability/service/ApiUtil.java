/*
 * Hashes a whole file with SHA-256 in 8 KB chunks, so a large file is never held in memory at
 * once, and returns the digest as hex text.
 */
package com.huawei.appsupport.openability.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the open-ability requests.
 */
public class ApiUtil {

    /** SHA-256 of the file's content in lower-case hex, "" for no file or a read error */
    public static String getHashCode(File file) {
        // Directories and missing paths give "" without opening anything.
        if (file == null || !file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // b & 0xff turns a negative byte into 0–255 so %02x always prints two digits, e.g.
                // byte -1 becomes "ff"; the 32 digest bytes make 64 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        } finally {
            // Closed on success and on failure alike; in is still null when getInstance or the
            // FileInputStream constructor threw.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // read already done
                }
            }
        }
    }
}
