/*
 * Sends tagged log lines to the Android log and, optionally, appends them to a file on external
 * storage through one background writer thread. Each level method masks sensitive tag values in
 * its message parts and prints them when debugging is on. When IS_NEED_FILELOG is set, it also
 * queues a formatted line. The first queued line starts LogThread, and later lines wake it. The
 * thread drains the shared queue into a BufferedWriter that initWriter reopens whenever it is null
 * or a write fails.
 */
package com.huawei.gateway.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * LogManager
 * 
 */
public class LogUtil {
    /**
     * Pending-line limit: initWriter drops the whole queue when more than 128 lines wait.
     */
    private static final int MAX_CACHE_SIZE = 128;
    private static final String TAG = "MC_LOG";
    private static final boolean isRumateLog = false;
    private static boolean DEBUG = false;
    private static BufferedWriter bw = null;
    private static FileOutputStream fileOutputStream;
    private static OutputStreamWriter outputStreamWriter;
    private static LogThread logThread = null;
	/**
	 * Shared between logging callers and LogThread; the concurrent queue lets callers add without
	 * taking the thread's lock.
	 */
	private static Queue<String> queLogs = new ConcurrentLinkedQueue<String>();
    /**
     * Maps Android priority constants to the one-letter level written after "<D>" in file lines.
     */
    private static SparseArray<String> degreeLabel = new SparseArray<String>();
    /**
     * Resolved once at class load; initWriter opens it only if its parent directory already
     * exists.
     */
    private static final String LOG_FILE = Environment.getExternalStorageDirectory().getPath() + "/Rumate/log/weshare.log";

    static {
        degreeLabel.put(Log.VERBOSE, "V");
        degreeLabel.put(Log.DEBUG, "D");
        degreeLabel.put(Log.INFO, "I");
        degreeLabel.put(Log.WARN, "W");
        degreeLabel.put(Log.ERROR, "E");
    }

    /** Need to write log file flag */
    public static boolean IS_NEED_FILELOG = false;

    public static void setDEBUG(boolean d) {
        DEBUG = d;
    }

