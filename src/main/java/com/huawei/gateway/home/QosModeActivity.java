/*
 * Shows the router's QoS mode as five selectable rows, lets the user pick one and writes the
 * choice back to the device. Once the view is built, a WAN query runs first: a connected WIFI
 * access type closes the screen with a toast, and otherwise the current mode is fetched through
 * QosController and the content replaces the waiting panel. The field mode is the selection on
 * screen and orignalMode is the last value the device confirmed. setQosView redraws from them and
 * shows the title's save button only while they differ. Saving sends the cached bean with the new
 * mode, and the handler then commits or reverts mode.
 */
package com.huawei.gateway.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.QosBean;
import com.huawei.atp.bean.WanBean;
import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.QosController;
import com.huawei.atp.controller.wan.WanWizardController;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomProgressDialog;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.SmartQosLayout;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class QosModeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "QosModeActivity";

    /**
     * Priority levels handed to SmartQosLayout.setSmartQosLevel; setQosView gives the selected
     * mode HIGH and leaves the others at the defaults from initAllQosImgView.
     */
    public static final int QOSMODE_PRIORITY_LOW = 1;

    public static final int QOSMODE_PRIORITY_MEDIUM = 2;

    public static final int QOSMODE_PRIORITY_HIGH = 3;

    /**
     * Mode strings are written through QosBean.setQosMode and matched with equals in setQosView,
     * where any other string falls through to the equal layout.
     */
    public static final String QOSMODE_GAME = "game";

    public static final String QOSMODE_VIDEO = "video";

    public static final String QOSMODE_DOWNLOAD = "download";

    public static final String QOSMODE_EQUAL = "equal";

    public static final String QOSMODE_INTERNET = "internet";

    private CustomTitle title;

    private QosController qosModeController = null;

    private IControllerCallback qosCallback = null;

    private RadioButton equalBt;

    private RadioButton gameBt;

    private RadioButton videoBt;

    private RadioButton downloadBt;

    private RadioButton internetBt;

    private LinearLayout equalLayout;

    private LinearLayout gameLayout;

    private LinearLayout videoLayout;

    private LinearLayout downloadLayout;

    private LinearLayout internetLayout;

    private SmartQosLayout gameMode;

    private SmartQosLayout videoMode;

    private SmartQosLayout downloadMode;

    private SmartQosLayout internetMode;

    /**
     * Selection shown on screen; taps change it, each fetch replaces it with the device value, and
     * a failed save resets it to orignalMode.
     */
    private String mode = QOSMODE_EQUAL;

    /**
     * Last mode confirmed by the device; initMenuBtnView compares it with mode to decide whether
     * there are unsaved changes.
     */
    private String orignalMode = mode;

    private View progress_bar;

    private TextView empty_wait;

    private CustomProgressDialog progressdlg;

    /**
     * Message codes for handler; any code other than POST_SUCCESS is handled as a failure.
     */
    private final int POST_SUCCESS = 9;

    private final int POST_FAIL = 10;

    private LinearLayout qos_img_layout;

    private LinearLayout qos_text_layout;

    private LinearLayout qosmode_waiting;

    private Context mContext;

    @Override
    protected void initData() {
        // Builds the save progress dialog once; onSaveClick shows it, and the update callbacks,
        // the handler and finish dismiss it.
        mContext = this;
        progressdlg = new CustomProgressDialog(mContext);
        progressdlg.setProgressStyle(0);
        progressdlg.setMessage(getResources().getString(R.string.save));
        progressdlg.setCanceledOnTouchOutside(false);
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity; the update callbacks post their outcome here so the UI changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == POST_SUCCESS) {
                progressdlg.dismiss();
                // Committing before setQosView makes initMenuBtnView see mode equal to
                // orignalMode, so the save button is hidden.
                orignalMode = mode;
                ToastUtil.showShortToast(mContext,
                        getResources().getString(R.string.change_qosmode_submit_ok));
                setQosView(mode);
            }
            else {
                progressdlg.dismiss();
                ToastUtil.showShortToast(mContext,
                        getResources().getString(R.string.change_qosmode_submit_failed));
                // Reverting drops the rejected selection so the radio buttons and levels show the
                // device's mode again.
                mode = orignalMode;
                setQosView(mode);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.qos_mode);

        qos_img_layout = (LinearLayout) findViewById(R.id.smart_qos_img_layout);
        qos_text_layout = (LinearLayout) findViewById(R.id.smart_qos_text_layout);

        qosmode_waiting = (LinearLayout) findViewById(R.id.qosmode_waiting);
        // The content stays hidden behind the waiting panel until the QoS fetch answers through
        // setView.
        initLayoutView(false);

        equalBt = (RadioButton) findViewById(R.id.qos_equal_mode);
        gameBt = (RadioButton) findViewById(R.id.qos_game_mode);
        videoBt = (RadioButton) findViewById(R.id.qos_video_mode);
        downloadBt = (RadioButton) findViewById(R.id.qos_download_mode);
        internetBt = (RadioButton) findViewById(R.id.qos_internet_mode);

        equalLayout = (LinearLayout) findViewById(R.id.equal_layout);
        gameLayout = (LinearLayout) findViewById(R.id.game_layout);
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        downloadLayout = (LinearLayout) findViewById(R.id.download_layout);
        internetLayout = (LinearLayout) findViewById(R.id.internet_layout);

        progress_bar = findViewById(R.id.empty_pb);
        empty_wait = (TextView) findViewById(R.id.empty_wait);

        gameMode = (SmartQosLayout) findViewById(R.id.game_model_layout);
        videoMode = (SmartQosLayout) findViewById(R.id.video_model_layout);
        downloadMode = (SmartQosLayout) findViewById(R.id.download_model_layout);
        internetMode = (SmartQosLayout) findViewById(R.id.internet_model_layout);

        // Each SmartQosLayout is told which mode it depicts before any level is set on it.
        gameMode.setSmartQosMode(QOSMODE_GAME);
        videoMode.setSmartQosMode(QOSMODE_VIDEO);
        downloadMode.setSmartQosMode(QOSMODE_DOWNLOAD);
        internetMode.setSmartQosMode(QOSMODE_INTERNET);

        CustomTitle searchTitle = (CustomTitle) findViewById(R.id.custom_title_search);
        searchTitle.setBackgroundResource(R.color.transparent);

        title = (CustomTitle) findViewById(R.id.custom_title);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setMenuBtnVisible(false);

        setListener();
    }

    @Override
    protected void initComplete() {
        // The WAN check gates the QoS fetch; getCurrentQosMode is only reached from its callbacks.
        getWanStatus();
    }

    private void getWanStatus()
    {
        WanWizardController wanWizard = new WanWizardController();

        wanWizard.getInfo(new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result)
            {
                if ((result != null) && (result instanceof WanBean)) {
                    WanBean bean = (WanBean) result;

                    // A connected WIFI access type ends the screen with a toast instead of loading
                    // QoS data, while a failed WAN query still proceeds to the fetch.
                    if (TextUtils.equals("WIFI",  bean.AccessType) && bean.isConnected())
                    {
                        ToastUtil.showLongToast(getApplicationContext(), getString(R.string.wlan_conn_wifi_qos));
                        scrollToFinishActivity();
                    }
                    else
                    {
                        getCurrentQosMode();
                    }
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result)
            {
                getCurrentQosMode();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each mode has two tap targets, the radio button and its row layout, mapped to the same
        // value; any other id leaves mode unchanged but still redraws.
        switch (v.getId()) {
            case R.id.equal_layout:
            case R.id.qos_equal_mode:
                mode = QOSMODE_EQUAL;
                break;
            case R.id.game_layout:
            case R.id.qos_game_mode:
                mode = QOSMODE_GAME;
                break;
            case R.id.video_layout:
            case R.id.qos_video_mode:
                mode = QOSMODE_VIDEO;
                break;
            case R.id.download_layout:
            case R.id.qos_download_mode:
                mode = QOSMODE_DOWNLOAD;
                break;
            case R.id.internet_layout:
            case R.id.qos_internet_mode:
                mode = QOSMODE_INTERNET;
                break;
            default:
                break;
        }
        // Redrawing only changes the screen, and nothing is sent until onSaveClick. For example,
        // with orignalMode equal, tapping the game row sets mode to game, checks gameBt, raises
        // the game level to HIGH and shows the save button.
        setQosView(mode);
    }

    private void getCurrentQosMode() {
        LogUtil.d(TAG, "we will get qos mode info");
        // The controller and callback are created on first use and then reused, so the refresh
        // after a save goes through the same callback; the controller's content is what setQosMode
        // later edits.
        if (qosModeController == null) {
            qosModeController = new QosController();
        }
        if (qosCallback == null) {
            qosCallback = new IControllerCallback() {

                @Override
                public void onRequestSuccess(int controlId, int statusCode,
                        Object result) {
                    LogUtil.d(TAG, "get onRequestSuccess ");
                    if (result != null) {
                        QosBean bean = (QosBean) result;
                        // The device value becomes both the selection and the baseline, which
                        // hides the save button and discards any unsaved tap.
                        mode = bean.currentmode;
                        orignalMode = mode;
                        LogUtil.d(TAG, "onRequestSuccess qosMode:" + mode);

                        setView(true);
                    }
                    else {
                        LogUtil.d(TAG, "onRequestSuccess, but the result is null");
                        // A null result is shown as the error state, the same as a request
                        // failure.
                        setView(false);
                    }
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode,
                        Object result) {
                    LogUtil.d(TAG, "onRequestFailure");
                    setView(false);
                }

            };
        }
        if (qosModeController != null) {
            qosModeController.getInfo(qosCallback);
        }
    }

    private void setQosMode() {
        // Relies on getCurrentQosMode having created qosModeController and filled its content; the
        // bean fetched last is edited in place and sent back.
        QosBean bean = (QosBean) qosModeController.content;
        bean.setQosMode(mode);
        LogUtil.d(TAG, "we will change the qos mode ");
        qosModeController.update(bean, new IControllerCallback() {

            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                LogUtil.d(TAG, "change qosmode success ");
                // Transport success alone is not enough: the ErrorCodeBean must also report
                // success, otherwise the handler reverts the selection.
                if ((result != null) && (((ErrorCodeBean) result).isSuccess())) {
                    handler.sendEmptyMessage(POST_SUCCESS);
                    progressdlg.dismiss();
                }
                else {
                    LogUtil.d(TAG, "onRequestSuccess, but the errorcode is not 0");
                    handler.sendEmptyMessage(POST_FAIL);
                    progressdlg.dismiss();
                }
                // After any answered update the mode is fetched again, which resets mode and
                // orignalMode to the device's value when the answer arrives.
                getCurrentQosMode();
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                // A failed request is reported as POST_FAIL, with no refetch.
                handler.sendEmptyMessage(POST_FAIL);
                progressdlg.dismiss();
            }
        });
    }

    private void setListener() {
        equalBt.setOnClickListener(this);
        gameBt.setOnClickListener(this);
        videoBt.setOnClickListener(this);
        downloadBt.setOnClickListener(this);
        internetBt.setOnClickListener(this);

        equalLayout.setOnClickListener(this);
        gameLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        internetLayout.setOnClickListener(this);
    }

    /**
     * Clears every radio button so that setQosView can then check exactly one.
     */
    private void initQosRidioBtnView()
    {
        equalBt.setChecked(false);
        gameBt.setChecked(false);
        videoBt.setChecked(false);
        downloadBt.setChecked(false);
        internetBt.setChecked(false);
    }

    /**
     * Resets all four levels before the selected mode raises its own: game, video and internet to
     * MEDIUM, download to LOW.
     */
    private void initAllQosImgView()
    {
        // default for the other model.
        gameMode.setSmartQosLevel(QOSMODE_PRIORITY_MEDIUM);
        videoMode.setSmartQosLevel(QOSMODE_PRIORITY_MEDIUM);
        downloadMode.setSmartQosLevel(QOSMODE_PRIORITY_LOW);
        internetMode.setSmartQosLevel(QOSMODE_PRIORITY_MEDIUM);
    }

    private void initMenuBtnView()
    {
        // Uses the field mode, not setQosView's argument; mode must be non-null here because
        // equals is called on it.
        if (mode.equals(orignalMode))
        {
            title.setMenuBtnVisible(false);
        }
        else
        {
            // Any new unsaved change clears the save flag, so onBackPressed asks again before
            // leaving.
            isSaveClicked = false;

            title.setMenuBtnVisible(true);
        }
    }

    private void setQosView(String qosMode) {

        // Order matters: the resets run first so the branch below only has to set the chosen
        // button and level.
        initQosRidioBtnView();
        initAllQosImgView();
        initMenuBtnView();

        // A null mode falls back to the equal layout, and an unrecognised string reaches the same
        // else branch.
        if (qosMode == null) {
            qosMode = QOSMODE_EQUAL;
        }

        if (qosMode.equals(QOSMODE_GAME)) {

            gameBt.setChecked(true);

            // HIGH
            gameMode.setSmartQosLevel(QOSMODE_PRIORITY_HIGH);
        }
        else if (qosMode.equals(QOSMODE_VIDEO)) {

            videoBt.setChecked(true);

            // HIGH
            videoMode.setSmartQosLevel(QOSMODE_PRIORITY_HIGH);
        }
        else if (qosMode.equals(QOSMODE_DOWNLOAD)) {

            downloadBt.setChecked(true);

            // HIGH
            downloadMode.setSmartQosLevel(QOSMODE_PRIORITY_HIGH);
        }
        else if (qosMode.equals(QOSMODE_INTERNET)) {

            internetBt.setChecked(true);

            // HIGH
            internetMode.setSmartQosLevel(QOSMODE_PRIORITY_HIGH);
        }
        else {
            // In equal mode download is lifted from LOW to MEDIUM, so all four levels show MEDIUM.
            equalBt.setChecked(true);

            //  download default mode
            downloadMode.setSmartQosLevel(QOSMODE_PRIORITY_MEDIUM);
        }
    }

    private void setView(boolean isGetData) {
        // The content panel is shown only with a non-null mode. Otherwise the waiting panel stays
        // and becomes an error message, with the progress bar hidden and a failure icon above the
        // text.
        if (isGetData && mode != null) {
            initLayoutView(true);
            setQosView(mode);
        }
        else
        {
            initLayoutView(false);
            progress_bar.setVisibility(View.GONE);
            empty_wait.setCompoundDrawablesWithIntrinsicBounds(0,
                    R.drawable.ic_apply_fail,0,0);
            empty_wait.setText(getResources().getString(R.string.host_info_erro));
        }
    }

    /**
     * Switches between the two content layouts and the waiting panel, so only one of the two
     * states is visible at a time.
     */
    private void initLayoutView(boolean isInitOk)
    {
        if (isInitOk)
        {
            qos_img_layout.setVisibility(View.VISIBLE);
            qos_text_layout.setVisibility(View.VISIBLE);
            qosmode_waiting.setVisibility(View.GONE);
        }
        else
        {
            qos_img_layout.setVisibility(View.GONE);
            qos_text_layout.setVisibility(View.GONE);
            qosmode_waiting.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Dismissing before finishing keeps the dialog's window from outliving the activity when
        // it closes in the middle of a save.
        if (progressdlg != null) {
            progressdlg.dismiss();
        }
        super.finish();
    }

    /**
     * The view argument is not used, which lets the unsaved-changes dialog call this with null.
     */
    public void onSaveClick(View v)
    {
        // Set before the request, so a back press during or after saving leaves without another
        // prompt.
        isSaveClicked = true;

        progressdlg.show();
        setQosMode();
    }

    @Override
    public void onBackPressed()
    {
        // Three cases: after a save it leaves directly, with the save button visible (unsaved
        // changes) it asks first, and otherwise it leaves directly.
        if (isSaveClicked)
        {
            super.onBackPressed();
        }
        else if (title.getMenuBt().getVisibility() == View.VISIBLE)
        {
            restore();

            showNotSaveAlertDialog(new SaveDialogInterface()
            {
                @Override
                public void onPositiveButtonClick()
                {
                    onSaveClick(null);
                }

                @Override
                public void onNegativeButtonClick()
                {
                    // Calls the superclass directly so this override is not entered again and the
                    // prompt does not repeat.
                    QosModeActivity.super.onBackPressed();
                }
            });
        }
        else
        {
            super.onBackPressed();
        }
    }
}
