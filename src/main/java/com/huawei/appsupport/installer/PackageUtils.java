/*
 * Installs a package as root and reports the outcome. The install path is run through `pm install
 * -r` under su, and the combined output decides success or failure. The queued InstallTask for the
 * package then takes that state, and a broadcast names the outcome. runAsRoot blocks until the
 * command has exited, so install returns only after pm has finished.
 */
package com.huawei.appsupport.installer;

import android.content.Context;

import com.huawei.appsupport.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * root安装：以su执行pm install，结果记入安装队列并广播
 */
public class PackageUtils {

    private static final String TAG = "PackageUtils";

    public static void install(Context context, InstallParam param) {
        String packageName = param.getPackageName();
        // Each single quote in the path becomes '\'' so the whole path stays one single-quoted
        // shell argument; -r lets an installed copy be replaced.
        String output = runAsRoot("pm install -r '" + param.getInstallPath().replace("'", "'\\''") + "'");
        // pm prints "Success" on its last line when the package was installed
        boolean succeed = output.contains("Success");
        int state = succeed ? InstallationConstants.INSTALL_SUCCEED : InstallationConstants.INSTALL_FAIL;
        // A package with no queued task is still broadcast; only the task's state update is
        // skipped.
        InstallTask task = InstallTaskQuene.getInstance().queryTaskByPackageName(packageName);
        if (task != null) {
            task.installState = state;
        }
        InstallationUtil.sendBroadCast(context, state, packageName, succeed
                ? InstallationConstants.InstallerBroadcast.ACTION_INSTALL_SUCCEED
                : InstallationConstants.InstallerBroadcast.ACTION_INSTALL_FAIL);
    }

    /** the command's output, "" when su cannot be run */
    private static String runAsRoot(String command) {
        Process process = null;
        try {
            // stderr is merged into stdout, so pm's failure text is read by the same loop and
            // never waits in a second, unread pipe.
            process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
            InputStream in = process.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The output is read to end of stream before waitFor; the exit code is never looked
            // at, only the text.
            process.waitFor();
            return out.toString();
        } catch (IOException e) {
            DebugLog.e(TAG, "su failed: " + e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and "" is returned, which install counts as a failure
            // because it lacks "Success".
            Thread.currentThread().interrupt();
        } finally {
            // Runs on every path, so an su process left midway by a read error is ended too.
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }
}
