/*
 * Collects stateless Android helpers for EditText text, random UUIDs, Wi-Fi and connectivity
 * checks, package lookup, a password strength score and its level, and view screenshots saved as a
 * JPEG file or returned as PNG bytes. getPwdLv builds on sroceOfPassword. isConnectedByWifi and
 * isConnectedByMobile build on getConnectedType, which reports -1 when no usable network is
 * active.
 */
package com.huawei.atp.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {

    public static String getEtText(EditText editText) {

        // Returns an empty string rather than null when the field has no Editable.
        if (null != editText.getText() && null != editText.getText().toString()) {
            return editText.getText().toString();
        }
        return "";
    }

    public static String getMyUUID() {
        UUID mUUID = UUID.randomUUID();
        String uniqueId = mUUID.toString();
        return uniqueId;
    }

    public static boolean isWiFiOn(Context appContext) {
        WifiManager wifiManager = (WifiManager) appContext
                .getSystemService(Context.WIFI_SERVICE);
        // Only WIFI_STATE_ENABLED counts, so states such as enabling or disabling give false.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        }
        return false;
    }

    /**
     * 判断Wifi是否连接
     *
     * @param mContext
     * @return
     */
    public static boolean checkWiFiConnected(Context mContext) {
        ConnectivityManager mConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = mConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the CONNECTED state counts, and connecting or any other state gives false.
        return wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * 获取当前连接信息
     * <p/>
     * <br>
     * <br>
     *
     * @param mContext
     * @return String[2] 0: ssid, 1: bssid
     */
    public static String[] getCurrentWifiInfo(Context mContext) {
        // Both entries stay empty strings when there is no connection info or a field is null.
        String[] data = {"", ""};
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

        if (mWifiInfo != null) {
            data[0] = (mWifiInfo.getSSID() == null) ? "" : mWifiInfo.getSSID();
            data[1] = (mWifiInfo.getBSSID() == null) ? "" : mWifiInfo.getBSSID();
        }
        return data;
    }

    /**
     * 检测应用是否安装
     *
     * @param context     当前应用 Context
     * @param packageName 目标应用 packageName
     * @return true 表示已安装<br>false 表示未安装
     */
    public static boolean checkApp(Context context, String packageName) {
        if (null == context || TextUtils.isEmpty(packageName)) {
            return false;
        }

        // A NameNotFoundException from the lookup is taken to mean not installed, and a null
        // context or empty name also gives false.
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * 获取复杂度等级
     * <p/>
     * <br>
     * <br>
     *
     * @param password
     * @param ssid
     * @return
     */
    public static int getPwdLv(String password, String ssid) {
        // Maps the score to levels: up to 10 is 0, 11 to 49 is 1, 50 to 59 is 2, 60 to 69 is 3,
        // and 70 or more is 4. For example, "Abcdefg1" with an unrelated ssid scores 25+10+10+10+2
        // = 57 and gets level 2.
        int pwdlv = sroceOfPassword(password, ssid);

        if (pwdlv <= 10) {
            return 0;
        } else if (pwdlv >= 10 && pwdlv < 50) {
            return 1;
        } else if (pwdlv >= 50 && pwdlv < 60) {
            return 2;
        } else if (pwdlv >= 60 && pwdlv < 70) {
            return 3;
        } else {
            return 4;
        }
    }

    /**
     * 计算密码强度
     * <p/>
     * <br>
     * <br>
     *
     * @param password
     * @param ssid
     * @return
     */
    public static int sroceOfPassword(String password, String ssid) {
        String[] commonlyPassword = {"12345678", "123456789", "1234567890"};

        // Null or shorter than 8 characters scores 0, and the three listed digit runs score 5,
        // before ssid is ever read.
        if (password == null || password.length() < 8) {
            return 0;
        }

        //常见密码判断
        for (int i = 0; i < commonlyPassword.length; i++) {
            if (password.equals(commonlyPassword[i])) {
                return 5;
            }
        }

        //等值判断
        boolean isEasy = true;
        // isEasy stays true only if every character equals the one before it, as in "aaaaaaaa",
        // and such passwords of up to 12 characters score 5.
        for (int i = 1; i < password.length(); i++) {
            if (password.charAt(i) != password.charAt(i - 1)) {
                isEasy = false;
            }
        }
        if (password.length() <= 12 && isEasy) {
            return 5;
        }

        char[] ps = password.toCharArray();
        // ssid must be non-null from here on, since its characters are read for the reverse
        // comparison.
        char[] u = ssid.toCharArray();

        //逆序判断
        boolean isReverserEqual = true;
        //构成判断
        boolean hasa_z = false;
        boolean hasA_Z = false;
        boolean has0_9 = false;
        boolean hasSpecial = false;

        // Adds 5 when the password is exactly the ssid spelled backwards, for example ssid
        // "network1" with password "1krowten".
        if (ps.length == u.length) {
            for (int i = 0, n = ps.length; i < n; i++) {
                if (ps[i] != u[n - i - 1]) {
                    isReverserEqual = false;
                    break;
                }
            }
        } else {
            isReverserEqual = false;
        }

        int score = 0;

        if (isReverserEqual) {
            score += 5;
        }

        if (password.length() < 8) {
            if (password.length() <= 4) {
                score += 5;
            } else {
                score += 10;
            }
        }

        // Every password reaching this point has at least 8 characters, so this base of 25 is
        // always added.
        if (password.length() >= 8) {
            score += 25;
        }

        String str = "[a-z]";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(password);

        // m2 tests for any ASCII letter and stays separate from p and m, which are reassigned for
        // each later pattern.
        String str2 = "[a-zA-Z]";
        Pattern p2 = Pattern.compile(str2);
        Matcher m2 = p2.matcher(password);

        if (m.find()) {
            score += 10;
            hasa_z = true;
        }

        String str3 = "[A-Z]";
        p = Pattern.compile(str3);
        m = p.matcher(password);

        if (m.find()) {
            score += 10;
            hasA_Z = true;
        }

        p = Pattern.compile("[0-9]");
        m = p.matcher(password);
        if (m.find()) {
            score += 10;
            has0_9 = true;
        }

        // This pattern is found only when the password holds at least three digits anywhere,
        // adding 10 on top of the 10 for a single digit.
        p = Pattern.compile(".*[0-9].*[0-9].*[0-9]");
        m = p.matcher(password);
        if (m.find()) {
            score += 10;
        }

        // \W matches any character that is not a letter, digit or underscore, so "_" does not
        // count as special.
        p = Pattern.compile("\\W");
        m = p.matcher(password);
        if (m.find()) {
            score += 10;
            hasSpecial = true;
        }

        if (hasSpecial) {
            // Removing word characters leaves only the special ones, and two or more of them add
            // 15: "pass!word@1" leaves "!@".
            if (password.replaceAll("\\w", "").length() > 1) {
                score += 15;
            }
        }

        // Only the first matching mix bonus applies: all four classes give 5, letters with digits
        // and specials give 3, and letters with digits give 2.
        if (hasa_z && hasA_Z && has0_9 && hasSpecial) {
            score += 5;
        } else if (m2.find() && has0_9 && hasSpecial) {
            score += 3;
        } else if (m2.find() && has0_9) {
            score += 2;
        }


        return score;
    }

    /**
     * 对view进行截屏工作
     * <p/>
     * <br>
     * <br>
     *
     * @param view
     * @param folderPath
     * @param bitmapName
     * @param topOffset
     */
    public static boolean takeScreenShot(View view, String folderPath,
                                         String bitmapName, int topOffset) {
        boolean isSucc = false;

        //1.构建Bitmap
        view.setDrawingCacheEnabled(true);
        // Lays the view out at its current size and renders it into the drawing cache, then drops
        // the top topOffset rows, so topOffset must be at least 0 and less than the bitmap height.
        view.layout(0, 0, view.getWidth(), view.getHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Canvas canvas = new Canvas(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        canvas.save();

        canvas.restore();
        Bitmap b = Bitmap.createBitmap(bitmap, 0, topOffset, w, h - topOffset);

        view.destroyDrawingCache();

        File file = null;
        //2.构建文件路径
        try {
            file = new File(folderPath);

            if (!file.exists()) {
                // mkdir creates only the last folder level, so the parent of folderPath must
                // already exist.
                file.mkdir();
            }

            // An existing file is deleted and recreated, so each call replaces the earlier
            // screenshot of that name. Errors in this step are ignored and show up as a failed
            // write below.
            file = new File(folderPath + "/" + bitmapName);

            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }

            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
        }
        //3.构建文件输出流输出
        try {
            // Writes JPEG at quality 100, and isSucc becomes true only when opening, compressing
            // and closing the stream finish without an exception.
            FileOutputStream fos = new FileOutputStream(file);
            if (fos != null) {
                b.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                fos.close();
                isSucc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSucc;
    }

    public static byte[] takeScreenShot(View v) {
        // Returns the view's drawing cache as PNG bytes, or null when no cache bitmap could be
        // built, and leaves the cache enabled afterwards.
        byte[] result = null;

        // 设置是否可以进行绘图缓存
        v.setDrawingCacheEnabled(true);
        // 如果绘图缓存无法，强制构建绘图缓存
        v.buildDrawingCache();
        // 返回这个缓存视图
        Bitmap bitmap = v.getDrawingCache();

        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            result = baos.toByteArray();
        }

        return result;
    }

    /**
     * getConnectedType:(获取当前网络类型,如果未连接网络，则返回-1). <br/>
     * 网络类型定义如下<br/>
     * public static final int TYPE_MOBILE = 0;-->手机网络<br/>
     * public static final int TYPE_WIFI = 1;-->WIFI<br/>
     * public static final int TYPE_WIMAX = 6;<br/>
     * public static final int TYPE_ETHERNET = 9;<br/>
     * public static final int TYPE_BLUETOOTH = 7;<br/>
     * public static final int TYPE_DUMMY = 8;<br/>
     * public static final int TYPE_MOBILE_DUN = 4;<br/>
     * public static final int TYPE_MOBILE_HIPRI = 5;<br/>
     * public static final int TYPE_MOBILE_MMS = 2;<br/>
     * public static final int TYPE_MOBILE_SUPL = 3;<br/>
     * public static final int TYPE_WIFI_P2P = 13;<br/>
     *
     * @param context
     * @return int
     */
    public static int getConnectedType(Context context) {
        // Gives -1 for a null context, for no active network, or for one that is not available,
        // and otherwise returns the active network's type.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                return mNetworkInfo.getType();
            }
        }
        return -1;
    }

    public static boolean isConnectedByWifi(Context context) {
        return (ConnectivityManager.TYPE_WIFI == getConnectedType(context));
    }

    public static boolean isConnectedByMobile(Context context) {
        return (ConnectivityManager.TYPE_MOBILE == getConnectedType(context));
    }

}
