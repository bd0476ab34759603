/*
 * Sets up the Robolectric world the gateway tests run in and gives them ways to wait. setUp must
 * run first in each test. It restarts the shared router, grants permissions, fakes a connected
 * Wi-Fi network, creates the service, registers its binder and resets DeviceManager to local mode.
 * bind then connects the application to that service the way the app's screens would, login binds
 * a device and signs in, and tearDown stops the service. All waiting goes through the main looper:
 * idle runs what is due, advance and runUntil move its clock, and waitFor loops on real time.
 */
package com.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.huawei.atp.common.EncyptUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.bean.DeviceInfo;
import com.huawei.atp.device.bean.LoginEntity;
import com.huawei.atp.device.bean.UserAccount;
import com.huawei.atp.service.HeartBeat;
import com.huawei.atp.service.GatewayService;
import com.huawei.gateway.GatewyApplication;
import com.huawei.stubs.RouterStub;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part for the tests: the stand-in servers, the Wi-Fi with the router as its DHCP
 * gateway, the manifest's permissions, GatewayService's binder for bindService; and the part
 * BaseActivity plays for the app: the bound service and the app's handler.
 */
public final class TestHost {
    public static final String SERVICE_ACTION = "com.huawei.rumate.GATEWAY_SERVICE";
    /**
     * Shared by all tests; setUp starts it again before each one.
     */
    public static final RouterStub router = new RouterStub();
    /** What the app's handler was sent (Message.what). */
    public static final List<Integer> messages = new ArrayList<Integer>();
    /**
     * True after the first start, so later setUps stop the running router before starting it
     * again.
     */
    private static boolean started;
    /**
     * The single service instance built in setUp; tearDown destroys it and sets it to null.
     */
    private static GatewayService service;

    private TestHost() {
    }

    /** Starts the stand-ins (once) with fresh state and does the host's part. */
    public static void setUp() throws Exception {
        // bound anew for each test: a test class in another sandbox (other @Config) may hold the address now
        if (started) {
            router.stop();
        }
        router.start();
        started = true;
        messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Reads the permissions the manifest requests so all of them can be granted; a manifest
        // with none gives null, which is skipped.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on, given DHCP data and made the active, connected network.
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        dhcp.ipAddress = 0x6400007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setupService creates the service and runs its onCreate.
        service = Robolectric.setupService(GatewayService.class);
        Intent intent = new Intent(SERVICE_ACTION).setPackage(app.getPackageName());
        // After this, a bindService call with this action and package connects to this same
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, GatewayService.class), service.onBind(intent));
        // Drops any DeviceManager left by an earlier test before selecting local mode.
        DeviceManager.destroy();
        DeviceManager.switchToLocal();
        // Runs whatever the calls above posted to the main looper before the test begins.
        idle();
    }

    /** Binds the service as BaseActivity does and hands it and a handler to the application. */
    public static GatewayService bind() {
        final GatewyApplication app = GatewyApplication.getInstance();
        app.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only the what code is kept, so tests can check which messages were sent and in
                // what order.
                messages.add(msg.what);
            }
        });
        app.bindService(new Intent(SERVICE_ACTION).setPackage(app.getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // LocalBinder hands out the service object itself, and the application keeps it
                // for app code.
                app.setService(((GatewayService.LocalBinder) binder).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                app.setService(null);
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback runs through the main looper, so the service is read back only
        // after idling.
        idle();
        return app.getService();
    }

    /** Points the app at the router and logs in as admin, as the home screen does after discovery. */
    public static LoginEntity login() throws InterruptedException {
        // The device is built directly instead of being found by discovery, then bound before
        // login is sent with the same encoded password.
        Device device = new Device("127.0.0.1");
        device.info = new DeviceInfo();
        device.info.SerialNumber = "SN20140001";
        device.setUserAccount(UserAccount.createDefaultUser());
        device.password = EncyptUtil.encodePassword("admin");
        DeviceManager.getInstance().bindDevice(device);
        Reply reply = new Reply();
        DeviceManager.getInstance().login(device.password, reply);
        // await returns on failure as well as on success; the reply's ok field tells which.
        return (LoginEntity) reply.await();
    }

    /** A controller callback that keeps what it was given. */
    public static class Reply implements IControllerCallback {
        /**
         * Volatile because the callbacks may run on another thread while the test thread polls
         * done.
         */
        public volatile boolean done;
        public volatile boolean ok;
        public volatile int status;
        public volatile Object result;

        @Override
        public void onRequestSuccess(int id, int status, Object result) {
            set(true, status, result);
        }

        @Override
        public void onRequestFailure(int id, int status, Object result) {
            set(false, status, result);
        }

        private void set(boolean ok, int status, Object result) {
            this.ok = ok;
            this.status = status;
            this.result = result;
            // done is written last, so a thread that sees it true also sees ok, status and result.
            done = true;
        }

        /** Waits for the answer and gives its result. */
        public Object await() throws InterruptedException {
            // Polls through TestHost.waitFor, so the main looper runs in the meantime and the 30 s
            // limit applies.
            waitFor(() -> done);
            return result;
        }
    }

    /** Stops the service's work thread and heartbeat. */
    public static void tearDown() {
        if (service != null) {
            // The heartbeat is stopped before the service is destroyed; the null check makes a
            // second tearDown, or one without setUp, do nothing.
            HeartBeat.getInstance().stop();
            service.onDestroy();
            service = null;
        }
    }

    /** The phone on the stand-in's Wi-Fi (HomeWiFi) with the MAC its HostInfo lists for "my-phone". */
    public static void onHomeWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi");
        shadowOf(info).setMacAddress("AA:BB:CC:00:00:01");
        // Only the connection info changes; the DHCP data and network state from setUp stay as
        // they were.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
    }

    public static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on (e.g. to the next heartbeat). */
    public static void advance(Duration time) {
        // Moves the looper's clock forward by the duration, running tasks as they fall due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets the clock run on in 100 ms steps (the app's polls and timers) until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each pass checks, moves the clock 100 ms if needed and checks again. A task due in 1 s
        // is reached after about 10 passes, within waitFor's 30 s real-time limit.
        waitFor(() -> {
            if (!condition.getAsBoolean()) {
                advance(Duration.ofMillis(100));
            }
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is real time, not the looper's clock, which this method never moves.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Sleeps between passes so other threads can finish their work and post results to the
            // main looper.
            Thread.sleep(10);
        }
    }
}
