/*
 * Reads the router's active WAN, fills a form for PPPoE, DHCP or a static address, and submits the
 * chosen type through the WAN controllers. A Wi-Fi uplink instead goes to WlanConnectActivity,
 * after making sure a WAN sits on the router's Wi-Fi link. An accepted change, or an OK from the
 * Wi-Fi page, starts checkLink, which asks the router to test the link and then polls mCheckTask
 * through mHandler. onLinkState counts the polls and uses showPanel to switch between the form,
 * checking, line-down and result panels, one at a time. mWan is read once at start and supplies
 * the ID used by the static setting and the link test.
 */
package com.huawei.gateway.setting;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.huawei.atp.bean.InternetStateBean;
import com.huawei.atp.bean.LinkData;
import com.huawei.atp.bean.SettingNetBean;
import com.huawei.atp.bean.WanBean;
import com.huawei.atp.common.Constant;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.wan.WanDetectController;
import com.huawei.atp.controller.wan.WanLinkController;
import com.huawei.atp.controller.wan.WanTypeController;
import com.huawei.atp.controller.wan.WanWizardController;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the router's internet connection by hand: a PPPoE account, DHCP, a static address, or a
 * Wi-Fi uplink where the router has one. After a change the link is checked until it is up, down
 * at the cable (with a retry), or given up.
 */
