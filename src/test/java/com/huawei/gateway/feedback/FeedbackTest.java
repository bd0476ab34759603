/*
 * Runs the feedback screen and the crash handler under Robolectric against a local feedback server
 * that is started for each test and writes every multipart submission it receives into a folder
 * under the temporary root. Each test builds the screen, fills in or clicks views, then waits on
 * TestHost for a toast or for the server's submission count, because the post runs asynchronously.
 * Once it has arrived, the received parts are read back as files named after their form fields.
 * setUp must run first because the server's folder comes from the TemporaryFolder rule. tearDown
 * stops the server before TestHost is torn down.
 */
package com.huawei.gateway.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.TestHost;
import com.huawei.gateway.crash.CrashHandler;
import com.huawei.gateway.receiver.RuMatePushReceiver;
import com.huawei.rumate.R;
import com.huawei.stubs.FeedbackStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The feedback form and the crash-log upload, against the feedback stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {
    /**
     * Gives each test a fresh root that is deleted afterwards, so the server's received folder and
     * the copied picture never carry over between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FeedbackStub server;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // submission(n) later returns one directory per received post under this folder, numbered
        // from 1.
        server = new FeedbackStub(temp.newFolder("received"));
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // The id set here is what the form is expected to send as deviceID; the second test clears
        // it so that the server refuses the post.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
    }

    @After
    public void tearDown() {
        server.stop();
        TestHost.tearDown();
    }

    /**
     * Each received field is stored as a file named after the field; this reads one as UTF-8 text
     * and throws if that part never arrived.
     */
    private static String text(File dir, String part) throws Exception {
        return new String(Files.readAllBytes(new File(dir, part).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void formPostsTextContactAndPictureThenClears() throws Exception {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = form.findViewById(R.id.feedback_content);
        EditText contact = form.findViewById(R.id.feedback_contact_phone);
        content.setText("Wi-Fi drops at night");
        // The counter is checked against the same formatted string resource, so the assertion
        // holds in any language; for this 20-character text it reads 190.
        assertEquals(form.getString(R.string.chars, 190), ((TextView) form.findViewById(R.id.tx_num)).getText().toString());
        contact.setText("555-0100");

        // the gallery hands back a picture
        form.findViewById(R.id.feedback_img1).performClick();
        // Clicking the picture slot starts a GET_CONTENT picker, and taking the intent here lets
        // receiveResult answer exactly that request.
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(temp.getRoot(), "router.png");
        // Copies the app's launcher icon so the upload carries a real PNG; the path is relative,
        // so the test must run from the module root.
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), picture.toPath());
        Uri uri = Uri.fromFile(picture);
        // The form resolves the returned URI through the content resolver; this cursor answers the
        // DATA column at index 0 with the copied file's path and reports -1 for any other column.
        shadowOf(form.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.MediaColumns.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return picture.getAbsolutePath();
            }

            // Overridden as a no-op because the cursor holds nothing to release.
            @Override
            public void close() {
            }
        });
        // Answers the picker with RESULT_OK and the file URI, as if the user had chosen that
        // picture.
        shadowOf(form).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(uri));

        form.findViewById(R.id.post_btn).performClick();
        // The post runs off the main thread; only after the success toast shows is submission 1
        // complete and safe to read.
        TestHost.waitFor(() -> form.getString(R.string.feedback_submit_success).equals(ShadowToast.getTextOfLatestToast()));
        File got = server.submission(1);
        assertEquals("Wi-Fi drops at night", text(got, "question"));
        assertEquals("555-0100", text(got, "contactAddress"));
        assertEquals("356938035643809", text(got, "deviceID"));
        assertEquals(form.getString(R.string.feedback_type_user_feedback), text(got, "questionType"));
        // The picture part is saved as "image1-" followed by the original file name; equal lengths
        // show the whole file was sent.
        assertEquals(picture.length(), new File(got, "image1-router.png").length());
        // A successful post clears the text, whereas a failed one keeps it (see the next test).
        assertEquals("", content.getText().toString());
    }

    @Test
    public void emptyTextIsRefusedAndAFailedPostSaysSo() throws Exception {
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // With no text, the refusal toast appears at once and no request is made, so the server
        // still counts zero.
        form.findViewById(R.id.post_btn).performClick();
        assertEquals(form.getString(R.string.feedback_input_null), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.submissions());

        // without the phone's id the server refuses the submission
        shadowOf((TelephonyManager) form.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        ((EditText) form.findViewById(R.id.feedback_content)).setText("slow");
        // The device id is now null, so the server refuses; the failure toast appears and the
        // typed text stays for another try.
        form.findViewById(R.id.post_btn).performClick();
        TestHost.waitFor(() -> form.getString(R.string.feedback_submit_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("slow", ((EditText) form.findViewById(R.id.feedback_content)).getText().toString());
    }

    @Test
    public void crashIsLoggedAndSentWhenThePushAsksForTheLog() throws Exception {
        // A one-element array lets the lambda record which exception it was handed.
        final Throwable[] handedOn = new Throwable[1];
        // Installed before init so that CrashHandler finds it as the existing default handler; the
        // identity check below shows the crash is handed on to it after being logged.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        RuntimeException crash = new IllegalStateException("boom");
        // Calls the handler directly instead of throwing, so the test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(crash == handedOn[0]);
        File logs = new File(Environment.getExternalStorageDirectory(), FeedbackManager.CRASH_LOG_LOC);
        File[] saved = logs.listFiles();
        // Exactly one log file is expected for the single crash, and it must contain the
        // exception's class and message.
        assertEquals(1, saved.length);
        assertTrue(text(logs, saved[0].getName()).contains("IllegalStateException: boom"));

        // Storage is marked mounted only now, after the log was written, so the upload that the
        // push triggers sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the push agent delivers the click on an "updateErrorLog" message
        Intent click = new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("click", "[{\"notifyContent\":\"updateErrorLog\"}]");
        // The receiver is called directly with the push action and a click extra whose JSON array
        // asks for the error log.
        new RuMatePushReceiver().onReceive(RuntimeEnvironment.getApplication(), click);
        // The upload runs asynchronously, so the test waits until the server has counted it.
        TestHost.waitFor(() -> server.submissions() == 1);
        File got = server.submission(1);
        // A log report carries a fixed contact address and the log-report question type rather
        // than values typed by a user.
        assertEquals("crash.report@mail.example", text(got, "contactAddress"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_type_log_report), text(got, "questionType"));
        // The logFile part arrives as a zip; its first entry must end with the saved log's name
        // and must not be empty.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                Files.readAllBytes(new File(got, "logFile-logcat.zip").toPath())));
        assertTrue(zip.getNextEntry().getName().endsWith(saved[0].getName()));
        assertFalse(new String(zip.readAllBytes(), StandardCharsets.UTF_8).isEmpty());
    }
}
