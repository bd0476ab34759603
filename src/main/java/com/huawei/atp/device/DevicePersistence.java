/*
 * Stores saved devices and their passwords in the private preferences file RuMate, and loads all
 * of them into memory once, at construction. Entries use numbered keys plus a count: entry i uses
 * the serial, password and original-password keys with i appended. The count decides how many
 * entries are read back. Lookup and replacement rely on Device.equals, so entries match by serial
 * number, and the list keeps them in save order with the newest last.
 */
package com.huawei.atp.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.huawei.atp.common.AESUtil;
import com.huawei.atp.device.bean.DeviceInfo;
import com.huawei.gateway.util.LogUtil;

import java.util.ArrayList;

public class DevicePersistence
{
    static final String DEVICE_SIZE_TAG = "deive_size";
    static final String DEVICE_SN_TAG = "device_sn";
    static final String DEVICE_PASSWORD_TAG = "device_password";
    static final String DEVICE_ORIGN_PASSWORD_TAG = "device_orig_password";
    static final String TAG = "DevicePersistence";
    public static final String KEY_FROM_WHERE = "from_where";
    public static final int VALUE_FROM_WHERE = 1001;

    /**
     * Key for the AES encryption of the original password only. The other password is stored as
     * given.
     */
    private static final String ORIGIN_PWD_AES_KEY = "REPLACE_WITH_KEY";
    
    private ArrayList<Device> list = new ArrayList<Device>();
    private Context context;
    private int size;


    public DevicePersistence(Context context)
    {
        this.context = context;
        load();
    }


    /**
     * Returns the password of the first stored entry with the same serial. Returns null when none
     * matches or when the given device has no info.
     */
    public String getDevicePassword(Device device)
    {
        String password = null;
        for (Device dd : list)
        {
            if (dd.equals(device))
            {
                password = dd.password;
                break;
            }
        }
        return password;
    }
    
    public String getDeviceOrigPwd(Device device)
    {
        String password = null;
        for (Device dd : list)
        {
            if (dd.equals(device))
            {
                password = dd.origPasswod;
                break;
            }
        }
        return password;
    }


    /**
     * Removes one earlier entry with the same serial, then appends this one, so a device saved
     * again moves to the end. The whole list is then rewritten.
     */
    public void addDevice(Device device)
    {
        list.remove(device);
        list.add(device);
        save();
    }


    private void load()
    {
        SharedPreferences sp = context.getSharedPreferences("RuMate", Context.MODE_PRIVATE);
        PreferenceManager.getDefaultSharedPreferences(context);
        list.clear();
        // Example: with deive_size at 2, entries 0 and 1 are read. Keys with higher indexes, left
        // over from an earlier, longer list, are ignored.
        size = sp.getInt(DEVICE_SIZE_TAG, 0);
        LogUtil.v(TAG, "load device count ... " + size);
        for (int i = 0; i < size; i++)
        {
            Device dd = new Device();
            dd.info = new DeviceInfo();
            // Loaded entries carry only the serial number and passwords, which is enough for
            // equality and password lookup.
            dd.info.SerialNumber = sp.getString(DEVICE_SN_TAG + i, null);
            dd.password = sp.getString(DEVICE_PASSWORD_TAG + i, null);
            String originPwd = sp.getString(DEVICE_ORIGN_PASSWORD_TAG + i, null);
            try
            {
                // If decryption throws, the stored text is kept as the original password.
                originPwd = AESUtil.AESBaseDecrypt(originPwd, ORIGIN_PWD_AES_KEY.getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            dd.origPasswod = originPwd;
            
            LogUtil.v(TAG, "load devive " + i + " sn = " + dd.getSerialNumber());
            list.add(dd);
        }
    }
    
    /** Stores VALUE_FROM_WHERE under KEY_FROM_WHERE unless it is already set. */
    public void writeToImprovePower()
    {
        SharedPreferences sp = context.getSharedPreferences("RuMate", Context.MODE_PRIVATE);
        if(VALUE_FROM_WHERE != sp.getInt(KEY_FROM_WHERE, 0))
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(KEY_FROM_WHERE, VALUE_FROM_WHERE);
            editor.commit();
        }
        LogUtil.v(TAG, "writeToImprovePower() preference: from_where="+sp.getInt(KEY_FROM_WHERE, 0));
    }


    private void save()
    {
        SharedPreferences sp = context.getSharedPreferences("RuMate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The count is written first and every index below it is overwritten, so the stored count
        // and entries match the list.
        editor.putInt(DEVICE_SIZE_TAG, list.size());
        for (int i = 0; i < list.size(); i++)
        {
            editor.remove(DEVICE_SN_TAG + i);
            editor.putString(DEVICE_SN_TAG + i, list.get(i).getSerialNumber());
            editor.remove(DEVICE_PASSWORD_TAG + i);
            editor.putString(DEVICE_PASSWORD_TAG + i, list.get(i).password);
            
            editor.remove(DEVICE_ORIGN_PASSWORD_TAG + i);
            // If encryption throws, an empty string is stored for that entry.
            String originPwd = "";
            try
            {
                originPwd = AESUtil.AESBaseEncrypt(list.get(i).origPasswod, ORIGIN_PWD_AES_KEY.getBytes());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            editor.putString(DEVICE_ORIGN_PASSWORD_TAG + i, originPwd);
        }
        editor.commit();
    }
    
    /**
     * Returns the most recently saved entry, since addDevice appends, or null when nothing is
     * saved.
     */
    public Device getLastLoginDevice()
    {
        if (list != null && list.size() >= 1)
        {
            return list.get(list.size()-1);
        }
        else
        {
            return null;
        }
    }
}
