/*
 * Exercises each smart-home controller the way a screen calls it. A call starts a request with a
 * TestHost.Reply callback, then blocks on await for the parsed bean. setUp brings up the host,
 * binds and logs in, in that order, before any call; tearDown releases it. Changes are checked by
 * reading the router's device list directly through routerDevices, so a test sees what the router
 * stored and not only what it answered. parsingRules feeds error replies and hand-written JSON to
 * fix how odd replies become beans.
 */
package com.huawei.atp.controller.smarthome;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.huawei.TestHost;
import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.SHDeviceActionBean;
import com.huawei.atp.bean.SHDeviceAllCharaBean;
import com.huawei.atp.bean.SHDeviceListBean;
import com.huawei.atp.bean.SHDeviceReviseCharaBean;
import com.huawei.atp.bean.SHDeviceSingleCharaBean;
import com.huawei.atp.bean.SHDeviceSmartConfigBean;
import com.huawei.atp.bean.SHDeviceSmartConfigStatusBean;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The smart-home calls, made as a screen would, against the router stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * Starts the list request and blocks until the callback hands back the parsed bean.
     */
    private static SHDeviceListBean list() throws InterruptedException {
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceListController().getDeviceList(reply);
        return (SHDeviceListBean) reply.await();
    }

    private static JsonArray routerDevices() {
        // Reads the router's own state, bypassing the controllers, so changes are checked where
        // they are stored.
        return router.get("/api/shp/gateway/device_list").getAsJsonObject().getAsJsonArray("devices");
    }

    @Test
    public void listsTheGatewaysDevices() throws Exception {
        SHDeviceListBean list = list();
        assertEquals(0, list.error_code);
        assertEquals(3, list.deviceList.size());
        // Exact float match: the delta is 0.
        assertEquals(12.5f, list.deviceList.get(0).mSHCharacteristics.power, 0);
        // The third device carries an infrared remote list whose first entry is the TV.
        assertEquals("TV", list.deviceList.get(2).irremoteDevices.get(0).name);
    }

    @Test
    public void readsAllCharacteristics() throws Exception {
        TestHost.Reply reply = new TestHost.Reply();
        // 2 is the device id; its full characteristics include a name and humidity.
        new SHDeviceAllCharaController().getDeviceAllCharacteristics(reply, 2);
        SHDeviceAllCharaBean bean = (SHDeviceAllCharaBean) reply.await();
        assertEquals("Living room sensor", bean.characteristics.name);
        assertEquals(40.0f, bean.characteristics.humidity, 0);
    }

    @Test
    public void readsOneCharacteristic() throws Exception {
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceSingleCharaController().getDeviceSingleCharacteristics(2, "temperature", reply);
        // The value of the one named characteristic, as a double.
        assertEquals(22.5, ((SHDeviceSingleCharaBean) reply.await()).value);
    }

    @Test
    public void changesCharacteristics() throws Exception {
        SHDeviceReviseCharaBean bean = new SHDeviceReviseCharaBean();
        bean.id = 1;
        bean.charaNames = new HashMap<String, Object>();
        bean.charaNames.put("on", 0);
        bean.charaNames.put("name", "Reading lamp");
        TestHost.Reply reply = new TestHost.Reply();
        // Only on and name change, sent together in one map.
        new SHDeviceReviseCharaController().setDeviceReviseCharacteristics(reply, bean);
        assertTrue(((ErrorCodeBean) reply.await()).isSuccess());
        // Device id 1 is the first entry in the router's list.
        assertEquals("Reading lamp", routerDevices().get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(0, routerDevices().get(0).getAsJsonObject().get("on").getAsInt());
    }

    @Test
    public void actsOnDevices() throws Exception {
        SHDeviceActionBean bean = new SHDeviceActionBean();
        // The field is spelled aciton in the bean.
        bean.aciton = "delete";
        bean.ids = Arrays.asList(1, 2);
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceActionController().setDeviceAction(reply, bean);
        assertTrue(((ErrorCodeBean) reply.await()).isSuccess());
        // Deleting ids 1 and 2 of the three devices leaves one.
        assertEquals(1, routerDevices().size());
    }

    private static int status() throws InterruptedException {
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceSmartConfigStatusController().getDeviceSmartConfigStatus(reply);
        // Each call is one poll of the pairing status.
        return ((SHDeviceSmartConfigStatusBean) reply.await()).status;
    }

    @Test
    public void smartConfigAddsADevice() throws Exception {
        SHDeviceSmartConfigBean bean = new SHDeviceSmartConfigBean();
        bean.ssid = "Home";
        bean.password = "secret123";
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceSmartConfigController().setDeviceSmartConfig(reply, bean);
        assertTrue(((ErrorCodeBean) reply.await()).isSuccess());
        // Status moves on with each poll, 1 then 2, after which the new device is listed.
        assertEquals(1, status());
        assertEquals(2, status());
        // The three original devices plus the paired one.
        assertEquals(4, list().deviceList.size());
        reply = new TestHost.Reply();
        new SHDeviceAllCharaController().getDeviceAllCharacteristics(reply, 5);
        // The paired device has id 5 and is marked new.
        assertEquals(1, ((SHDeviceAllCharaBean) reply.await()).characteristics.isnew);
    }

    @Test
    public void smartConfigCancels() throws Exception {
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceSmartConfigController().setDeviceSmartConfig(reply, new SHDeviceSmartConfigBean());
        // The start reply is awaited so the cancel finds pairing running.
        reply.await();
        reply = new TestHost.Reply();
        new SHDeviceSmartConfigCancel().setDeviceSmartConfigCancel(reply);
        assertTrue(((ErrorCodeBean) reply.await()).isSuccess());
        // A cancelled pairing reports status 0.
        assertEquals(0, status());
    }

    @Test
    public void parsingRules() throws Exception {
        // an unknown device answers an error, which the all-characteristics parse gives as null
        TestHost.Reply reply = new TestHost.Reply();
        new SHDeviceAllCharaController().getDeviceAllCharacteristics(reply, 99);
        assertNull(reply.await());
        // a POST reply is read as the router's ErrorCodeBean
        SHDeviceReviseCharaBean revise = new SHDeviceReviseCharaBean();
        revise.id = 99;
        revise.charaNames = new HashMap<String, Object>();
        reply = new TestHost.Reply();
        new SHDeviceReviseCharaController().setDeviceReviseCharacteristics(reply, revise);
        // errcode carries the router's error for the unknown id 99.
        assertEquals(1, ((ErrorCodeBean) reply.await()).errcode);
        // a list reply without devices keeps the code and message read before
        SHDeviceListBean list = (SHDeviceListBean) new SHDeviceListController()
                .parseGetResponse("{\"error_code\":1,\"msg\":\"busy\"}");
        assertEquals("busy", list.msg);
        // deviceList is null, not empty, when the reply has no devices.
        assertNull(list.deviceList);
        // an element that is not an object is skipped
        list = (SHDeviceListBean) new SHDeviceListController()
                .parseGetResponse("{\"error_code\":0,\"msg\":\"ok\",\"devices\":[7,{\"id\":1}]}");
        // The number 7 is skipped and only the object with id 1 is kept.
        assertEquals(1, list.deviceList.size());
    }
}
