/*
 * Runs a router self-check as one chain of asynchronous controller requests, where each answer
 * stores a scored Model in a fixed slot of DataSta.resultArry and starts the next step: internet
 * and speed (slot 0), firmware (1), Wi-Fi channel (2), cache, firewall (3), Wi-Fi password (4),
 * then disk (5). Progress and completion go to the caller's Handler as Messages whose arg1 is
 * INSPECTION_REFRESH, INSPECITON_SHOWRESULT or INSPECTION_UPDATE. Before each step the
 * DiagonostThread stop flag is checked, and callbacks check the controller fields that
 * stopInspection nulls, so a stopped run starts no further step. refreshInternetStatus later
 * rewrites slots 0 and 1 in place, and checkAfterNetOn tells the shared firmware handler which of
 * the two paths it serves. Deductions are scaled by calcItemScore against the total weight of the
 * items the device supports.
 */
package com.huawei.gateway.inspection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.atp.bean.BandWidthBean;
import com.huawei.atp.bean.FirewallBean;
import com.huawei.atp.bean.HardDiskBean;
import com.huawei.atp.bean.WanStatusBean;
import com.huawei.atp.bean.WifiStatusBean;
import com.huawei.atp.bean.WlanBean;
import com.huawei.atp.common.CommonUtil;
import com.huawei.atp.controller.BandWidthStatusController;
import com.huawei.atp.controller.FirewallController;
import com.huawei.atp.controller.HardDiskController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.WanStatusController;
import com.huawei.atp.controller.WifiStatusController;
import com.huawei.atp.controller.WlanBasicController;
import com.huawei.atp.controller.wan.WanWizardController;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.gateway.update.control.BaseUpdateController;
import com.huawei.gateway.update.control.FirmwareUpdateController;
import com.huawei.gateway.util.LogUtil;
import com.huawei.rumate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类Inspection 业务处理类，用来进行竣工策略检测
 *
 */
public class Inspection {
    /**
     * 总分
     */
    private static final int INSPECTION_TOTAL_SCORE = 100;

    /**
     * 升级所占权重
     */
    private static final int INSPECTION_FIRM_UPDATE_WEIGHT = 10;

    /**
     * 外网带宽所占权重
     */
    private static final int INSPECTION_INTERNET_WEIGHT = 20;

    /**
     * Wifi信道的权重
     */
    private static final int INSPECTION_WIFI_CHANNEL_WEIGHT = 10;

    /**
     * 防火墙的权重
     */
    private static final int INSPECTION_FIREWALL_WEIGHT = 10;

    /**
     * Wifi密码的权重
     */
    private static final int INSPECTION_WIFI_PASSWORD_WEIGHT = 15;

    /**
     * 硬盘空间的权重
     */
    private static final int INSPECTION_HARDDISK_WEIGHT = 10;


    /**
     * 对外显示接口刷新界面
     */
    public static final int INSPECITON_SHOWRESULT = 1;

    /**
     * 对外显示接口刷新进度条
     */
    public static final int INSPECTION_REFRESH = 2;

    /**
     * 路由升级结果
     */
    public static final int INSPECTION_UPDATE = 0;

    /**
     * 不支持测速时的速率标识
     */
    public static final String INSPECTION_NOT_SUPPORT_WANRATE = "NO RATE";

    /**
     * Tag
     */
    private String TAG = "inspection";

    /**
     * 上网控制器
     */
    WanStatusController wanStatusController;

    /**
     * wan接入方式信息控制器
     */
    WanWizardController mWanConnTypePassController;
    /**
     * 宽带速率控制器
     */
    BandWidthStatusController mBandWidthStatusController;

    /**
     * wifi状态控制器
     */
    WifiStatusController wifiStatusController;

    /**
     * 防火墙状态控制器
     */
    FirewallController firewallController;

    /**
     * wifi框框，用来获取wifi密码
     */
    WlanBasicController WlanController;

    /**
     * 磁盘空间管理器
     */
    HardDiskController hardDiskController;
    /**
     * Created by beginInspeciton and sent once by beginDiagonost for the first progress step;
     * later steps take fresh messages from mHandler.obtainMessage(), because Android refuses to
     * enqueue a Message that is already in use.
     */
    private Message message;
    /**
     * False during a full inspection and true once refreshInternetStatus has seen the WAN
     * connected; mUpdateHandler reads it to choose between building slot 1 and continuing the
     * chain, or updating slot 1 in place and posting INSPECTION_UPDATE.
     */
    private boolean checkAfterNetOn = false;

    /**
     * wifi记录
     */
    int wifiPw;

    /**
     * Wifi状态列表
     */
    public static ArrayList<WifiStatusBean> wifiStatusConten;
    /**
     * Combined with the device's channel-detect capability, decides whether the channel step runs
     * and whether its weight and progress share are counted; getWifiStatus, calcTotalWeight and
     * initItmeProgress all test the same pair, so they stay in step only while the flag keeps one
     * value.
     */
    private boolean isCheckWifiChannal = false;
    /**
     * The current run; when it is null or its stop flag is set, every step's entry check does
     * nothing. Replaced on each beginInspeciton and cleared by stopInspection.
     */
    private DiagonostThread mDiagonostThread;

    /**
     * 构造函数
     *
     * @param mHandler 主界面的Handler
     * @param mContext 上下文
     * @param cap      路由能力值
     */
    public Inspection(Handler mHandler, Context mContext,
            DeviceCapability cap) {
        this.mHandler = mHandler;
        this.mContext = mContext;
        this.cap = cap;
        // Progress ends are computed once here from cap, so cap must be assigned first; they are
        // not recomputed later when a new inspection begins.
        initItmeProgress();

    }

