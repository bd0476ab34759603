/*
 * Checks UploadFile's static writers and SubmitFeedbackResponse without any server. The first test
 * writes a text field, a zipped log folder, picture fields and the closing delimiter into an
 * in-memory stream, then splits the bytes on the boundary and checks each part's name and content.
 * The second feeds reply bodies to parse and checks both its return code and the status it keeps.
 */
package com.huawei.gateway.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.gateway.feedback.bean.SubmitFeedbackResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The feedback upload's body (fields, zipped log folder, pictures) and the server's reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUploadRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bodyCarriesFieldsZippedLogsAndPictures() throws Exception {
        File log = tmp.newFolder("Log");
        Files.write(new File(log, "crash.txt").toPath(), "boom".getBytes(StandardCharsets.UTF_8));
        File picture = tmp.newFile("shot.png");
        // These bytes include 0x89 and control bytes, so any text re-encoding of the picture would
        // break the byte-exact comparison below.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        Files.write(picture.toPath(), png);

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        // The value contains é so the test can check that the field is written as UTF-8.
        UploadFile.addFormField("question", "Wi-Fi drops \u00e9", out);
        UploadFile.addLogField(out, log.getAbsolutePath());
        // The second path does not exist; only image1 is expected, so a missing file is skipped
        // without adding a part.
        UploadFile.addImagesField(out, Arrays.asList(picture.getAbsolutePath(), "/no/such.png"));
        UploadFile.addEndField(out);

        // ISO-8859-1 maps each byte to exactly one char and back, so binary parts survive the
        // string split unchanged.
        String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + UploadFile.BOUNDARY;
        // The body must end with the boundary, two dashes and CRLF.
        assertTrue(text.endsWith(delimiter + "--\r\n"));
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        // Splits everything before the closing delimiter; the first piece is empty because the
        // body starts with a delimiter, and it is skipped.
        for (String part : text.substring(0, text.lastIndexOf(delimiter + "--")).split(delimiter)) {
            if (part.isEmpty()) {
                continue;
            }
            // Headers end at the first blank line; the part's name is taken from the name="..." of
            // its Content-Disposition header.
            int split = part.indexOf("\r\n\r\n");
            String name = part.substring(0, split).replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
            // Skips the four characters of CRLFCRLF and drops the CRLF before the next delimiter;
            // for example, "...name=\"question\"\r\n\r\nabc\r\n" gives the name question and the
            // content abc.
            String content = part.substring(split + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        // LinkedHashMap keeps the parts in the order they were written, so this also checks the
        // field order.
        assertEquals(Arrays.asList("question", "logFile", "image1"), Arrays.asList(parts.keySet().toArray()));
        assertEquals("Wi-Fi drops \u00e9", new String(parts.get("question"), StandardCharsets.UTF_8));
        assertArrayEquals(png, parts.get("image1"));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(parts.get("logFile")));
        ZipEntry entry = zip.getNextEntry();
        // The entry name keeps the folder's own name as its prefix, not just the file name.
        assertEquals("Log/crash.txt", entry.getName());
        assertEquals("boom", new String(zip.readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void onlyAParsedReplyWithStatusZeroIsAccepted() {
        SubmitFeedbackResponse accepted = new SubmitFeedbackResponse();
        // parse returns 0 whenever a status was read, whatever its value; a refusal such as status
        // 2 still parses, and getStatus reports it.
        assertEquals(0, accepted.parse("{\"status\":0}"));
        assertEquals(0, accepted.getStatus());

        SubmitFeedbackResponse refused = new SubmitFeedbackResponse();
        assertEquals(0, refused.parse("{\"status\":2}"));
        assertEquals(2, refused.getStatus());

        // No status (getJsonInt would read 0), not JSON, no reply: not parsed.
        assertEquals(1, new SubmitFeedbackResponse().parse("{\"result\":\"ok\"}"));
        assertEquals(1, new SubmitFeedbackResponse().parse("Bad Gateway"));
        assertEquals(1, new SubmitFeedbackResponse().parse(null));
    }
}
