package com.huawei.gateway.parent.manager.model;

import android.text.TextUtils;

import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.TimeModelBean;
import com.huawei.gateway.parent.manager.ParentCtrlManager;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;

/**
 * @brief The ParentCtrlDevice class.
 */
public class ParentCtrlDevice {

    /** ParentCtrl Logger Tag. */
    private static final String TAG = "ParentCtrlDevice";

    /** The mHost. */
    private HostInfoBean mHost;

    /** The id of device. */
    private String mID;

    /** The m enable ctrl. */
    private boolean mEnableCtrl;

    /** The m time models. */
    private ArrayList<TimeModelBean> mTimeModels = new ArrayList<TimeModelBean>();

    /**
     * Leaves host, ID and time models unset except the empty list, so getDeviceID returns null
     * until a host is given.
     */
    public ParentCtrlDevice() {

    }

    /**
     * In Constructor for init the class.
     * 
     * @param host
     * @param models
     */
    public ParentCtrlDevice(HostInfoBean host, ArrayList<TimeModelBean> models) {

        // A null host leaves the device without ID or control state, and fetchTimeModel then keeps
        // no models.
        if (null != host) {
            mHost = host;
            mEnableCtrl = host.ParentControl;
            mID = host.ID;
        }

        // Null or empty input keeps the empty list from the field initializer rather than a null
        // list.
        if ((null != models) && (models.size() > 0)) {
            // The host must be set before this call because the filter matches on the host's MAC
            // address.
            mTimeModels = fetchTimeModel(models);
        }
    }

    /**
     * In Constructor for the class.
     * 
     * @param host
     */
    public ParentCtrlDevice(HostInfoBean host) {
        this(host, null);
    }

    public String getLayer2Interface() {
        return (null != mHost) ? mHost.Layer2Interface : "";
    }

    /**
     * get device ID.
     * 
     * @return
     */
    public String getDeviceID() {
        return this.mID;
    }

    /**
     * Getter for mHost.
     * 
     * @return the mHost
     */
    public HostInfoBean getmHost() {
        return mHost;
    }

    /**
     * Setter for mHost.
     * 
     * @param mHost
     *            the mHost to set
     */
    public void setmHost(HostInfoBean mHost) {
        this.mHost = mHost;
        if (null != mHost) {
            mEnableCtrl = mHost.ParentControl;
            mID = mHost.ID;
        }
    }

    /**
     * Getter for mTimeModels.
     * 
     * @return the mTimeModels
     */
    public ArrayList<TimeModelBean> getmTimeModels() {
        return mTimeModels;
    }

    /**
     * Setter for mTimeModels.
     * 
     * @param mTimeModels
     *            the mTimeModels to set
     */
    public void setmTimeModels(ArrayList<TimeModelBean> mTimeModels) {
        // Input is filtered against the current host, so calling this before setmHost keeps
        // nothing; a null argument yields an empty list, never null.
        this.mTimeModels = fetchTimeModel(mTimeModels);
    }

    /**
     * To Fetch the device's time model.
     * 
     * @param models
     * @return
     */
    private ArrayList<TimeModelBean> fetchTimeModel(ArrayList<TimeModelBean> models) {
        // Always returns a new list, possibly empty; the input list is not changed, but the kept
        // models are edited in place by validModel.
        ArrayList<TimeModelBean> deviceModels = new ArrayList<TimeModelBean>();

        if (null != mHost) {
            String devceMAC = mHost.MACAddress;

            LogUtil.d(TAG, "<<===fetchTimeModel===>> macAddr => " + devceMAC);

            if ((null != models) && (models.size() > 0)) {
                for (TimeModelBean timeModel : models) {
                    ArrayList<String> macAddrs = timeModel.getDevices();
                    // Models with no device list cannot match any host and are skipped.
                    if ((null == macAddrs) || (macAddrs.size() <= 0)) {
                        continue;
                    }

                    // Matching is exact string equality on the MAC address, so case or separator
                    // differences prevent a match.
                    if (macAddrs.contains(devceMAC)) {

                        // valid time model
                        validModel(timeModel);
                        // The same model object stays shared with the caller's list, so the day
                        // changes made by validModel show there too.
                        deviceModels.add(timeModel);
                    }
                }
            }
        }

        return deviceModels;
    }