    /**
     * 开始竣工自检
     */
    public void beginInspeciton() {
        // Stopping the previous run first makes its queued steps see isStop and return, so an
        // earlier chain stops before the new one writes to resultArry.
        if (mDiagonostThread != null) {
            mDiagonostThread.setStop();
            mDiagonostThread = null;
        }
        // A new Message is needed because beginDiagonost sends this one, and a sent Message cannot
        // be enqueued again.
        message = new Message();
        message.arg1 = INSPECTION_REFRESH;
        // Reset so the firmware answer of this run goes through addFirmwareResult and continues
        // the chain instead of taking the refresh path.
        checkAfterNetOn = false;
        mDiagonostThread = new DiagonostThread();
        // run() is called directly rather than start(), so controller creation and the first WAN
        // request happen on the caller's thread; from then on the chain advances inside controller
        // callbacks.
        mDiagonostThread.run();

    }

    /**
     * 停止竣工自检
     */
    public void stopInspection() {
        // The stop flag is set before the reference is dropped, so steps already queued still see
        // it. Nulling the controllers makes late callbacks fail their null checks, and a null
        // mFirmwareController makes mUpdateHandler drop firmware answers.
        if (mDiagonostThread != null) {
            mDiagonostThread.setStop();
            mDiagonostThread = null;
        }
        wanStatusController = null;
        mWanConnTypePassController = null;
        mBandWidthStatusController = null;
        wifiStatusController = null;
        firewallController = null;
        WlanController = null;
        hardDiskController = null;
        mFirmwareController = null;
    }

    /**
     * Carries the volatile stop flag that the chain polls; its run() builds new controllers each
     * time, so answers to an earlier run's requests fail the controller-id comparison in the
     * callbacks.
     */
    class DiagonostThread extends Thread {
        /**
         * volatile so a stop set on one thread is seen by callbacks running on another.
         */
        volatile boolean isStop = false;

        public boolean isStop() {
            return isStop;
        }

        public void setStop() {
            this.isStop = true;

        }

        @Override
        public void run() {
            LogUtil.d(TAG, "beginDiagonost   ");

            // Each run gets new controller instances; the callbacks compare their own controlId
            // against these objects' ids to discard answers that belong to older requests.
            wanStatusController = new WanStatusController();
            mWanConnTypePassController = new WanWizardController();
            mBandWidthStatusController = new BandWidthStatusController();
            wifiStatusController = new WifiStatusController();
            firewallController = new FirewallController();
            WlanController = new WlanBasicController();
            hardDiskController = new HardDiskController();
            beginDiagonost();
        }
    }

    @SuppressWarnings("unused")
    private void addResult(List<Model> list, Model model) {
    }

