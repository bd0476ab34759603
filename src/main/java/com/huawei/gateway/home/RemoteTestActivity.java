/*
 * Runs a repeated request timing test on one screen. The start button reads a count and calls
 * testStart, which sends one request through RemoteTestController. That request's success or
 * failure callback records the result with setMsg, refreshes the list and calls testStart again,
 * so requests go out one at a time until the count runs out or bStop is set. setMsg times each
 * request against the stamp from setSendTime, updates running counters and the mData rows the
 * adapter shows, and appends each result line to a per-day text file through writeLog and openLog.
 */
package com.huawei.gateway.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.RemoteTestController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RemoteTestActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "RemoteTestActivity";

    public static final String BASE_PATH = Environment
            .getExternalStorageDirectory().getPath();

    public static final String RUMATE_PATH = "/Rumate/Test/";

    // 日志文件名前缀
    public static final String LOG_NAME = "httpLog_";

    // 日志文件后缀
    public static final String LOG_SUFFIX = ".txt";

    /**
     * Passed to setMsg by the success callback; failure callbacks pass the controller's statusCode
     * instead, and only a code equal to TIMEOUT is labelled as a connect timeout.
     */
    public static final int SUCCESS = 10000;

    public static final int TIMEOUT = 0;

    MyListDeviceAdapter adapter;

    ListView ls;

    RemoteTestController tsetController;

    /**
     * These counters are only ever increased, so pressing start again continues the totals and
     * averages from earlier runs on the same screen.
     */
    public int successCount = 0;

    public int timeoutCount = 0;

    public int totalCount = 0;

    /**
     * Summed elapsed milliseconds; setMsg adds a long spend with +=, which narrows it to int.
     */
    public int successTotalSpend = 0;

    public int timeoutTotalSpend = 0;

    /**
     * Requests still to send; decremented before each send, so after stop it holds the number not
     * yet sent.
     */
    private int totalTestCount = 1;

    /**
     * Selects what setMsg puts in mData: the latest result line when true, the three summary rows
     * when false.
     */
    private boolean onceTest = false;

    private EditText testNumEt;

    private Button startTestBtn;

    private Button stopTestBtn;

    private Button onceHeartBtn;

    /**
     * Gives the day part of the log file name, so each calendar day gets its own file; timeSf
     * prints the send time inside each line.
     */
    SimpleDateFormat sf = new SimpleDateFormat("yyyy_MM_dd");

    SimpleDateFormat timeSf = new SimpleDateFormat("HH:mm:ss");

    /**
     * Rows shown by MyListDeviceAdapter; setMsg clears and rebuilds it after every result.
     */
    ArrayList<String> mData = new ArrayList<String>();

    /**
     * Checked first in testStart; the stop button and finish set it so the next callback ends the
     * request chain.
     */
    boolean bStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.remote_test_layout);
        ls = (ListView) findViewById(R.id.test_list);

        testNumEt = (EditText) findViewById(R.id.editText_num);
        testNumEt.setText("1000");

        startTestBtn = (Button) findViewById(R.id.heart_start);
        onceHeartBtn = (Button) findViewById(R.id.once_heart);
        stopTestBtn = (Button) findViewById(R.id.heart_stop);
        startTestBtn.setOnClickListener(this);
        onceHeartBtn.setOnClickListener(this);
        stopTestBtn.setOnClickListener(this);

        adapter = new MyListDeviceAdapter(this);
        ls.setAdapter(adapter);

        tsetController = new RemoteTestController();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.heart_start:
            LogUtil.d(TAG, "test begin");
            // Empty or non-numeric input starts nothing; a value of 0 or less sends nothing.
            try {
                totalTestCount = Integer.parseInt(testNumEt.getEditableText()
                        .toString());
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, "invalid test count");
                break;
            }
            // Cleared so a chain ended by the stop button can be started again.
            bStop = false;
            onceTest = false;
            testStart();
            break;
        case R.id.once_heart:
            LogUtil.d(TAG, "test once only");
            totalTestCount = 1;
            onceTest = true;
            bStop = false;
            testStart();
            break;
        case R.id.heart_stop:
            onceTest = false;
            bStop = true;
            // Shows the remaining count, so pressing start again resumes with only the requests
            // not yet sent.
            testNumEt.setText(Integer.toString(totalTestCount));
            break;
        default:
            break;
        }

    }

    /**
     * Start time of the request in flight; a single stamp is enough because testStart issues the
     * next request only from a callback.
     */
    long getSendTime = System.currentTimeMillis();

    public void setSendTime() {
        getSendTime = System.currentTimeMillis();
    }

    /**
     * Builds one result line from the elapsed time since setSendTime, writes it to the day's log,
     * updates the counters, then rebuilds mData; for example SUCCESS arriving 350 ms after sending
     * adds one success and 350 to successTotalSpend.
     */
    public void setMsg(int status) {
        boolean isSuccess = status == SUCCESS;
        boolean isTimeout = status == TIMEOUT;
        // mData holds 1 row in single-shot mode and 3 in summary mode after any result, so index
        // is 0 only for the first result since the screen opened, which gets the banner below.
        int index = mData.size();
        long curTime = System.currentTimeMillis();
        long spend = curTime - getSendTime;
        StringBuffer tips = new StringBuffer();
        tips.append(index);
        tips.append(" " + timeSf.format(new Date(getSendTime)));
        tips.append(DeviceManager.isbLocal() ? " Local request"
                : "Remote request");
        tips.append(isSuccess ? " ->Success！ spend： "
                : " ->fail "
                        + (isTimeout ? "connect timeout" : status) + "！spend： ");
        tips.append(spend);
        tips.append("ms");
        tips.append("   ===sendTime[").append(getSendTime).append("]TempTime[").append(curTime).append("]===");
        if (index == 0) {
            tips.insert(0, "===========once test===========\n");
        }
        String msg = tips.toString();
        writeLog(msg, System.currentTimeMillis());
        // Every status other than SUCCESS, including error codes that are not TIMEOUT, counts
        // toward the timeout totals.
        totalCount++;
        if (isSuccess) {
            successCount++;
            successTotalSpend += spend;
        } else {
            timeoutCount++;
            timeoutTotalSpend += spend;
        }
        if (onceTest) {
            mData.clear();
            mData.add(msg);
        } else {
            mData.clear();
            mData.add("Total Count = " + totalCount + "\n");
            mData.add("success Count = "
                    + successCount
                    + "; avgSpend = "
                    + (successCount == 0 ? 0 : (successTotalSpend / successCount))
                    + "ms" + "\n");
            mData.add("timeout Count = "
                    + timeoutCount
                    + "; avgSpend = "
                    + (timeoutCount == 0 ? 0 : (timeoutTotalSpend / timeoutCount))
                    + "ms" + "\n");
        }
    }

    /**
     * Sends at most one request per call; the callbacks re-enter it, so a count of 1000 yields
     * 1000 sequential requests unless bStop is set in between.
     */
    private void testStart() {
        if (bStop || totalTestCount <= 0) {
            return;
        }
        totalTestCount--;
        setSendTime();
        tsetController.testGet(new IControllerCallback() {

            @Override
            public void onRequestSuccess(int requestId, int statusCode,
                    Object output) {
                setMsg(SUCCESS);
                adapter.notifyDataSetChanged();
                testStart();
            }

            @Override
            public void onRequestFailure(int requestId, int statusCode,
                    Object output) {
                setMsg(statusCode);
                adapter.notifyDataSetChanged();
                testStart();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so a callback still pending when the screen closes returns
        // without sending another request.
        bStop = true;
    }

    /**
     * Reads the activity's mData directly, one text row per string, so notifyDataSetChanged after
     * setMsg is enough to redraw.
     */
    class MyListDeviceAdapter extends BaseAdapter {
        private Context mContext;

        public MyListDeviceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view gets its TextView cached in a ViewHolder tag; a recycled one reuses
            // it.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.remote_item, null);
                holder = new ViewHolder();
                holder.deviceName = (TextView) convertView
                        .findViewById(R.id.device_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String spend = (String) getItem(position);
            holder.deviceName.setText(spend);
            return convertView;
        }

        class ViewHolder {
            TextView deviceName;
        }
    }

    /**
     * Returns the log file for one day, named like httpLog_ plus the day plus .txt under the test
     * folder, creating folder and file as needed; returns null if either cannot be created.
     */
    public File openLog(String currentDate) {
        File logDir = Environment
                .getExternalStoragePublicDirectory(RUMATE_PATH);
        // Falls back to building the folder path under the external storage root.
        if (logDir == null) {
            logDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsoluteFile()
                    + RUMATE_PATH);
        }
        if (!logDir.exists()) {
            LogUtil.e(TAG, "not dir");
            try {
                boolean result = logDir.mkdirs();
                if (!result) {
                    LogUtil.e(TAG, "http log create fail..");
                    return null;
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "http log create fail..");
                e.printStackTrace();
                return null;
            }
        }
        String logPath = logDir.getAbsolutePath() + File.separator + LOG_NAME
                + currentDate + LOG_SUFFIX;
        LogUtil.v(TAG, "logFile path = " + logPath);
        File LogFile = new File(logPath);
        // An existing file is returned unchanged, so later results on the same day land in the
        // same file.
        if (!LogFile.exists()) {
            boolean result = false;

            try {
                result = LogFile.createNewFile();
                if (!result) {
                    LogUtil.v(TAG, "http log create fail..");
                }
            } catch (IOException e) {
                result = false;
                LogUtil.v(TAG, "http log create fail..");
                e.printStackTrace();
            }
            if (!result) {
                LogFile = null;
            }
        }
        return LogFile;
    }

    /**
     * Returns true only when the line was written; any failure to open or write returns false and
     * the result still counts in setMsg.
     */
    private boolean writeLog(String info, long time) {
        boolean bWrite = false;
        // 获取日期时间
        String curDateTime = sf.format(new Date(time));
        File logFile = openLog(curDateTime);
        if (null == logFile || logFile.getName() == null || !logFile.exists()) {
            return bWrite;
        }

        boolean append = false;
        // 如果和文件名是同一天则拼加同一个文件写不同的内容，否则覆盖文件里的内容
        append = logFile.getName().contains(curDateTime) ? true : false;

        // 获取本地文件的流将log写到本地
        try {
            FileWriter filerWriter = new FileWriter(logFile, append);
            BufferedWriter bufWriter = new BufferedWriter(filerWriter);
            bufWriter.write(info);
            bufWriter.newLine();
            // Closing the buffered writer flushes the line to the file.
            bufWriter.close();
            filerWriter.close();
            bWrite = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bWrite;
    }

}
