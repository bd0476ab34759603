package com.huawei.gateway.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.huawei.TestHost;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.rumate.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The state home leaves behind (router found, logged in, saved), and the steps the settings tests share. */
final class SettingHost {
    private SettingHost() {
    }

    /** The stand-ins up with fresh state and the service bound. */
    static void start() throws Exception {
        TestHost.setUp();
        TestHost.bind();
    }

    /** Finds the router stand-in and logs in as home does. */
    static Device loggedIn() throws Exception {
        AtomicReference<List<Device>> found = new AtomicReference<List<Device>>();
        DeviceManager.getInstance().discoverDevice((result, devices) -> found.set(devices));
        TestHost.waitFor(() -> found.get() != null);
        Device device = found.get().get(0);
        TestHost.Reply reply = new TestHost.Reply();
        DeviceManager.getInstance().autoLogin(device, reply);
        reply.await();
        DeviceManager.getInstance().save(device.password, device.origPasswod);
        DeviceManager.getInstance().setDeviceisLogined(device);
        return device;
    }

    /** Opens a screen with the intent its caller builds and waits until it has bound the service. */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        TestHost.idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestHost.idle();
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ok = dialog.findViewById(R.id.button_ok);
        ok.performClick();
        TestHost.idle();
    }
}
