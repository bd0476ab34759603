/*
 * Provides static helpers for the installer: sending state broadcasts, checking whether the
 * calling app is a system app with a given permission, and making a private archive readable by
 * running chmod as a child process. It also queries installed or archived package info. The lookup
 * helpers turn a package that is not found into false or null.
 */
package com.huawei.appsupport.installer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.appsupport.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InstallationUtil {
    private static final String TAG = "InstallationUtil";
    /**
     * Receivers must first read the Bundle under INSTALL_BUNDLE_FLAG, then the package name and
     * state from inside it.
     */
    protected static void sendBroadCast(Context context, int state, String packageName, String whatAction) {
        Intent intent = new Intent(whatAction);
        Bundle bundle = new Bundle();
        bundle.putString(InstallationConstants.TAG_INSTALL_PACKAGENAME, packageName);
        bundle.putInt(InstallationConstants.TAG_INSTALL_STATE, state);
        intent.putExtra(InstallationConstants.INSTALL_BUNDLE_FLAG, bundle);
        context.sendBroadcast(intent);
    }
    
    
    /**
     * 
     * 校验权限
     * 判断应用是否有权限进行安装、卸载
     * @param context context
     * @param permission permission
     * @return isFlag isFlag
     */
    public static boolean checkPermission(Context context, String permission) {
        // Starts false, so any exception, including a failed ApplicationInfo lookup, gives false.
        boolean isFlag = false;
        PackageManager pm = context.getPackageManager();
        try {
            int result = pm.checkPermission(permission , context.getPackageName());
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                                                     context.getPackageName(),
                                                     PackageManager.GET_META_DATA);
            // Both conditions must hold: the app carries FLAG_SYSTEM and the permission is
            // granted. A granted permission on a non-system app still returns false.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && result == PackageManager.PERMISSION_GRANTED) {
                isFlag = true;
            }
        } catch (Exception e) {
        }
        return isFlag;
    }

    public static boolean isInnerApp(Context context) {
        boolean flag = false;
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Either an updated system app or one flagged FLAG_SYSTEM counts as inner.
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
            flag = true;
        } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            flag = true;
        }
        return flag;
    }


    /**
     * 
     * 安装包位于应用私有目录时，修改目录和安装包的权限
     * 
     * @param mContext
     *            mContext
     * @param installPath installPath
     */
    public static void chmod(Context mContext, String installPath) {
        // The prefix is the parent of the files directory, which is the app's data directory, so
        // archives elsewhere are left untouched. Mode 775 gives owner and group rwx and others
        // r-x, and 604 gives the owner rw and others read. The output returned by exec is ignored.
        if (installPath.startsWith(mContext.getFilesDir().getParent())) {
            // 给此文件夹读取的权限
            String[] args = { "chmod", "775", "pm", mContext.getFilesDir().getPath() };
            exec(args);
            // 给安装包读取的权限
            args = new String[] { "chmod", "604", "pm", installPath };
            exec(args);
        }
    }

    /**
     * Runs the command and returns stderr, a newline, then stdout as one string. If an exception
     * is thrown, it logs and returns an empty result.
     */
    private static String exec(String[] args) {
        String result = "";
        ProcessBuilder processBuilder = new ProcessBuilder(args);
        Process process = null;
        InputStream errIs = null;
        InputStream inIs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errIs = process.getErrorStream();
            int read = -1;
            // Reads one byte at a time until end of stream. stderr is drained fully before stdout
            // is read.
            while ((read = errIs.read()) != -1) {
                baos.write(read);
            }
            baos.write('\n');
            inIs = process.getInputStream();
            while ((read = inIs.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            // Decoded with the platform default charset.
            result = new String(data);
        } catch (IOException e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG,e.toString()); 
            }
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG,e.toString()); 
            }
        } finally {
            try {
                if (errIs != null) {
                    errIs.close();
                }
                if (inIs != null) {
                    inIs.close();
                }
            } catch (IOException e) {
                if (DebugLog.isDebug()) {
                    DebugLog.d(TAG,e.toString());
                }
            }
            // Destroying the process in finally ends it even when reading failed part way.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * 查询应用是否安装
     * 
     * @param context context
     * @param packageName packageName
     * @return true or false
     */
    public static boolean isInstallByPackage(Context context,String packageName)
    {
        // Starts true and only NameNotFoundException clears it, so any other exception propagates
        // to the caller.
        boolean installed=true;
        PackageManager packageManager=context.getPackageManager();
        try{
            packageManager.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);  
        }catch(PackageManager.NameNotFoundException e)
        {
            installed=false;
        }
       return installed;
    }
    

    /**
     * 
     * 获取包信息
     * 
     * @param context 上下文
     * @param archiveFilePath 文件路径
     * @param flags 
     *          GET_ACTIVITIES,
     *          GET_CONFIGURATIONS,
     *          GET_GIDS,
     *          GET_INSTRUMENTATION,
     *          GET_INTENT_FILTERS,
     *          GET_META_DATA,
     *          GET_PERMISSIONS,
     *          GET_PROVIDERS,
     *          GET_RECEIVERS,
     *          GET_RESOLVED_FILTER,
     *          GET_SERVICES,
     *          GET_SIGNATURES,
     *          GET_URI_PERMISSION_PATTERNS,
     * @return PackageInfo
     */
    public static PackageInfo getPackage(Context context, String archiveFilePath, int flags){
        // Returns null both when the archive cannot be parsed and when any exception is thrown.
        PackageInfo packageArchiveInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageArchiveInfo = packageManager.getPackageArchiveInfo(archiveFilePath, flags);
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.d(TAG, e.toString());
            }
        }
        return packageArchiveInfo;

    }
    
    public static PackageInfo getPackageInfo(String packageName, Context context)
    {
        PackageInfo apkObj = null;
        PackageManager packageManager = context.getPackageManager();
        try
        {
            // GET_SIGNATURES includes the signing certificates. A package that is not installed
            // gives null.
            apkObj = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            if (DebugLog.isDebug())
            {
                DebugLog.d(TAG, e.toString());
            }
        }
        return apkObj;
    }
    
}
