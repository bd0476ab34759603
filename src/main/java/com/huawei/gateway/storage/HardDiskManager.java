/*
 * Drives a disk's info query, status query and format flow through three controllers, and reports
 * outcomes to the UI as messages with the what codes below plus Bundle data under the string keys.
 * Info requests keep only entries named SATA and report the first one. Status requests map the
 * disk's existence and format flag to one of three codes. format() starts the job, and a
 * successful ErrorCodeBean starts the polling task, whose doSomething asks for the format result.
 * Unfinished states bump a simulated progress by 2, while a finished state or onTimeout stops
 * polling and reports the result. currentProgress is the state shared across these callbacks and
 * is reset to 0 when the flow ends.
 */
package com.huawei.gateway.storage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HardDiskBean;
import com.huawei.atp.common.PollingTask;
import com.huawei.atp.controller.CheckHardDiskController;
import com.huawei.atp.controller.HardDiskController;
import com.huawei.atp.controller.HardDiskFormatController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;

/**
 * HardDiskManager
 */
public class HardDiskManager implements PollingTask.IPolling {

    private static final String TAG = "HardDiskManager";

    /**
     * 获取硬盘信息成功
     */
    public static final int GET_HARD_DISK_INFO_SUCCESS = 1000;
    /**
     * 获取硬盘信息失败
     */
    public static final int GET_HARD_DISK_INFO_FAIL = 1001;

    /**
     * 硬盘格式化成功
     */
    public static final int HARD_DISK_FORMAY_SUCCESS = 1002;
    /**
     * 硬盘格式化失败
     */
    public static final int HARD_DISK_FORMAY_FAIL = 1003;
    /**
     * 正在格式化
     */
    public static final int HARD_DISK_FORMAY_PROCESS = 1004;

    /**
     * 硬盘不存在
     */
    public static final int HARD_DISK_NOT_EXIST = 1005;

    /**
     * 硬存存在
     */
    public static final int HARD_DISK_EXISTED = 1006;

    /**
     * 硬存还没有格式化
     */
    public static final int HARD_DISK_NOT_FORMAT = 1007;

    /**
     * 获取不到状态
     */
    public static final int GET_FAIL = 1008;

    public static final String CAPACITY = "capacity";
    public static final String USEDSPACE = "usedspace";
    public static final String FORMAT = "format";
    /**
     * FAIL_DESCRIP and CLEAR_DATA_SIZE hold the same key, so a failure description put under one
     * is read under the other.
     */
    public static final String FAIL_DESCRIP = "clearData";
    public static final String CLEAR_DATA_SIZE = "clearData";
    public static final String ERROR_SIZE = "0";
    public static final String INSTALLPROCESS = "InstallProcess";

    /**
     * 两秒钟查询一次
     */
    public static final int QUERYDELAY = 2000;

    /**
     * Passed together with QUERYDELAY to the polling task when it is constructed.
     */
    public static final int COUNT = 60;

    /**
     * HARD_TYPE_SATA
     */
    public static final String HARD_TYPE_SATA = "SATA";

    /**
     * 状态为正在格式化
     */
    public static final int STATUS_FORMATTING = 1;

    /**
     * 状态为未初始化化
     */
    public static final int STATUS_UNKNOWN = 0;

    /**
     * 状态为初始化成功
     */
    public static final int STATUS_FORMAT_SUCCESS = 2;

    /**
     * 状态为初始化失败
     */
    public static final int STATUS_FORMAT_FAIL = 3;
    public static final String STATE = "State";

    /**
     * 格式化进度
     */
    int currentProgress = 0;

    /**
     * Used both to start a format and to read its result.
     */
    private HardDiskFormatController mFormatProgressController =
            new HardDiskFormatController();

    /**
     * Used only for the hard disk info request.
     */
    private HardDiskController mHardDiskFormatController =
            new HardDiskController();

    /**
     * Used only for the existence and format status request.
     */
    private CheckHardDiskController mCheckHardDiskController =
            new CheckHardDiskController();

    /**
     * Calls back into this manager's doSomething and onTimeout; it is started only after a format
     * request succeeds and is stopped when the format ends.
     */
    private PollingTask mPollingTask = new PollingTask(COUNT, QUERYDELAY, this);

    private Handler mUiHandler;

    /**
     * constractor
     * 
     * @param uiHandler
     *            handler
     */
    public HardDiskManager(Handler uiHandler) {
        // Every result is delivered through this handler, so it is dereferenced on each callback
        // and must be non-null.
        this.mUiHandler = uiHandler;
    }

    /**
     * get hard disk information
     */
    public void getHardDiskInfo() {
        // get hard disk info
        mHardDiskFormatController.getHarDiskInfo(getHardDiskInfoCallback());
    }

