/*
 * Lists the Wi-Fi networks from WlanConnManager's scan and lets the user pick one to connect the
 * router's uplink to. initData reads the launch flags, initView builds the list with a footer that
 * is not an item, and initComplete registers a state listener and then waits for, reuses or starts
 * a scan. Manager callbacks are posted to the UI thread and all go through showState, which
 * switches the scan button, the list and the retry layout. showList swaps in the manager's list
 * and refreshes the adapter. Both connection screens are started for REQUEST_CONNECT, and a
 * successful result goes straight back to this screen's caller.
 */
package com.huawei.gateway.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.atp.bean.WiFiScanResultBean;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.gateway.wlanconn.WlanConnManager;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks the router sees for its uplink. A row opens WlanConnDetailActivity and the
 * footer WlanConnOtherActivity; the status and SSID they return on a connection go back to this
 * screen's caller.
 */
public class WlanConnectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "WlanConnectActivity";

    /**
     * Request code shared by the detail and other-network screens; onActivityResult forwards only
     * results that carry it.
     */
    private static final int REQUEST_CONNECT = 1;

    /** Signal icons from weakest to strongest. */
    private static final int[] LEVEL_PWD = { R.drawable.ic_wifi_level_pwd_1, R.drawable.ic_wifi_level_pwd_2,
            R.drawable.ic_wifi_level_pwd_3, R.drawable.ic_wifi_level_pwd_4 };

    /**
     * Same weakest-to-strongest order, used for networks whose auth mode is FREE_MODE; both arrays
     * are indexed by the 0..3 level worked out in getView.
     */
    private static final int[] LEVEL_NOPWD = { R.drawable.ic_wifi_level_nopwd_1, R.drawable.ic_wifi_level_nopwd_2,
            R.drawable.ic_wifi_level_nopwd_3, R.drawable.ic_wifi_level_nopwd_4 };

    private WlanConnManager mManager;

    /**
     * Starts empty so the adapter can count before any scan; showList later points it at whatever
     * list it is given.
     */
    private List<WiFiScanResultBean> mWlanList = new ArrayList<WiFiScanResultBean>();

    /**
     * Refreshed on every showList; isConnected treats a row with this SSID as connected even when
     * the scan did not flag it.
     */
    private String mDialedSsid;

    /**
     * Passed on unchanged to both connection screens under FROM_DIAGNOSE.
     */
    private boolean isFromDiagnose;

    private ListView mListView;

    private View mLineDownLayout;

    private TextView mScanBtn;

    private WlanAdapter mAdapter;

    /** The manager reports from controller callbacks and polling tasks; views change on the UI thread. */
    private WlanConnManager.WlanConnStateListener mListener = new WlanConnManager.WlanConnStateListener() {
        @Override
        public void onConnStateChanged(final WlanConnManager.State state, final int status, Object list) {
            // The list argument is not read; showState takes the manager's current list instead.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showState(state, status);
                }
            });
        }
    };

    @Override
    protected void initData() {
        mManager = WlanConnManager.getInstance();
        isFromDiagnose = getIntent().getBooleanExtra(WlanConnDetailActivity.FROM_DIAGNOSE, false);
        // Inside the channel guide the page only leaves through its own buttons.
        if (getIntent().getBooleanExtra("is_channel_guide", false)) {
            setSwipeBackEnable(false);
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.wlan_connect);
        mListView = (ListView) findViewById(R.id.wlan_list);
        View footer = LayoutInflater.from(this).inflate(R.layout.wlan_conn_footer, mListView, false);
        // The footer is added as not selectable, so tapping it is no item click; its other_conn
        // view handles the tap.
        mListView.addFooterView(footer, null, false);
        mAdapter = new WlanAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position equal to the list size is the footer, so this guard keeps get() in
                // range.
                if (position < mWlanList.size()) {
                    openDetail(mWlanList.get(position));
                }
            }
        });
        mLineDownLayout = findViewById(R.id.wlan_line_down_layout);
        mScanBtn = (TextView) findViewById(R.id.scan);
        // A single onClick serves the scan button, the footer's other-network entry and the retry
        // text.
        bindOnClickListener(this, mScanBtn, footer.findViewById(R.id.other_conn),
                findViewById(R.id.wlan_line_down_retry_txt));
    }

    /**
     * A scan still running is awaited; otherwise the last list is shown, and a new scan starts when
     * there is none or the caller asked for a fresh connection.
     */
    @Override
    protected void initComplete() {
        // Registered before the state is read, so a scan that finishes right after this check
        // still reaches showState.
        mManager.registerStateListener(mListener);
        List<WiFiScanResultBean> list = mManager.getCurrWlanList();
        if (mManager.getCurrentState() == WlanConnManager.State.STATE_SCANNING) {
            showState(WlanConnManager.State.STATE_SCANNING, WlanConnManager.STATUS_UNKNOWN);
        } else if (list.isEmpty() || WlanConnManager.loadWiFiConnState() == WlanConnManager.WLAN_CONN_OPEN) {
            mManager.scanWifiList();
        } else {
            showList(list);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initComplete; without it the manager from getInstance()
        // would keep calling into this destroyed activity.
        mManager.unregisterStateListener(mListener);
        super.onDestroy();
    }

    /**
     * Only three states change the views; any other state is just logged. Scanning disables the
     * scan button and hides the retry layout. A finished scan enables it again and shows either
     * the list (SCAN_SUCCESS) or the retry layout in place of the list.
     */
    private void showState(WlanConnManager.State state, int status) {
        LogUtil.d(TAG, "state = " + state + ", status = " + status);
        if (state == WlanConnManager.State.STATE_SCANNING) {
            mScanBtn.setEnabled(false);
            mScanBtn.setText(R.string.wlan_conn_scanning);
            mLineDownLayout.setVisibility(View.GONE);
        } else if (state == WlanConnManager.State.STATE_SCAN_FINISHED) {
            mScanBtn.setEnabled(true);
            mScanBtn.setText(R.string.wlan_conn_scan);
            if (status == WlanConnManager.SCAN_SUCCESS) {
                showList(mManager.getCurrWlanList());
            } else {
                // The list is hidden, not cleared, so mWlanList still holds the earlier results.
                mListView.setVisibility(View.GONE);
                mLineDownLayout.setVisibility(View.VISIBLE);
            }
        } else if (state == WlanConnManager.State.STATE_CONN_FINISHED) {
            // The connected entry moves to the top of the manager's list.
            showList(mManager.getCurrWlanList());
        }
    }

    private void showList(List<WiFiScanResultBean> list) {
        mWlanList = list;
        // Read again each time so the connected label follows the latest dial state.
        mDialedSsid = mManager.getCurrDialedSSid();
        // Both visibilities are reset because a failed scan earlier may have left the list gone.
        mLineDownLayout.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
            case R.id.wlan_line_down_retry_txt:
                // The outcome arrives later through mListener and showState.
                mManager.scanWifiList();
                break;
            case R.id.other_conn:
                Intent intent = new Intent(this, WlanConnOtherActivity.class);
                intent.putExtra(WlanConnDetailActivity.FROM_DIAGNOSE, isFromDiagnose);
                // Started for REQUEST_CONNECT so that a connection made there comes back through
                // onActivityResult.
                goToActivity(intent, false, REQUEST_CONNECT);
                break;
            default:
                break;
        }
    }

    private void openDetail(WiFiScanResultBean bean) {
        // Tapping the network that is already connected opens nothing.
        if (isConnected(bean)) {
            return;
        }
        Intent intent = new Intent(this, WlanConnDetailActivity.class);
        intent.putExtra(WlanConnDetailActivity.WLAN_OBJ, bean);
        intent.putExtra(WlanConnDetailActivity.SSID_NAME, bean.WifiSsid);
        intent.putExtra(WlanConnDetailActivity.SIGNAL_STRENGTH, bean.WifiSignal);
        // The manager derives the auth mode from the bean; getView makes the same call to choose
        // the open-network icon.
        intent.putExtra(WlanConnDetailActivity.ENCRYPT_MODE, WlanConnManager.getAuthMode(bean));
        intent.putExtra(WlanConnDetailActivity.FROM_DIAGNOSE, isFromDiagnose);
        goToActivity(intent, false, REQUEST_CONNECT);
    }

    private boolean isConnected(WiFiScanResultBean bean) {
        // Either the scan marked the entry connected or its SSID equals the dialed SSID. An empty
        // dialed SSID never matches, so rows with an empty SSID are not caught by the second test.
        return bean.isConnect || (!TextUtils.isEmpty(mDialedSsid) && mDialedSsid.equals(bean.WifiSsid));
    }

    /** A connection made on the detail or other-network page ends this page with its result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, leaves this page open so another network can be
        // picked.
        if (requestCode == REQUEST_CONNECT && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class WlanAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mWlanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mWlanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated only when none is offered, and every field is
            // set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(WlanConnectActivity.this).inflate(R.layout.wlan_conn_item,
                        parent, false);
            }
            WiFiScanResultBean bean = mWlanList.get(position);
            TextView ssid = (TextView) convertView.findViewById(R.id.wlan_ssid);
            TextView state = (TextView) convertView.findViewById(R.id.wlan_conn_state);
            ssid.setText(bean.WifiSsid);
            // A lower WifiSignal is a stronger signal, as in WlanConnManager.calculateSignalLevel.
            int level = bean.WifiSignal < 61 ? 3 : bean.WifiSignal < 70 ? 2 : bean.WifiSignal < 84 ? 1 : 0;
            // For example, a WifiSignal of 65 fails the 61 test and passes the 70 test, giving
            // level 2 and the third icon; 84 or more gives level 0, the weakest.
            boolean open = WlanConnManager.FREE_MODE.equals(WlanConnManager.getAuthMode(bean));
            ssid.setCompoundDrawablesWithIntrinsicBounds(open ? LEVEL_NOPWD[level] : LEVEL_PWD[level], 0, 0, 0);
            // A connected row shows the connected label instead of calculateSignalLevel's text.
            state.setText(isConnected(bean) ? getString(R.string.wlan_conn_connected)
                    : WlanConnManager.calculateSignalLevel(bean.WifiSignal));
            return convertView;
        }
    }
}
