/*
 * Drives a firmware check and a firmware update against the HOTA controllers and reports every
 * outcome as a message code on mUpdateHandler. checkNewVersion posts a check request; on a success
 * errcode it starts mCheckResultTask, whose doSomething issues status requests through the auto or
 * force callback until processCheckResultSuccess sees the check finish and stops it.
 * updateNewVersion posts an update request; on success, startObtainUpdateState and
 * updateGetCallback re-request status after each "updating" reply, and versionUpdating reports
 * progress. isForce, isInUpdateMode, mDownloadProcess and mUnNormalResponseCount are shared across
 * these callbacks. abort stops the polling and clears the controllers and handler so later replies
 * go nowhere.
 */
package com.huawei.gateway.update.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HOTAStatusBean;
import com.huawei.atp.common.PollingTask;
import com.huawei.atp.controller.HOTAStatusController;
import com.huawei.atp.controller.HOTAUpdateController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.gateway.util.LogUtil;

import java.util.HashMap;

public class FirmwareUpdateController extends BaseUpdateController {
    /**
     * These codes share one message namespace on mUpdateHandler and take the distinct values 1 to
     * 12, so a new code must not reuse any of them. The UPDATE_CHECK_ variants are sent for forced
     * checks and the plain CHECK_ ones for automatic checks.
     */
    public static final int CHECK_HAS_NEW_VERSION = 1;

    public static final int CHECK_HAS_NO_VERSION = 2;

    public static final int UPDATE_CHECK_HAS_NEW_VERSION = 10;

    public static final int UPDATE_CHECK_HAS_NO_VERSION = 11;

    public static final int UPDATE_CHECK_VERSION_FAILED = 12;

    public static final int UPDATE_VERSION_DOWNLOAD = 5;

    public static final int UPDATE_VERSION_SUCCESS = 6;

    public static final int UPDATE_VERSION_FAILED = 7;

    public static final int UPDATE_VERSION_UPDATE = 8;

    public static final int CHECK_UPDATE_NETWORK_ERROR = 9;

    public static final int CHECK_VERSION_FAILED = 4;

    private static final String TAG = "FirmwareUpdateController";

    public static final int UPDATE_CHECK_OTHER_RESULT = 3;

    /**
     * Passed as the delay argument of mCheckResultTask.
     */
    private static final int GET_UPDATE_STATE_DELAY = 2000;

    private static final int mCheckCount = -9999;

    /**
     * Set by checkNewVersion before the request goes out. It decides which status callback the
     * poll uses and which failure code the timeout sends.
     */
    private boolean isForce;

    /**
     * Becomes true once versionUpdating sees progress at 100. From then on, abnormal status
     * replies are reported as success instead of being counted toward failure.
     */
    private boolean isInUpdateMode = false;

    /**
     * With a limit of 2, the first abnormal reply raises the count to 1 and retries; the second
     * raises it to 2 and sends UPDATE_VERSION_FAILED.
     */
    public static final int RESPONSE_UNNORMAL_MAX_COUNT = 2;

    private static final String UPDATE_FIRMWARE_TABLE = "firmware_update";

    /**
     * The last progress value reported by the device. updateUnNormalResponseProc compares it with
     * 95 to decide whether a lost reply means success.
     */
    private int mDownloadProcess = 0;

    /**
     * 响应数据异常次数
     */
    private int mUnNormalResponseCount = 0;

