/*
 * Feeds literal replies to UpdateResponse.parseJsonString and reads back getStatus and
 * getComponents, with no server involved.
 */
package com.huawei.gateway.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check's reply: status 0 and the component's folder, or no version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateResponseTest {

    @Test
    public void aVersionGivesStatusZeroAndAFolderUrl() {
        UpdateResponse response = new UpdateResponse();
        // The component url comes in without a trailing slash and comes back with one appended.
        response.parseJsonString("{\"status\":\"0\",\"components\":"
                + "[{\"name\":\"RuMate\",\"url\":\"http://query.hicloud.com/RuMate/v2/f12\"}]}");
        assertEquals(0, response.getStatus());
        assertEquals("http://query.hicloud.com/RuMate/v2/f12/", response.getComponents()[0].getUrl());
    }

    @Test
    public void noVersionOrAnUnreadableReplyIsNotZero() {
        UpdateResponse none = new UpdateResponse();
        none.parseJsonString("{\"status\":\"1\"}");
        assertEquals(1, none.getStatus());
        assertNull(none.getComponents());

        UpdateResponse bad = new UpdateResponse();
        // A reply that is not JSON leaves a non-zero status and null components without throwing,
        // so status alone tells the caller there is no version.
        bad.parseJsonString("<html>busy</html>");
        assertNotEquals(0, bad.getStatus());
        assertNull(bad.getComponents());
    }
}