    /**
     * get hard disk status
     */
    public void getHardDiskStatus() {
        // get hard disk status
        mCheckHardDiskController.getFormatStatus(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {

                // A null result reports GET_FAIL; any non-null result is cast to HardDiskBean.
                if (result == null) {
                    LogUtil.d(TAG, "result = null or result not ArrayList");
                    mUiHandler
                            .sendEmptyMessage(HardDiskManager.GET_FAIL);
                } else {
                    // 获取状态
                    HardDiskBean diskStatus = (HardDiskBean) result;
                    // Existence is checked before the format flag. A missing disk gives
                    // HARD_DISK_NOT_EXIST, an existing formatted disk gives HARD_DISK_EXISTED, and
                    // an existing unformatted disk gives HARD_DISK_NOT_FORMAT.
                    if (diskStatus != null && diskStatus.isDiskExisted()) {
                        if (diskStatus.isFormat()) {
                            mUiHandler.sendEmptyMessage(
                                    HardDiskManager.HARD_DISK_EXISTED);
                        } else {
                            mUiHandler.sendEmptyMessage(
                                    HardDiskManager.HARD_DISK_NOT_FORMAT);
                        }

                    } else {
                        mUiHandler.sendEmptyMessage(
                                HardDiskManager.HARD_DISK_NOT_EXIST);
                    }
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                // A request failure is reported the same way as a null result.
                mUiHandler
                        .sendEmptyMessage(HardDiskManager.GET_FAIL);
            }
        });
    }

    /**
     * format
     */
    public void format() {
        // format
        mFormatProgressController.format(getHardDiskFormatCallback());
    }

    private void sendFormatSuccess() {
        // format success
        currentProgress = 0;
        // Stopping the poll ends the progress loop, and the counter has just been reset, so a
        // later format starts again from 0.
        mPollingTask.stop();
        Message msg = mUiHandler.obtainMessage(HARD_DISK_FORMAY_SUCCESS);
        mUiHandler.sendMessage(msg);
    }

    private void sendFormatFail() {
        // Fails with an empty description.
        sendFormatFail("");
    }

    private void sendFormatFail(String errorDes) {
        // format fail
        currentProgress = 0;
        mPollingTask.stop();
        Message msg = mUiHandler.obtainMessage(HARD_DISK_FORMAY_FAIL);
        Bundle b = new Bundle();
        // The description travels in the message Bundle under FAIL_DESCRIP.
        b.putString(FAIL_DESCRIP, errorDes);
        msg.setData(b);
        mUiHandler.sendMessage(msg);
    }

    private void sendHardDiskFial() {
        // get hard disk fail
        mUiHandler.sendEmptyMessage(GET_HARD_DISK_INFO_FAIL);
    }

    private void sendHardDiskInfo(HardDiskBean hardDisk) {
        // get hard disk success
        if (hardDisk == null) {
            // A null disk is reported as an info failure, not as an empty success.
            sendHardDiskFial();
        } else {
            Message msg = mUiHandler.obtainMessage();
            msg.what = GET_HARD_DISK_INFO_SUCCESS;
            Bundle data = new Bundle();
            // Capacity and used space are passed as the strings the bean holds; the format flag is
            // passed as a boolean.
            data.putString(CAPACITY, hardDisk.getCapacity());
            data.putBoolean(FORMAT, hardDisk.isFormat());
            data.putString(USEDSPACE, hardDisk.getUsedSpace());
            msg.setData(data);
            mUiHandler.sendMessage(msg);
        }
    }

    private void sendFormatProcess(int process) {
        // send format process
        Message msg = mUiHandler.obtainMessage();
        msg.what = HardDiskManager.HARD_DISK_FORMAY_PROCESS;
        Bundle data = new Bundle();
        // Progress percentage from 0 to 100, stored under INSTALLPROCESS.
        data.putInt(INSTALLPROCESS, process);
        msg.setData(data);
        mUiHandler.sendMessage(msg);
    }

    private void queryFormatProcess() {
        // query format process
        mFormatProgressController.getFormatResult(getFormatProess());
    }

