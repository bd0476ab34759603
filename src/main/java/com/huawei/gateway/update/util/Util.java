/*
 * Collects facts about the phone and the app for the update requests, such as version name and
 * code, device id, model, language and SDK text. It also offers static helpers for network state,
 * free external storage, running a command and reading or hashing a file. The instance methods
 * need the Context given at construction; the static ones work on their own.
 */
package com.huawei.gateway.update.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.app.market.TelphoneInformationManager;
import com.huawei.gateway.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Facts about this phone and this app for the update checks and the user agent, and small file
 * helpers for the downloads.
 */
public class Util {
    private static final String TAG = "Util";

    private final Context mContext;

    public Util(Context context) {
        mContext = context;
    }

    public String getAppVersionName() {
        return getPackageVersionName();
    }

    public String getDeviceID() {
        return TelphoneInformationManager.getTelephoneIMEIFromSys(mContext);
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /** The app's version code as text, e.g. "38". */
    public String getPackageVersionCode() {
        return TelphoneInformationManager.getVersionCodeFromSys(mContext);
    }

    /**
     * The application object's value is used when the app runs as GatewyApplication. Otherwise the
     * PackageManager is asked, and the method returns "" if this package cannot be found.
     */
    public String getPackageVersionName() {
        if (mContext.getApplicationContext() instanceof GatewyApplication) {
            return ((GatewyApplication) mContext.getApplicationContext()).getPackageVersionName();
        }
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceSDKVersion() {
        // The firmware version from TelphoneInformationManager, prefixed with "Android" and no
        // separator.
        return "Android" + TelphoneInformationManager.getTelphoneFirmVersionFromSys();
    }

    /** The phone's model. */
    public static String getFirmWare() {
        return Build.MODEL;
    }

    /** "en" for English, "cn" for Chinese, else "en". */
    public static String getTelephoneLanguage() {
        return TelphoneInformationManager.getTelephoneLanguageFromSys(null);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // False when the connectivity service is missing, when there is no active network, or when
        // the active network is not yet connected.
        return info != null && info.isConnected();
    }

    /** Free bytes on the external storage, 0 when it is not mounted. */
    public static long getAvaiableSDSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Block counts, as getAvailableBytes needs API 18 and minSdkVersion is 14.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /** Runs a command and returns what it printed, or null when it could not run. */
    public static String exec(String[] args) {
        try {
            // Standard error is merged into standard output, so the single read below drains
            // everything the process prints.
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            // The output is read to its end before waitFor, and the bytes are decoded with the
            // platform default charset.
            String out = new String(readAll(process.getInputStream()));
            process.waitFor();
            return out;
        } catch (IOException e) {
            LogUtil.e(TAG, "exec: " + e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the method returns null, as for a command that
            // could not run.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public static byte[] file2ByteArray(String fileName) throws IOException {
        // The whole file is loaded into memory; the finally block closes the stream even when
        // reading throws.
        FileInputStream in = new FileInputStream(fileName);
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    /** The file's MD5 as lower-case hex. */
    public static String getMD5Checksum(String fileName) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(file2ByteArray(fileName))) {
            // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff", not a
            // sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
