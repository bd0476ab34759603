/*
 * Manages the app's link to one gateway at a time through a lazily created shared instance.
 * Discovery returns devices and the first one is bound. A chain of asynchronous requests then
 * runs: device info, capability, guide state when the device supports it, and user accounts. The
 * chain ends in onDiscoverComplete, which passes a result code to the callback held in
 * disCallback. Login, logout and password change go to LoginController using the bound device, and
 * save writes its passwords through DevicePersistence. Whether requests go to the device address
 * or to a remote base URL depends on a static flag shared by every instance.
 */
package com.huawei.atp.device;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.atp.common.EncyptUtil;
import com.huawei.atp.controller.IControllerCallback;
import com.huawei.atp.device.bean.DeviceCapability;
import com.huawei.atp.device.bean.DeviceInfo;
import com.huawei.atp.device.bean.GuideEntity;
import com.huawei.atp.device.bean.UserAccount;
import com.huawei.atp.device.controller.CapabilityController;
import com.huawei.atp.device.controller.DeviceInfoController;
import com.huawei.atp.device.controller.GuideController;
import com.huawei.atp.device.controller.LoginController;
import com.huawei.atp.device.wifi.WifiDeviceDiscoverController;
import com.huawei.gateway.GatewyApplication;
import com.huawei.gateway.util.LogUtil;

import java.util.List;

public class DeviceManager implements IDiscoverDevice
{
    private static final String TAG = "DeviceManager";
    private static DeviceManager singleInstance = null;
    /**
     * Static, so switching between local and remote affects every instance. The change takes
     * effect at the next bindDevice.
     */
    private static boolean bLocal = true;
    /**
     * devices is reported when a local discovery completes and reDevices when a remote one does.
     * The setters store the list reference that is passed in.
     */
    private List<Device> devices;
    private List<Device> reDevices;
    /**
     * The device that login, save and reBind act on. Only bindDevice sets it.
     */
    private Device bindDevice;
    private DevicePersistence devicePersistence;
    private IDiscoverDevice discoverDevice;
    public CapabilityController capabilityController;
    DeviceInfoController deviceInfoController;
    LoginController loginController;
    /**
     * Callback for the current discovery. Each discoverDevice call, or three-argument
     * getDeviceInfo call, replaces it, so only the latest caller hears onDiscoverComplete.
     */
    IDiscoverCallback disCallback;


    /**
     * Creating this loads the saved devices from preferences immediately, through the
     * DevicePersistence constructor.
     */
    public DeviceManager(Context context)
    {
        devicePersistence = new DevicePersistence(context);
        discoverDevice = new WifiDeviceDiscoverController(context);
        capabilityController = new CapabilityController();
        deviceInfoController = new DeviceInfoController();
        loginController = new LoginController();
    }


    public static DeviceManager getInstance()
    {
        // Created on first use with the application's main context. After destroy, the next call
        // builds a new instance, which reloads saved devices and starts with nothing bound.
        if (singleInstance == null)
        {
            singleInstance = new DeviceManager(GatewyApplication.getMainContext());
        }
        return singleInstance;
    }

    
    public static void destroy()
    {
        singleInstance = null;
    }
    
    public void clearDevices()
    {
        if (devices != null)
        {
            devices.clear();
        }
    }
    
    public void clearReDevices()
    {
        if (reDevices != null)
        {
            reDevices.clear();
        }
    }


    public void setDeviceList(List<Device> list)
    {
        devices = list;
    }
    
    public void setReDeviceList(List<Device> list)
    {
        reDevices = list;
    }
    
    public List<Device> getDeviceList()
    {
        return devices;
    }
    
    public List<Device> getReDeviceList()
    {
        return reDevices;
    }


    @Override
    public void discoverDevice(IDiscoverCallback callback)
    {
        LogUtil.v(TAG, " start discover wifi");
        this.disCallback = callback;
        discoverDevice.discoverDevice(new IDiscoverCallback()
        {
            @Override
            public void onComplete(int result, List<Device> results)
            {
                // An empty result skips the loop and reports -1 at once. Otherwise completion
                // comes later, from the info request chain, always with local set to true.
                setDeviceList(results);
                // Only the first discovered device is bound
                for (Device dd : results)
                {
                    LogUtil.d(TAG, "device ip is " + dd.ip);
                    LogUtil.d(TAG, "device device sn = " + dd.getSerialNumber());
                    bindDevice(dd);
                    getDeviceInfo(dd, true);
                    break;
                }
                if (results.isEmpty())
                {
                    DeviceManager.this.onDiscoverComplete(-1, true);
                }
            }
        });
    }