    /**
     * Unlike setmTimeModels, this adds without MAC filtering or day normalization.
     */
    public void addTimeModel(TimeModelBean tmb) {
        if (null != tmb) {
            if (mTimeModels == null) {
                mTimeModels = new ArrayList<TimeModelBean>();
            }
            mTimeModels.add(tmb);
        }
    }

    /**
     * to fetch device name.
     * 
     * @return
     */
    public String getDeviceName() {

        String devceCnas = "";
        if (null != mHost) {
            // Name priority is ActualName, then HostName, then the MAC address; only an empty
            // result falls through to the next.
            devceCnas = TextUtils.isEmpty(mHost.ActualName) ? mHost.HostName : mHost.ActualName;
            if (TextUtils.isEmpty(devceCnas)) {
                devceCnas = mHost.MACAddress;
                if ((!TextUtils.isEmpty(devceCnas)) && (devceCnas.indexOf(":") > -1)) {
                    // For example "AA:BB:CC:DD:EE:FF" is shown as "AA-BB-CC-DD-EE-FF"; with no
                    // host an empty string is returned.
                    devceCnas = devceCnas.replace(":", "-");
                }
            }
        }

        return devceCnas;
    }

    /**
     * Check the control switch is enable or not.
     * 
     * @return
     */
    public boolean isCtrlEnable() {
        return mEnableCtrl;
    }

    /**
     * Without a host the call is ignored, so the cached flag and the host flag always stay equal.
     */
    public void setCtrlEnable(boolean enable) {
        if (null != mHost) {
            mHost.ParentControl = enable;
            mEnableCtrl = enable;
        }
    }

    /**
     * Check the device is active now.
     * 
     * @return
     */
    public boolean isActive() {
        return (null != mHost) ? mHost.Active : false;
    }

    /**
     * To get the device Mac address.
     * 
     * @return
     */
    public String getDeviceMacAddr() {
        return (null != mHost) ? mHost.MACAddress : "";
    }

    /**
     * invoke to get the device information.
     * 
     * @return
     */
    public String dump() {

        StringBuilder information = new StringBuilder();

        if (null != mHost) {
            // With no host the dump is an empty string.
            information.append("Host Name = " + mHost.HostName + ", " + mHost.MACAddress + ", model id => ");
            if (null != mTimeModels) {
                for (TimeModelBean model : mTimeModels) {
                    information.append(model.ID + ", ");
                }
                information.append(" #");
            }
        }

        return information.toString();
    }

    /**
     * Normalizes the day switches of the time model according to its time mode.
     * 
     * @param model
     */
    private void validModel(TimeModelBean model) {

        if (null == model) {
            return;
        }

        // Mode 0 turns on all seven days; other modes than 0 and 1 leave the day switches as they
        // are.
        if (model.TimeMode == 0) {

            // make it enable all, no time limit
            model.Sundayenable = true;
            model.Saturdayenable = true;
            model.Fridayenable = true;
            model.Thursdayenable = true;
            model.Wednesdayenable = true;
            model.Tuesdayenable = true;
            model.Mondayenable = true;
        }
        else if (model.TimeMode == 1) {

            // valid user's setting time
            model.Sundayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Sundayenable : ParentCtrlManager.validModelTime(
                        model.SundayFrom, model.SundayTo);

            // When parent control is supported the stored switch is kept; otherwise the day is
            // enabled from whether its From/To range passes validModelTime.
            model.Saturdayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Saturdayenable : ParentCtrlManager
                        .validModelTime(model.SaturdayFrom, model.SaturdayTo);

            model.Fridayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Fridayenable : ParentCtrlManager.validModelTime(
                        model.FridayFrom, model.FridayTo);

            model.Thursdayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Thursdayenable : ParentCtrlManager
                        .validModelTime(model.ThursdayFrom, model.ThursdayTo);

            model.Wednesdayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Wednesdayenable : ParentCtrlManager
                        .validModelTime(model.WednesdayFrom, model.WednesdayTo);

            model.Tuesdayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Tuesdayenable : ParentCtrlManager.validModelTime(
                        model.TuesdayFrom, model.TuesdayTo);

            model.Mondayenable =
                (ParentCtrlManager.isSupportParentControl()) ? model.Mondayenable : ParentCtrlManager.validModelTime(
                        model.MondayFrom, model.MondayTo);
        }
    }
}
