/*
 * Checks StorageManagerActivity's disk view against TestHost's router. setUp sets up, binds and
 * logs in, then sets the bound device's origPasswod to "admin"; the format test's wrong and right
 * passwords are judged against that value. open builds the screen with or without the home-tip
 * extra, and sizes waits for the status text. The format test walks one MultiDialog through its
 * flags while runUntil keeps the router's progress going. The remote test switches DeviceManager
 * back to local in finally, so later tests start local.
 */
package com.huawei.gateway.storage;

import static com.huawei.TestHost.router;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.rumate.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The disk manager (Settings' disk row, Home's disk tip) against the router stand-in's disk. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        TestHost.bind();
        TestHost.login();
        DeviceManager.getInstance().getBindDevice().origPasswod = "admin";
    }

    @After
    public void tearDown() {
        TestHost.tearDown();
    }

    /**
     * disk_state is set only for the home-tip path; with it the screen opens with
     * DIALOG_FORMAT_TIP already showing.
     */
    static StorageManagerActivity open(boolean fromHomeTip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageManagerActivity.class);
        if (fromHomeTip) {
            intent.putExtra("disk_state", true);
        }
        return Robolectric.buildActivity(StorageManagerActivity.class, intent).setup().get();
    }

    /**
     * Waits for an exact match, e.g. "Available 400GB of 500GB" before formatting and "Available
     * 500GB of 500GB" after it.
     */
    static void sizes(StorageManagerActivity screen, String text) throws InterruptedException {
        TestHost.waitFor(() -> text.equals(((TextView) screen.findViewById(R.id.status_progress)).getText().toString()));
    }

    @Test
    public void showsSizesAndFormatsWithTheRouterPassword() throws Exception {
        StorageManagerActivity screen = open(false);
        sizes(screen, "Available 400GB of 500GB");

        screen.findViewById(R.id.format).performClick();
        MultiDialog dialog = (MultiDialog) ShadowDialog.getLatestDialog();
        dialog.getPositiveButton().performClick();  // the tip, then the password field
        ((EditText) dialog.getView()).setText("wrong");
        // A wrong password only toasts and leaves the dialog on its password field, so the same
        // dialog takes the right password.
        dialog.getPositiveButton().performClick();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView()).setText("admin");
        dialog.getPositiveButton().performClick();

        // The progress text is read just as the flag turns to formatting, so it still shows the
        // first reported value, 2%.
        TestHost.runUntil(() -> dialog.getDialogFlag() == StorageManagerActivity.DIALOG_FORMATTING);
        assertEquals("Formatted: 2%", ((TextView) dialog.getView().findViewById(R.id.download_text)).getText().toString());
        // The request log is copied into an ArrayList before counting, because a poll may still be
        // adding to it.
        TestHost.runUntil(() -> dialog.getDialogFlag() == StorageManagerActivity.DIALOG_FORMAT_SUCCESS);
        // polls run at a fixed rate, so another may be on its way when the third answer arrives
        assertTrue(new ArrayList<String>(router.requests).stream().filter("GET /api/app/harddisk 200"::equals).count() >= 3);
        // Dismissing the success dialog leads to the sizes being shown again, now with all 500GB
        // free.
        dialog.getPositiveButton().performClick();
        sizes(screen, "Available 500GB of 500GB");
    }

    @Test
    public void fromHomesTipAsksToFormatAndShowsTheSizes() throws Exception {
        StorageManagerActivity screen = open(true);
        MultiDialog dialog = (MultiDialog) ShadowDialog.getLatestDialog();
        assertEquals(StorageManagerActivity.DIALOG_FORMAT_TIP, dialog.getDialogFlag());
        sizes(screen, "Available 400GB of 500GB");
    }

    @Test
    public void fromHomesTipOverTheCloudShowsTheSizes() throws Exception {
        // The home-tip path is repeated over the remote connection with the same expected sizes.
        DeviceManager.switchToRemote();
        try {
            sizes(open(true), "Available 400GB of 500GB");
        } finally {
            DeviceManager.switchToLocal();
        }
    }
}
