/*
 * Lets the user download and install a companion app, or launch it with account details if it is
 * already installed. A click on the main button checks whether the package is installed. If it is,
 * the account controller is queried, and the account it returns (or one read from a local file by
 * ThunderDownloadManager) is passed to openTVAssistant. If it is not, a worker thread probes the
 * download URL and posts a result code to mHandler, and handlerMessage then starts the download.
 * ThunderDownloadManager reports progress through onDownload, which updates the progress views and
 * installs the file when the download completes.
 */
package com.huawei.gateway.thunder;

import android.app.DownloadManager;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.atp.common.ToastUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.app.bean.AppInfo;
import com.huawei.gateway.thunder.bean.ThunderAccountBean;
import com.huawei.gateway.thunder.controller.ThunderAccountController;
import com.huawei.gateway.ui.BaseActivity;
import com.huawei.gateway.ui.view.CustomTitle;
import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.update.util.Util;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;

/**
 * The activity passes itself to its own ThunderDownloadManager as the DownloadListener, so
 * download status updates come back to it through onDownload.
 */
public class ThunderActivity extends BaseActivity implements ThunderDownloadManager.DownloadListener {
    private static final String TAG = "ThunderActivity";

    /**
     * Message code that the probe thread posts when the download URL answers with HTTP 200;
     * handlerMessage reacts to it by starting the download.
     */
    public static final int CHECK_HTTP_RESULT_SUCCESS = 12289;

    /**
     * Posted for any response code other than 200, and for any exception raised while probing.
     */
    public static final int CHECK_HTTP_RESULT_FAILURE = 12290;

    /**
     * The same URL is used for the reachability probe and as mAppInfo.AndroidDownloadURL, so the
     * probe checks the exact file that will be downloaded.
     */
    private static final String DOWNLOAD_URL = "http://m.down.sandai.net/TVAssistant_Android/TVAssistant_hezuo.apk";

    private ThunderDownloadManager mDownloadManager;

    private ProgressBar mProgressBar;

    private Button mDownBtn;

    private Button mCancelBtn;

    private TextView  mProgressTx;

    private AppInfo mAppInfo;

    /**
     * Holds the result of the most recent install check; it is refreshed on every click and in
     * updateDownBtnText rather than kept across calls.
     */
    private boolean isAppExist;

    private ThunderAccountController mThunderAccountController;

    /**
     * Callback reused for the account lookups made on click; the separate callback passed in
     * initComplete only logs.
     */
    private IControllerCallback mThunderAccountCallback;

    /**
     * Container for the progress bar and percentage text; it is shown while a download is pending
     * or running and hidden when the download ends.
     */
    private View mProLayout;

    @Override
    protected void initData() {
        // The activity is both context and listener, and the shared mHandler lets the download
        // manager post to the same handler the activity uses.
        mDownloadManager = new ThunderDownloadManager(this, this, mHandler);
        mThunderAccountController = new ThunderAccountController();
        mThunderAccountCallback = new IControllerCallback() {

            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result) {
                LogUtil.d(TAG, "onRequestSuccess, statusCode = " + statusCode);
                DialogCreater.GateWayDialog.closeDialog(ThunderActivity.this);
                // The result is cast without a type check, and a null result is handled the same
                // way as a failed lookup.
                ThunderAccountBean account = (ThunderAccountBean) result;
                if (account != null) {
                    LogUtil.d(TAG, "openTVAssistant");
                    mDownloadManager.openTVAssistant(account);
                } else {
                    // 获取失败，读取本地文件取值
                    account = mDownloadManager.readJsonFromFile();
                    if (account != null) {
                        LogUtil.d(TAG, "onRequestSuccess, get account failed -> account = "
                                + account.toString());
                        mDownloadManager.openTVAssistant(account);
                    } else {
                        // When neither the controller nor the local file yields an account,
                        // nothing is opened and the user only sees a toast.
                        ToastUtil.showShortToast(ThunderActivity.this, R.string.host_info_erro);
                    }
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result) {
                LogUtil.d(TAG, "onRequestFailure, statusCode = " + statusCode);
                // 获取失败，读取本地文件取值
                DialogCreater.GateWayDialog.closeDialog(ThunderActivity.this);
                // The failure path uses the same local-file fallback as a null result on success,
                // so both paths end the same way.
                ThunderAccountBean account = mDownloadManager.readJsonFromFile();
                if (account != null) {
                    mDownloadManager.openTVAssistant(account);
                } else {
                    ToastUtil.showShortToast(ThunderActivity.this, R.string.host_info_erro);
                }
            }

        };
    }