    /**
     * Points capabilityController at the device by serial number and base URL, then records the
     * device as bound. A null device changes nothing.
     */
    public void bindDevice(Device dInfo)
    {
        LogUtil.d(TAG, "bindDevice = " + dInfo);
        if (dInfo != null)
        {
            String baseUrl;
            if (bLocal)
            {
                baseUrl = "http://" + dInfo.ip;
            }
            else
            {
                baseUrl = "https://remote.example/api";
            }
            LogUtil.v(TAG, "bindDevice baseUrl = " + baseUrl);
            capabilityController.bind(dInfo.getSerialNumber(), baseUrl);
            bindDevice = dInfo;
        }
    }
    
    
    /**
     * Binds the current bindDevice again, so a changed bLocal produces a new base URL. When
     * nothing is bound, the call only logs.
     */
    public void reBind(){
        if(bindDevice!=null&&bindDevice.getUserAccount()!=null){
            LogUtil.d(TAG, "reBind device username = " + bindDevice.getUserAccount().username);
        }
        bindDevice(bindDevice);
    }


    public static boolean isbLocal()
    {
        return bLocal;
    }


    /**
     * Flips the shared mode but binds nothing again. Call reBind to bind the new base URL.
     */
    public static void switchControl()
    {
        bLocal = !bLocal;
    }


    public static void switchToRemote()
    {
        bLocal = false;
    }


    public static void switchToLocal()
    {
        bLocal = true;
    }


    public static void setLocal(boolean isLocal)
    {
        bLocal = isLocal;
    }


    public Device getBindDevice()
    {
        return bindDevice;
    }


    public void login(String password, IControllerCallback callback)
    {
        // Without a bound device, an account or a username, the callback fails at once. The
        // failure carries the login controller's id, status 0 and no result. Otherwise the given
        // password is passed on unchanged.
        if (bindDevice == null || bindDevice.getUserAccount() == null || TextUtils.isEmpty(bindDevice.getUserAccount().username))
        {
        	callback.onRequestFailure(loginController.getmControllerId(), 0, null);
        }
        else
        {
            LogUtil.d(TAG, "login deviceManage login by password: " + bindDevice.getUserAccount().username);
            loginController.login(bindDevice.getUserAccount().username, password, callback);
        }

    }


    /**
     * Runs the same checks as the other login, but uses the password saved on the bound device.
     * That password comes from getDeviceInfo, which loads it from persistence, or from autoLogin.
     */
    public void login(IControllerCallback callback)
    {
        if (bindDevice == null || bindDevice.getUserAccount() == null || TextUtils.isEmpty(bindDevice.getUserAccount().username))
        {
        	callback.onRequestFailure(loginController.getmControllerId(), 0, null);
        }
        else
        {
            LogUtil.d(TAG, "deviceManage login by password: " + bindDevice.getUserAccount().username);
            loginController.login(bindDevice.getUserAccount().username, bindDevice.password, callback);
        }

    }


    public void logout(IControllerCallback callback)
    {
        loginController.logout(callback);
    }


    public void changePwd(String curpwd, String newpwd, UserAccount account, IControllerCallback callback)
    {
        loginController.changepwd(curpwd, newpwd, account, callback);
    }


    /**
     * Requires a bound device. Puts both passwords on it and hands it to DevicePersistence, which
     * replaces any entry with the same serial and rewrites all entries to preferences.
     */
    public void save(String password, String origPassword)
    {
        bindDevice.password = password;
        bindDevice.origPasswod = origPassword;
        devicePersistence.addDevice(bindDevice);
    }


    /**
     * Codes used in this class: 100 after user accounts are read, -1 when discovery finds nothing
     * or device info fails, and -3 when reading accounts fails. The list passed is devices when
     * local is true and reDevices otherwise, and it is null if it was never set.
     */
    public void onDiscoverComplete(int result, boolean local)
    {
        LogUtil.e(TAG, "DiscoverComplete disCallback = " + disCallback);
        if (disCallback != null)
        {
            disCallback.onComplete(result, local ? devices : reDevices);
        }
    }


