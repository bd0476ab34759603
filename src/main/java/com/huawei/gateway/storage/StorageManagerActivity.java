/*
 * Shows how full a disk is as a ring gauge with available and total text, and runs disk formatting
 * through a chain of dialogs. HardDiskManager is given uiHandler, and it answers each request
 * (status, size info, format) with a message that handleMessage turns into view changes or
 * dialogs. Button presses come back through processDialog, keyed by the DIALOG_* ids. Those
 * presses can start a format or fetch sizes again. usedspace and capacity hold the last sizes
 * received and are read again by the dialog paths. initComplete needs mHardDiskManager and
 * rMultiDialog from initData and the views bound in initView.
 */
package com.huawei.gateway.storage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.ui.view.MultiDialog;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

public class StorageManagerActivity extends BaseActivity implements View.OnClickListener,
        DialogCreater.GateWayDialog.IDialogCallback {

    /**
     * Dialog ids are passed to showDialog1 and come back in processDialog and onDismiss.
     * formatting also compares DIALOG_FORMATTING with getDialogFlag to tell whether the progress
     * dialog is already open.
     */
    public final static int DIALOG_FORMAT_TIP = 2000;

    public final static int DIALOG_FORMATTING = 2001;

    public final static int DIALOG_FORMAT_FAIL = 2002;

    public final static int DIALOG_FORMAT_SUCCESS = 2003;

    public final static int DIALOG_FIRST_FORMAT = 2004;

    private static final String TAG = "StorageManagerActivity";

    /**
     * Intent extra key. When it is true, initComplete skips the status query on the isbLocal path.
     */
    public final static String TAG_DISK_STATE = "disk_state";

    /**
     * A non-empty default, so updateHardDiskStatus accepts it and shows 0 of 0 rather than
     * returning early.
     */
    private static final String ERROR_SIZE = "0";

    /**
     * Size strings from the last GET_HARD_DISK_INFO_SUCCESS, parsed later with Integer.parseInt.
     * formatSpace reads the numbers as megabytes.
     */
    String usedspace = ERROR_SIZE;

    String capacity = ERROR_SIZE;

    TextView mPercent;

    CircleStroke circleStroke;

    Button mFormat;

    MultiDialog rMultiDialog;

    RelativeLayout mCircle;

    CustomTitle title;

    LinearLayout storageImgLayout;

    RelativeLayout storageTextLayout;

    LinearLayout watingLayout;

    private View progress_bar;

    private TextView empty_wait;

    private boolean isFromHome = false;

    private HardDiskManager mHardDiskManager;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that builds the
     * activity, and HardDiskManager's replies are handled on that thread.
     */
    private Handler uiHandler = new Handler() {

        // Dispatches results posted by HardDiskManager, keyed by its message codes.
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case HardDiskManager.GET_HARD_DISK_INFO_SUCCESS:
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        // A missing key gives null here, and updateHardDiskStatus then returns
                        // early and leaves the waiting layout in place.
                        capacity = bundle.getString("capacity");
                        usedspace = bundle.getString("usedspace");
                        boolean storageList = bundle.getBoolean("format");
                        updateHardDiskStatus(usedspace, capacity);
                    }
                    break;
                case HardDiskManager.GET_HARD_DISK_INFO_FAIL:
                    updateHardDiskFail();
                    break;
                case HardDiskManager.HARD_DISK_NOT_EXIST:
                    LogUtil.d(TAG, "HardDiskManager.HARD_DISK_NOT_EXIST");
                    updateHardDiskFail();
                    break;
                case HardDiskManager.HARD_DISK_FORMAY_PROCESS:
                    Bundle bundleFormat = msg.peekData();
                    if (bundleFormat != null) {
                        // Read as a percentage, because formatting sets the bar maximum to 100.
                        int formatProgress = bundleFormat.getInt("InstallProcess");
                        LogUtil.d(TAG, "formatting progress = " + formatProgress);
                        formatting(formatProgress);
                    }
                    break;
                case HardDiskManager.HARD_DISK_FORMAY_FAIL:
                    Bundle bunldeFormatFail = msg.peekData();
                    if (bunldeFormatFail != null) {
                        // The text shown is the bundle's clearData string. The default failure
                        // description is used only when the bundle is null.
                        String result =
                                (bunldeFormatFail == null ? getString(R.string.hard_disk_format_fail_def_description)
                                        : bunldeFormatFail.getString("clearData"));
                        showFormatFail(result);
                    }
                    break;
                case HardDiskManager.HARD_DISK_FORMAY_SUCCESS:
                    showFormatSuccess();
                    break;
                case HardDiskManager.HARD_DISK_EXISTED:
                    // When the disk is present, the size details are fetched next. That reply
                    // arrives as GET_HARD_DISK_INFO_SUCCESS.
                    mHardDiskManager.getHardDiskInfo();
                    LogUtil.d(TAG, "HardDiskManager.HARD_DISK_EXISTED");
                    break;
                // A failed query is not shown as an error. It asks for the size info again
                // instead.
                case HardDiskManager.GET_FAIL:
                    LogUtil.d(TAG, "HardDiskManager.GET_FAIL");
                    mHardDiskManager.getHardDiskInfo();
                    LogUtil.d(TAG, "HardDiskManager.HARD_DISK_EXISTED");
                    break;
                // An unformatted disk opens the first-format prompt through showFirstFormatTip.
                case HardDiskManager.HARD_DISK_NOT_FORMAT:
                    showFirstFormatTip();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        if (getIntent() != null) {
            isFromHome = getIntent().getBooleanExtra(TAG_DISK_STATE, false);
        }
        // Every result from the manager arrives as a message on uiHandler.
        mHardDiskManager = new HardDiskManager(uiHandler);
        rMultiDialog = new MultiDialog(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.storage_manager_layout);
        storageImgLayout = (LinearLayout) findViewById(R.id.storage_img_layout);
        storageTextLayout = (RelativeLayout) findViewById(R.id.storage_text_layout);
        watingLayout = (LinearLayout) findViewById(R.id.storage_waiting_layout);
        progress_bar = (View) findViewById(R.id.empty_pb);
        empty_wait = (TextView) findViewById(R.id.empty_wait);
        mPercent = (TextView) findViewById(R.id.status_progress);
        mFormat = (Button) findViewById(R.id.format);
        mCircle = (RelativeLayout) this.findViewById(R.id.circle_rl);
        title = (CustomTitle) findViewById(R.id.custom_title);
        title.setBackgroundColor(0);
        mFormat.setOnClickListener(this);

        circleStroke = new CircleStroke(this);
        LogUtil.d(TAG, "w = " + circleStroke.getW() + " h = " + circleStroke.getH());
        // Width is rounded to the nearest pixel by adding 0.5 before truncating. Height is only
        // truncated.
        mCircle.addView(circleStroke, new RelativeLayout.LayoutParams((int) (circleStroke.getW() + 0.5),
                (int) (circleStroke.getH())));
        // The gauge starts empty until real sizes arrive.
        circleStroke.setProgress(0, 100);

        String sAgeFormat = getResources().getString(R.string.storage_details);
        // storage_details takes two arguments, available then total, the same order that
        // updateHardDiskStatus uses.
        String sFinalAge = String.format(sAgeFormat, 0, 0);
        mPercent.setText(sFinalAge);
        
        // The detail text is shown only when isbLocal() is true. updateHardDiskStatus makes the
        // same check before showing it again.
        if (!DeviceManager.isbLocal()) {
            storageTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initComplete() {
        // Both content layouts stay hidden behind the waiting layout until a reply arrives.
        storageImgLayout.setVisibility(View.GONE);
        storageTextLayout.setVisibility(View.GONE);
        watingLayout.setVisibility(View.VISIBLE);
        // On the home path with isbLocal true, the stored sizes are drawn, fresh ones are
        // requested and the format tip opens at once. Every other path asks for the status first,
        // and HARD_DISK_EXISTED then leads to getHardDiskInfo.
        if (isFromHome) {
            if (DeviceManager.isbLocal()) {
                // If no sizes have been received yet, usedspace and capacity still hold ERROR_SIZE
                // ("0"). That passes the empty check and shows a gauge at 0 of 0 until the sizes
                // asked for here arrive as GET_HARD_DISK_INFO_SUCCESS.
                updateHardDiskStatus(usedspace, capacity);
                mHardDiskManager.getHardDiskInfo();
                showFormatTips();
            } else {
                mHardDiskManager.getHardDiskStatus();
            }
        } else {
            mHardDiskManager.getHardDiskStatus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs both strings to be non-empty and parseable as ints, or parseInt throws
     * NumberFormatException. For used 512000 and capacity 1048576, available is 536576 MB, shown
     * as "524GB", and the total as "1TB". The gauge gets 512000 of 1048576.
     */
    private void updateHardDiskStatus(String usedSpace, String capacity) {
        LogUtil.d(TAG, "usedSpace = " + usedSpace + " capacity = " + capacity);

        if (TextUtils.isEmpty(usedSpace) || TextUtils.isEmpty(capacity)) {
            return;
        }

        storageImgLayout.setVisibility(View.VISIBLE);
        if (DeviceManager.isbLocal()) {
            storageTextLayout.setVisibility(View.VISIBLE);
        }
        watingLayout.setVisibility(View.GONE);
        if (circleStroke != null) {
            circleStroke.setProgress(Integer.parseInt(usedSpace), Integer.parseInt(capacity));
        }

        if (mPercent != null) {
            // Available space in megabytes, found as capacity minus used.
            int tmpSpace = Integer.parseInt(capacity) - Integer.parseInt(usedSpace);
            String vailableSpace = formatSpace(tmpSpace);
            String capacityText = formatSpace(Integer.parseInt(capacity));
            String sAgeFormat = getResources().getString(R.string.storage_details);
            String sFinalAge = String.format(sAgeFormat, vailableSpace, capacityText);
            mPercent.setText(sFinalAge);
        }
    }

    /**
     * Error state: the spinner is hidden and the waiting text is replaced with a failure icon and
     * message, so the page stays on the waiting layout.
     */
    private void updateHardDiskFail() {
        storageImgLayout.setVisibility(View.GONE);
        storageTextLayout.setVisibility(View.GONE);
        watingLayout.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.GONE);
        empty_wait.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_apply_fail, 0, 0);
        empty_wait.setText(getResources().getString(R.string.host_info_erro));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.format:
                // The format button opens the same tip dialog that initComplete can show.
                showFormatTips();
                break;
            default:
                break;
        }
    }

    /**
     * Turns the open tip dialog into a password prompt. It sets the tips message, puts an EditText
     * in the view slot and hides the negative button. The key listener returns false, so keys keep
     * their default handling. processDialog reads the typed text through getView when that view is
     * an EditText.
     */
    private void showEditView() {
        if (rMultiDialog != null) {
            rMultiDialog.setMsg(getString(R.string.harddisk_format_tips));
            EditText pwdET = new EditText(this);
            rMultiDialog.setView(pwdET);
            rMultiDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return false;
                }
            });
            rMultiDialog.setNegativeButtonVisibility(View.GONE);
        }
    }

    /**
     * The dialog id DIALOG_FORMAT_TIP is passed twice, and processDialog branches on it. The
     * positive button is recoloured after showing, if one exists.
     */
    private void showFormatTips() {
        rMultiDialog.showDialog1(getString(R.string.hard_disk_format), getString(R.string.hard_disk_format_tip), this,
                null, DIALOG_FORMAT_TIP, R.string.hard_disk_format_button, R.string.cancel, false, 20, mHandler,
                DIALOG_FORMAT_TIP);
        if (rMultiDialog.getPositiveButton() != null) {
            rMultiDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.exit_normal));
        }
    }

    private void showFormatSuccess() {
        rMultiDialog.showDialog1(getString(R.string.hard_disk_format_success),
                getString(R.string.hard_disk_format_success_tip), this, null, DIALOG_FORMAT_SUCCESS, R.string.btn_ok,
                0, false, 60, null, 0);
        if (rMultiDialog.getPositiveButton() != null) {
            rMultiDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.black_85alpha));
        }
    }

    private void showFormatFail(String failTips) {
        LogUtil.d(TAG, "show format fail!!!");
        rMultiDialog.showDialog1(getString(R.string.hard_disk_format_fail), failTips, this, null, DIALOG_FORMAT_FAIL,
                R.string.btn_ok, 0, false, 60, null, 0);
        if (rMultiDialog.getPositiveButton() != null) {
            rMultiDialog.getPositiveButton().setTextColor(getResources().getColor(R.color.black_85alpha));
        }
    }

    /**
     * The first progress message inflates the progress layout, opens the formatting dialog and
     * installs the layout. Later messages find the flag DIALOG_FORMATTING and only update the
     * existing bar and text. For progress 37, the text shows "37%" and the bar stands at 37 of
     * 100.
     */
    private void formatting(int progress) {
        View downloadview = rMultiDialog.getView();
        ProgressBar pb;
        TextView downloadTxt;
        if (rMultiDialog.getDialogFlag() == DIALOG_FORMATTING && downloadview != null) {
            pb = (ProgressBar) downloadview.findViewById(R.id.progress);
            downloadTxt = (TextView) downloadview.findViewById(R.id.download_text);

        } else {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View progressView = inflater.inflate(R.layout.firmware_update_progress, null);
            pb = (ProgressBar) progressView.findViewById(R.id.progress);
            pb.setMax(100);
            downloadTxt = (TextView) progressView.findViewById(R.id.download_text);
            rMultiDialog.showDialog1(getString(R.string.hard_disk_formatting), null, this, null, DIALOG_FORMATTING, 0,
                    0, false, 60, null, 0);
            rMultiDialog.setView(progressView);
            // Touching outside the dialog cannot dismiss it while formatting is running.
            rMultiDialog.setCanceledOnTouchOutside(false);
        }
        downloadTxt.setText(getResources().getString(R.string.hard_disk_format_current_progress, progress + "%"));
        pb.setProgress(progress);
    }

    /**
     * Returns true only when pwd is non-empty and equals origPasswod of the bound device. It
     * returns false when there is no bound device.
     */
    public boolean checkWifiPwd(String pwd) {
        boolean ret = false;
        if ((!TextUtils.isEmpty(pwd))) {
            Device device = DeviceManager.getInstance().getBindDevice();
            if (device != null && pwd.equals(device.origPasswod)) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void processDialog(int dialogId, View dialogView, int which) {
        switch (dialogId) {

            // The first positive press, with no EditText in the dialog, calls showEditView to ask
            // for a password. The next positive press checks the typed text. A wrong password
            // shows a toast and leaves the dialog open for another try.
            case DIALOG_FORMAT_TIP:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LogUtil.d(TAG, "format ");
                    View view = rMultiDialog.getView();
                    if (view != null && view instanceof EditText) {
                        String pwd = ((EditText) view).getText().toString();
                        if (checkWifiPwd(pwd)) {
                            // The dialog is closed before format() is called, so the progress
                            // dialog opened by later HARD_DISK_FORMAY_PROCESS messages replaces it
                            // cleanly.
                            rMultiDialog.close();
                            mHardDiskManager.format();
                        } else {
                            ToastUtil.showShortToast(this, R.string.harddisk_format_pwd_error);
                        }
                    } else {
                        showEditView();
                    }
                } else {
                    LogUtil.d(TAG, "NE close 3");
                    rMultiDialog.close();
                }
                break;
            case DIALOG_FORMAT_FAIL:
                LogUtil.d(TAG, "DIALOG_FORMAT_FAIL close 2");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LogUtil.d(TAG, "format ");
                    rMultiDialog.close();
                }
                break;
            case DIALOG_FORMAT_SUCCESS:
                LogUtil.d(TAG, "DIALOG_FORMAT_SUCCESS close 2");
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LogUtil.d(TAG, "format sucess");
                    rMultiDialog.close();
                    // Sizes are fetched again so the gauge shows usage after the format.
                    mHardDiskManager.getHardDiskInfo();
                }
                break;
            // Unlike the tip dialog, a positive press here starts format with no password check. A
            // negative press closes the dialog and draws the last known sizes.
            case DIALOG_FIRST_FORMAT:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LogUtil.d(TAG, "format ");
                    mHardDiskManager.format();
                } else {
                    LogUtil.d(TAG, "NE close 3");
                        rMultiDialog.close();
                        updateHardDiskStatus(usedspace, capacity);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(int dialogId) {
        switch (dialogId) {
            case DIALOG_FORMAT_TIP:
                LogUtil.d(TAG, "onDismiss close 1");
                break;
            default:
                break;
        }
    }

    /**
     * Input is megabytes. It is divided by 1024 to get GB, and again to get TB once it reaches
     * 1024 GB, kept to two decimals and trimmed by resultFormat. Zero gives "0" with no unit. For
     * example, 1536 becomes 1.5, then "1.50", then "1.5GB".
     */
    private String formatSpace(int spaceMB) {
        String text;
        if (spaceMB == 0) {
            text = "0";
        } else {
            float tmp = (float) spaceMB / 1024;
            if (tmp >= 1024) {
                tmp = tmp / 1024;
                text = resultFormat(String.format("%.2f", tmp)) + "TB";
            } else {
                text = resultFormat(String.format("%.2f", tmp)) + "GB";
            }
        }
        return text;
    }

    /**
     * Trims up to two trailing zeros. "1.50" becomes "1.5". For "2.00", the first zero is dropped
     * to give "2.0", then the second zero and the separator go together through substring(0,
     * length - 2), giving "2". "1.05" is returned unchanged.
     */
    private String resultFormat(String result) {
        String formatedResult = result;
        String f = "" + result.charAt(result.length() - 1);
        if (f.equals("0")) {
            formatedResult = result.substring(0, result.length() - 1);
            f = "" + formatedResult.charAt(formatedResult.length() - 1);
            if (f.equals("0")) {
                formatedResult = formatedResult.substring(0, formatedResult.length() - 2);
            }
        }
        return formatedResult;
    }

    /**
     * With isbLocal true, it asks before the first format, using DIALOG_FIRST_FORMAT. Otherwise it
     * only shows the stored sizes, which may still be the "0" defaults.
     */
    private void showFirstFormatTip() {
        if (DeviceManager.isbLocal()) {
            rMultiDialog.showDialog1(getString(R.string.storage_format),
                    getString(R.string.hard_disk_first_format_tip), this, null, DIALOG_FIRST_FORMAT,
                    R.string.hard_disk_format_button, R.string.cancel, false, 20, mHandler, DIALOG_FIRST_FORMAT);
        } else {
            updateHardDiskStatus(usedspace, capacity);
        }
    }
}