    @Override
    protected void initView() {
        this.setContentView(R.layout.thunder);
        CustomTitle mCustomTitle = (CustomTitle) this.findViewById(R.id.custom_title);
        // Passing 0 sets a fully transparent colour, because its alpha channel is 0.
        mCustomTitle.setBackgroundColor(0);
        mProgressBar = (ProgressBar) findViewById(R.id.thunder_progressBar);
        mProLayout = findViewById(R.id.thunder_propress_layout);
        mDownBtn = (Button) findViewById(R.id.thunder_button);
        mCancelBtn = (Button) findViewById(R.id.thunder_cancel);
        mProgressTx = (TextView) findViewById(R.id.status_progress);
        // All three views share one listener, which decides what to do from the view id.
        mProgressBar.setOnClickListener(btnsOnClickListener);
        mDownBtn.setOnClickListener(btnsOnClickListener);
        mCancelBtn.setOnClickListener(btnsOnClickListener);
    }

    @Override
    protected void initComplete() {

        // This AppInfo supplies the download URL and the package name used for the install check;
        // its Name also selects the file path in onSuccessful.
        mAppInfo = new AppInfo();
        mAppInfo.AndroidDownloadURL = DOWNLOAD_URL;
        mAppInfo.Name = "thunder";
        mAppInfo.PackageName = "com.xunlei.tvassistant";
        // Safe to call at this point because updateDownBtnText does nothing while
        // mDownloadManager, mAppInfo or mDownBtn is null.
        updateDownBtnText();
        if (mThunderAccountController != null) {
            // The result of this lookup is only logged and never stored; the click path makes its
            // own request with mThunderAccountCallback.
            mThunderAccountController.getInfo(new IControllerCallback() {

                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    LogUtil.d(TAG, "<<===onRequestSuccess===>>");
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    LogUtil.d(TAG, "<<===onRequestFailure===>>");
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the install state again on every resume, so after the user returns from
        // installing the app the button shows the open label.
        updateDownBtnText();
    }

    private View.OnClickListener btnsOnClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The install state is read again at click time, since the app may have been installed
            // or removed after the label was last set.
            isAppExist = mDownloadManager.isAppExist(mAppInfo.PackageName);
            if (view != null) {
                int id = view.getId();
                if (id == R.id.thunder_button) {
                    if (isAppExist) {
                        LogUtil.d(TAG, "is isAppExist");
                        mThunderAccountController.getInfo(mThunderAccountCallback);
                    } else {
                        // 检测当前网络
                        if (Util.isNetworkAvailable(ThunderActivity.this)) {
                            LogUtil.v(TAG, "check net available");
                            // The probe runs on its own thread; the download itself starts only
                            // after handlerMessage receives CHECK_HTTP_RESULT_SUCCESS.
                            checkDownloadThunder();
                        } else {
                            ToastUtil.showShortToast(ThunderActivity.this,
                                    getString(R.string.check_net_not_available));
                            LogUtil.v(TAG, "check net note available");
                        }
                    }
                } else if (id == R.id.thunder_cancel) {
                }
            }
        }
    };

    public void updateDownBtnText() {
        if (mDownloadManager != null) {
            if (mAppInfo != null) {
                if (mDownBtn != null) {
                    // The label follows the same isAppExist check that the click handler uses, so
                    // the text matches the action a click will take.
                    isAppExist = mDownloadManager.isAppExist(mAppInfo.PackageName);
                    if (isAppExist) {
                        // 打开APP
                        mDownBtn.setText(R.string.thunder_open_button);
                    } else {
                        // 立即下载
                        mDownBtn.setText(R.string.thunder_download_button);
                    }
                }
            }
        }
    }

    public void onPaused() {
    }

    public void onPending() {
        LogUtil.d(TAG, "onPending");
        // Unlike onRunning, this method uses mDownBtn and mProLayout without null checks, so it
        // depends on initView having already run.
        mDownBtn.setVisibility(View.GONE);
        mProLayout.setVisibility(View.VISIBLE);
    }

    public void onRunning(long currentSize, long totalSize) {
        LogUtil.d(TAG, "onRunning, currentSize = " + currentSize + ", totalSize = " + totalSize);
        // Both sizes are narrowed to int before the fraction is computed; for 512 of 2048 bytes
        // percen is 0.25, which the percent formatter typically shows as 25%.
        int current = (int) currentSize;
        int total = (int) totalSize;
        double percen = (current * 1.0) / (total * 1.0);
        if (mDownBtn != null) {
            if (mDownBtn.getVisibility() != View.GONE) {
                mDownBtn.setVisibility(View.GONE);
            }
        }
        NumberFormat nf = NumberFormat.getPercentInstance();
        if (mProgressTx != null) {
            mProgressTx.setText(nf.format(percen));
        }
        if (mProgressBar != null) {
            // The bar works in raw byte counts rather than a 0–100 scale, and its maximum is set
            // to the total size on every update.
            mProgressBar.setProgress(current);
            mProgressBar.setMax(total);
        }
        if (mProLayout != null) {
            mProLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onSuccessful() {
        LogUtil.d(TAG, "onSuccessful");
        if (mDownBtn != null) {
            mDownBtn.setVisibility(View.VISIBLE);
        }
        if (mProgressBar != null) {
            // The bar is filled to its maximum so it reads as complete, even though its layout is
            // hidden straight after.
            mProgressBar.setProgress(mProgressBar.getMax());
        }
        if (mProLayout != null) {
            mProLayout.setVisibility(View.GONE);
        }
        if (mDownloadManager != null) {
            // The path is looked up by mAppInfo.Name, the same AppInfo that was passed to
            // download, and is then handed to the installer.
            String path = mDownloadManager.getDownloadPath(mAppInfo.Name);
            mDownloadManager.installPhoneApp(path);
        }
    }

    public void onFailed() {
        LogUtil.d(TAG, "onFailed");
        if (mProgressBar != null) {
            mProgressBar.setProgress(mProgressBar.getMax());
        }
        if (mProLayout != null) {
            mProLayout.setVisibility(View.GONE);
        }
        // A failed download closes the screen, and the overridden finish below also calls
        // onDestroy on the download manager.
        finish();
    }

    @Override
    public void onDownload(ThunderDownloadManager.DownloadInfo downloadInfo) {
        LogUtil.d(TAG, "onDownload");
        // A null report only shows a toast and returns early; unlike STATUS_FAILED, it leaves the
        // activity open and the views unchanged.
        if (null == downloadInfo) {
            ToastUtil.showShortToast(this, R.string.firm_update_download_failed);
            return;
        }
        int status = downloadInfo.status;
        long currentSize = downloadInfo.currentSize;
        long totalSize = downloadInfo.totalSize;
        // Status values are the DownloadManager constants; paused and unknown statuses only log or
        // do nothing, so the current views stay as they are.
        switch (status) {
            case DownloadManager.STATUS_FAILED:
                LogUtil.v(TAG, "STATUS_FAILED");
                onFailed();
                break;
            case DownloadManager.STATUS_RUNNING:
                LogUtil.v(TAG, "STATUS_RUNNING");
                onRunning(currentSize, totalSize);
                break;
            case DownloadManager.STATUS_PAUSED:
                LogUtil.v(TAG, "STATUS_PAUSED");
                break;
            case DownloadManager.STATUS_PENDING:
                LogUtil.v(TAG, "STATUS_PENDING");
                onPending();
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                LogUtil.v(TAG, "download complete");
                onSuccessful();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Releasing the manager here covers both the failure path and normal closing; the null
        // check handles a finish that runs before initData.
        if (mDownloadManager != null) {
            mDownloadManager.onDestroy();
        }
        super.finish();
    }

    // //////////// 网络检测
    private void checkDownloadThunder() {
        // Android does not allow network I/O on the main thread, so the probe opens the connection
        // on a new thread and reports back only through mHandler messages.
        Runnable checkConnectRunnable = new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpConn = null;
                try {
                    URL url = new URL(DOWNLOAD_URL);
                    // 获得HttpURLConnection
                    httpConn = (HttpURLConnection) url.openConnection();
                    // getResponseCode sends the request; only a response code of exactly 200
                    // counts as reachable.
                    int responseCode = httpConn.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(CHECK_HTTP_RESULT_SUCCESS);
                        }
                    } else {
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(CHECK_HTTP_RESULT_FAILURE);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(CHECK_HTTP_RESULT_FAILURE);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    mHandler.sendEmptyMessage(CHECK_HTTP_RESULT_FAILURE);
                } finally {
                    // disconnect runs in finally, so the connection is released on the success,
                    // non-200 and exception paths alike.
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                }
            }
        };
        new Thread(checkConnectRunnable).start();
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case CHECK_HTTP_RESULT_SUCCESS:
                LogUtil.v(TAG, "check real net ok!!!");
                // download returns false when it cannot be started, and in that case the user gets
                // an error toast instead of progress updates through onDownload.
                boolean isSuccess = mDownloadManager.download(mAppInfo);
                if (!isSuccess) {
                    // 提示下载出错
                    ToastUtil.showShortToast(ThunderActivity.this,
                            getString(R.string.update_down_error));
                    LogUtil.v(TAG, "download failure~");
                }
                break;
            // A failed probe shows the same no-network message as the click handler's offline
            // check, so the user cannot tell the two causes apart.
            case CHECK_HTTP_RESULT_FAILURE:
                // 提示网络错误
                ToastUtil.showShortToast(ThunderActivity.this,
                        getString(R.string.check_net_not_available));
                LogUtil.v(TAG, "check real net failure~");
                break;
        }
    }

}