    /**
     * A missing device or account fails through the callback, with the device as the result. A
     * missing callback ends the call without any report. Otherwise the device is bound first,
     * because login reads bindDevice.
     */
    public void autoLogin(Device device, IControllerCallback callback)
    {
        LogUtil.v(TAG, "autoLogin");
        if (callback == null || device == null || device.getUserAccount() == null)
        {
            LogUtil.v(TAG, "callback = " + callback + " device = " + device);
            LogUtil.v(TAG,
                    " device.getUserAccount() = " + (device == null ? "null" : device.getUserAccount()));
            if (callback != null)
            {
                callback.onRequestFailure(0, 0, device);
            }
        }
        else
        {
            LogUtil.d(TAG,
                    "device username = " + device.getUserAccount().username + " device sn = "
                            + device.getSerialNumber());
            bindDevice(device);
            // On first login the saved passwords are replaced by the default one, encoded for
            // password and raw for origPasswod, and login then uses it.
            if (device.isFirstLogin())
            {
                LogUtil.d(TAG, "isFirstLogin in DeviceManage. userName" + device.getUserAccount().username);
                device.password = EncyptUtil.encodePassword("admin");
                device.origPasswod = "admin";
                login(EncyptUtil.encodePassword("admin"), callback);
            }
            else
            {
                // Otherwise a stored password is required. An empty one fails with the device as
                // the result, without trying to log in.
                if (!TextUtils.isEmpty(device.password))
                {
                    LogUtil.d(TAG, "autoLogin is DeviceManage. userName" + device.getUserAccount().username);
                    login(device.password, callback);
                }
                else
                {
                    callback.onRequestFailure(0, 0, device);
                }
            }

        }
    }


    /**
     * Same as the two-argument form, except that the given callback replaces disCallback and so
     * receives the final result of the chain.
     */
    public void getDeviceInfo(Device device, boolean local, IDiscoverCallback callback)
    {
        this.disCallback = callback;
        getDeviceInfo(device, local);
    }


