/*
 * Keeps the parental-control view of the hosts on the bound device, using three asynchronous
 * controllers for MAC filters, host info and time models. Loading runs as a chain of callbacks:
 * the 2.4G filter, then the 5G filter, then the host list, then the time models. The hosts are
 * split into mEnableDevices and mDisableDevices, and the caller gets a clone of the enabled list.
 * Enabling or disabling a device moves it between those two shared lists once the controller
 * agrees, and disabling first deletes the device's time models. Batch deletions run on new threads
 * that send one request at a time and wait on lock objects for each callback, so init() must have
 * created the controllers first.
 */
package com.huawei.gateway.parent.manager;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.atp.bean.ErrorCodeBean;
import com.huawei.atp.bean.HostInfoBean;
import com.huawei.atp.bean.MacfilterBean;
import com.huawei.atp.bean.TimeModelBean;
import com.huawei.atp.controller.HostInfoController;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.controller.ParentCtrlController;
import com.huawei.atp.controller.WlanfilterController;
import com.huawei.atp.device.Device;
import com.huawei.atp.device.DeviceManager;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.gateway.parent.manager.model.ParentCtrlDevice;
import com.huawei.gateway.util.LogUtil;

import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ParentCtrlManager
{
    private static final String TAG = "ParentCtrlManager";
    
    /**
     * Compared with TimeModelBean.TimeMode in handleTimeModelEnable; a model in this mode gets all
     * seven day flags set to true.
     */
    public static final int TIME_MODE_DAILY = 0;
    
    public static final int TIME_MODE_WEEKLY = 1;
    
    /**
     * validModelTime rejects any range whose start equals this value.
     */
    public static final String INVALID_TIME_START = "00:00";
    
    /**
     * validModelTime rejects any range whose end equals this value.
     */
    public static final String INVALID_TIME_END = "00:01";
    
    /**
     * The single instance, created lazily by getInstance; the Context from the first call is kept
     * and Contexts passed later are ignored.
     */
    private static ParentCtrlManager mInstance;
    
    /**
     * Created in init(); until then the host-list request in getFilteredHostInfo is skipped
     * without any callback.
     */
    private HostInfoController mHostsController;
    
    /**
     * Created in init(); when null, the time-model methods do nothing, and
     * addOrDeleteCtrlEnableDevice takes its local-only branches.
     */
    private ParentCtrlController mCtrlController;
    
    /**
     * Created in init(); when null, getParentCtrlDevices returns at once and never calls its
     * callback.
     */
    private WlanfilterController mMacFilterController;
    
    /**
     * Used only by isMyDevice, to reach the WifiManager system service.
     */
    private Context context;
    
    private boolean hasInit;
    
    /**
     * Devices with parental control on. fetchParentCtrlDevices replaces this list on every load,
     * and addOrDeleteCtrlEnableDevice edits it in place.
     */
    private ArrayList<ParentCtrlDevice> mEnableDevices = new ArrayList<ParentCtrlDevice>();
    
    /**
     * Hosts whose ParentControl flag is false, filled only when the bound device supports parental
     * control; otherwise it is left empty on each load.
     */
    private ArrayList<ParentCtrlDevice> mDisableDevices = new ArrayList<ParentCtrlDevice>();
    
    /**
     * MAC addresses from the 5G filter. The list only changes when a fetch returns a
     * MacfilterBean, so a failed fetch keeps the earlier contents.
     */
    private ArrayList<String> m5GMacFilters = new ArrayList<String>();
    
    /**
     * MAC addresses from the 2.4G filter, updated under the same rule as the 5G list.
     */
    private ArrayList<String> m2GMacFilters = new ArrayList<String>();
    
    private ParentCtrlDevice selectedDevice;
    
    /**
     * Count of devices still to process in deleteMultiDevices. It is volatile because the worker
     * thread and the request callbacks both read and write it.
     */
    private volatile int devCount = 0;
    
    /**
     * False while one device request is in flight; the deleteMultiDevices worker waits on devLock
     * until a callback sets it back to true.
     */
    private volatile boolean isPreDevFinished = true;

    /**
     * Count of time models still to delete in deleteMultiModels, decremented by each
     * deleteTimeModel callback.
     */
    private volatile int modCount = 0;
    
    /**
     * False while one model deletion is in flight; the deleteMultiModels worker waits on modLock
     * until a callback sets it back to true.
     */
    private volatile boolean isPreModFinished = true;
    
    private Object devLock = new Object();
    
    private Object modLock = new Object();
    
    private Object modRunLock = new Object();
    
    /**
     * Result interface for this class. Many paths report onOperationSuccess with code 200 and an
     * ErrorCodeBean whose errcode is 0, whatever the outcome of the single requests.
     */
    public interface IParentCtrlCallback
    {
        void onOperationSuccess(int errorCode, Object object);
        
        void onOperationFailed();
    }
    
    /**
     * Private, so instances come only from getInstance.
     */
    private ParentCtrlManager(Context context)
    {
        this.context = context;
        hasInit = false;
    }
    
    public static ParentCtrlManager getInstance(Context context)
    {
        if (null == mInstance)
        {
            mInstance = new ParentCtrlManager(context);
        }
        return mInstance;
    }
    
    /**
     * Returns the singleton so calls can be chained as getInstance(context).init(); the
     * controllers are not created until this runs.
     */
    public ParentCtrlManager init()
    {
        if (!hasInit)
        {
            mHostsController = new HostInfoController();
            mCtrlController = new ParentCtrlController();
            mMacFilterController = new WlanfilterController();
        }
        return mInstance;
    }
    
    /**
     * Loads the 2.4G and 5G MAC filter lists, then the filtered host list.
     */
    public void getParentCtrlDevices(final IParentCtrlCallback callback)
    {
        // With no filter controller there is no request and no callback, so the caller is never
        // notified.
        if (null != mMacFilterController)
        {
            // The 5G request is made only from the 2.4G success callback; on 2.4G failure the code
            // goes straight to the host list and keeps the 5G list from an earlier load.
            mMacFilterController.get24GInfo(new IControllerCallback()
            {
                
                @SuppressWarnings("unchecked")
                @Override
                public void onRequestSuccess(int controlId, int result, Object object)
                {
                    // Any other result type leaves the previous 2.4G list in place.
                    if (object instanceof MacfilterBean)
                    {
                        Log.d(TAG, "<<===get24GInfo===>> onRequestSuccess !!!");
                        // If getMACAddr gives null, filterMacAddress skips the 2.4G pass entirely.
                        m2GMacFilters = ((MacfilterBean)object).getMACAddr();
                    }
                    if (null != mMacFilterController)
                    {
                        mMacFilterController.get5GInfo(new IControllerCallback()
                        {
                            
                            @SuppressWarnings("unchecked")
                            @Override
                            public void onRequestSuccess(int controlId, int result, Object object)
                            {
                                if (object instanceof MacfilterBean)
                                {
                                    Log.d(TAG, "<<===get5GInfo===>> onRequestSuccess !!!");
                                    m5GMacFilters = ((MacfilterBean)object).getMACAddr();
                                }
                                // Every branch of the filter chain ends in getFilteredHostInfo, so
                                // a filter failure still lets the caller get a host list.
                                getFilteredHostInfo(callback);
                            }
                            
                            @Override
                            public void onRequestFailure(int controlId, int result, Object object)
                            {
                                Log.d(TAG, "<<===get5GInfo===>> onRequestFailure !!!");
                                getFilteredHostInfo(callback);
                            }
                        });
                    }
                }
                
                @Override
                public void onRequestFailure(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===get24GInfo===>> onRequestFailure !!!");
                    getFilteredHostInfo(callback);
                }
            });
        }
    }
    
    /**
     * Fetches all hosts, drops blocked MACs, splits them into enabled and disabled, then adds time
     * models to the enabled devices before calling back.
     */
    private void getFilteredHostInfo(final IParentCtrlCallback callback)
    {
        if (null != mHostsController)
        {
            mHostsController.getInfos(new IControllerCallback()
            {
                
                @SuppressWarnings("unchecked")
                @Override
                public void onRequestSuccess(int controlId, final int result, Object object)
                {
                    // If the result is not an ArrayList, neither callback method is invoked.
                    if (object instanceof ArrayList<?>)
                    {
                        // Both the enabled and disabled splits come from this MAC-filtered,
                        // name-sorted list.
                        ArrayList<HostInfoBean> totalList =
                            filterMacAddress((ArrayList<HostInfoBean>)object);
                        final ArrayList<HostInfoBean> hosts = filterParentCtrlEnableDevices(totalList);
                        // The disabled list is replaced here, before any time models are fetched,
                        // so it never carries models.
                        mDisableDevices = filterParentCtrlDisableDevices(totalList);
                        
                        Log.d(TAG, "<<===getParentCtrlDevices===>> Successful !!! Enable Divices => " + hosts.size());
                        Log.d(TAG, "<<===getParentCtrlDevices===>> Successful !!! Disable Divices => " + mDisableDevices.size());
                        
                        // With no enabled hosts there is no time-model request, and the caller
                        // gets an empty list; fetchParentCtrlDevices also resets mEnableDevices to
                        // empty.
                        if (hosts.isEmpty() && null != callback)
                        {
                            // clone() is a shallow copy: the caller can reorder its own list
                            // without touching mEnableDevices, but the ParentCtrlDevice objects
                            // are shared.
                            callback.onOperationSuccess(result,
                                (ArrayList<ParentCtrlDevice>)fetchParentCtrlDevices(hosts, null).clone());
                        }
                        else if (null != mCtrlController)
                        {
                            mCtrlController.getTimeModels(new IControllerCallback()
                            {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void onRequestSuccess(int controlId, int result, Object object)
                                {
                                    // If the controller returns null, no callback reaches the
                                    // caller.
                                    ArrayList<TimeModelBean> timeModels = (ArrayList<TimeModelBean>)object;
                                    if (null != timeModels)
                                    {   
                                        Log.d(TAG, "<<===getTimeModels===>> Successful !!! => " + timeModels.size());
                                        // Day flags are filled in before the devices are built, so
                                        // daily models look like models enabled on every weekday.
                                        handleTimeModelEnable(timeModels);
                                        if (callback != null)
                                        {
                                            callback.onOperationSuccess(result,
                                                (ArrayList<ParentCtrlDevice>)fetchParentCtrlDevices(hosts, timeModels).clone());
                                            
                                        }
                                    }
                                }

                                @Override
                                public void onRequestFailure(int controlId, int result, Object object)
                                {
                                    Log.d(TAG, "<<===getTimeModels====>> Failed !!!");
                                    
                                    if (callback != null)
                                    {
                                        // A failed time-model request is still reported as
                                        // success, with devices built with a null model list.
                                        callback.onOperationSuccess(result,
                                            (ArrayList<ParentCtrlDevice>)fetchParentCtrlDevices(hosts, null).clone());
                                    }
                                }
                            });
                        }
                    }
                }
                
                @Override
                public void onRequestFailure(int controlId, int result, Object object)
                {
                    // Only a failed host-list request reaches onOperationFailed; filter and
                    // time-model failures do not.
                    Log.d(TAG, "<<===getParentCtrlDevices====>> Failed !!!");
                    if (callback != null)
                    {
                        callback.onOperationFailed();
                    }
                }
            });
        }
    }
    
    /**
     * Daily time models apply to every day of the week.
     */
    private void handleTimeModelEnable(ArrayList<TimeModelBean> timeModels)
    {
        // Weekly models and null entries are left unchanged.
        if ( null != timeModels && !timeModels.isEmpty() )
        {
            for (int i = 0; i < timeModels.size(); i++)
            {
                TimeModelBean timeModelBean = timeModels.get(i);
                if (timeModelBean != null && timeModelBean.TimeMode == ParentCtrlManager.TIME_MODE_DAILY)
                {
                    timeModelBean.Sundayenable = true;
                    timeModelBean.Mondayenable = true;
                    timeModelBean.Tuesdayenable = true;
                    timeModelBean.Wednesdayenable = true;
                    timeModelBean.Thursdayenable = true;
                    timeModelBean.Fridayenable = true;
                    timeModelBean.Saturdayenable = true;
                }
            }
        }
    }
    
    /**
     * Returns the shared list itself, so changes by the caller change this manager's state.
     */
    public ArrayList<ParentCtrlDevice> getParentCtrlDisableDevices()
    {
        return mDisableDevices;
    }
    
    /**
     * Forwards the result code and object from the controller without checking them; with no
     * controller nothing happens.
     */
    public void updateTimeModel(final TimeModelBean timeModel,
            final IParentCtrlCallback callback)
    {
        if (null != mCtrlController)
        {
            mCtrlController.updateTimeModel(timeModel, new IControllerCallback()
            {
                
                @Override
                public void onRequestSuccess(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===updateTimeModel->onRequestSuccess===>>");
                    if (null != callback)
                    {
                        callback.onOperationSuccess(result, object);
                    }
                }
                
                @Override
                public void onRequestFailure(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===updateTimeModel->onRequestFailure===>>");
                    if (null != callback)
                    {
                        callback.onOperationFailed();
                    }
                }
            });
        }
    }
    
    /**
     * Same pass-through as updateTimeModel, but through the controller's create request.
     */
    public void createTimeModel(final TimeModelBean time,
            final IParentCtrlCallback callback)
    {
        if (null != mCtrlController)
        {
            mCtrlController.create(time, new IControllerCallback()
            {
                
                @Override
                public void onRequestSuccess(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===updateTimeModel->onRequestSuccess===>>");
                    if (null != callback)
                    {
                        callback.onOperationSuccess(result, object);
                    }
                }
                
                @Override
                public void onRequestFailure(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===updateTimeModel->onRequestFailure===>>");
                    if (null != callback)
                    {
                        callback.onOperationFailed();
                    }
                }
            });
        }
    }
    
    /**
     * Enables or disables parental control for a device; disabling also deletes its time models.
     */
    public void addOrDeleteCtrlEnableDevice(final String deviceID,
            final boolean ctrlEnable, final IParentCtrlCallback callback)
    {
        if (null == mEnableDevices || null == mDisableDevices)
        {
            return;
        }
        
        // When the bound device has the capability, the change goes to the controller first, and
        // the local lists change only after an ErrorCodeBean success; otherwise the lists are
        // edited locally (disabling still sends model deletions).
        if (isSupportParentControl() && null != mCtrlController)
        {
            // The capability flag is also passed as the last argument of this request.
            mCtrlController.addParentCtrlDevice(deviceID, ctrlEnable, new IControllerCallback()
            {
                @Override
                public void onRequestSuccess(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===addParentCtrlDevice -> add or delete -> " + ctrlEnable + "onRequestSuccess===>>");
                    // A reply that is null, of another type, or not isSuccess() counts as failure,
                    // and the local lists stay as they were.
                    if (null == object || !(object instanceof ErrorCodeBean) || !((ErrorCodeBean)object).isSuccess())
                    {
                        if (null != callback)
                        {
                            callback.onOperationFailed();
                        }
                        return;
                    }
                    
                    // The local lists below are changed only when a callback was supplied.
                    if (null != callback)
                    {
                        // Disabling: find the device in the enabled list by ID, delete its time
                        // models, and only then move it.
                        if (!ctrlEnable)
                        {
                            boolean hasDevice = false;
                            for (int i = 0; i < mEnableDevices.size(); ++i)
                            {
                                final ParentCtrlDevice device = mEnableDevices.get(i);
                                if (null != device)
                                {
                                    if (TextUtils.equals(device.getDeviceID(), deviceID))
                                    {
                                        hasDevice = true;
                                        if (null != device.getmTimeModels())
                                        {
                                            final ArrayList<TimeModelBean> models = device.getmTimeModels();
                                            // deleteMultiModels runs on its own thread, so this
                                            // callback and the list changes it makes happen on
                                            // that worker thread, after this method has returned.
                                            deleteMultiModels(device, models, new IParentCtrlCallback(){

                                                @Override
                                                public void onOperationSuccess(int errorCode, Object object)
                                                {
                                                    if (object != null && object instanceof ErrorCodeBean)
                                                    {
                                                        ErrorCodeBean errCode = (ErrorCodeBean)object ;
                                                        // Only a successful batch result clears the models
                                                        // and moves the device; otherwise it stays in the
                                                        // enabled list.
                                                        if(errCode.isSuccess())
                                                        {
                                                            device.setmTimeModels(new ArrayList<TimeModelBean>());
                                                            if (ParentCtrlManager.isSupportParentControl())
                                                            {
                                                                mEnableDevices.remove(device);
                                                                device.setCtrlEnable(ctrlEnable);
                                                                mDisableDevices.add(device);
                                                                // Re-sorting keeps this phone first, then active
                                                                // devices, then inactive ones in the disabled list.
                                                                mDisableDevices = sortParentCtrlDevices(mDisableDevices);
                                                            }
                                                        }
                                                    }
                                                    // The caller is told success whether or not the
                                                    // device was moved.
                                                    if (null != callback)
                                                    {
                                                        ErrorCodeBean done = new ErrorCodeBean();
                                                        done.errcode = 0 ;
                                                        callback.onOperationSuccess(200, done);
                                                    }
                                                
                                                }

                                                @Override
                                                public void onOperationFailed()
                                                {
                                                    // A failed batch is also reported to the caller as
                                                    // success with errcode 0.
                                                    if (null != callback)
                                                    {
                                                        ErrorCodeBean done = new ErrorCodeBean();
                                                        done.errcode = 0 ;
                                                        callback.onOperationSuccess(200, done);
                                                    }
                                                }
                                            });
                                        }
                                        else if (null != callback)
                                        {
                                            ErrorCodeBean done = new ErrorCodeBean();
                                            done.errcode = 0 ;
                                            callback.onOperationSuccess(200, done);
                                            return;
                                        }
                                    }
                                }
                            }
                            
                            // An ID that is not in the enabled list is still reported as success.
                            if (!hasDevice && null != callback)
                            {
                                ErrorCodeBean done = new ErrorCodeBean();
                                done.errcode = 0 ;
                                callback.onOperationSuccess(200, done);
                            }
                        }
                        else
                        {
                            // Enabling: move the matching device from the disabled list to the
                            // enabled list and make it the selected device; the enabled list is
                            // not re-sorted here.
                            for (int i = 0; i < mDisableDevices.size(); ++i)
                            {
                                ParentCtrlDevice device = mDisableDevices.get(i);
                                if (null != device)
                                {
                                    if (TextUtils.equals(device.getDeviceID(), deviceID))
                                    {
                                        mDisableDevices.remove(device);
                                        device.setCtrlEnable(ctrlEnable);
                                        mEnableDevices.add(device);
                                        recordSelectedDevice(device);
                                        if (null != callback)
                                        {
                                            ErrorCodeBean done = new ErrorCodeBean();
                                            done.errcode = 0 ;
                                            callback.onOperationSuccess(200, done);
                                            return;
                                        }
                                    }
                                }
                            }
                            // Enabling an ID that is not in the disabled list is reported as
                            // failure.
                            if (null != callback)
                            {
                                callback.onOperationFailed();
                            }
                        }
                    }
                }
                
                @Override
                public void onRequestFailure(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===addParentCtrlDevice->onRequestFailure===>>");
                    if (null != callback)
                    {
                        if (null != callback)
                        {
                            callback.onOperationFailed();
                        }
                    }
                }
            }, isSupportParentControl());
        }
        else if (!ctrlEnable)
        {
            boolean hasDevice = false;
            for (int i = 0; i < mEnableDevices.size(); ++i)
            {
                final ParentCtrlDevice device = mEnableDevices.get(i);
                if (null != device)
                {
                    if (TextUtils.equals(device.getDeviceID(), deviceID))
                    {
                        hasDevice = true;
                        if (null != device.getmTimeModels())
                        {
                            final ArrayList<TimeModelBean> models = device.getmTimeModels();
                            deleteMultiModels(device, models, new IParentCtrlCallback(){

                                @Override
                                public void onOperationSuccess(int errorCode, Object object)
                                {
                                    if (object != null && object instanceof ErrorCodeBean)
                                    {
                                        ErrorCodeBean errCode = (ErrorCodeBean)object ;
                                        if(errCode.isSuccess())
                                        {
                                            device.setmTimeModels(new ArrayList<TimeModelBean>());
                                            // Without the capability this check is false, so the
                                            // device keeps its place in the enabled list with its
                                            // models cleared; in that mode every host is in the
                                            // enabled list anyway.
                                            if (ParentCtrlManager.isSupportParentControl())
                                            {
                                                mEnableDevices.remove(device);
                                                device.setCtrlEnable(ctrlEnable);
                                                mDisableDevices.add(device);
                                                mDisableDevices = sortParentCtrlDevices(mDisableDevices);
                                            }
                                        }
                                    }
                                    if (null != callback)
                                    {
                                        ErrorCodeBean done = new ErrorCodeBean();
                                        done.errcode = 0 ;
                                        callback.onOperationSuccess(200, done);
                                    }
                                
                                }

                                @Override
                                public void onOperationFailed()
                                {
                                    if (null != callback)
                                    {
                                        ErrorCodeBean done = new ErrorCodeBean();
                                        done.errcode = 0 ;
                                        callback.onOperationSuccess(200, done);
                                    }
                                }
                            });
                        }
                        else if (null != callback)
                        {
                            ErrorCodeBean done = new ErrorCodeBean();
                            done.errcode = 0 ;
                            callback.onOperationSuccess(200, done);
                            return;
                        }
                    }
                }
            }
            
            if (!hasDevice && null != callback)
            {
                ErrorCodeBean done = new ErrorCodeBean();
                done.errcode = 0 ;
                callback.onOperationSuccess(200, done);
            }
        }
        else
        {
            // Local enable: the same move as the remote branch, with no request sent.
            for (int i = 0; i < mDisableDevices.size(); ++i)
            {
                ParentCtrlDevice device = mDisableDevices.get(i);
                if (null != device)
                {
                    if (TextUtils.equals(device.getDeviceID(), deviceID))
                    {
                        mDisableDevices.remove(device);
                        device.setCtrlEnable(ctrlEnable);
                        mEnableDevices.add(device);
                        recordSelectedDevice(device);
                        if (null != callback)
                        {
                            ErrorCodeBean done = new ErrorCodeBean();
                            done.errcode = 0 ;
                            callback.onOperationSuccess(200, done);
                            return;
                        }
                    }
                }
            }
            // Enabling an ID that is not among the disabled devices fails.
            if (null != callback)
            {
                callback.onOperationFailed();
            }
        }
        
    }   
    
    /**
     * Used by deleteMultiModels for each model; the controller's result is passed on unchanged.
     */
    public void deleteTimeModel(final String TimeModelID, final IParentCtrlCallback callback)
    {
        if (null != mCtrlController)
        {
            mCtrlController.deleteTimeModel(TimeModelID, new IControllerCallback()
            {
                @Override
                public void onRequestSuccess(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===deleteTimeModel->onRequestSuccess===>>");
                    if (null != callback)
                    {
                        callback.onOperationSuccess(result, object);
                    }
                }
                
                @Override
                public void onRequestFailure(int controlId, int result, Object object)
                {
                    Log.d(TAG, "<<===deleteTimeModel->onRequestFailure===>>");
                    if (null != callback)
                    {
                        callback.onOperationFailed();
                    }
                }
            });
        }
    }
    
    /**
     * With the capability, only hosts whose ParentControl is true are kept; without it, every host
     * is kept. For example, A(true) and B(false) give [A] with support and [A, B] without.
     */
    private ArrayList<HostInfoBean> filterParentCtrlEnableDevices(ArrayList<HostInfoBean> original)
    {
        ArrayList<HostInfoBean> devices = new ArrayList<HostInfoBean>();
        if (null != original)
        {
            for (HostInfoBean host : original)
            {
                if (isSupportParentControl() && !host.ParentControl)
                {
                    continue;
                }
                devices.add(host);
            }
        }
        return devices;
    }
    
    /**
     * The opposite of the enabled filter, used only with the capability: A(true) and B(false) give
     * [B]; without support the result is always empty.
     */
    private ArrayList<ParentCtrlDevice> filterParentCtrlDisableDevices(ArrayList<HostInfoBean> original)
    {
        ArrayList<ParentCtrlDevice> devices = new ArrayList<ParentCtrlDevice>();
        if (null != original)
        {
            for (HostInfoBean host : original)
            {
                if (isSupportParentControl() && !host.ParentControl)
                {
                    devices.add(new ParentCtrlDevice(host));
                }
            }
        }
        return sortParentCtrlDevices(devices);
    }
    
    /**
     * Wraps each non-null host in a device built with the full time-model list, sorts the devices
     * and stores them as mEnableDevices. It returns that field itself, so callers clone it before
     * handing it out.
     */
    private ArrayList<ParentCtrlDevice> fetchParentCtrlDevices(ArrayList<HostInfoBean> hosts, ArrayList<TimeModelBean> timeModels)
    {
        ArrayList<ParentCtrlDevice> devices = new ArrayList<ParentCtrlDevice>();
        if (null != hosts && hosts.size() > 0)
        {
            for (HostInfoBean host : hosts)
            {
                if (null != host)
                {
                    ParentCtrlDevice device = new ParentCtrlDevice(host, timeModels);
                    devices.add(device);
                }
            }
        }
        mEnableDevices = sortParentCtrlDevices(devices);
        
        
        return mEnableDevices;
    }
    
    /**
     * Set when a device is enabled and when getDeviceByMac finds a match.
     */
    public void recordSelectedDevice(ParentCtrlDevice device)
    {
        this.selectedDevice = device;
    }
    
    public ParentCtrlDevice getSelectedDevice()
    {
        return this.selectedDevice;
    }
    
    /**
     * Orders devices as: this phone first, then active devices, then inactive ones.
     */
    private ArrayList<ParentCtrlDevice> sortParentCtrlDevices(ArrayList<ParentCtrlDevice> devices)
    {
        // Empty or null input gives a new empty list, never null.
        ArrayList<ParentCtrlDevice> sortedDevices = new ArrayList<ParentCtrlDevice>();
        if (null == devices || devices.isEmpty())
        {
            return sortedDevices;
        }
        
        // The first pass takes only the first device whose MAC matches this phone; the later
        // passes skip such MACs, so at most one matching entry is kept.
        int i = 0;
        for (i = 0; i < devices.size(); ++i)
        {
            ParentCtrlDevice device = devices.get(i);
            if (isMyDevice(device.getDeviceMacAddr()))
            {
                sortedDevices.add(device);
                break;
            }
        }
        
        // Each pass keeps the input order within its group: [X inactive, P this phone, Y active]
        // becomes [P, Y, X].
        for (i = 0; i < devices.size(); ++i)
        {
            ParentCtrlDevice device = devices.get(i);
            if (device.isActive() && !isMyDevice(device.getDeviceMacAddr()))
            {
                sortedDevices.add(device);
            }
        }
        
        for (i = 0; i < devices.size(); ++i)
        {
            ParentCtrlDevice device = devices.get(i);
            if (!device.isActive() && !isMyDevice(device.getDeviceMacAddr()))
            {
                sortedDevices.add(device);
            }
        }
        
        return sortedDevices;
    }
    
    /**
     * Compares case-insensitively with the MAC in the current Wi-Fi connection info; it is false
     * when there is no connection info or either MAC is empty. Every call queries WifiManager
     * again.
     */
    public boolean isMyDevice(String deviceMacAddr)
    {
        boolean isMyDevice = false;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager.getConnectionInfo())
        {
            String mac = wifiManager.getConnectionInfo().getMacAddress();
            Log.e("wh", "<<===isMyDevice===>> myMac = " + mac + ", mac = " + deviceMacAddr);
            if (!TextUtils.isEmpty(mac) && !TextUtils.isEmpty(deviceMacAddr))
            {
                isMyDevice = mac.equalsIgnoreCase(deviceMacAddr);
            }
        }
        return isMyDevice ;
    }
    
    /**
     * Reloads the whole device list and then searches it by MAC. An empty MAC gives no callback,
     * and the callback must be non-null because it is called without a check.
     */
    public void getDeviceByMac(final String mac, final IParentCtrlCallback callback)
    {
        if (!TextUtils.isEmpty(mac))
        {
            getParentCtrlDevices(new IParentCtrlCallback()
            {
                @SuppressWarnings("unchecked")
                @Override
                public void onOperationSuccess(int errorCode, Object object)
                {
                    // The object is the cloned enabled list that getFilteredHostInfo passes on.
                    ArrayList<ParentCtrlDevice> devices = (ArrayList<ParentCtrlDevice>)object;
                    Log.d(TAG, "<<===getDeviceByMac --> onOperationSuccess===>> devices =>" + devices.size());
                    for (ParentCtrlDevice device : devices)
                    {
                        if (null == device)
                        {
                            continue;
                        }
                        HostInfoBean host = device.getmHost();
                        if (null != host)
                        {
                            if (null != host.MACAddress && host.MACAddress.equalsIgnoreCase(mac))
                            {
                                recordSelectedDevice(device);
                                callback.onOperationSuccess(errorCode, device);
                                return;
                            }
                        }
                    }
                    
                    // With the capability, disabled hosts are not searched and the lookup fails.
                    if (ParentCtrlManager.isSupportParentControl())
                    {
                        callback.onOperationFailed();
                    }
                    else
                    {
                        // Without the capability, the disabled list is searched as a fallback. It
                        // fails only when that list is null or empty; if no entry matches, neither
                        // callback method runs.
                        if (null == mDisableDevices || mDisableDevices.isEmpty())
                        {
                            callback.onOperationFailed();
                            return;
                        }
                        
                        for (ParentCtrlDevice device : mDisableDevices)
                        {
                            if (null == device)
                            {
                                continue;
                            }
                            HostInfoBean host = device.getmHost();
                            if (null != host)
                            {
                                if (null != host.MACAddress && host.MACAddress.equalsIgnoreCase(mac))
                                {
                                    recordSelectedDevice(device);
                                    callback.onOperationSuccess(errorCode, device);
                                    return;
                                }
                            }
                        }
                    }
                }
                
                @Override
                public void onOperationFailed()
                {
                    Log.d(TAG,"<<===getDeviceByMac --> onOperationFailed===>>");
                    callback.onOperationFailed();
                }
            });
        }
    }
    
    /**
     * Reads the parental-control flag from the bound device's capability; false when no device is
     * bound or it has no capability data.
     */
    public static boolean isSupportParentControl()
    {
        Device device = DeviceManager.getInstance().getBindDevice();
        if (null != device)
        {
            DeviceCapability deviceCapability = device.getDeviceCapability();
            if (null != deviceCapability)
            {
                Log.d(TAG, "support parent control -> " + deviceCapability.getSupportParentControlV2());
                return deviceCapability.getSupportParentControlV2();
            }
        }
        return false;
    }

    /**
     * A host is left out when both bands' filter lists hold its MAC (blocked), and a host already
     * added is not added twice. The result is sorted by display name.
     */
    public ArrayList<HostInfoBean> filterMacAddress(
            ArrayList<HostInfoBean> total)
    {
        // Example: 2.4G=[aa] and 5G=[bb] with hosts aa, bb, cc. The first pass adds bb and cc, and
        // the second adds aa, so nothing is dropped. A null list skips its pass, and if both are
        // null the result is empty.
        ArrayList<HostInfoBean> filteredList = new ArrayList<HostInfoBean>();
        
        if (null != m2GMacFilters)
        {
            for (HostInfoBean host : total)
            {
                if (null != host)
                {
                    // contains uses String.equals, so a MAC is matched only if its case and format
                    // are identical to the filter entry.
                    if (!m2GMacFilters.contains(host.MACAddress))
                    {
                        filteredList.add(host);
                    }
                }
            }
        }
        
        if (null != m5GMacFilters)
        {
            for (HostInfoBean host : total)
            {
                if (null != host)
                {
                    if (!m5GMacFilters.contains(host.MACAddress)
                        && !filteredList.contains(host))
                    {
                        filteredList.add(host);
                    }
                }
            }
        }  
        // Sorts by display name with Chinese-locale collation.
        Collections.sort(filteredList,new DeviceNameComparator());
        
        return filteredList;
    }
    
    /**
     * Examples: ("08:00", "12:00") is true; ("08:00", "08:00"), ("00:00", "07:00") and ("22:00",
     * "00:01") are false, as is an empty value.
     */
    public static boolean validModelTime(String timeFrom , String timeTo)
    {
        return !TextUtils.isEmpty(timeFrom) 
                && !TextUtils.isEmpty(timeTo)
                && !TextUtils.equals(timeFrom, timeTo)
                && !TextUtils.equals(timeFrom, ParentCtrlManager.INVALID_TIME_START)
                && !TextUtils.equals(timeTo, ParentCtrlManager.INVALID_TIME_END);
    }
    
    public static final String EXTRA_DEVICE_ID = "device_id";
    
    public static final String EXTRA_DEVICE_NAME = "device_name";
    
    public static final String EXTRA_DEVICE_INTERFACE = "device_interface";
    
    public static final String EXTRA_MAC_ADDR = "mac_address";

    /**
     * Disables the devices one after another on a worker thread, waiting for each request to finish.
     */
    public void deleteMultiDevices(final List<ParentCtrlDevice> devices, final IParentCtrlCallback callback)
    {
        // Each call starts a new thread. The devices are disabled from last to first, and the
        // callback is invoked on that thread.
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (null != devices)
                {
                    // The counters are reset for this batch before the lock is taken.
                    devCount = devices.size();
                    isPreDevFinished = true;
                    
                    synchronized (devLock)
                    {
                        try
                        {
                            // Each pass advances only after one of the callbacks below has run,
                            // because wait() is where devLock is released.
                            while(devCount > 0)
                            {
                                if(!isPreDevFinished)
                                {
                                    devLock.wait();
                                }
                                
                                // Checked again after waking, in case the last callback brought
                                // the count to zero.
                                if(devCount <= 0)
                                {
                                    break;
                                }
                                isPreDevFinished = false;
                                // Taking index devCount-1 walks the list backwards: for three
                                // devices, index 2, then 1, then 0.
                                ParentCtrlDevice device = devices.get(devCount-1);
                                // If this call calls back on the same thread, Java's re-entrant
                                // monitor lets the callback take devLock at once, so the loop goes
                                // on without waiting.
                                addOrDeleteCtrlEnableDevice(device.getDeviceID(), false , new IParentCtrlCallback()
                                {
                                    
                                    @Override
                                    public void onOperationSuccess(int errorCode, Object object)
                                    {                                       
                                        synchronized(devLock)
                                        {
                                            // notifyAll inside the synchronized block cannot wake
                                            // the worker before the counters change, because the
                                            // worker has to take devLock again first.
                                            devLock.notifyAll();
                                            devCount--;
                                            isPreDevFinished = true;
                                        }
                                    }
                                    
                                    @Override
                                    public void onOperationFailed()
                                    {                                  
                                        synchronized(devLock)
                                        {
                                            devLock.notifyAll();
                                            devCount--;
                                            isPreDevFinished = true;
                                        }
                                    }
                                });
                                
                                
                            }
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the loop early; the remaining devices are skipped,
                            // but success is still reported below.
                            Log.e(TAG, "deleteMultiDevices - > InterruptedException - > " + e.getMessage());
                            LogUtil.e(TAG, "deleteMultiDevices - > InterruptedException - > " + e.getMessage());
                        }
                    }
                }
                
                // Completion is reported as 200 with errcode 0 whatever the single results were.
                if (null != callback)
                {
                    ErrorCodeBean done = new ErrorCodeBean();
                    done.errcode = 0 ;
                    callback.onOperationSuccess(200, done);
                }
            }
        }).start();
       
    }
    
    private class DeviceNameComparator implements Comparator<HostInfoBean>
    {
        /**
         * Each comparator has its own Collator, and filterMacAddress makes a new comparator on
         * every call.
         */
        Collator collator = Collator.getInstance(Locale.CHINA);


        @Override
        public int compare(HostInfoBean arg0, HostInfoBean arg1)
        {
            // getName falls back to HostName when ActualName is empty, so it may be null; a null
            // name is compared as an empty string.
            CollationKey key0 = collator.getCollationKey(null == arg0.getName() ? "" : arg0.getName());
            CollationKey key1 = collator.getCollationKey(null == arg1.getName() ? "" : arg1.getName());
            
            return key0.compareTo(key1);
        }
    }

    /**
     * Deletes the time models one after another on a worker thread, waiting for each request to finish.
     */
    public void deleteMultiModels(final ParentCtrlDevice device, final List<TimeModelBean> models, final IParentCtrlCallback callback)
    {
        // Each call starts a new thread; the callback is invoked on that thread after all
        // deletions have been tried.
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                if (null != models)
                {
                    // modCount and isPreModFinished are fields shared across calls, so overlapping
                    // model deletions run one after another under modRunLock.
                    synchronized (modRunLock)
                    {
                    // The counters are set only after modRunLock is held, so a batch in progress
                    // keeps its count.
                    modCount = models.size();
                    isPreModFinished = true;
                    
                    synchronized (modLock)
                    {
                        try
                        { 
                            while(modCount > 0)
                            {
                                if(!isPreModFinished)
                                {
                                    Log.d(TAG , " wait deleteMultiModels -> modCount = " + modCount + ", isPreModFinished = " + isPreModFinished);
                                    // wait() releases modLock so the deleteTimeModel callback can
                                    // take it and move the loop on.
                                    modLock.wait();
                                }
                                
                                if(modCount <= 0)
                                {
                                    break;
                                }
                                Log.d(TAG , "deleteMultiModels -> modCount = " + modCount + ", isPreModFinished = " + isPreModFinished);
                                isPreModFinished = false;
                                // Models are taken from the end. addOrDeleteCtrlEnableDevice
                                // passes the device's own list, and each callback below removes
                                // one entry from it while the count also drops by one, so the
                                // index modCount-1 stays inside the list.
                                final TimeModelBean model = models.get(modCount-1);
                                // With no controller, deleteTimeModel never calls back, so the
                                // worker keeps waiting here.
                                deleteTimeModel(model.ID, new IParentCtrlCallback()
                                {
                                    
                                    @Override
                                    public void onOperationSuccess(int errorCode, Object object)
                                    {                                       
                                        synchronized(modLock)
                                        {
                                            modLock.notifyAll();
                                            Log.d(TAG , "notify deleteMultiModels -> onOperationSuccess -> modCount = " + modCount + ", isPreModFinished = " + isPreModFinished);
                                            modCount--;
                                            isPreModFinished = true;
                                            if(device != null && device.getmTimeModels() != null && !device.getmTimeModels().isEmpty())
                                            {
                                                // Keeps the device's own model list in step with the
                                                // models already handled.
                                                device.getmTimeModels().remove(model) ;
                                            }
                                        }
                                    }
                                    
                                    @Override
                                    public void onOperationFailed()
                                    {                                       
                                        synchronized(modLock)
                                        {
                                            modLock.notifyAll();
                                            Log.d(TAG , "notify deleteMultiModels -> onOperationSuccess -> modCount = " + modCount + ", isPreModFinished = " + isPreModFinished);
                                            modCount--;
                                            isPreModFinished = true;
                                            // A failed deletion still removes the model from the
                                            // device's local list and moves on to the next one.
                                            if(device != null && device.getmTimeModels() != null && !device.getmTimeModels().isEmpty())
                                            {
                                                device.getmTimeModels().remove(model) ;
                                            }
                                        }
                                    }
                                });
                                
                                
                            }
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt ends the batch early; success is still reported below.
                            Log.e(TAG, "deleteMultiModels - > InterruptedException - > " + e.getMessage());
                            LogUtil.e(TAG, "deleteMultiModels - > InterruptedException - > " + e.getMessage());
                        }
                    }
                    }
                }
                
                // Reported as 200 with errcode 0 whatever happened to each model;
                // addOrDeleteCtrlEnableDevice checks this result with isSuccess before moving the
                // device.
                if (null != callback)
                {
                    ErrorCodeBean done = new ErrorCodeBean();
                    done.errcode = 0 ;
                    callback.onOperationSuccess(200, done);
                }
            }
        }).start();
    }
}
