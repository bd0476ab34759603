/*
 * Static helpers for the feedback flow: XML and JSON reads that never throw, stream closing that
 * logs instead of throwing, URI-to-path and bitmap loading, and capture of logcat, dumpsys and
 * dmesg output through a shell into a folder under external storage. The capture methods first
 * resolve a writable storage root with getExternalStoragePath and do nothing when it is null. The
 * zip helpers then pack those files or chosen pictures into an archive. getTime produces a compact
 * timestamp that formatTime turns into a readable form. Most failures are logged through LogUtil
 * and become null, empty or zero results rather than exceptions.
 */
package com.huawei.gateway.feedback.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;

import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    /**
     * These shell templates are filled by MessageFormat with {0} as the storage root and {1} as
     * the log folder. The two are joined without a separator, so the folder must start with one.
     */
    public static final String DELETE_DUMPSYS_COMMAND = "rm {0}{1}/dumpsys.txt";

    public static final String DELETE_DMESG_COMMAND = "rm {0}{1}/dmesg.txt";

    /**
     * The full output path is appended to this. -d dumps the current buffer and exits, and -v time
     * prefixes each line with its time.
     */
    public static final String LOGCAT_COMMAND = "logcat -d -v time > ";

    public static final String DMESG_COMMAND = "dmesg > {0}{1}/dmesg.txt";

    public static final String DUMPSYS_COMMAND = "dumpsys > {0}{1}/dumpsys.txt";

    /**
     * Joins the two dump files into report.txt. It must run after both dumps and before the two
     * delete commands, which is the order saveProblemReport sends them.
     */
    public static final String BUG_REPORT_COMMAND
            = "cat {0}{1}/dumpsys.txt {0}{1}/dmesg.txt > {0}{1}/report.txt";

    public static final String LOGCAT_FILE = "logcat.txt";

    public static final String DUMPSYS_FILE = "dumpsys.txt";

    public static final String DMESG_FILE = "dmesg.txt";

    public static final String REPORT_FILE = "report.txt";

    public static final String LOGCAT_ZIP_FILE = "logcat.zip";

    public static final String LOGCAT_IMG_ZIP_FILE = "screenshots.zip";

    public static final String REPORT_ZIP_FILE = "report.zip";

    private CommonUtils() {

    }

    /**
     * Returns null when the factory cannot create a builder, so callers must check before parsing.
     * The tag only labels log output.
     */
    public static DocumentBuilder prepareDomParseXml(String tag) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Keep external entities from being resolved; parsers without these features go on unchanged.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            LogUtil.e(tag, e.getMessage());
        }

        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            LogUtil.e(tag, e.getMessage());
        }

        return documentBuilder;
    }

    /**
     * Returns the node's own value, which DOM defines as null for element nodes. The result is an
     * empty string only when reading it throws DOMException.
     */
    public static String getNodeValue(Node node, String tag) {
        String nodeValue = "";
        try {
            nodeValue = node.getNodeValue();
        } catch (DOMException e) {
            LogUtil.e(tag, e.getMessage());
        }

        return nodeValue;
    }

    /**
     * Returns the string under name, or an empty string when the key is missing or the value can't
     * be read. The failure is logged under the caller's tag.
     */
    public static String getJsonString(JSONObject jsonObject, String name, String tag) {

        String value = "";
        try {
            value = jsonObject.getString(name);
        } catch (JSONException e) {
            LogUtil.e(tag, e.getMessage());
        }
        return value;
    }

    /**
     * Same pattern for ints. A returned 0 means either a missing key or a real zero, and callers
     * can't tell which.
     */
    public static int getJsonInt(JSONObject jsonObject, String name, String tag) {
        int value = 0;
        try {
            value = jsonObject.getInt(name);
        } catch (JSONException e) {
            LogUtil.e(tag, e.getMessage());
        }
        return value;
    }

    /**
     * Returns null when the file can't be opened. The caller owns the returned stream and must
     * close it.
     */
    public static FileInputStream open(String strFile) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(strFile);
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return fis;
    }

    /**
     * The close helpers below all share this shape: null is ignored, and an IOException is logged
     * under the given tag, or under this class's TAG when the tag is empty, never thrown.
     */
    public static void closeInputStream(InputStream is, String tag) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }

            }
        }
    }

    public static void closeOutputStream(OutputStream os, String tag) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void closeDataOutputStream(DataOutputStream dos, String tag) {
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void close(InputStream is, String tag) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void close(DataInputStream dis, String tag) {
        if (dis != null) {
            try {
                dis.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void close(FileInputStream fis, String tag) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void close(ZipOutputStream zos, String tag) {
        if (zos != null) {
            try {
                zos.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void close(BufferedReader is, String tag) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void close(InputStreamReader is, String tag) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                if (TextUtils.isEmpty(tag)) {
                    LogUtil.e(TAG, e.getMessage());
                } else {
                    LogUtil.e(tag, e.getMessage());
                }
            }
        }
    }

    /**
     * For content URIs, the path comes from the _data column of a content resolver query. Other
     * schemes use the URI's path directly. Returns null for a null URI, a null cursor or an empty
     * result.
     */
    public static String getPathFromUri(ContextWrapper cw, Uri fileUri) {

        String filePath = null;
        if (fileUri != null && fileUri.getScheme().equals("content")) {
            ContentResolver cr = cw.getContentResolver();
            String[] filePathColumn = {"_data"};
            Cursor cursor = cr.query(fileUri, filePathColumn, null, null, null);
            if (cursor != null) {
                // Only the first row is read, and the cursor is closed whether or not a row was
                // found.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_data");
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } else {
            if (fileUri != null) {
                filePath = fileUri.getPath();
            }
        }
        return filePath;
    }

    /**
     * Returns null when the file is missing or BitmapFactory can't decode it. The stream is closed
     * in every case.
     */
    public static Bitmap getLoacalBitmap(String url) {

        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);

        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            CommonUtils.close(fis, TAG);
        }

        return bitmap;
    }

    /**
     * Exceptions with no message are skipped, so nothing is logged for them.
     */
    public static void logException(Exception e, String tag) {
        if (e != null && e.getMessage() != null) {
            LogUtil.e(tag, e.getMessage());
        }
    }

    /**
     * Returns the storage root only when it is mounted and writable, otherwise null. The capture
     * methods treat null as the signal to do nothing.
     */
    public static String getExternalStoragePath() {
        String path = null;

        String storageState = Environment.getExternalStorageState();

        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            boolean canWrite = sdcardDir.canWrite();
            if (canWrite) {
                path = sdcardDir.getPath();
            }
        }

        return path;
    }

    /**
     * The size is the byte count that available() reports for a freshly opened stream, as an int.
     * A missing file throws FileNotFoundException from the constructor, while a failing
     * available() is logged and gives 0.
     */
    public static int getFileSize(String strImage) throws FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(strImage);
        int bufImage = 0;
        try {
            if (null != fis) {
                bufImage = fis.available();
            }
        } catch (IOException e) {
            logException(e, TAG);
        } finally {
            CommonUtils.close(fis, TAG);
        }

        return bufImage;

    }

    /**
     * Only regular files are deleted. A directory or a missing path returns false and is left
     * untouched.
     */
    public static boolean deleteFile(String strFile) {
        File file = new File(strFile);
        boolean isDelete = false;

        if (file.isFile() && file.exists()) {
            isDelete = file.delete();
        }

        return isDelete;
    }

    // Dumps logcat through a shell into the given folder on external storage.
    public static void saveLogcat(String logPath) {
        String sdcardPath = CommonUtils.getExternalStoragePath();
        if (sdcardPath == null) {
            return;
        }

        File comFile = new File(sdcardPath + logPath);
        // The folder is created if needed. If it neither exists nor can be made, the dump is
        // skipped.
        if (comFile.exists() || comFile.mkdirs()) {
            // Example: root /sdcard with logPath /fb gives "logcat -d -v time >
            // /sdcard/fb/logcat.txt".
            String[] command = {LOGCAT_COMMAND + sdcardPath + logPath + "/" + LOGCAT_FILE};
            DataOutputStream dataOutputStream = null;
            try {
                Runtime run = Runtime.getRuntime();
                // Commands are written to the shell's standard input line by line, so the shell,
                // not exec, handles the redirections.
                Process exec = run.exec("/system/bin/sh -");
                dataOutputStream = new DataOutputStream(exec.getOutputStream());
                for (String tmpCmd : command) {
                    dataOutputStream.writeBytes(tmpCmd + "\n");
                }
                dataOutputStream.flush();
            } catch (IOException e) {
                logException(e, TAG);
            } finally {
                // Closing standard input ends the shell's script. The method does not wait for the
                // process, so the output file may still be in progress when it returns.
                CommonUtils.closeDataOutputStream(dataOutputStream, TAG);
            }
        }
    }

    // Collects dumpsys and dmesg output into a single report file, then removes the parts.
    public static void saveProblemReport(String logPath) {
        String sdcardPath = CommonUtils.getExternalStoragePath();
        if (sdcardPath == null) {
            return;
        }

        File comFile = new File(sdcardPath + logPath);

        if (comFile.exists() || comFile.mkdirs()) {
            // Order matters: both dumps run first, then the join into report.txt, then removal of
            // the two intermediate files. Only report.txt is left in the folder.
            String[] command = {MessageFormat.format(DUMPSYS_COMMAND, sdcardPath,
                        logPath), MessageFormat.format(DMESG_COMMAND, sdcardPath,
                        logPath), MessageFormat.format(BUG_REPORT_COMMAND, sdcardPath,
                        logPath), MessageFormat.format(DELETE_DUMPSYS_COMMAND, sdcardPath,
                        logPath), MessageFormat.format(DELETE_DMESG_COMMAND, sdcardPath,
                        logPath)};

            DataOutputStream dataOutputStream = null;
            try {
                Runtime run = Runtime.getRuntime();
                Process exec = run.exec("/system/bin/sh -");
                dataOutputStream = new DataOutputStream(exec.getOutputStream());
                for (String tmpCmd : command) {
                    dataOutputStream.writeBytes(tmpCmd + "\n");
                }
                dataOutputStream.flush();
            } catch (IOException e) {
                logException(e, TAG);
            } finally {
                CommonUtils.closeDataOutputStream(dataOutputStream, TAG);
            }
        }
    }

    /**
     * Builds a 14-digit local timestamp, yyyyMMddHHmmss. Time.month counts from 0, hence the +1.
     */
    public static String getTime() {
        StringBuilder strBuilder = new StringBuilder();

        Time t = new Time();
        t.setToNow();
        strBuilder.append(String.format("%04d", t.year));
        strBuilder.append(String.format("%02d", t.month + 1));
        strBuilder.append(String.format("%02d", t.monthDay));
        strBuilder.append(String.format("%02d", t.hour));
        strBuilder.append(String.format("%02d", t.minute));
        strBuilder.append(String.format("%02d", t.second));

        return strBuilder.toString();
    }

    /**
     * Reverses getTime's layout for display, keeping minutes and dropping seconds. Input shorter
     * than 12 characters throws StringIndexOutOfBoundsException.
     */
    public static String formatTime(String time) {
        return MessageFormat.format("{0}-{1}-{2} {3}:{4}", time.substring(0, 4),
                time.substring(4, 6), time.substring(6, 8), time.substring(8, 10),
                time.substring(10, 12));
    }

    /**
     * zipFilePath is the source file or folder, and zippedFilePath is the archive to write. If the
     * archive can't be created, the error is logged and nothing is zipped.
     */
    public static void zipFile(String zipFilePath, String zippedFilePath) {
        File fsrc = new File(zipFilePath);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(zippedFilePath);
        } catch (FileNotFoundException e) {
            CommonUtils.logException(e, TAG);
            return;
        }
        ZipOutputStream zos = new ZipOutputStream(fos);
        zipFile(fsrc, "", zos);
        // Closing the zip stream writes the archive's closing directory and also closes fos, so
        // the following close has nothing left to do.
        CommonUtils.close(zos, TAG);
        CommonUtils.closeOutputStream(fos, TAG);
    }

    /**
     * Every picture goes in at the archive root, so two pictures with the same file name collide.
     * ZipOutputStream rejects the duplicate entry with an IOException, which the recursive helper
     * logs, and that picture is left out.
     */
    public static void zipFile(List<String> pictures, String zippedFilePath) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(zippedFilePath);
        } catch (FileNotFoundException e) {
            CommonUtils.logException(e, TAG);
            return;
        }
        ZipOutputStream zos = new ZipOutputStream(fos);
        for (String zipFilePath: pictures) {
            zipFile(new File(zipFilePath), "", zos);
        }

        CommonUtils.close(zos, TAG);
        CommonUtils.closeOutputStream(fos, TAG);
    }

    /**
     * Recurses into folders and builds entry names from the chain of folder names. For example,
     * zipping folder logs that holds a.txt and sub/b.txt gives entries logs/a.txt and
     * logs/sub/b.txt. A file that can't be opened or copied is logged and skipped, and the rest of
     * the archive continues.
     */
    public static void zipFile(File fsrc, String parent, ZipOutputStream zos) {
        if (fsrc.isDirectory()) {
            File[] files = fsrc.listFiles();
            // parent is a local copy, so the added folder name reaches only this folder's
            // children, not its siblings.
            parent += fsrc.getName() + File.separator;
            for (File file : files) {
                zipFile(file, parent, zos);
            }
        } else {
            FileInputStream fis;
            try {
                fis = new FileInputStream(fsrc);
            } catch (FileNotFoundException e) {
                CommonUtils.logException(e, TAG);
                return;
            }

            byte[] buffer = new byte[1024];
            ZipEntry entry = new ZipEntry(parent + fsrc.getName());
            try {
                zos.putNextEntry(entry);
                int length;
                // Copies in 1 KB chunks until read returns -1 at the end of the file.
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
            } catch (IOException e) {
                CommonUtils.logException(e, TAG);
            } finally {
                CommonUtils.close(fis, TAG);
            }
        }
    }

    /**
     * Reads the device id from the telephony service of the application instance and logs it at
     * debug level. The platform returns null when no id is available.
     */
    public static String getIMEI() {
        TelephonyManager tlm = (TelephonyManager) GatewyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceID = tlm.getDeviceId();
        LogUtil.d(TAG, "deviceID=" + deviceID);
        return deviceID;
    }


}
