package com.huawei.atp.service.rest;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.TestHost;
import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.controller.SingleObjController;
import com.huawei.atp.device.bean.GuideEntity;
import com.huawei.atp.device.controller.GuideController;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the router link rests on: the reply wrapper, csrf from replies, 401. */
@RunWith(RobolectricTestRunner.class)
public class RestRulesTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    private static Object parse(String body) throws Exception {
        // An anonymous handler with an empty onFailure is enough here, since only parseResponse
        // runs. The body is handed over as UTF-8 bytes.
        return new RestResponseHandler() {
            @Override
            public void onFailure(int statusCode, JSONObject errorResponse) {
            }
        }.parseResponse(body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void unwrapsWhileOneReplies() throws Exception {
        // The wrapped reply yields the JSON between the markers; the plain reply on the next line
        // comes back as it is.
        assertEquals(1, ((JSONObject) parse("while(1); /*{\"a\":1}*/")).getInt("a"));
        assertEquals(2, ((JSONObject) parse("{\"a\":2}")).getInt("a"));
        // markers in the wrong order: parsed as it is
        assertEquals("*/ while(1); /*", ((JSONObject) parse("{\"a\":\"*/ while(1); /*\"}")).getString("a"));
    }

    /** Every POST carries the csrf pair of the last reply; the router changes it at each login. */
    @Test
    public void postsCarryTheCsrfOfTheLastReply() throws Exception {
        GuideEntity guide = new GuideEntity();
        // false is the value posted. The check after the loop proves the router took it.
        guide.guide = false;
        // Two rounds, because the router issues a new csrf pair at each login. The second POST
        // succeeds only if the app picked up the pair from the newest reply and did not keep the
        // old one.
        for (int login = 0; login < 2; login++) {
            assertEquals("ok", TestHost.login().errorCategory);
            TestHost.Reply reply = new TestHost.Reply();
            new GuideController().update(guide, reply);
            assertTrue(((ErrorCodeBean) reply.await()).isSuccess());
        }
        assertFalse(router.get("/api/system/guide").getAsJsonObject().get("guide").getAsBoolean());
        // a fresh cache forgets the pair: the router refuses the POST
        new DeviceCache();
        TestHost.Reply reply = new TestHost.Reply();
        new GuideController().update(guide, reply);
        reply.await();
        // Without the pair, the router answers 403 instead of applying the update.
        assertEquals(403, reply.status);
    }

    @Test
    public void authErrorReachesTheApp() throws Exception {
        // Binds to the router's serial and address without logging in, so the next GET is
        // unauthorized.
        new GuideController().bind("SN20140001", "http://127.0.0.1");
        TestHost.Reply reply = new TestHost.Reply();
        new SingleObjController(GuideEntity.class, "/api/system/cpuandmem").getInfo(reply);
        reply.await();
        assertFalse(reply.ok);
        // The status stays available to the caller even though the reply failed.
        assertEquals(401, reply.status);
        // Idling lets the app post its reaction to the 401. The test then checks that TestHost
        // recorded the message id the app sent.
        TestHost.idle();
        assertTrue(TestHost.messages.contains(100000010));
    }
}
