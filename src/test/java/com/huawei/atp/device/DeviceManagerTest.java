/*
 * Checks finding the router at the Wi-Fi gateway, first and later logins, and the heartbeat that
 * keeps the session alive. It also covers re-login after the router drops the session, a refused
 * password and stored passwords. discover resets the DeviceManager singleton so every call runs a
 * fresh discovery, and login then goes through autoLogin or a password login. The heartbeat runs
 * on the host's clock, so tests move time forward with TestHost.advance.
 */
package com.huawei.atp.device;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.TestHost;
import com.huawei.atp.common.EncyptUtil;
import com.huawei.atp.device.bean.DeviceInfo;
import com.huawei.atp.device.bean.LoginEntity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Finding the router at the Wi-Fi's gateway and logging into it, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /** discoverDevice, then the home screen's autoLogin and save. */
    private static Device discover() throws InterruptedException {
        // Dropping the singleton forces a new discovery instead of reusing the earlier device.
        DeviceManager.destroy();
        final AtomicReference<List<Device>> found = new AtomicReference<List<Device>>();
        DeviceManager.getInstance().discoverDevice((result, devices) -> found.set(devices));
        TestHost.waitFor(() -> found.get() != null);
        // The first device found; the tests expect the router on loopback.
        return found.get().get(0);
    }

    private static Object login(Device device, String password) throws InterruptedException {
        TestHost.Reply reply = new TestHost.Reply();
        if (password == null) {
            // A null password selects autoLogin for the given device; otherwise the password login
            // is used and device is ignored.
            DeviceManager.getInstance().autoLogin(device, reply);
        } else {
            DeviceManager.getInstance().login(password, reply);
        }
        return reply.await();
    }

    private static long count(String request) {
        // Recorded requests read as method, path and status, so a prefix counts one path, with or
        // without its status.
        return router.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void findsAndLogsIn() throws Exception {
        Device device = discover();
        assertEquals("127.0.0.1", device.ip);
        assertEquals("SN20140001", device.getSerialNumber());
        assertTrue(device.getDeviceCapability().getSupportMultiGet());
        assertEquals("admin", device.getUserAccount().username);
        assertTrue(device.isFirstLogin());
        LoginEntity login = (LoginEntity) login(device, null);
        assertEquals("ok", login.errorCategory);
        assertTrue(login.IsFirst);
        // Saving stores the password, so the next discovery is no longer a first login.
        DeviceManager.getInstance().save(device.password, device.origPasswod);

        // the heartbeat runs every 5 s
        TestHost.advance(Duration.ofSeconds(5));
        // Advancing the clock 5 s gives exactly one heartbeat.
        TestHost.waitFor(() -> count("GET /api/system/heartbeat 200") == 1);

        // later: not a first login, the stored password is used
        device = discover();
        assertFalse(device.isFirstLogin());
        assertEquals(EncyptUtil.encodePassword("admin"), device.password);
        assertEquals("ok", ((LoginEntity) login(device, null)).errorCategory);
        // The first login and this one.
        assertEquals(2, count("POST /api/system/user_login 200"));

        // the router drops the login: after four 404 heartbeats the app logs in again
        router.expireSessions();
        // beat moves the clock 5 s on each poll, so waiting keeps heartbeats going until the app
        // logs in a third time.
        TestHost.waitFor(() -> beat() && count("POST /api/system/user_login") >= 3);
        TestHost.waitFor(() -> beat() && count("GET /api/system/heartbeat 200") >= 2);
        // The re-login came only after at least four heartbeats got 404.
        assertTrue(count("GET /api/system/heartbeat 404") >= 4);
        // No message was raised for the user along the way.
        assertTrue(TestHost.messages.isEmpty());
    }

    private static boolean beat() {
        // Always true, so it can lead a waitFor condition and move the clock on every poll.
        TestHost.advance(Duration.ofSeconds(5));
        return true;
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        discover();
        // Logs in to the device just discovered with an encoded wrong password.
        LoginEntity login = (LoginEntity) login(null, EncyptUtil.encodePassword("wrong"));
        assertEquals("user_pass_err", login.errorCategory);
    }

    @Test
    public void passwordsPersist() {
        Context context = RuntimeEnvironment.getApplication();
        Device device = new Device("127.0.0.1");
        device.info = new DeviceInfo();
        device.info.SerialNumber = "SN1";
        device.password = EncyptUtil.encodePassword("secret");
        device.origPasswod = "secret";
        new DevicePersistence(context).addDevice(device);
        // A second instance reads what the first wrote, so the values went to storage.
        DevicePersistence stored = new DevicePersistence(context);
        assertEquals(device.password, stored.getDevicePassword(device));
        // The original password reads back exactly as given.
        assertEquals("secret", stored.getDeviceOrigPwd(device));
        assertEquals("SN1", stored.getLastLoginDevice().getSerialNumber());
        // the original password is kept encrypted
        assertFalse(context.getSharedPreferences("RuMate", Context.MODE_PRIVATE).getAll().containsValue("secret"));
    }
}