    /**
     * HOTAUpdateController发送检测清求回调
     */
    private IControllerCallback autoCheckGetCallback = new IControllerCallback() {

        // Passes false so processCheckResultSuccess uses the automatic-check message codes.
        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            processCheckResultSuccess(controlId, statusCode, result, false);

        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            LogUtil.e(TAG, "autoCheckGetCallback onRequestFailure statusCode = " + statusCode);
            // Stops polling first so no further status requests follow a failed one.
            mCheckResultTask.stop();

            if (mUpdateHandler != null) {
                // 取消或失败
                mUpdateHandler.sendEmptyMessage(CHECK_VERSION_FAILED);
            }
        }
    };

    /**
     * HOTAUpdateController发送强制检测清求回调
     */
    private IControllerCallback forceCheckGetCallback = new IControllerCallback() {

        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            LogUtil.v(TAG, "forceCheckGetCallback onRequestSuccess statusCode = " + statusCode);
            // Passes true so processCheckResultSuccess uses the forced-check codes and also
            // reports service errors and in-progress updates.
            processCheckResultSuccess(controlId, statusCode, result, true);

        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            LogUtil.e(TAG, "forceCheckGetCallback onRequestFailure statusCode = " + statusCode);
            mCheckResultTask.stop();

            if (mUpdateHandler != null) {
                // 取消或失败
                mUpdateHandler.sendEmptyMessage(UPDATE_CHECK_VERSION_FAILED);
            }
        }
    };

    /**
     * HOTAUpdateController发送更新清求回调
     */
    IControllerCallback updatePostCallback = new IControllerCallback() {

        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            // Only an ErrorCodeBean whose isSuccess() holds starts the status chain. A null
            // result, another type or an error code all fall through to UPDATE_VERSION_FAILED.
            if (result != null && result instanceof ErrorCodeBean) {
                ErrorCodeBean error = (ErrorCodeBean) result;
                LogUtil.d(TAG, "<<===updatePostCallback===>> error = " + error.errcode);

                if (error.isSuccess()) {
                    startObtainUpdateState();
                    return;
                }

            }

            if (mUpdateHandler != null) {
                LogUtil.d(TAG, "<<===updateVersionCallback===>> onsuccess  failed!");
                mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_FAILED);
            }
        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            LogUtil.d(TAG, "<<===updateVersionCallback===>> onRequestFailure !!!");
            if (mUpdateHandler != null) {
                mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_FAILED);
            }
        }
    };

    /**
     * HOTAUpdateController发送更新状态清求回调
     */
    private IControllerCallback updateGetCallback = new IControllerCallback() {

        @Override
        public void onRequestSuccess(int controlId, int statusCode, Object result) {
            // Any other result type counts as an abnormal reply. A valid bean resets the abnormal
            // count, so only consecutive bad replies reach the limit.
            if (result != null && result instanceof HOTAStatusBean) {
                // 获取数据正常
                mUnNormalResponseCount = 0;
                HOTAStatusBean status = (HOTAStatusBean) result;
                LogUtil.d(TAG, "<<===updateGetCallback===>> status = " + status.UpdateState);

                // While the device reports updating, this callback requests status again right
                // away, forming a chain. The branches below each end the chain by not
                // re-requesting.
                if (status.isUpdating()) {
                    LogUtil.d(TAG, "<<===updateGetCallback===>> isUpdating !!!");
                    versionUpdating(status);
                    startObtainUpdateState();
                } else if (status.isUpdateSuccess()) {
                    // 更新成功
                    LogUtil.d(TAG, "<<===updateGetCallback===>> update success !!!");
                    isInUpdateMode = false;
                    if (mUpdateHandler != null) {
                        mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_SUCCESS);
                    }
                } else if (status.isUpdateFailed()) {
                    // 更新失败
                    LogUtil.d(TAG, "<<===updateGetCallback===>> update failed !!!");
                    isInUpdateMode = false;
                    if (mUpdateHandler != null) {
                        mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_FAILED);
                    }
                } else if (status.isServiceError()) {
                    // 服务器错误
                    LogUtil.d(TAG, "<<===updateGetCallback===>> serveiceError !!!");
                    isInUpdateMode = false;
                    if (mUpdateHandler != null) {
                        mUpdateHandler.sendEmptyMessage(CHECK_UPDATE_NETWORK_ERROR);
                    }

                } else {
                    // 其它情况
                    LogUtil.d(TAG, "<<===updateGetCallback===>> other !!!");
                    isInUpdateMode = false;
                    if (mUpdateHandler != null) {
                        mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_FAILED);
                    }

                }
            } else {
                // 服务器错误
                LogUtil.d(TAG, "<<===updateGetCallback===>> serveiceError !!!");
                // Counts toward RESPONSE_UNNORMAL_MAX_COUNT, or is taken as success once past 95%
                // or in update mode.
                updateUnNormalResponseProc();
            }
        }

        @Override
        public void onRequestFailure(int controlId, int statusCode, Object result) {
            LogUtil.e(TAG, "updateGetCallback onRequestFailure statusCode = " + statusCode);
            // 状态码 1001 时不做异常处理
            if (1001 != statusCode) {
                // Reached for every failure code except 1001. For 1001 nothing is retried and no
                // message is sent.
                updateUnNormalResponseProc();
            }
        }
    };

    /**
     * 更新 post 请求
     */
    private HOTAUpdateController hotaUpdateController = new HOTAUpdateController();

    /**
     * 更新 get 请求,状态请求。
     */
    private HOTAStatusController hotaStatusController = new HOTAStatusController();

    /**
     * 更新 get 请求定时器
     */
    private PollingTask mCheckResultTask = new PollingTask(mCheckCount, GET_UPDATE_STATE_DELAY, new PollingTask.IPolling() {

        @Override
        public void doSomething() {
            // Each poll tick issues one status request; the reply is handled by the force or auto
            // callback.
            startObtainCheckState();

        }

        @Override
        public void onTimeout() {
            LogUtil.d(TAG, "mCheckResultTask onTimeout ###");
            if (mUpdateHandler != null) {
                // Reads the field at timeout time, so it reflects the most recent checkNewVersion
                // call.
                mUpdateHandler.sendEmptyMessage(isForce ? UPDATE_CHECK_VERSION_FAILED : CHECK_VERSION_FAILED);
            }
        }
    });

    /**
     * 构造方法
     * 
     * @param context 上下文
     * @param handler Handler
     */
    protected FirmwareUpdateController(Context context, Handler handler) {
        // The base constructor runs getTableName() before the callbacks, controllers and polling
        // task below are initialised. That works only because the table name is a static constant.
        super(context, handler);
    }

    /**
     * 获取表名
     * 
     * @return 表名
     */
    @Override
    protected String getTableName() {
        return UPDATE_FIRMWARE_TABLE;
    }

    /**
     * 检测升级结果
     */
    public void getCheckResult() {
        // A one-shot status query outside the polling task. Only a bean reporting a new version
        // produces a message (CHECK_HAS_NEW_VERSION); every other reply and any failure are
        // silent.
        if (hotaStatusController != null) {
            hotaStatusController.getInfo(new IControllerCallback() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    if (result != null && result instanceof HOTAStatusBean) {
                        HOTAStatusBean status = (HOTAStatusBean) result;
                        if (status.hasNewVersion() && mUpdateHandler != null) {
                            // 提示有新版本
                            mUpdateHandler.sendEmptyMessage(CHECK_HAS_NEW_VERSION);
                        }

                    }
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                }

            });
        }

    }

    /**
     * 获取固件版本
     * 
     * @param isForce 是否强制
     * @param param 参数
     */
    @Override
    public void checkNewVersion(boolean isForce, HashMap<String, String> param) {
        if (hotaUpdateController != null) {
            // Clears update mode and stores isForce before the request, so the callbacks and
            // mCheckResultTask see this call's mode.
            isInUpdateMode = false;
            this.isForce = isForce;
            LogUtil.d(TAG, "<<===checkNewVersion===>> isForce = " + isForce);
            hotaUpdateController.checkNewVersion(new IControllerCallback() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onRequestSuccess(int controlId, int statusCode, Object result) {
                    if (result != null && result instanceof ErrorCodeBean) {
                        ErrorCodeBean rCode = (ErrorCodeBean) result;
                        LogUtil.d(TAG, "<<===checkNewVersion===>> onRequestSuccess -> rCode = " + rCode.errcode);
                        // Only a success errcode starts polling; the poll, not this reply, carries
                        // the actual check result.
                        if (rCode.isSuccess()) {
                            if (mCheckResultTask != null) {
                                mCheckResultTask.start();
                            }
                        } else {
                            // 返回错误码发送错误提示消息
                            if (mUpdateHandler != null) {
                                // Reads the field rather than the parameter, so a second
                                // checkNewVersion issued before this reply arrives changes which
                                // code is sent.
                                mUpdateHandler.sendEmptyMessage(!FirmwareUpdateController.this.isForce ? CHECK_VERSION_FAILED : UPDATE_CHECK_VERSION_FAILED);
                            }
                        }
                    } else {
                        // 返回结果异常发送错误提示消息
                        if (mUpdateHandler != null) {
                            mUpdateHandler.sendEmptyMessage(!FirmwareUpdateController.this.isForce ? CHECK_VERSION_FAILED : UPDATE_CHECK_VERSION_FAILED);
                        }
                    }

                    // Runs for every reply that reaches onRequestSuccess, including error codes,
                    // restarting the one-week window of enableCheckVersion. A transport failure in
                    // onRequestFailure does not record.
                    record();
                }

                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onRequestFailure(int controlId, int statusCode, Object result) {
                    LogUtil.d(TAG, "<<===checkNewVersion===>> onRequestFailure");
                    if (mUpdateHandler != null) {
                        mUpdateHandler.sendEmptyMessage(FirmwareUpdateController.this.isForce ? UPDATE_CHECK_VERSION_FAILED : CHECK_VERSION_FAILED);
                    }

                }
            });
        }

    }

    /**
     * 开始检测升级结果
     */
    protected void startObtainCheckState() {
        // After abort hotaStatusController is null, so the next tick stops the polling task
        // instead of requesting.
        LogUtil.v(TAG, "startObtainCheckState()");
        if (hotaStatusController == null) {
            mCheckResultTask.stop();
        } else {
            if (true == isForce) {
                hotaStatusController.getInfo(forceCheckGetCallback);
            } else {
                hotaStatusController.getInfo(autoCheckGetCallback);
            }
        }
    }

    /**
     * 检测成功的结果处理
     * 
     * @param controlId 任务ID
     * @param statusCode 状态码
     * @param result 检测结果
     * @param isForce 是否强制
     */
    private void processCheckResultSuccess(int controlId, int statusCode, Object result, boolean isForce) {
        // 业务事件处理
        if (result != null && result instanceof HOTAStatusBean) {
            HOTAStatusBean status = (HOTAStatusBean) result;
            LogUtil.d(TAG, "<<===processCheckResultSuccess===>> status = " + status.UpdateState);
            // While the check is unfinished nothing is stopped, so the polling task keeps issuing
            // requests.
            if (!status.isCheckOver()) {
                // 检测未完成，继续检测
                LogUtil.d(TAG, "check not complete");
            } else {
                // 检测完成，判断检测结果，推出通知消息
                LogUtil.d(TAG, "check  complete ---");
                // Polling stops before any notification, whatever the final state turns out to be.
                mCheckResultTask.stop();
                if (status.hasNewVersion()) {
                    LogUtil.d(TAG, "<<===check GetCallback===>> hasNewVersion !!!");
                    // 有新版本，回调前端
                    if (mUpdateHandler != null) {
                        // The HOTAStatusBean travels as msg.obj, so the receiver can read version
                        // details from it.
                        Message msg = mUpdateHandler.obtainMessage(isForce ? UPDATE_CHECK_HAS_NEW_VERSION : CHECK_HAS_NEW_VERSION);
                        msg.obj = result;
                        mUpdateHandler.sendMessage(msg);
                    }
                } else if (status.noNewVersion()) {
                    LogUtil.d(TAG, "<<===check GetCallback===>> noNewVersion !!!");
                    // 没有新版本，回调前端
                    if (mUpdateHandler != null) {
                        mUpdateHandler.sendEmptyMessage(isForce ? UPDATE_CHECK_HAS_NO_VERSION : CHECK_HAS_NO_VERSION);
                    }
                } else if (status.isServiceError()) {
                    LogUtil.d(TAG, "<<===check GetCallback===>> isServiceError !!!");
                    // 链接后台服务器错误
                    if (mUpdateHandler != null && (isForce)) {
                        // Service errors are reported only for forced checks; an automatic check
                        // ends silently here.
                        mUpdateHandler.sendEmptyMessage(CHECK_UPDATE_NETWORK_ERROR);
                    }

                } else if (status.isUpdating() && (isForce)) {
                    // Only forced checks enter this branch. It starts the status chain and reports
                    // progress through versionUpdating; in an automatic check an updating status
                    // falls to the silent else branch.
                    LogUtil.d(TAG, "<<===check GetCallback===>> isUpdating !!!");
                    // 正在升级，更新升级进度；
                    startObtainUpdateState();
                    versionUpdating(status);
                } else {
                    // 出现其它异常，向前端加测失败
                    LogUtil.d(TAG, "<<===check GetCallback===>> other !!!");
                    if (mUpdateHandler != null && (isForce)) {
                        mUpdateHandler.sendEmptyMessage(UPDATE_CHECK_OTHER_RESULT);
                    }
                }
            }
        } else {
            LogUtil.d(TAG, "<<===processCheckResultSuccess===>> result is not need here ");
            // An unexpected result type ends the check as a failure, using the isForce parameter
            // given by the calling callback.
            mCheckResultTask.stop();
            if (mUpdateHandler != null) {
                mUpdateHandler.sendEmptyMessage(isForce ? UPDATE_CHECK_VERSION_FAILED : CHECK_VERSION_FAILED);
            }
        }
    }

    /**
     * 更新新版本
     */
    @Override
    public void updateNewVersion() {
        LogUtil.d(TAG, "updateNewVersion() ");
        isInUpdateMode = false;
        // Resets progress and mode so stale values from an earlier update cannot make a lost reply
        // count as success.
        mDownloadProcess = 0;
        if (hotaUpdateController != null) {
            hotaUpdateController.updateNewVersion(updatePostCallback);
        }
    }

    /**
     * 获取数据
     */
    private void startObtainUpdateState() {
        if (hotaUpdateController != null) {
            LogUtil.d(TAG, "startObtainUpdateState() +++++++++++++++++++++++++");
            // After abort both controllers are null, so this guard stops the status chain.
            hotaStatusController.getInfo(updateGetCallback);
        }
    }

    /**
     * 异常处理
     */
    protected void updateUnNormalResponseProc() {
        // Example: with progress 60 and not in update mode, a lost reply increments the count and
        // retries until the limit gives UPDATE_VERSION_FAILED. With progress 97, or once in update
        // mode, the same lost reply sends UPDATE_VERSION_SUCCESS straight away.
        LogUtil.d(TAG, "updateUnNormalResponseProc() mUnNormalResponseCount=" + mUnNormalResponseCount);
        // 升级到 95%以后，网络断开，服务器无响应可以认为升级成功
        if ((!isInUpdateMode) && (mDownloadProcess < 95)) {
            mUnNormalResponseCount++;
            if (mUnNormalResponseCount < RESPONSE_UNNORMAL_MAX_COUNT) {
                startObtainUpdateState();
            } else {
                isInUpdateMode = false;
                if (mUpdateHandler != null) {
                    mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_FAILED);
                }
            }
        } else {
            LogUtil.d(TAG, "<<===updateGetCallback===>> isInUpdateMode -> update success !!!");
            if (mUpdateHandler != null) {
                mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_SUCCESS);
            }
        }
    }

    /**
     * 更新中
     * 
     * @param status HOTAStatusBean
     */
    public void versionUpdating(HOTAStatusBean status) {
        int progress = status.DownloadProcess;
        int currSize = status.DownloadSize;
        int totalSize = status.ImageSize;
        LogUtil.d(TAG, "<<===versionUpdating===>> progress = " + progress + ", currSize = " + currSize + ", totalSize = " + totalSize + ", isInUpdateMode = "
                + isInUpdateMode);
        // Stored before the mode check so updateUnNormalResponseProc always compares the latest
        // progress with 95.
        mDownloadProcess = progress;
        if (!isInUpdateMode) {
            // Below 100 each reply sends UPDATE_VERSION_DOWNLOAD with the bean. At 100 or more,
            // the method switches to update mode and sends UPDATE_VERSION_UPDATE once, because
            // later calls skip this whole block.
            if (progress < 100) {
                if (mUpdateHandler != null) {
                    Message msg = mUpdateHandler.obtainMessage(UPDATE_VERSION_DOWNLOAD);
                    msg.obj = status;
                    mUpdateHandler.sendMessage(msg);
                }
            } else {
                // 更新进行时，某些情况升级进度返回100%，此里手动轮询服务器以请求升级结果
                isInUpdateMode = true;
                if (mUpdateHandler != null) {
                    mUpdateHandler.sendEmptyMessage(UPDATE_VERSION_UPDATE);
                }
            }
        }
    }

    /**
     * 停止检测升级
     */
    @Override
    public void abort() {
        LogUtil.d(TAG, "<<===abort===>>");
        // Stops polling and clears both controllers and the handler. Pending replies then issue no
        // new requests, and because every send checks mUpdateHandler for null, they send no
        // messages.
        mCheckResultTask.stop();
        hotaStatusController = null;
        hotaUpdateController = null;
        mUpdateHandler = null;

    }

}