    private IControllerCallback getHardDiskInfoCallback() {
        // get hard disk info callback
        return new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                // Anything other than a non-null ArrayList is treated as failure. The cast below
                // is unchecked, so elements are only assumed to be HardDiskBean.
                if (result == null || !(result instanceof ArrayList<?>)) {
                    LogUtil.d(TAG, "result = null or result not ArrayList");
                    sendHardDiskFial();
                } else {
                    ArrayList<HardDiskBean> HardDisks =
                            (ArrayList<HardDiskBean>) result;
                    ArrayList<HardDiskBean> hardDisks =
                            new ArrayList<HardDiskBean>();
                    // 获取硬盘信息
                    for (HardDiskBean hardDiskBean : HardDisks) {
                        LogUtil.d(TAG, "hardDiskBean = " + hardDiskBean);
                        if (hardDiskBean == null) {
                            LogUtil.d(TAG, "hardDiskBean is null");
                            continue;
                        }

                        // The name match is exact and case-sensitive; other disks are logged and
                        // dropped.
                        if (HARD_TYPE_SATA.equals(hardDiskBean.getName())) {
                            hardDisks.add(hardDiskBean);

                            LogUtil.d(TAG, "hardDisks size = "
                                    + hardDisks.size());
                        } else {
                            LogUtil.d(TAG,
                                    "hardDiskBean name is not sata");
                        }

                    }
                    // With no SATA entry the UI gets an info failure; with several, only the first
                    // in list order is reported.
                    if (hardDisks.size() == 0) {
                        LogUtil.d(TAG, "no sata hardDisk");
                        sendHardDiskFial();
                    } else {
                        if (hardDisks.get(0) == null) {
                            LogUtil.d(TAG, "sata hardDisk is null");
                            sendHardDiskFial();
                        } else {
                            LogUtil.d(TAG, "send to ui hardDisk info");
                            sendHardDiskInfo(hardDisks.get(0));
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                sendHardDiskFial();
            }
        };
    }

    private IControllerCallback getHardDiskFormatCallback() {
        // hard disk format callback
        return new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                // Only a successful ErrorCodeBean starts polling. The format has not finished at
                // this point, so success is sent later from onFormatResultComplete.
                if (result != null && result instanceof ErrorCodeBean) {
                    ErrorCodeBean resultBean = (ErrorCodeBean) result;
                    if (resultBean.isSuccess()) {
                        // format started, poll its progress
                        LogUtil.d(TAG, "sendFormatSuccess");
                        mPollingTask.start();
                    } else {
                        LogUtil.d(TAG, "sendFormatFail 2");
                        sendFormatFail();
                    }
                } else {
                    // send format fail
                    sendFormatFail();
                    LogUtil.d(TAG, "sendFormatFail 1");
                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                // send format fail
                LogUtil.d(TAG, "sendFormatFail 3");
                sendFormatFail();
            }
        };
    }

    private IControllerCallback getFormatProess() {
        // format status
        return new IControllerCallback() {
            public void onRequestSuccess(int controlId, int statusCode,
                    Object result) {
                // The bean's result carries one of the STATUS_ codes. A missing or wrongly typed
                // result ends the format as failed and stops polling.
                if (result != null && result instanceof HardDiskBean) {
                    HardDiskBean hardDiskBean = (HardDiskBean) result;
                    onFormatResultComplete(hardDiskBean.getResult());
                    LogUtil.d(TAG, "get status success");
                } else {
                    // format fail
                    sendFormatFail();
                }
            };

            public void onRequestFailure(int controlId, int statusCode,
                    Object result) {
                // format fail
                LogUtil.d(TAG, "get status fail");
                // A failed status query fails the whole format instead of waiting for the next
                // poll.
                sendFormatFail();
            };
        };
    }

    /**
     * 进度加2,模拟格式化
     */
    public void handlerProgress() {
        // Progress is simulated, not read from the device. Each unfinished poll adds 2, so
        // starting from 0 it takes 50 polls to reach 100, and it then stays at 100 until the
        // format ends.
        currentProgress = currentProgress + 2;
        if (currentProgress >= 100) {
            currentProgress = 100;
        }
        sendFormatProcess(currentProgress);
    }

    /**
     * @param result
     *            result
     */
    private void onFormatResultComplete(int result) {
        // format complete
        if (result == STATUS_UNKNOWN || result == STATUS_FORMATTING) {
            // STATUS_UNKNOWN and STATUS_FORMATTING both count as still running.
            handlerProgress();
        } else {
            currentProgress = 0;
            // Codes other than 0 and 1 end polling: 2 sends success, 3 sends failure, and any
            // other code ends polling without a message to the UI.
            mPollingTask.stop();
            if (result == STATUS_FORMAT_SUCCESS) {
                sendFormatSuccess();
            } else if (result == STATUS_FORMAT_FAIL) {
                sendFormatFail();
            }
        }
    }

    @Override
    public void doSomething() {
        // Each poll asks the controller for the current format result; the answer arrives
        // asynchronously in the callback from getFormatProess.
        queryFormatProcess();
    }

    @Override
    public void onTimeout() {
        // Running out of polls is reported as a format failure with an empty description.
        sendFormatFail();
    }
}
