/*
 * Runs a user-chosen number of bandwidth tests one after another and lists one row per test.
 * Clicking start parses the count, clears the list and calls startSpeedTest. That posts a test
 * request and, once it is accepted, starts a PollingTask whose rounds call getSpeed. A status of 0
 * writes the rates into the current row and starts the next test. A failed post or a poll timeout
 * marks the row "test fail" and also moves on. The last entry of mData is always the current
 * test's row.
 */
package com.huawei.gateway.inspection;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.atp.bean.BandWidthBean;
import com.huawei.atp.common.PollingTask;
import com.huawei.atp.controller.BandWidthStatusController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;

public class SpeedTestActivity extends BaseActivity implements View.OnClickListener, PollingTask.IPolling {
    private static final String TAG = "SpeedTestActivity";
    BandWidthStatusController mBandWidthStatusController = new BandWidthStatusController();

    EditText ed;

    boolean bClick = true;
    ListView resultList;
    Button speedStart;
    TextView result;
    ArrayList<String> mData = new ArrayList<String>();
    PollingTask mPollingTask;
    MyListDeviceAdapter adapter;
    /**
     * num is the requested number of tests; index counts the tests started in the current run.
     */
    int num;
    int index = 0;

    @Override
    protected void initData() {
        adapter = new MyListDeviceAdapter(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.speedtest);
        ed = (EditText) findViewById(R.id.speed_num);
        resultList = (ListView) findViewById(R.id.test_list);
        speedStart = (Button) findViewById(R.id.speed_start);
        result = (TextView) findViewById(R.id.speed_result);
        resultList.setAdapter(adapter);
        speedStart.setOnClickListener(this);
    }

    @Override
    protected void initComplete() {
        // Placeholder row so getSpeed's set(size - 1) has something to replace. A status-0 reply
        // fills it with rates and calls startSpeedTest with num 0, which ends at once because
        // index 1 > 0.
        mData.add("init data");
        getSpeed();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {

            case R.id.speed_start:
                if (!TextUtils.isEmpty(ed.getText().toString())) {
                    speedStart.setText("Testing...");
                    speedStart.setClickable(false);
                    if (mData == null) {
                        mData = new ArrayList<String>();
                    } else {
                        mData.clear();
                    }
                    // Restarts the count so the new run performs exactly num tests.
                    index = 0;
                    adapter.notifyDataSetChanged();
                    // A count that is not a number, or too large for one, starts nothing. The
                    // empty check above only catches a blank field.
                    try {
                        num = Integer.valueOf(ed.getText().toString());
                    } catch (NumberFormatException e) {
                        speedStart.setClickable(true);
                        speedStart.setText("StartTest");
                        break;
                    }
                    startSpeedTest();
                }
                break;
        }
    }

    public void startSpeedTest() {
        // Stops the previous test's poll so its reads do not continue into the next test.
        if (mPollingTask != null) {
            mPollingTask.stop();
        }
        index++;
        // Example with num 2: calls one and two set index to 1 and 2 and run tests. Call three
        // sees 3 > 2 and re-enables the button.
        if ((index) > num) {
            speedStart.setClickable(true);
            speedStart.setText("StartTest");
        } else {
            timer = System.currentTimeMillis();
            mData.add("testing...");
            adapter.notifyDataSetChanged();
            // Each test adds its "testing..." row before posting. Both callbacks overwrite that
            // row rather than add a new one.
            mBandWidthStatusController.post(new IControllerCallback() {

                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    // Polling begins only after the test request is accepted. Each round calls
                    // doSomething, which reads the status, and onTimeout ends the test as failed.
                    mPollingTask = new PollingTask(120, 1000, SpeedTestActivity.this);
                    mPollingTask.start();
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    // A rejected request still counts toward num, because startSpeedTest advances
                    // index on the next call.
                    mData.set(mData.size() - 1, "test fail");
                    adapter.notifyDataSetChanged();
                    LogUtil.e(TAG, "1");
                    startSpeedTest();
                }

            });
        }
    }

    public void getSpeed() {
        mBandWidthStatusController.getInfo(new IControllerCallback() {

            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                if (result != null) {
                    BandWidthBean bean = (BandWidthBean) result;
                    String up = bean.getUpBandwidth();
                    String down = bean.getDownBandwidth();

                    // Only SpeedtestStatus 0 counts as finished. Any other value leaves the row at
                    // "testing..." for the next poll round.
                    if (bean.SpeedtestStatus == 0) {
                        mData.set(mData.size() - 1, "up rate = " + up + "  , down rate = " + down);
                        adapter.notifyDataSetChanged();
                        LogUtil.e(TAG, "2");
                        startSpeedTest();
                    } else {
                        mData.set(mData.size() - 1, "testing...");
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    mData.set(mData.size() - 1, "testing...");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                // Not retried at once (that never ended while the reads kept failing): the poll's
                // next round reads again, so the poll limit and onTimeout bound the retries.
            }
        });
    }


    /**
     * Shows the result text and hides the list; testSuccess shows both.
     */
    public void testFail() {
        result.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);
    }

    public void testSuccess() {
        result.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.VISIBLE);
    }

    @Override
    public void doSomething() {
        getSpeed();
    }

    public long timer;

    @Override
    public void onTimeout() {
        mData.set(mData.size() - 1, "test fail");
        adapter.notifyDataSetChanged();
        LogUtil.e(TAG, "3");
        startSpeedTest();
    }

    /**
     * The argument is ignored; the current row is just reset to "testing...".
     */
    public void update(String result) {
        mData.set(mData.size() - 1, "testing...");
        adapter.notifyDataSetChanged();
    }


    class MyListDeviceAdapter extends BaseAdapter {
        private Context mContext;

        public MyListDeviceAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // The adapter reads the activity's mData directly, so each change must be followed by
            // notifyDataSetChanged.
            return mData.size();
        }

        public Object getItem(int index) {
            return mData.get(index);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their TextView in a ViewHolder tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.remote_item, null);
                holder = new ViewHolder();
                holder.deviceName = (TextView) convertView.findViewById(R.id.device_text);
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
}
