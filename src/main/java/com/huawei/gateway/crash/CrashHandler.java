/*
 * Installs itself once as the process-wide uncaught-exception handler, remembering the one it
 * replaced. On a crash it writes the stack trace to a timestamped file under external storage. It
 * then passes the same thread and exception on to the remembered handler, if there was one.
 */
package com.huawei.gateway.crash;

import android.content.Context;
import android.os.Environment;

import com.huawei.gateway.feedback.FeedbackManager;
import com.huawei.gateway.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default uncaught-exception handler: writes the stack trace into the log folder that the
 * feedback upload sends, then hands on to the handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Guards a second init: without it mDefaultHandler would become this handler, and the
        // chain would call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Writing comes first, since the handler passed on to may end the process.
        saveCrashLog(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashLog(Throwable ex) {
        File dir = new File(Environment.getExternalStorageDirectory(), FeedbackManager.CRASH_LOG_LOC);
        // Names have second resolution: two crashes in the same second write the same file, and
        // FileWriter replaces its content.
        String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        try {
            dir.mkdirs();
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, name)));
            try {
                ex.printStackTrace(writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot save the crash log: " + e);
        }
    }
}