    /** Android log.v */
    public static void v(String label, String... logMsg) {

    	// Each level method checks the VERBOSE level of the shared tag, not its own level, so
    	// console output is all-or-nothing. File output is decided separately by IS_NEED_FILELOG.
    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String logMsgStr = combineLogMsg(logMsg);
            Log.v(TAG, "[" + label + "]" + logMsgStr);
    		}
    	if (IS_NEED_FILELOG) {
    		String logMsgStr = combineLogMsg(logMsg);
            writeLogToFile(Log.VERBOSE, label, logMsgStr, null);
        }
    }

    /** Android log.d */
    public static void d(String label, String... logMsg) {
    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String logMsgStr = combineLogMsg(logMsg);
            Log.d(TAG, "[" + label + "]" + logMsgStr);
        }
        if (IS_NEED_FILELOG) {
            String logMsgStr = combineLogMsg(logMsg);
            writeLogToFile(Log.DEBUG, label, logMsgStr, null);
        }
    }

    /** Android log.i */
    public static void i(String label, String... logMsg) {

    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {

            String logMsgStr = combineLogMsg(logMsg);
            Log.i(TAG, "[" + label + "]" + logMsgStr);
        }
        if (IS_NEED_FILELOG) {
            String logMsgStr = combineLogMsg(logMsg);
            writeLogToFile(Log.INFO, label, logMsgStr, null);
        }
    }

    /** Android log.w */
    public static void w(String label, String... logMsg) {
    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String logMsgStr = combineLogMsg(logMsg);
            Log.w(TAG, "[" + label + "]" + logMsgStr);
        }
        if (IS_NEED_FILELOG) {
            String logMsgStr = combineLogMsg(logMsg);
            writeLogToFile(Log.WARN, label, logMsgStr, null);
        }
    }

    /** Android log.e */
    public static void e(String label, String... logMsg) {
    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String logMsgStr = combineLogMsg(logMsg);
            Log.e(TAG, "[" + label + "]" + logMsgStr);
        }
        if (IS_NEED_FILELOG) {
            String logMsgStr = combineLogMsg(logMsg);
            writeLogToFile(Log.ERROR, label, logMsgStr, null);
        }
    }
    
    /**
     * The throwable reaches only the file line, as a stack trace; the console line carries just
     * the label and message.
     */
    public static void e(String label, Throwable e, String... logMsg) {
    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            String logMsgStr = combineLogMsg(logMsg);
            Log.e(TAG, "[" + label + "]" + logMsgStr);
        }
        if (IS_NEED_FILELOG) {
            String logMsgStr = combineLogMsg(logMsg);
            writeLogToFile(Log.ERROR, label, logMsgStr, e);
        }
    }

    @SuppressLint("NewApi")
	public static void enableStrictModeLog() {
    	if (DEBUG || Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "StrictMode start!");
            // The thread policy only logs violations. The VM policy also ends the process on a
            // leaked SQLite object because of penaltyDeath.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode
                    .setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
        }
    }

    /**
     * A null varargs array gives "". Each part is masked on its own before joining, so a tag and
     * its value are masked only when they sit in the same part.
     */
    private static String combineLogMsg(String... logMsgs) {
        if (logMsgs == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (String logMsg : logMsgs) {
            logMsg = replaceSensiviveInfo(logMsg);
            sb.append(logMsg);
        }
        return sb.toString();
    }

    private static void writeLogToFile(int logDegree, String label, String logMsgStr, Throwable e) {
        // need to check that whether need to create log file or not
        if (IS_NEED_FILELOG) {
            StringBuffer logBuffer = new StringBuffer();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
            // Produces "time, <D>level, <T>label, <M>message". For a throwable it adds ",
            // <E>message" and one "\t\tat Class.method(Class.java N)" line per stack frame,
            // separated by CRLF.
            logBuffer.append(df.format(Calendar.getInstance().getTime())).append(", <D>")
                    .append(degreeLabel.get(logDegree)).append(", <T>").append(label).append(", <M>").append(logMsgStr);
            if (e != null) {
                StackTraceElement stacks[] = e.getStackTrace();
                if (stacks != null) {
                    logBuffer.append(", <E>").append(e.getMessage()).append("\r\n");
                    for (int i = 0; i < stacks.length; i++) {
                        logBuffer.append("\t\tat ")
                            .append(stacks[i].getClassName())
                            .append(".")
                            .append(stacks[i].getMethodName())
                            .append("(")
                            .append(stacks[i].getClassName()).append(".java").append(" ").append(stacks[i].getLineNumber())
                            .append(")").append("\r\n");
                    }
                }
            }

            queLogs.add(logBuffer.toString());

            // The first file write creates the thread, whose start() opens the writer before the
            // thread runs. Later writes notify under the thread's monitor, which is the lock run()
            // waits on.
            if (logThread == null) {
                logThread = new LogThread();
                logThread.start();
            } else {
                synchronized (logThread) {
                    if (logThread != null) {
                       logThread.notifyAll();
                    }
                }
            }
        }
    }

    private static synchronized void initWriter() {
        long size = queLogs.size();
        // Clearing here discards every queued line, not just the overflow beyond 128.
        if (MAX_CACHE_SIZE < size) {
            queLogs.clear();
        }
        if( bw!=null ) {
            try {
                bw.close();
                bw = null;
            } catch (IOException err) {
                Log.e(TAG, err.getMessage(), err);
            }
        }
        // check the sd card state
        boolean mExternalStorageWriteable = false;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mExternalStorageWriteable = true;
            }
            // check the sd card state
            if (mExternalStorageWriteable) {
                // Takes everything before the last '/' as the log directory. If it is missing,
                // file logging is turned off for all later calls instead of creating the
                // directory.
                File lpLogFile = new File(LOG_FILE.substring(0, LOG_FILE.lastIndexOf("/")));
                if (!lpLogFile.exists()) {
                    IS_NEED_FILELOG = false;
                } else {
                    fileOutputStream =  new FileOutputStream(LOG_FILE, true);
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
                    bw = new BufferedWriter(outputStreamWriter);
                }
            }
        } catch (Exception err) {
            try {
                if ( bw!=null ) {
                    bw.close();
                }
                if( outputStreamWriter!= null ) {
                    outputStreamWriter.close();
                }
                if ( fileOutputStream != null && true == fileOutputStream.getFD().valid() )  {
                    fileOutputStream.close();
                }
                Log.e(TAG, err.getMessage(), err);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    
    /**
     * 
     * @param str 日志原始数据
     * @return 脱敏后的日志文本
     */
    private static String replaceSensiviveInfo(String str) {
        if (str == null) {
            return null;
        }
        
        // Tag names whose enclosed values are hidden; the match is case-sensitive, which is why
        // both "imei" and "Imei" appear.
        String[] keyStringArray = new String[] { "CurrentPin", "NewPin", "PukCode", "SimSavepinPIN", "OldPassword", "NewPassword",
                "imei", "Imei", "imsi", "Imsi", "Msisdn", "Esn", "Meid", "WPSPin", "WifiAuthSecret", "WifiWepKey1",
                "WifiWepKey2", "WifiWepKey3", "WifiWepKey4", "WifiWpapsk", "WifiWep128Key1", "WifiWep128Key2", "WifiWep128Key3",
                "WifiWep128Key4", "MixWifiWpapsk", "wifiwisprpwd", "Password", "Content", "Phone" };
        // Builds a lookbehind of alternatives, "(?<=<CurrentPin>|<NewPin>|...)[^<]+". Text after
        // any listed opening tag, up to the next '<', becomes "*****". For example,
        // "<Password>abc</Password>" becomes "<Password>*****</Password>".
        StringBuffer regexBuilder = new StringBuffer().append("(?<=<").append(keyStringArray[0]).append(">");
        for (int i=1; i<keyStringArray.length; i++) {
            regexBuilder.append("|").append("<").append(keyStringArray[i]).append(">");
        }
        regexBuilder.append(")[^<]+");
        Pattern pattern = Pattern.compile(regexBuilder.toString());
        str = pattern.matcher(str).replaceAll("*****");
        return str;
            }

    
    private static class LogThread extends Thread
    {
        /**
         * Opening the writer here, on the caller's thread, means the queue is usually drained as
         * soon as run() starts.
         */
        @Override
        public synchronized void start() {
            initWriter();
            super.start();
        }

        @Override
        public synchronized void run() {
            while( true ) {
                // While bw is null, initWriter is retried each time writeLogToFile wakes the thread.
                if( bw==null ) {
                    initWriter();
                    if( bw==null ) {
                        try {
                            wait();
                        }
                        catch (InterruptedException err) {
                            Log.e(TAG, err.getMessage(), err);
                        }
                    }
                    continue;
                }
                String log;
                // Flushing after every line keeps the file current at the cost of one flush per
                // entry.
                while( (log=queLogs.poll()) != null ) {
                    try {
                        bw.write(log);
                        bw.newLine();
                        bw.flush();
                    }
                    catch (IOException err) {
                        Log.e(TAG, err.getMessage(), err);
                        // Reopening replaces bw; if reopening fails, bw stays null and the outer
                        // loop retries on the next wake-up.
                        initWriter();
                    }
                }

                try {
                    // Sleeps until writeLogToFile calls notifyAll after queuing a new line.
                    wait();
                }
                catch (InterruptedException err) {
                    Log.e(TAG, err.getMessage(), err);
                }
            }
        }
        
        @Deprecated
        public void destroy() {
            try {
                if (bw != null) {
                    bw.close();
                }
                if(outputStreamWriter != null){
                    outputStreamWriter.close();
                }
                if(fileOutputStream != null && true == fileOutputStream.getFD().valid()){
                    fileOutputStream.close();
                }
            }
            catch (IOException err) {
                Log.e(TAG, err.getMessage(), err);
            }
            // Clearing bw makes run() call initWriter again on its next pass.
            bw = null;
        }
    }
   
}
