/*
 * Checks the install queue's ordering and de-duplication, then an uninstall through Robolectric's
 * package manager that ends in a success broadcast. The queue is a singleton, so the test clears
 * it first. Before the broadcast is seen, the package must be installed and a receiver registered.
 * Then the pending callbacks and the main looper must run, in that order.
 */
package com.huawei.appsupport.installer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install queue, and an uninstall through the platform with its result broadcast. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {

    @Test
    public void queuesInstallsInOrderAndReportsAnUninstall() {
        InstallTaskQuene queue = InstallTaskQuene.getInstance();
        // The singleton keeps tasks between tests in the same process.
        queue.clear();
        InstallTaskQuene.insertTask("com.example.a", "/sdcard/a.apk", "A", 1);
        InstallTaskQuene.insertTask("com.example.b", "/sdcard/b.apk", "B", 0);
        InstallTaskQuene.insertTask("com.example.a", "/sdcard/a2.apk", "A", 0);
        // The second insert for com.example.a is not added: size stays 2 and the first path,
        // a.apk, is kept.
        assertEquals(2, queue.size());
        assertEquals("com.example.a", queue.get(0).packageName);
        assertEquals("/sdcard/a.apk", queue.queryTaskByPackageName("com.example.a").installPath);
        queue.removeTaskByPackageName("com.example.a");
        // Removing a shifts b to the front.
        assertEquals("com.example.b", queue.get(0).packageName);

        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.b";
        // Without the package installed, the shadow has nothing to delete.
        shadowOf(app.getPackageManager()).installPackage(installed);
        final List<Bundle> results = new ArrayList<Bundle>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBundleExtra(InstallationConstants.INSTALL_BUNDLE_FLAG));
            }
        }, new IntentFilter(InstallationConstants.InstallerBroadcast.ACTION_UNINSTALL_SUCCEED));
        app.getPackageManager().deletePackage("com.example.b", new PackageDeleteObserver(app, "com.example.b"),
                PackageManager.DELETE_KEEP_DATA);
        // The observer runs only when the shadow flushes pending uninstalls; it sends the
        // broadcast.
        shadowOf(app.getPackageManager()).doPendingUninstallCallbacks();
        // The receiver is called on the main looper, so the looper must be idled before results is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(InstallationConstants.UNINSTALL_SUCCEED, results.get(0).getInt(InstallationConstants.TAG_INSTALL_STATE));
        assertEquals("com.example.b", results.get(0).getString(InstallationConstants.TAG_INSTALL_PACKAGENAME));
    }
}