public class InternetSettingActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "InternetSettingActivity";

    /**
     * Request code for WlanConnectActivity; an OK result from it starts the link check.
     */
    private static final int REQUEST_WLAN = 1;

    /** Link checks, CHECK_DELAY apart, before the setting counts as failed (about 20 s). */
    private static final int MAX_CHECKS = 10;

    /**
     * Milliseconds between the test request and the first poll, and between later polls.
     */
    private static final int CHECK_DELAY = 2000;

    /** The detect trigger that asks the router to test the link of one WAN. */
    private static final String LINK_TEST_TYPE = "connStatus";

    private WanWizardController mWanWizardController;

    private WanDetectController mWanDetectController;

    private WanTypeController mWanTypeController;

    private WanLinkController mWanLinkController;

    /** The active WAN as read from the router; null until it is read. */
    private WanBean mWan;

    /**
     * Polls made in the current check; checkLink resets it to 0.
     */
    private int mChecks;

    /**
     * Outcome on the result panel; it decides whether the result button closes the activity or
     * goes back to the form.
     */
    private boolean isConnected;

    private RadioGroup mTypeGroup;

    private View mFormLayout, mPppoeLayout, mStaticLayout, mCheckingLayout, mLineDownLayout, mResultLayout;

    private EditText mNameEt, mPwdEt, mIpEt, mMaskEt, mGatewayEt, mDnsEt;

    private TextView mNullTips, mResultTx, mResultBtn;

    /**
     * One poll of the link state. The next poll is scheduled only from onLinkState, and a failed
     * request counts as a poll with no state.
     */
    private Runnable mCheckTask = new Runnable() {
        @Override
        public void run() {
            mWanDetectController.getInternetStateInfo(new IControllerCallback() {
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    // A result of any other type is handled like a failure.
                    onLinkState(result instanceof WanBean ? (WanBean) result : null);
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    onLinkState(null);
                }
            });
        }
    };

    /** A change the router took is followed by the link check; a refused one stays on the form. */
    private IControllerCallback mSubmitCallback = new IControllerCallback() {
        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            closeProgressDialog();
            // The progress dialog closes before the checking panel takes over.
            checkLink();
        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            closeProgressDialog();
            ToastUtil.showShortToast(InternetSettingActivity.this, R.string.internet_setting_submit_fail);
        }
    };

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setContentView(R.layout.internet_setting);
        mTypeGroup = (RadioGroup) findViewById(R.id.internet_type_group);
        mFormLayout = findViewById(R.id.internet_form_layout);
        mPppoeLayout = findViewById(R.id.internet_pppoe_layout);
        mStaticLayout = findViewById(R.id.internet_static_layout);
        mCheckingLayout = findViewById(R.id.internet_checking_layout);
        mLineDownLayout = findViewById(R.id.internet_line_down_layout);
        mResultLayout = findViewById(R.id.internet_result_layout);
        mNameEt = (EditText) findViewById(R.id.internet_ppp_name);
        mPwdEt = (EditText) findViewById(R.id.internet_ppp_pwd);
        mIpEt = (EditText) findViewById(R.id.internet_static_ip);
        mMaskEt = (EditText) findViewById(R.id.internet_static_mask);
        mGatewayEt = (EditText) findViewById(R.id.internet_static_gateway);
        mDnsEt = (EditText) findViewById(R.id.internet_static_dns);
        mNullTips = (TextView) findViewById(R.id.ppp_namepwd_null_tips);
        mResultTx = (TextView) findViewById(R.id.internet_result_txt);
        mResultBtn = (TextView) findViewById(R.id.internet_result_btn);
        ((CheckBox) findViewById(R.id.internet_ppp_show_pwd)).setOnCheckedChangeListener(this);
        mTypeGroup.setOnCheckedChangeListener(this);
        bindOnClickListener(this, findViewById(R.id.internet_setting_connect), findViewById(R.id.internet_line_down_retry),
                findViewById(R.id.internet_line_down_back), mResultBtn);
        // The Wi-Fi uplink is offered only by routers that report it.
        DeviceManager dm = DeviceManager.getInstance();
        if (dm.getBindDevice() != null && dm.getBindDevice().getDeviceCapability() != null
                && dm.getBindDevice().getDeviceCapability().getSupportWlanConn()) {
            // fill later reads this visibility as the capability flag.
            findViewById(R.id.internet_type_wlan).setVisibility(View.VISIBLE);
        }
        // PPPoE is preselected until fill checks the router's actual type.
        mTypeGroup.check(R.id.internet_type_pppoe);
    }

    @Override
    protected void initComplete() {
        mWanWizardController = new WanWizardController();
        // The detect controller is given the wizard controller to work with.
        mWanDetectController = new WanDetectController(mWanWizardController);
        mWanTypeController = new WanTypeController();
        mWanLinkController = new WanLinkController();
        showProgDialog(null, getString(R.string.internet_setting_reading));
        mWanWizardController.getInfo(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                closeProgressDialog();
                // A result that is not a WanBean leaves mWan null and the form untouched, with no
                // message.
                if (result instanceof WanBean) {
                    mWan = (WanBean) result;
                    fill(mWan);
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                closeProgressDialog();
                ToastUtil.showShortToast(InternetSettingActivity.this, R.string.internet_setting_read_fail);
            }
        });
    }

    /** Shows the active WAN; the PPPoE account last typed in this app wins over the router's. */
    private void fill(final WanBean wan) {
        mNameEt.setText(Constant.connSetting_userName != null ? Constant.connSetting_userName : wan.Username);
        mPwdEt.setText(Constant.connSetting_passWord != null ? Constant.connSetting_passWord : wan.Password);
        mIpEt.setText(wan.IPv4Addr);
        mMaskEt.setText(wan.IPv4Mask);
        mGatewayEt.setText(wan.IPv4Gateway);
        mDnsEt.setText(wan.IPv4DnsServers);
        // PPP_Routed selects PPPoE; otherwise an IPv4AddrType of Static selects static, and
        // anything else shows as DHCP. For example, IP_Routed with DHCP checks the DHCP button.
        mTypeGroup.check(TextUtils.equals(wan.ConnectionType, "PPP_Routed") ? R.id.internet_type_pppoe
                : TextUtils.equals(wan.IPv4AddrType, "Static") ? R.id.internet_type_static : R.id.internet_type_dhcp);
        if (findViewById(R.id.internet_type_wlan).getVisibility() == View.VISIBLE) {
            // A WAN over the router's Wi-Fi link is a Wi-Fi uplink.
            mWanLinkController.getInfos(new IControllerCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    // The WAN's LowerLayer is matched against the Wi-Fi link IDs. On a match the
                    // Wi-Fi button replaces the type checked above; a failed read keeps that type.
                    if (findWifiLink((List<LinkData>) result, wan.LowerLayer) != null) {
                        mTypeGroup.check(R.id.internet_type_wlan);
                    }
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                }
            });
        }
    }

    /** The Wi-Fi link with the given ID, or any Wi-Fi link for a null ID. */
    private static LinkData findWifiLink(List<LinkData> links, String id) {
        if (links != null) {
            for (LinkData link : links) {
                // Null entries are skipped, and the first match in list order wins.
                if (link != null && link.isWiFiLink() && (id == null || TextUtils.equals(id, link.ID))) {
                    return link;
                }
            }
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // DHCP and Wi-Fi need no fields, so both panes hide for them.
        mPppoeLayout.setVisibility(checkedId == R.id.internet_type_pppoe ? View.VISIBLE : View.GONE);
        mStaticLayout.setVisibility(checkedId == R.id.internet_type_static ? View.VISIBLE : View.GONE);
        // The empty-account tip is cleared whenever the type changes.
        mNullTips.setVisibility(View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // setInputType replaces the whole type, so the text class must be combined with the
        // variation each time.
        mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor back at the end of the password after the input type changes.
        mPwdEt.setSelection(mPwdEt.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.internet_setting_connect:
                submit();
                break;
            case R.id.internet_line_down_retry:
                // Retry starts a fresh test-and-poll cycle with the poll count reset.
                checkLink();
                break;
            case R.id.internet_line_down_back:
                showPanel(mFormLayout);
                break;
            case R.id.internet_result_btn:
                if (isConnected) {
                    finish();
                } else {
                    showPanel(mFormLayout);
                }
                break;
            default:
                break;
        }
    }

    private void submit() {
        switch (mTypeGroup.getCheckedRadioButtonId()) {
            case R.id.internet_type_pppoe:
                String name = mNameEt.getText().toString().trim();
                String pwd = mPwdEt.getText().toString().trim();
                // Values are trimmed first, so entries of only spaces count as empty.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
                    mNullTips.setVisibility(View.VISIBLE);
                    return;
                }
                // Saved app-wide before submitting, so fill prefers these values next time even if
                // the router refuses the change.
                Constant.connSetting_userName = name;
                Constant.connSetting_passWord = pwd;
                showProgDialog(null, getString(R.string.internet_setting_saving));
                mWanWizardController.submitPPPoE(name, pwd, mSubmitCallback);
                break;
            case R.id.internet_type_dhcp:
                showProgDialog(null, getString(R.string.internet_setting_saving));
                mWanWizardController.submitDHCP(mSubmitCallback);
                break;
            case R.id.internet_type_static:
                SettingNetBean bean = staticBean();
                if (bean == null) {
                    ToastUtil.showShortToast(this, R.string.internet_setting_ip_invalid);
                    return;
                }
                showProgDialog(null, getString(R.string.internet_setting_saving));
                // A static address goes through the type controller with the active WAN's ID,
                // while PPPoE and DHCP go through the wizard controller.
                mWanTypeController.update(bean, mSubmitCallback);
                break;
            case R.id.internet_type_wlan:
                openWlan();
                break;
            default:
                break;
        }
    }

    /** The active WAN turned to a static address; null when an address is not a valid IPv4 one. */
    private SettingNetBean staticBean() {
        String ip = mIpEt.getText().toString().trim();
        String mask = mMaskEt.getText().toString().trim();
        String gateway = mGatewayEt.getText().toString().trim();
        String dns = mDnsEt.getText().toString().trim();
        for (String address : new String[] { ip, mask, gateway, dns.split(",")[0].trim() }) {
            if (!Patterns.IP_ADDRESS.matcher(address).matches()) {
                return null;
            }
        }
        SettingNetBean bean = new SettingNetBean();
        // With no WAN read yet, the ID is null.
        bean.ID = mWan == null ? null : mWan.ID;
        bean.IsDefault = 1;
        bean.ConnectionType = "IP_Routed";
        bean.IPv4AddrType = "Static";
        bean.IPv4Addr = ip;
        bean.IPv4Mask = mask;
        bean.IPv4Gateway = gateway;
        bean.IPv4DnsServers = dns;
        return bean;
    }

    /**
     * The uplink needs a WAN on the router's Wi-Fi link: one is made (DHCP) when there is none,
     * then the network is chosen in WlanConnectActivity.
     */
    private void openWlan() {
        showProgDialog(null, getString(R.string.internet_setting_reading));
        // Every branch below, failures included, ends here, which closes the dialog and opens the
        // Wi-Fi page.
        final IControllerCallback open = new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                closeProgressDialog();
                goToActivity(new Intent(InternetSettingActivity.this, WlanConnectActivity.class), false, REQUEST_WLAN);
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                onRequestSuccess(controlId, statusCode, result);
            }
        };
        mWanLinkController.getInfos(new IControllerCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                // A null ID takes the first Wi-Fi link in the list.
                final LinkData link = findWifiLink((List<LinkData>) result, null);
                if (link == null) {
                    // Without a Wi-Fi link no WAN can be made, and the page opens anyway.
                    open.onRequestSuccess(controlId, statusCode, null);
                    return;
                }
                mWanTypeController.getInfos(new IControllerCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onRequestSuccess(int controlId, int statusCode, Object result) {
                        // A null list is read as no WANs, so a new one is made.
                        for (WanBean wan : result == null ? new ArrayList<WanBean>() : (List<WanBean>) result) {
                            // An existing WAN on the link is reused, and the page opens without
                            // changes.
                            if (TextUtils.equals(wan.LowerLayer, link.ID)) {
                                open.onRequestSuccess(controlId, statusCode, null);
                                return;
                            }
                        }
                        // Otherwise an enabled default IPv4 WAN using DHCP is created on the Wi-Fi
                        // link before the page opens.
                        WanBean wan = new WanBean();
                        wan.LowerLayer = link.ID;
                        wan.Enable = true;
                        wan.IsDefault = 1;
                        wan.IPv4Enable = true;
                        wan.ConnectionType = "IP_Routed";
                        wan.IPv4AddrType = "DHCP";
                        mWanWizardController.createWanLink(wan, open);
                    }

                    @Override
                    public void onRequestFailure(int controlId, int statusCode, Object result) {
                        open.onRequestSuccess(controlId, statusCode, null);
                    }
                });
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                open.onRequestSuccess(controlId, statusCode, null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WLAN && resultCode == RESULT_OK) {
            checkLink();
        }
    }

    /** Asks the router to test the link, then polls its state. */
    private void checkLink() {
        // The count restarts, so each check gets the full MAX_CHECKS polls.
        mChecks = 0;
        showPanel(mCheckingLayout);
        IControllerCallback poll = new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                // Polling starts after CHECK_DELAY whether or not the router took the test
                // request.
                mHandler.postDelayed(mCheckTask, CHECK_DELAY);
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                mHandler.postDelayed(mCheckTask, CHECK_DELAY);
            }
        };
        mWanDetectController.update(LINK_TEST_TYPE, mWan == null ? "" : mWan.ID, poll);
    }

    private void onLinkState(WanBean wan) {
        // Answers that arrive after the activity is finishing, or after the checking panel was
        // left, are dropped so they cannot switch panels.
        if (isFinishing() || mCheckingLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        mChecks++;
        LogUtil.d(TAG, "link check " + mChecks + ": " + (wan == null ? null : wan.ErrReason));
        // Outcomes are tested in this order: connected, cable down, authentication failure, then
        // another poll until MAX_CHECKS. For example, a WAN still connecting at poll 10 shows the
        // generic failure.
        if (wan != null && wan.isConnected()) {
            // RESULT_OK tells the caller that a link came up.
            setResult(RESULT_OK);
            showResult(true, R.string.internet_setting_success);
        } else if (wan != null && (TextUtils.equals(wan.ErrReason, InternetStateBean.REASON_LAYER2DOWN)
                || TextUtils.equals(wan.AccessStatus, "Down"))) {
            // Cable down stops polling without a result; this panel offers a retry or a way back
            // to the form.
            showPanel(mLineDownLayout);
        } else if (wan != null && TextUtils.equals(wan.ErrReason, InternetStateBean.REASON_AUTHFIALED)) {
            showResult(false, R.string.internet_setting_auth_fail);
        } else if (mChecks < MAX_CHECKS) {
            mHandler.postDelayed(mCheckTask, CHECK_DELAY);
        } else {
            showResult(false, R.string.internet_setting_fail);
        }
    }

    private void showResult(boolean connected, int textId) {
        isConnected = connected;
        mResultTx.setText(textId);
        mResultBtn.setText(connected ? R.string.btn_finish : R.string.internet_setting_back);
        showPanel(mResultLayout);
    }

    private void showPanel(View panel) {
        for (View v : new View[] { mFormLayout, mCheckingLayout, mLineDownLayout, mResultLayout }) {
            // Only the given panel stays visible; a view that is not one of the four hides them
            // all.
            v.setVisibility(v == panel ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a pending poll so it cannot run after the activity is destroyed.
        mHandler.removeCallbacks(mCheckTask);
        super.onDestroy();
    }
}
