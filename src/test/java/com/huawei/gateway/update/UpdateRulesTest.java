/*
 * Tests two update rules directly on files, preferences and strings. The first is when
 * UpdateManager may reuse a file already downloaded; the second is how UpdateUI turns the change
 * log XML into display text.
 */
package com.huawei.gateway.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.atp.common.SHA256;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update rules: a downloaded file's checksum, and the change log's text. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    @Test
    public void aDownloadedFileIsReusedOnlyWhileItsChecksumMatches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getFilesDir(), "RuMate_1.1.apk");
        byte[] data = "PK not quite the release".getBytes(UTF_8);
        Files.write(apk.toPath(), data);
        // The preferences hold what a finished download leaves behind: the success flag and the
        // downloaded length, each keyed by the file name.
        SharedPreferences info = app.getSharedPreferences("updateInfo", Context.MODE_PRIVATE);
        info.edit().putBoolean("isDownloadSuccess" + apk.getName(), true)
                .putLong("downloadLengthMem" + apk.getName(), data.length).commit();
        UpdateManager manager = new UpdateManager(app, null);
        // With the matching checksum in upper case, the existing file's path is returned, so
        // nothing needs downloading.
        assertEquals(apk.getPath(), manager.isUpdateFileExist(SHA256.sha(data).toUpperCase(), apk.getName()));
        // another checksum: the file is thrown away and will be fetched from the start
        assertEquals("false", manager.isUpdateFileExist(SHA256.sha(new byte[1]), apk.getName()));
        // A mismatch does more than delete the file: the stored length becomes 0, where the -1
        // default would show that the key had been removed.
        assertFalse(apk.exists());
        assertEquals(0, info.getLong("downloadLengthMem" + apk.getName(), -1));
    }

    @Test
    public void theChangeLogIsTheFeaturesOneALine() {
        // Only feature elements under the zh-cn language are taken. They are joined by newlines,
        // and entities such as &amp; are decoded.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><language name=\"zh-cn\"><features>"
                + "<feature>Faster search</feature><feature>Fixes &amp; tweaks</feature></features></language></root>";
        UpdateUI ui = UpdateUI.getUpdateUI(RuntimeEnvironment.getApplication(), null);
        assertEquals("Faster search\nFixes & tweaks", ui.pullParse(new ByteArrayInputStream(xml.getBytes(UTF_8))));
        // a change log with no zh-cn feature (another language only, or no features at all) gives no text
        String enOnly = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root><language name=\"en-us\"><features>"
                + "<feature>Faster search</feature></features></language></root>";
        assertEquals("", ui.pullParse(new ByteArrayInputStream(enOnly.getBytes(UTF_8))));
        assertEquals("", ui.pullParse(new ByteArrayInputStream("<root><features/></root>".getBytes(UTF_8))));
        ui.close();
    }
}