    /**
     * Starts the chain for one device. Each step calls the next from its callback, and every path
     * ends in exactly one onDiscoverComplete.
     */
    public void getDeviceInfo(final Device device, final boolean local)
    {
        deviceInfoController.getInfo(new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                LogUtil.d(TAG, "<<===getDeviceInfo===>>");
                LogUtil.d(TAG, "getInfo result = " + result);
                if (result != null && result instanceof DeviceInfo)
                {
                    // Any reply that is a DeviceInfo sets isHuaweiDevice. Anything else, including
                    // null, clears it and ends the chain with -1.
                    device.isHuaweiDevice = true;
                    device.setDeviceInfo((DeviceInfo)result);
                    device.info.Status = true;
                    
                    // Passwords are loaded only at this point because DevicePersistence matches
                    // saved entries by serial number, which this reply supplies. With no match,
                    // both become null.
                    device.password = devicePersistence.getDevicePassword(device);
                    device.origPasswod = devicePersistence.getDeviceOrigPwd(device);
                    getDeviceCapability(device, local);
                }
                else
                {
                    device.isHuaweiDevice = false;
                    onDiscoverComplete(-1, local);
                }
            }


            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                LogUtil.d(TAG, "<<===getDeviceInfo failed ===>>");
                device.isHuaweiDevice = false;
                onDiscoverComplete(-1, local);
            }
        });
    }
    
    // the accounts are read once the guide flag is in, so the login it leads to sees that flag
    private void getGuideWiarzdInfo(final Device device, DeviceCapability deviceCap, final boolean local) 
    {
        
        // If either argument is null, or the device does not report support for the channel
        // wizard, the guide request is skipped and accounts are read directly.
        if (null == device || null == deviceCap || !deviceCap.getSupportChannelWizard())
        {
            getUserAccount(device, local);
            return;
        }

        IControllerCallback callback = new IControllerCallback()
        {

            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                GuideEntity guide = (GuideEntity)result;
                if (null != guide)
                {
                    device.setHasGuided(guide.hasGuided());
                    LogUtil.e(TAG, "isHasGuided = " + device.isHasGuided());
                }
                getUserAccount(device, local);
            }

            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                LogUtil.e(TAG, "isHasGuided onRequestFailure = " + device.isHasGuided());
                getUserAccount(device, local);
            }
        };
        
        GuideController guideInfoController = new GuideController();
        // The flag is set to true before the request, so a failed request or a null reply leaves
        // the device treated as guided.
        device.setHasGuided(true);
        LogUtil.e(TAG, "1 isHasGuided = " + device.isHasGuided());
        guideInfoController.getInfo(callback);
    }

    private void getDeviceCapability(final Device device, final boolean local)
    {
        capabilityController.getInfo(new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                LogUtil.v(TAG, String.valueOf(result));
                // A reply that is not a DeviceCapability leaves the capability unset, skips the
                // guide step and goes straight to accounts.
                if (result != null && result instanceof DeviceCapability)
                {
                    device.setDeviceCapability((DeviceCapability)result);
                    LogUtil.d(TAG, "device capbility is " + device.getDeviceCapability().dump());
                    
                    getGuideWiarzdInfo(device, (DeviceCapability)result, local);
                    return;
                }
                getUserAccount(device, local);
            }


            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                // Fall back to a default capability set
                DeviceCapability cap = new DeviceCapability();
                // Only the version is set on this fallback. The guide step is skipped on this path
                // too.
                cap.setVersion("1.1");
                device.setDeviceCapability(cap);
                LogUtil.d(TAG, "device capbility is " + device.getDeviceCapability().dump());
                getUserAccount(device, local);
            }
        });
    }


    private void getUserAccount(final Device device, final boolean local)
    {
        loginController.getInfos(new IControllerCallback()
        {
            @Override
            public void onRequestSuccess(int controlId, int statusCode, Object result)
            {
                // A single account is used as it is. An empty list, or a reply that is not a List,
                // gives the default user.
                if (result != null && result instanceof List)
                {
                    // Unchecked cast: the elements are taken to be UserAccount, which the
                    // isAdminUser calls below rely on.
                    List<UserAccount> userlist = (List<UserAccount>)result;
                    if (userlist.size() == 1)
                    {
                        device.setUserAccount(userlist.get(0));
                    }
                    else if (userlist.size() == 0)
                    {
                        LogUtil.e(TAG, " list  size = 0 ");
                        device.setUserAccount(UserAccount.createDefaultUser());
                    }
                    else
                    {
                        // Several accounts: use the first admin account
                        for (UserAccount account : userlist)
                        {
                            // When several accounts include no admin, no account is set. A new
                            // device then keeps a null account, and login or autoLogin report
                            // failure.
                            if (account.isAdminUser())
                            {
                                device.setUserAccount(account);
                                break;
                            }
                        }
                    }
                }
                else
                {
                	LogUtil.e(TAG, " result =  null");
                    device.setUserAccount(UserAccount.createDefaultUser());
                }
                // Every successful reply counts as code 100, whichever account was chosen.
                DeviceManager.this.onDiscoverComplete(100, local);
            }


            @Override
            public void onRequestFailure(int controlId, int statusCode, Object result)
            {
                // A failed account request ends with -3 and leaves the account unchanged.
                DeviceManager.this.onDiscoverComplete(-3, local);
            }
        });
    }
    
    public void setHeartBeatEnabled(boolean enableHeart)
    {
        if (loginController != null)
        {
            loginController.setHeartBeatEnabled(enableHeart);
        }
    }

    /**
     * Marks the bound device as logged in only when the given device has the same serial number,
     * with two nulls counting as equal. A null device clears the flag, and with nothing bound the
     * call does nothing.
     */
    public void setDeviceisLogined(Device device)
    {
        if (null == bindDevice)
        {
            return;
        }

        if (null == device)
        {
            bindDevice.setHasLogin(false);
            return;
        }
        
        if (TextUtils.equals(bindDevice.getSerialNumber(), device.getSerialNumber()))
        {
            bindDevice.setHasLogin(true);
        }
    }

    public void setLogined(boolean ev) 
    {
        if(bindDevice != null)
        {
            bindDevice.setHasLogin(ev);
        }
    }
}