    /**
     * 上网信息获取
     */
    private void beginDiagonost() {
        // Only the first step is guarded here; each later step checks the same condition again at
        // its own entry.
        if (mDiagonostThread != null && !mDiagonostThread.isStop) {
            LogUtil.d(TAG,
                    "getContollerID  ="
                            + String.valueOf(wanStatusController
                            .getmControllerId()));
            message.arg1 = INSPECTION_REFRESH;
            // First progress end, e.g. 25 when four items are counted (see initItmeProgress).
            message.arg2 = DataSta.internet_progress_end;
            message.obj = mContext.getResources().getString(
                    R.string.inspection_netconnection);
            mHandler.sendMessage(message);
            wanStatusController.getInfo(new IControllerCallback() {

                @Override
                public void onRequestSuccess(int controlId, int statusCode,
                                             final Object result) {
                    LogUtil.d(TAG, "onRequestSuccessContollerID  ="
                            + String.valueOf(controlId));
                    // An answer from a controller that a later run has replaced, or that
                    // stopInspection has nulled, is only logged and does not advance the chain.
                    if (wanStatusController != null && wanStatusController.getmControllerId() == controlId) {
                        LogUtil.d(TAG, "currentWanStatusController  ="
                                + String.valueOf(wanStatusController
                                .getmControllerId()));
                        if (result != null) {
                            WanStatusBean wanStatusInfo = (WanStatusBean) result;
                            if (wanStatusInfo.isWanConnected()) {
                                // Without speed-test support the connection is reported as up,
                                // with the "NO RATE" sentinel passed in place of both speeds.
                                if (!cap.getSupportSpeedTest()) {

                                    addNetResult(INSPECTION_NOT_SUPPORT_WANRATE,
                                            INSPECTION_NOT_SUPPORT_WANRATE);
                                } else {
                                    mBandWidthStatusController
                                            .getInfo(new IControllerCallback() {
                                                @Override
                                                public void onRequestSuccess(int controlId, int statusCode,
                                                                             final Object result) {
                                                    // Same stale-answer guard as for the WAN controller;
                                                    // a mismatch leaves the chain waiting for the
                                                    // current controller's answer.
                                                    if ((mBandWidthStatusController!= null) && mBandWidthStatusController
                                                            .getmControllerId() == controlId) {

                                                        if (result != null) {
                                                            BandWidthBean bean = (BandWidthBean) result;
                                                            String up = bean.getUpBandwidth();
                                                            String down = bean.getDownBandwidth();
                                                            // A numeric bandwidth of 0 in either direction is
                                                            // treated as no measurement, so the sentinel is
                                                            // reported instead of the up/down strings.
                                                            if ((bean.DownBandwidth == 0) || (bean.UpBandwidth == 0)) {
                                                                addNetResult(INSPECTION_NOT_SUPPORT_WANRATE, INSPECTION_NOT_SUPPORT_WANRATE);
                                                            } else {
                                                                addNetResult(
                                                                        up, down);
                                                            }
                                                        } else {
                                                            addNetResult(INSPECTION_NOT_SUPPORT_WANRATE, INSPECTION_NOT_SUPPORT_WANRATE);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onRequestFailure(int controlId, int statusCode,
                                                                             final Object result) {
                                                    // A failed speed query still counts as connected;
                                                    // only the rate is unknown, so the internet item
                                                    // keeps a score of 0.
                                                    if ((mBandWidthStatusController!= null) && (mBandWidthStatusController)
                                                            .getmControllerId() == controlId) {
                                                        addNetResult(
                                                                INSPECTION_NOT_SUPPORT_WANRATE,
                                                                INSPECTION_NOT_SUPPORT_WANRATE);
                                                    }
                                                }
                                            });

                                }

                            } else {
                                // A disconnected WAN and a null result (below) both go to
                                // addNoNetResult, which skips the firmware check entirely.
                                addNoNetResult();
                            }

                        } else {
                            addNoNetResult();
                        }
                    } else {
                        LogUtil.d(TAG, "wanStatusController  get last request");
                    }
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, final Object result) {
                    if (wanStatusController != null) {
                        if (wanStatusController.getmControllerId() == controlId) {
                            // A failed WAN query is scored the same as being offline.
                            addNoNetResult();
                        }
                    }
                }


            });

        }

    }


    /**
     * 计算完成后添加到展示数组中
     */
    private void addFirmwareResult(boolean upgrade) {
        Model fmware = new Model();
        fmware.item = mContext.getString(R.string.inspection_fireware);
        fmware.action = mContext.getString(R.string.inspection_update);

        // Upgrade available: a deduction of 10 at weight 10, so with the base total weight 55 the
        // score is -10*10*100/(55*10) = -10000/550, truncated to -18; up to date scores 0.
        if (upgrade) {
            fmware.shouldOptimize = true;
            fmware.statusOk = false;
            fmware.bad_string = mContext.getResources().getString(
                    R.string.inspection_fireware_hasnew);
            fmware.layoutId = 1;
            fmware.score = calcItemScore(INSPECTION_FIRM_UPDATE_WEIGHT, -10);
            DataSta.resultArry[1] = fmware;


        } else {
            fmware.shouldOptimize = false;
            fmware.statusOk = true;
            fmware.drawable = R.drawable.ic_normal;
            fmware.ok_string = mContext.getResources().getString(
                    R.string.inspection_fireware_isnew);
            fmware.layoutId = 1;
            fmware.score = calcItemScore(INSPECTION_FIRM_UPDATE_WEIGHT, 0);
            DataSta.resultArry[1] = fmware;

        }

        // Both branches continue to the channel step, which re-checks the stop flag itself.
        getWifiStatus();


    }


    /**
     * 计算完成后添加到展示数组中
     */
    private void addChannalResult(int status_wifi) {
        Model channalResult = new Model();
        channalResult.item = mContext.getString(R.string.inspection_wifichannal);
        channalResult.action = mContext.getResources().getString(R.string.inspection_button_optimze);
        // Status 10 deducts 5 and status 20 deducts 10 at channel weight 10; any other value,
        // including the -1 passed after a failed or empty query, counts as OK. Worked: status 20
        // with total weight 75 gives -10000/750, truncated to -13.
        if (status_wifi == 10) {
            channalResult.drawable = R.drawable.ic_normal;
            channalResult.shouldOptimize = true;
            channalResult.statusOk = false;
            channalResult.layoutId = 2;
            channalResult.score = calcItemScore(INSPECTION_WIFI_CHANNEL_WEIGHT, -5);
            channalResult.bad_string = mContext.getResources().getString(
                    R.string.inspection_channal_bad1);
            DataSta.resultArry[2] = channalResult;
            // Every branch calls getCacheStatus, so the chain continues whatever the status.
            getCacheStatus();
        } else if (status_wifi == 20) {
            channalResult.shouldOptimize = true;
            channalResult.statusOk = false;
            channalResult.layoutId = 2;
            channalResult.score = calcItemScore(INSPECTION_WIFI_CHANNEL_WEIGHT, -10);
            channalResult.bad_string = mContext.getResources().getString(
                    R.string.inspection_channal_bad2);
            DataSta.resultArry[2] = channalResult;
            getCacheStatus();

        } else {
            channalResult.drawable = R.drawable.ic_normal;
            channalResult.shouldOptimize = false;
            channalResult.ok_string = mContext.getString(R.string.inspection_channal_ok);
            channalResult.statusOk = true;
            channalResult.score = calcItemScore(INSPECTION_WIFI_CHANNEL_WEIGHT, 0);
            DataSta.resultArry[2] = channalResult;
            getCacheStatus();


        }
    }


    /**
     * 计算完成后添加到展示数组中
     */
    private void addFrwallResult(boolean enable) {
        Model onlinetime = new Model();
        onlinetime.item = mContext.getString(R.string.inspection_firmwall);
        onlinetime.action = mContext.getString(R.string.inspection_openfirewall);
        // Firewall on scores 0; off deducts 10 at weight 10, e.g. -18 with total weight 55.
        // Callers pass false both for a null result and for a failed query.
        if (enable) {
            onlinetime.drawable = R.drawable.ic_normal;
            onlinetime.shouldOptimize = false;
            onlinetime.ok_string = mContext.getResources().getString(
                    R.string.inspection_frwon);
            onlinetime.statusOk = true;
            onlinetime.score = calcItemScore(INSPECTION_FIREWALL_WEIGHT, 0);
            DataSta.resultArry[3] = onlinetime;
        } else {
            onlinetime.drawable = R.drawable.ic_infer;
            onlinetime.shouldOptimize = true;
            onlinetime.statusOk = false;
            onlinetime.layoutId = 3;
            onlinetime.score = calcItemScore(INSPECTION_FIREWALL_WEIGHT, -10);
            onlinetime.bad_string = mContext.getResources().getString(
                    R.string.inspection_frwoff);
            DataSta.resultArry[3] = onlinetime;
        }
        // Continues to the password step in both branches.
        getWifipw();
    }

    /**
     * 计算完成后添加到展示数组中
     *
     * @param degree degree
     */
    private void addwifiPwResult(int degree) {
        Model onlinetime = new Model();
        onlinetime.item = mContext.getString(R.string.inspection_wifi_pw);
        onlinetime.action = mContext.getString(R.string.inspection_changepw);
        onlinetime.layoutId = 4;
        // Degree codes come from getWifipw: 0 is an open 2.4GHz network (-10 at weight 15,
        // -15000/550 → -27 with total 55), 1 a password whose level is 0 (-5, giving -13), and 2
        // or -1 count as OK. Any other value leaves slot 4 as it was.
        if (degree == 0) {
            onlinetime.drawable = R.drawable.ic_infer;
            onlinetime.shouldOptimize = true;
            onlinetime.bad_string = mContext.getResources().getString(
                    R.string.inspection_pw_0);
            onlinetime.statusOk = false;
            onlinetime.score = calcItemScore(INSPECTION_WIFI_PASSWORD_WEIGHT, -10);
            DataSta.resultArry[4] = onlinetime;
        }
        if (degree == 1) {
            onlinetime.drawable = R.drawable.ic_infer;
            onlinetime.shouldOptimize = true;
            onlinetime.bad_string = mContext.getResources().getString(
                    R.string.inspection_pw_1);
            onlinetime.statusOk = false;
            onlinetime.score = calcItemScore(INSPECTION_WIFI_PASSWORD_WEIGHT, -5);
            DataSta.resultArry[4] = onlinetime;
        }
        if ((degree == 2) || (degree == -1)) {
            onlinetime.drawable = R.drawable.ic_normal;
            onlinetime.shouldOptimize = false;
            onlinetime.ok_string = mContext.getResources().getString(
                    R.string.inspection_pw_2);
            onlinetime.statusOk = true;
            onlinetime.score = calcItemScore(INSPECTION_WIFI_PASSWORD_WEIGHT, 0);
            DataSta.resultArry[4] = onlinetime;
        }
        // Runs after whichever branch matched, so the disk step always follows.
        getStorageStatu();

    }


    /**
     * 计算完成后添加到展示数组中
     *
     * @param userd userd
     * @param all   all
     */
    private void addDiskReult(String userd, String all) {
        // When either string is empty no disk Model is built and slot 5 keeps its earlier content,
        // but the inspection still finishes below.
        if (!"".equals(userd) && !"".equals(all)) {
            Model disk = new Model();
            // Integer.parseInt throws NumberFormatException on text that is not a decimal int; the
            // values are then widened to long for the comparisons.
            long used = Integer.parseInt(userd);
            long alls = Integer.parseInt(all);
            // More than 80% used earns the 10-point deduction: capacity 1000 and used 900 gives
            // 800 < 900, so it is deducted; used 800 is not over and falls to the OK branch.
            if ((alls * 0.8) < used) {
                disk.item = mContext.getString(R.string.storage_size_lable);
                disk.action = mContext.getString(R.string.inspection_button_clear);
                disk.drawable = R.drawable.ic_infer;
                disk.shouldOptimize = false;
                disk.statusOk = true;
                disk.score = calcItemScore(INSPECTION_HARDDISK_WEIGHT, -10);
            } else if ((alls == 0) && (used == 0)) {
                disk.item = mContext.getString(R.string.storage_size_lable);
                disk.drawable = R.drawable.ic_infer;
                disk.shouldOptimize = false;
                disk.statusOk = false;
                disk.score = calcItemScore(INSPECTION_HARDDISK_WEIGHT, 0);
            } else {
                disk.item = mContext.getString(R.string.storage_size_lable);
                disk.action = mContext.getString(R.string.inspection_button_clear);
                disk.drawable = R.drawable.ic_normal;
                disk.shouldOptimize = false;
                disk.statusOk = true;
                disk.score = calcItemScore(INSPECTION_HARDDISK_WEIGHT, 0);
            }

            int a = (int) alls;
            int b = (int) used;
            // Free space is capacity minus used. Example: capacity 2097152 and used 1048576 give
            // "1TB" free of "2TB" via formatSpace.
            String tmpstorage = formatSpace(a - b);
            String capacity = formatSpace(a);
            disk.ok_string = mContext.getString(R.string.inspection_disk,
                    tmpstorage, capacity);
            DataSta.resultArry[5] = disk;
        }
        // Called even when the strings were empty, so the chain always ends here once the disk
        // step answers.
        finishedInspection();

    }

    private void addNoNetResult() {
        Model internetResult = new Model();
        internetResult.drawable = R.drawable.ic_infer;
        internetResult.shouldOptimize = true;
        internetResult.bad_string = mContext.getResources().getString(
                R.string.inspection_internet_fail);
        internetResult.statusOk = false;
        internetResult.layoutId = 0;
        // Offline deducts 10 at weight 20, e.g. -20000/550 → -36 with total weight 55.
        internetResult.score = calcItemScore(INSPECTION_INTERNET_WEIGHT, -10);
        internetResult.item = mContext
                .getString(R.string.inspection_netconnection);
        internetResult.action = mContext
                .getString(R.string.inspection_button_conn);
        DataSta.resultArry[0] = internetResult;
        // Firmware cannot be checked offline, so slot 1 gets a fixed entry with a deduction of 5
        // (-5000/550 → -9 with total 55) and the chain jumps to the channel step without calling
        // diagnostFirmware.
        if ((mDiagonostThread != null) && !mDiagonostThread.isStop) {
            Model fmware = new Model();
            fmware.item = mContext.getString(R.string.inspection_fireware);
            fmware.action = mContext.getString(R.string.inspection_update);
            fmware.shouldOptimize = false;
            fmware.statusOk = true;
            fmware.drawable = R.drawable.ic_infer;
            fmware.score = calcItemScore(INSPECTION_FIRM_UPDATE_WEIGHT, -5);
            fmware.ok_string = mContext.getResources().getString(
                    R.string.inspection_fireware_err);
            fmware.layoutId = 1;
            DataSta.resultArry[1] = fmware;

            getWifiStatus();
        }
    }

    private void addNetResult(String upSpeed, String downSpeed) {
        Model internetResult = new Model();
        internetResult.drawable = R.drawable.ic_normal;
        internetResult.shouldOptimize = false;
        internetResult.statusOk = true;
        internetResult.layoutId = 0;
        // Score 0, so the weight argument does not change the result.
        internetResult.score = calcItemScore(10, 0);
        // Only when both speeds are the sentinel is the sentinel itself shown together with the
        // connection label; otherwise host_rate is filled with the up and down values and the item
        // label is blank.
        if (upSpeed.equals(INSPECTION_NOT_SUPPORT_WANRATE)
                && downSpeed.equals(INSPECTION_NOT_SUPPORT_WANRATE)) {
            internetResult.ok_string = INSPECTION_NOT_SUPPORT_WANRATE;
            internetResult.item = mContext.getString(R.string.inspection_netconnection);
        } else {
            internetResult.ok_string = mContext.getString(R.string.host_rate, upSpeed,
                    downSpeed);
            internetResult.item = "";
        }
        DataSta.resultArry[0] = internetResult;
        // Starts the firmware check; its answer arrives later through mUpdateHandler.
        diagnostFirmware();
    }

    /**
     * 获取缓存
     */
    private void getCacheStatus() {
        // The cache step runs only on devices reporting app-management support; both branches
        // reach checkFirewall.
        if (cap.getSupportAppMng()) {
            addCache();
        } else {
            checkFirewall();
        }
    }

    private void addCache() {
        Model cache = new Model();
        cache.item = mContext.getString(R.string.inspection_cache);
        cache.action = mContext.getString(R.string.inspection_button_clear);

        cache.drawable = R.drawable.ic_normal;
        cache.shouldOptimize = false;
        cache.ok_string = mContext
                .getResources()
                .getString(R.string.inspection_cache_statu);
        cache.statusOk = true;
        cache.score = 0;
        // Continues the chain to the firewall step.
        checkFirewall();

    }


    private void finishedInspection() {
        // First moves the progress bar to INSPECTION_TOTAL_SCORE (100), then asks for the results
        // screen 300 ms later, so the display message arrives after the progress message.
        Message msg = mHandler.obtainMessage();
        msg.arg1 = INSPECTION_REFRESH;
        msg.arg2 = INSPECTION_TOTAL_SCORE;
        mHandler.sendMessage(msg);
        Message msgs = mHandler.obtainMessage();
        msgs.arg1 = INSPECITON_SHOWRESULT;
        mHandler.sendMessageDelayed(msgs, 300L);
    }


    /**
     * 获取wifi密码强度
     */
    private void getWifipw() {
        if ((mDiagonostThread != null) && !mDiagonostThread.isStop) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = INSPECTION_REFRESH;
            // Progress end for the password step, e.g. 99 when four items are counted.
            msg.arg2 = DataSta.wifipw_progress_end;
            msg.obj = mContext.getResources().getString(
                    R.string.guest_network_pw);
            mHandler.sendMessage(msg);
            WlanController.getInfos(new IControllerCallback() {
                @Override
                public void onRequestSuccess(int controlId, int statusCode,
                                             final Object result) {
                    LogUtil.d(TAG, "WlanControllerRequestSuccessContollerID  ="
                            + String.valueOf(controlId));
                    if (WlanController != null && WlanController.getmControllerId() == controlId) {
                        LogUtil.d(TAG, "currentWlanControllerRequestSuccessContollerID  ="
                                + String.valueOf(WlanController
                                .getmControllerId()));
                        if (result != null) {
                            ArrayList<WlanBean> en = (ArrayList<WlanBean>) result;
                            for (WlanBean wifi : en) {
                                // Only the first entry on the 2.4GHz band decides; if the list has
                                // none, wifiPw keeps the value it already held (0 before any run
                                // sets it).
                                if ("2.4GHz".equals(wifi.FrequencyBand)) {
                                    if (wifi.isOpen()) {
                                        wifiPw = 0;
                                    } else {

                                        // calcWifiPasswordScore returns -10 only for level 0; a 0
                                        // score maps to degree 2 (OK) and -10 to degree 1.
                                        int score = calcWifiPasswordScore(wifi.getPassword());
                                        if (score == 0) {
                                            wifiPw = 2;
                                        } else {
                                            wifiPw = 1;
                                        }
                                    }

                                    break;
                                }
                            }

                        } else {
                            // A null list yields -1, which addwifiPwResult counts as OK; a failed
                            // query (below) also passes -1.
                            wifiPw = -1;
                        }
                        addwifiPwResult(wifiPw);
                    } else {
                        LogUtil.d(TAG, "WlanController  get last request");
                    }
                }

                @Override
                public void onRequestFailure(int controlId, int statusCode, final Object result) {
                    if (WlanController != null) {
                        if (WlanController.getmControllerId() == controlId) {
                            addwifiPwResult(-1);
                        }
                    }
                }


            });
        }
    }


    /**
     * 获取wifi信道状态
     */

    private void getWifiStatus() {

        if ((mDiagonostThread != null) && !mDiagonostThread.isStop) {
            // The channel step runs only when the capability and the flag are both true, matching
            // the weight counted in calcTotalWeight.
            if (cap.getSupportWifiChannalDetect() && isCheckWifiChannal) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = INSPECTION_REFRESH;
                msg.arg2 = DataSta.wifichannal_progress_end;
                msg.obj = mContext.getResources().getString(
                        R.string.inspection_wifichannal);
                mHandler.sendMessage(msg);
                wifiStatusController.getInfos(new IControllerCallback() {
                    @Override
                    public void onRequestSuccess(int controlId, int statusCode,
                                                 final Object result) {
                        LogUtil.d(TAG,
                                "wifiStatusControlleronRequestSuccessContollerID  ="
                                        + String.valueOf(controlId));
                        if (wifiStatusController != null
                                && wifiStatusController.getmControllerId() == controlId) {
                            LogUtil.d(TAG,
                                    "curruntWifiStatusControlleronRequestSuccessContollerID  ="
                                            + String.valueOf(wifiStatusController.getmControllerId()));
                            if (result != null) {
                                // The list is kept in the public static wifiStatusConten,
                                // replacing whatever an earlier run stored there.
                                wifiStatusConten = (ArrayList<WifiStatusBean>) result;
                                for (WifiStatusBean bean : wifiStatusConten) {
                                    // Only the first 2.4GHz entry's Status is used; if no entry is
                                    // on 2.4GHz, addChannalResult is not called and the chain does
                                    // not go on past this step.
                                    if ("2.4GHz".equals(bean.FrequencyBand)) {
                                        addChannalResult(bean.Status);
                                        break;
                                    }
                                }

                            } else {
                                addChannalResult(-1);
                            }
                        } else {
                            LogUtil.d(TAG, "wifiStatusController  get last request");
                        }

                    }


                    @Override
                    public void onRequestFailure(int controlId, int statusCode, final Object result) {
                        if (wifiStatusController != null
                                && wifiStatusController.getmControllerId() == controlId) {
                            addChannalResult(-1);
                        } else {
                            LogUtil.d(TAG, "wifiStatusController  get last request");
                        }

                    }
                });

            } else {
                // Clearing slot 2 removes a channel entry left from an earlier run before moving
                // on to the cache step.
                DataSta.resultArry[2] = null;
                getCacheStatus();
            }


        }

    }

    /**
     * 防火墙的查询
     */
    private void checkFirewall() {
        if ((mDiagonostThread != null) && !mDiagonostThread.isStop) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = INSPECTION_REFRESH;
            // Progress end for the firewall step, e.g. 75 when four items are counted.
            msg.arg2 = DataSta.firewall_progress_end;
            msg.obj = mContext.getResources().getString(
                    R.string.inspection_firmwall);
            mHandler.sendMessage(msg);
            firewallController.getInfo(new IControllerCallback() {
                @Override
                public void onRequestSuccess(int controlId, int statusCode,
                                             final Object result) {
                    LogUtil.d(TAG,
                            "firewallControllerControlleronRequestSuccessContollerID  ="
                                    + String.valueOf(controlId));
                    if (firewallController != null
                            && firewallController.getmControllerId() == controlId) {
                        LogUtil.d(TAG,
                                "currentfirewallControllerControlleronRequestSuccessContollerID  ="
                                        + String.valueOf(firewallController.getmControllerId()));

                        if (result != null) {
                            FirewallBean bean = (FirewallBean) result;
                            // The bean's firewall flag alone decides the score; see
                            // addFrwallResult.
                            addFrwallResult(bean.isFirewallEnbale());

                        } else {
                            // A null result is scored as a disabled firewall.
                            addFrwallResult(false);
                        }
                    } else {
                        LogUtil.d(TAG, "firewallController  get last request");
                    }
                }


                @Override
                public void onRequestFailure(int controlId, int statusCode, final Object result) {
                    if (firewallController != null) {
                        if (firewallController.getmControllerId() == controlId) {
                            addFrwallResult(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取硬盘空间并生成相关结论
     */
    private void getStorageStatu() {
        if ((mDiagonostThread != null) && !mDiagonostThread.isStop) {

            // Without disk-manage support slot 5 is cleared to null and the inspection finishes
            // immediately, matching calcTotalWeight leaving out the disk weight.
            if (cap.getSupportDiskManage()) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = INSPECTION_REFRESH;
                msg.arg2 = DataSta.storage_progress_end;
                msg.obj = mContext.getResources().getString(
                        R.string.storage_size_lable);
                mHandler.sendMessage(msg);
                hardDiskController.getInfos(new IControllerCallback() {
                    @Override
                    public void onRequestSuccess(int controlId, int statusCode,
                                                 final Object result) {
                        LogUtil.d(TAG,
                                "hardDiskControllerRequestSuccessContollerID  ="
                                        + String.valueOf(controlId));
                        if (hardDiskController != null
                                && hardDiskController.getmControllerId() == controlId) {
                            LogUtil.d(TAG,
                                    "currenthardDiskControllerRequestSuccessContollerID  ="
                                            + String.valueOf(hardDiskController.getmControllerId()));
                            if (result != null) {
                                ArrayList<HardDiskBean> mArrayList = (ArrayList<HardDiskBean>) result;
                                for (HardDiskBean bean : mArrayList) {

                                    // Only the first entry whose name starts with "SATA" and whose
                                    // device type is "storage" is used; the return ends the
                                    // callback, so the "0","0" fallback after the loop runs only
                                    // when nothing matched.
                                    if (bean.getName().startsWith("SATA") && bean.getDeviceType().equals("storage")) {
                                        String used = bean.getUsedSpace();
                                        String all = bean.getCapacity();
                                        addDiskReult(used, all);
                                        return;
                                    }

                                }
                                // No matching disk gives the zero branch of addDiskReult.
                                addDiskReult("0", "0");


                            } else {
                                addDiskReult("0", "0");
                            }
                        } else {
                            LogUtil.d(TAG, "hardDiskController  get last request");
                        }

                    }


                    @Override
                    public void onRequestFailure(int controlId, int statusCode, final Object result) {
                        if (hardDiskController != null) {
                            if (hardDiskController.getmControllerId() == controlId) {
                                addDiskReult("0", "0");
                            }
                        }
                    }
                });

            } else {
                DataSta.resultArry[5] = null;
                finishedInspection();
            }


        }
    }

    /**
     * 检查固件更新
     */
    private void diagnostFirmware() {
        // The firmware answer comes back as msg.what on mUpdateHandler, not through an
        // IControllerCallback; if getUpdateController returns null, no message arrives and the
        // chain does not continue from this step.
        if ((mDiagonostThread != null) && !mDiagonostThread.isStop) {
            Message msg = mHandler.obtainMessage();
            msg.arg1 = INSPECTION_REFRESH;
            msg.arg2 = DataSta.firmware_progress_end;
            msg.obj = mContext.getResources().getString(
                    R.string.inspection_fireware);
            mHandler.sendMessage(msg);
            mFirmwareController = BaseUpdateController.getUpdateController(
                    mContext.getApplicationContext(), BaseUpdateController.FIRMWARE_TAG,
                    mUpdateHandler);
            if (mFirmwareController != null) {
                mFirmwareController.checkNewVersion(true, null);
            }
        }
    }

    // ---------------------------------更新检查----------------------------------

    /**
     * UpdateController
     */
    BaseUpdateController mFirmwareController;

    /**
     * Built by the no-argument Handler constructor in a field initializer, so it is bound to the
     * Looper of the thread that constructs Inspection, and firmware answers are handled on that
     * thread.
     */
    Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After stopInspection nulls the controller, late firmware answers are dropped here.
            if (mFirmwareController == null) {
                return;
            }
            switch (msg.what) {
                /* 有新版本可升级 */
                case FirmwareUpdateController.CHECK_HAS_NEW_VERSION:
                case FirmwareUpdateController.UPDATE_VERSION_DOWNLOAD:
                case FirmwareUpdateController.UPDATE_VERSION_UPDATE:
                case FirmwareUpdateController.UPDATE_CHECK_HAS_NEW_VERSION:

                    if (checkAfterNetOn) {
                        updataFirmwareResult(true);
                    } else {
                        addFirmwareResult(true);
                    }
                    break;
                default:
                    // Every other code counts as up to date. On the refresh path a new slot-1
                    // Model replaces the old one and INSPECTION_UPDATE is posted, without
                    // continuing the chain.
                    if (checkAfterNetOn) {
                        Model fmware = new Model();
                        fmware.item = mContext.getString(R.string.inspection_fireware);
                        fmware.action = mContext.getString(R.string.inspection_update);
                        fmware.shouldOptimize = false;
                        fmware.statusOk = true;
                        fmware.drawable = R.drawable.ic_normal;
                        fmware.ok_string = mContext.getResources().getString(
                                R.string.inspection_fireware_isnew);
                        fmware.layoutId = 1;
                        fmware.score = calcItemScore(INSPECTION_FIRM_UPDATE_WEIGHT, 0);
                        DataSta.resultArry[1] = fmware;
                        Message msgs = mHandler.obtainMessage();
                        msgs.arg1 = INSPECTION_UPDATE;
                        mHandler.sendMessage(msgs);

                    } else {
                        addFirmwareResult(false);

                    }
                    break;
            }
        }
    };

    /**
     * Inspection 上网操作完成后，刷新结果
     */
    public void refreshInternetStatus() {
        // Local controllers shadow the fields, so these requests carry no stop-flag or
        // controller-id checks and stopInspection does not affect them.
        final WanStatusController wanStatusController = new WanStatusController();
        wanStatusController.getInfo(new IControllerCallback() {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, final Object result) {
                // A null result is treated as not connected, as in beginDiagonost.
                WanStatusBean wanStatusInfo = (WanStatusBean) result;
                if (wanStatusInfo != null && wanStatusInfo.isWanConnected()) {
                    // Set before the firmware recheck so mUpdateHandler takes the refresh path. It
                    // is reset when a new inspection begins, so that run takes the first-run
                    // path.
                    checkAfterNetOn = true;
                    // Without speed-test support slot 0 is updated with the sentinel, then
                    // firmware is rechecked.
                    if (!cap.getSupportSpeedTest()) {
                        updataNetResult(INSPECTION_NOT_SUPPORT_WANRATE,
                                INSPECTION_NOT_SUPPORT_WANRATE);
                        refreshFirmware();
                    } else {
                        // Every bandwidth outcome updates slot 0 and then calls refreshFirmware,
                        // so the firmware recheck follows in all four branches.
                        final BandWidthStatusController mBandWidthStatusController = new BandWidthStatusController();
                        mBandWidthStatusController.getInfo(new IControllerCallback() {
                            @Override
                            public void onRequestSuccess(int controlId, int statusCode, final Object result) {
                                if (result != null) {
                                    BandWidthBean bean = (BandWidthBean) result;
                                    String up = bean.getUpBandwidth();
                                    String down = bean.getDownBandwidth();
                                    // As in the full run, a zero in either direction shows the
                                    // sentinel instead of the speeds.
                                    if ((bean.UpBandwidth == 0) || (bean.DownBandwidth == 0)) {
                                        updataNetResult(INSPECTION_NOT_SUPPORT_WANRATE,
                                                INSPECTION_NOT_SUPPORT_WANRATE);
                                        refreshFirmware();
                                    } else {
                                        updataNetResult(up, down);
                                        refreshFirmware();
                                    }
                                } else {
                                    updataNetResult(INSPECTION_NOT_SUPPORT_WANRATE,
                                            INSPECTION_NOT_SUPPORT_WANRATE);
                                    refreshFirmware();
                                }
                            }


                            @Override
                            public void onRequestFailure(int controlId, int statusCode,
                                                         final Object result) {
                                updataNetResult(INSPECTION_NOT_SUPPORT_WANRATE,
                                        INSPECTION_NOT_SUPPORT_WANRATE);
                                refreshFirmware();
                            }
                        });


                    }

                } else {
                    // A disconnected WAN, a null result, or a failed query (below) all end in
                    // updataNoNetResult.
                    updataNoNetResult();

                }
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, final Object result) {
                updataNoNetResult();

            }
        });


    }

    private void updataNetResult(String upSpeed, String downSpeed) {
        if (upSpeed.equals(INSPECTION_NOT_SUPPORT_WANRATE)
                && downSpeed.equals(INSPECTION_NOT_SUPPORT_WANRATE)) {
            // Slot 0 is changed in place, so it must already hold a Model from an earlier
            // inspection, otherwise NullPointerException is thrown.
            DataSta.resultArry[0].ok_string = INSPECTION_NOT_SUPPORT_WANRATE;
            DataSta.resultArry[0].item = mContext
                    .getString(R.string.inspection_netconnection);
        } else {
            DataSta.resultArry[0].ok_string = mContext.getString(
                    R.string.host_rate, upSpeed,
                    downSpeed);
            DataSta.resultArry[0].item = "";

        }
        DataSta.resultArry[0].drawable = R.drawable.ic_normal;
        DataSta.resultArry[0].shouldOptimize = false;
        DataSta.resultArry[0].statusOk = true;
        // Score 0 for a working connection, whatever the weight.
        DataSta.resultArry[0].score = calcItemScore(10, 0);

        Message msg = mHandler.obtainMessage();
        msg.arg1 = INSPECTION_UPDATE;
        // One INSPECTION_UPDATE is posted here, and refreshFirmware's answer posts another through
        // mUpdateHandler.
        mHandler.sendMessage(msg);
    }


    private void updataNoNetResult() {
        // Leaves slot 0 as it was, marks slot 1 up to date with score 0, and posts
        // INSPECTION_UPDATE.
        updataFirmwareResult(false);
    }


    private void refreshFirmware() {
        // Same request as diagnostFirmware but without the stop check or progress message;
        // checkAfterNetOn is already true, so mUpdateHandler takes the refresh path.
        mFirmwareController = BaseUpdateController.getUpdateController(
                mContext.getApplicationContext(), BaseUpdateController.FIRMWARE_TAG,
                mUpdateHandler);
        if (mFirmwareController != null) {
            mFirmwareController.checkNewVersion(true, null);
        }

    }

    private void updataFirmwareResult(boolean upgrade) {
        if (upgrade) {
            // Slot 1 is updated in place and must be non-null; the upgrade branch leaves drawable
            // and ok_string as they were and sets bad_string.
            DataSta.resultArry[1].shouldOptimize = true;
            DataSta.resultArry[1].statusOk = false;
            DataSta.resultArry[1].bad_string = mContext.getResources().getString(
                    R.string.inspection_fireware_hasnew);
            // Same deduction as addFirmwareResult, e.g. -18 with total weight 55.
            DataSta.resultArry[1].score = calcItemScore(INSPECTION_FIRM_UPDATE_WEIGHT, -10);


        } else {
            DataSta.resultArry[1].shouldOptimize = false;
            DataSta.resultArry[1].statusOk = true;
            DataSta.resultArry[1].drawable = R.drawable.ic_normal;
            DataSta.resultArry[1].score = calcItemScore(INSPECTION_FIRM_UPDATE_WEIGHT, 0);
            DataSta.resultArry[1].ok_string = mContext.getResources().getString(
                    R.string.inspection_fireware_isnew);
        }
        Message msg = mHandler.obtainMessage();
        msg.arg1 = INSPECTION_UPDATE;
        mHandler.sendMessage(msg);

    }

    /**
     * Handler
     */
    private Handler mHandler;

    /**
     * 上下文实例
     */
    private Context mContext;

    /**
     * Device capability flags that decide which steps run, the total weight and the progress ends.
     */
    private DeviceCapability cap;


    private int calcTotalWeight() {
        // Base weight 20+10+10+15 = 55; disk support adds 10 (65) and channel checking adds
        // another 10 (75). Recomputed on each call, so it follows the current flag values.
        int totalweight = INSPECTION_INTERNET_WEIGHT + INSPECTION_FIREWALL_WEIGHT + INSPECTION_FIRM_UPDATE_WEIGHT
                + INSPECTION_WIFI_PASSWORD_WEIGHT;
        if (cap.getSupportDiskManage()) {
            totalweight += INSPECTION_HARDDISK_WEIGHT;
        }
        if (cap.getSupportWifiChannalDetect() && isCheckWifiChannal) {
            totalweight += INSPECTION_WIFI_CHANNEL_WEIGHT;
        }
        LogUtil.e("score", "totalweight is" + totalweight);
        return totalweight;
    }

    private int calcItemScore(int weight, int score) {
        // Integer arithmetic truncating toward zero: a -10 deduction at weight 20 with total 65
        // gives -20000/650 = -30.77, returned as -30. A score of 0 always returns 0.
        return score * weight * 100 / ((calcTotalWeight()) * 10);

    }

    /**
     * 计算wifi密码评分,密码等级为0时返回-10，否则返回0
     *
     * @param wifiPassword wifipassword
     * @return score
     */
    public static int calcWifiPasswordScore(String wifiPassword) {
        // The second argument is passed to CommonUtil.getPwdLv exactly as written.
        int level = CommonUtil.getPwdLv(wifiPassword, "admin");

        if (level == 0) {
            return -10;
        }

        return 0;
    }


    private String formatSpace(int space) {
        String storage = "0";
        // Zero returns "0" with no unit.
        if (space == 0) {
            return storage;
        }
        // Dividing by 1024 gives the GB figure and again by 1024 the TB figure, so the input is
        // taken as MB: 1536 becomes "1.50" and then "1.5GB", 2097152 becomes "2TB". String.format
        // uses the default locale.
        float spacekb = (float) space / 1024;
        if (spacekb >= 1024) {
            float spacemb = spacekb / 1024;
            storage = resultFormat(String.format("%.2f", spacemb))
                    + "TB";
        } else {
            storage = resultFormat(String.format("%.2f", spacekb))
                    + "GB";
        }
        return storage;
    }

    private String resultFormat(String result) {
        String tmpResult = result;
        // Trims the zeros that "%.2f" leaves: "1.50" becomes "1.5", and "500.00" becomes "500.0"
        // and then, the next character being 0 too, loses two more characters to become "500".
        if (("" + tmpResult.charAt(tmpResult.length() - 1)).equals("0")) {
            tmpResult = tmpResult.substring(0, tmpResult.length() - 1);
            if (("" + tmpResult.charAt(tmpResult.length() - 1)).equals("0")) {
                tmpResult = tmpResult.substring(0, tmpResult.length() - 2);
            }
        }
        return tmpResult;
    }

    private void initItmeProgress() {

        // Four items are always counted: internet, firmware, firewall and Wi-Fi password.
        int totalItme = 4;
        if (cap.getSupportDiskManage()) {
            totalItme += 1;
        }
        if (cap.getSupportWifiChannalDetect() && isCheckWifiChannal) {
            totalItme += 1;
        }

        // The division is done before the multiplication: with four items each step is 100/4 = 25,
        // giving ends 25, 50, 75, 99 and 124; with five it is 20, giving 20, 40, 60, 79 and 99;
        // with six, 100/6 = 16 gives 16, 32, 48, 63 and 79.
        DataSta.internet_progress_end = (int) (INSPECTION_TOTAL_SCORE / totalItme * 1);
        DataSta.firmware_progress_end = (int) (INSPECTION_TOTAL_SCORE / totalItme * 2);
        DataSta.firewall_progress_end = (int) (INSPECTION_TOTAL_SCORE / totalItme * 3);
        DataSta.wifipw_progress_end = (int) (INSPECTION_TOTAL_SCORE / totalItme * 4);
        DataSta.storage_progress_end = (int) (INSPECTION_TOTAL_SCORE / totalItme * 5);
        // The storage and Wi-Fi password ends are each lowered by 1 after the multiplication,
        // which the values above already include.
        DataSta.storage_progress_end -= 1;
        DataSta.wifipw_progress_end -= 1;
    }


}
