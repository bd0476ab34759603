/*
 * Static helpers that write one multipart/form-data body part at a time to the request stream. A
 * caller writes any number of form, log and image parts, each opened by "--" plus BOUNDARY, and
 * must finish with addEndField. Parts go out in call order, and nothing is buffered here.
 */
package com.huawei.gateway.feedback;

import com.huawei.gateway.feedback.util.CommonUtils;
import com.huawei.gateway.util.LogUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

/**
 * Writes the parts of the multipart/form-data body of a feedback upload. BOUNDARY is the one
 * Feedback sets in the request's Content-Type.
 */
public final class UploadFile {
    private static final String TAG = "UploadFile";

    public static final String BOUNDARY = "---------------------------40612316912668";

    private static final String CRLF = "\r\n";

    private UploadFile() {
    }

    /** A text field; a null value is sent empty. */
    public static void addFormField(String name, String value, DataOutputStream out) throws IOException {
        // Header block of a text part; the doubled CRLF leaves the blank line that separates the
        // headers from the value.
        out.write(("--" + BOUNDARY + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
        out.write((value == null ? "" : value).getBytes("UTF-8"));
        // The trailing CRLF ends this part's data before the next boundary line.
        out.write(CRLF.getBytes("UTF-8"));
    }

    /** Zips the log folder (or file) at path and sends it as the "logFile" part, logcat.zip. */
    public static void addLogField(DataOutputStream out, String path) throws IOException {
        File zip = File.createTempFile("logcat", ".zip");
        try {
            CommonUtils.zipFile(path, zip.getAbsolutePath());
            addFilePart(out, "logFile", CommonUtils.LOGCAT_ZIP_FILE, "application/zip", zip);
        } finally {
            if (!zip.delete()) {
                LogUtil.d(TAG, "addLogField: temp zip not deleted");
            }
        }
    }

    /** Each picture as its own part, "image1", "image2", ... under its file name; missing files are skipped. */
    public static void addImagesField(DataOutputStream out, List<String> images) throws IOException {
        // Counts only the files actually sent, so names stay consecutive: with paths a, missing, c
        // the parts are image1 and image2.
        int index = 0;
        for (String image : images) {
            File file = new File(image);
            if (!file.isFile()) {
                LogUtil.d(TAG, "addImagesField: no file " + image);
                continue;
            }
            // Guessed from the extension: photo.jpg gives image/jpeg, while an unknown extension
            // gives null and falls back to the octet-stream default.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            index++;
            addFilePart(out, "image" + index, file.getName(),
                    type == null ? "application/octet-stream" : type, file);
        }
    }

    /** Closes the body; written after every other part. */
    public static void addEndField(DataOutputStream out) throws IOException {
        // The closing delimiter adds "--" after the boundary; under multipart rules nothing after
        // it counts as a part.
        out.write(("--" + BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
    }

    private static void addFilePart(DataOutputStream out, String name, String fileName, String type, File file)
            throws IOException {
        out.write(("--" + BOUNDARY + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: " + type + CRLF + CRLF).getBytes("UTF-8"));
        // Copies the file in 4096-byte chunks, so a file of any size is sent without being loaded
        // whole; the stream is closed even if a read or write fails.
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            CommonUtils.close(in, TAG);
        }
        out.write(CRLF.getBytes("UTF-8"));
    }
}
