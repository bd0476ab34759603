package com.huawei.atp.bean;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TimeModelBean
 * 
 */
public class TimeModelBean extends Bean implements Serializable {

    /**
     * the value of daily model
     */
    public static final int MODE_DAILY = 0;
    
    /**
     * the value of weekly model
     */
    public static final int MODE_WEEKLY = 1;
    
    /**
     * mac address element key
     */
    public static final String MAC_ELEMENT = "MACAddress";
    
    /**
     * mode id
     */
    public String ID;
    /**
     * mode name
     */
    public String RuleName;
    /**
     * mode enable
     */
    public Boolean Enable;
    /**
     * mode type
     */
    public int TimeMode;
    /**
     * daily mode begin time
     */
    public String DailyFrom;
    /**
     * daily mode end time
     */
    public String DailyTo;
    
    /**
     * Sunday enable
     */
    public boolean Sundayenable;
    /**
     * weekly model Sunday begin time
     */
    public String SundayFrom;
    /**
     * weekly model Sunday end time
     */
    public String SundayTo;
    
    /**
     * Monday enable
     */
    public boolean Mondayenable;
    /**
     * weekly model Monday begin time
     */
    public String MondayFrom;
    /**
     * weekly model Monday end time
     */
    public String MondayTo;
    
    /**
     * Tuesday enable
     */
    public boolean Tuesdayenable;
    /**
     * weekly model Tuesday begin time
     */
    public String TuesdayFrom;
    /**
     * weekly model Tuesday end time
     */
    public String TuesdayTo;
    
    /**
     * Wednesday enable
     */
    public boolean Wednesdayenable;
    /**
     * weekly model Wednesday begin time
     */
    public String WednesdayFrom;
    /**
     * weekly model Wednesday end time
     */
    public String WednesdayTo;
    
    /**
     * Thursday enable
     */
    public boolean Thursdayenable;
    /**
     * weekly model Thursday begin time
     */
    public String ThursdayFrom;
    /**
     * weekly model Thursday end time
     */
    public String ThursdayTo;
    
    /**
     * Friday enable
     */
    public boolean Fridayenable;
    /**
     * weekly model Friday begin time
     */
    public String FridayFrom;
    /**
     * weekly model Friday end time
     */
    public String FridayTo;
    
    /**
     * Saturday enable
     */
    public boolean Saturdayenable;
    /**
     * weekly model Saturday begin time
     */
    public String SaturdayFrom;
    /**
     * weekly model Saturday end time
     */
    public String SaturdayTo;
    
    /**
     * Holds device entries as a JSON array of objects, each carrying one address under
     * MAC_ELEMENT. getDevices and addDevice convert between this form and plain strings.
     */
    private JsonArray Devices;

    /**
     * Devices
     * 
     * @return the mac addresses of the devices
     */
    public ArrayList<String> getDevices() {
        // A new list is built on every call, so changes to the returned list never reach Devices.
        ArrayList<String> mDevices = new ArrayList<String>();
        if (null != mDevices) {
            try {
                mDevices.clear();
                if (null != Devices) {
                    if (0 < Devices.size()) {
                        // Each element is turned back into text and parsed again with org.json. An
                        // element without the MAC_ELEMENT key adds an empty string rather than
                        // being skipped.
                        for (JsonElement mac : Devices) {
                            if (null != mac) {
                                String jsonString = mac.toString();
                                JSONObject object = new JSONObject(jsonString);
                                String macAddr = object.optString(MAC_ELEMENT);
                                mDevices.add(macAddr);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, and the addresses collected before it are still
                // returned.
                e.printStackTrace();
            }
        }
        return mDevices;
    }

    /**
     * set devices
     * 
     * @param devices mac address
     */
    public void setDevices(ArrayList<String> devices) {
        // Devices is reset, then each addDevice call appends one address, so every address in
        // the list is kept. A null list throws NullPointerException.
        Devices = new JsonArray();
        for (String d : devices) {
            addDevice(d);
        }
    }

    /**
     * add device
     * 
     * @param mac mac address
     */
    public void addDevice(String mac) {

        try {
            // macs only ever holds the single address passed in, so the built array always has
            // exactly one element.
            ArrayList<String> macs = new ArrayList<String>();
            JSONArray array = new JSONArray();
            macs.add(mac);
            for (String m : macs) {
                JSONObject object = new JSONObject();
                object.put(MAC_ELEMENT, m);
                array.put(object);
            }
            // The new entry is appended to Devices; earlier entries are kept.
            if (null == Devices) {
                Devices = new JsonArray();
            }
            Devices.addAll(new Gson().fromJson(array.toString(), JsonArray.class));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get defult mode
     * 
     * @param f begin time
     * @param to end time
     * @return model
     */
    public static TimeModelBean getDefaultModel(String f, String to) {
        TimeModelBean bean = new TimeModelBean();
        // 1 equals MODE_WEEKLY, while all seven day switches below start off.
        bean.TimeMode = 1;
        bean.DailyFrom = f;
        bean.DailyTo = to;

        bean.Sundayenable = false;
        bean.Mondayenable = false;
        bean.Tuesdayenable = false;
        bean.Wednesdayenable = false;
        bean.Thursdayenable = false;
        bean.Fridayenable = false;
        bean.Saturdayenable = false;

        // Every weekday gets the same f/to range as the daily fields, so switching modes keeps the
        // times the user saw.
        bean.SundayFrom = f;
        bean.SundayTo = to;

        bean.MondayFrom = f;
        bean.MondayTo = to;

        bean.TuesdayFrom = f;
        bean.TuesdayTo = to;

        bean.WednesdayFrom = f;
        bean.WednesdayTo = to;

        bean.ThursdayFrom = f;
        bean.ThursdayTo = to;

        bean.FridayFrom = f;
        bean.FridayTo = to;

        bean.SaturdayFrom = f;
        bean.SaturdayTo = to;

        bean.Enable = true;

        return bean;
    }

    /**
     * get copy mode
     * 
     * @param bean model
     * @return model
     */
    public static TimeModelBean copy(TimeModelBean bean) {
        // Strings and the Boolean are shared references. Devices gets a new array, but its
        // elements are the same JsonElement objects as in the source.
        TimeModelBean t = new TimeModelBean();
        t.DailyFrom = bean.DailyFrom;
        t.DailyTo = bean.DailyTo;
        t.Enable = bean.Enable;
        t.Fridayenable = bean.Fridayenable;
        t.FridayFrom = bean.FridayFrom;
        t.FridayTo = bean.FridayTo;
        t.ID = bean.ID;
        t.Mondayenable = bean.Mondayenable;
        t.MondayFrom = bean.MondayFrom;
        t.MondayTo = bean.MondayTo;
        t.RuleName = bean.RuleName;
        t.Saturdayenable = bean.Saturdayenable;
        t.SaturdayTo = bean.SaturdayTo;
        t.SaturdayFrom = bean.SaturdayFrom;
        t.Sundayenable = bean.Sundayenable;
        t.SundayFrom = bean.SundayFrom;
        t.SundayTo = bean.SundayTo;
        t.Thursdayenable = bean.Thursdayenable;
        t.ThursdayFrom = bean.ThursdayFrom;
        t.ThursdayTo = bean.ThursdayTo;
        t.Wednesdayenable = bean.Wednesdayenable;
        t.WednesdayFrom = bean.WednesdayFrom;
        t.WednesdayTo = bean.WednesdayTo;
        t.Tuesdayenable = bean.Tuesdayenable;
        t.TuesdayFrom = bean.TuesdayFrom;
        t.TuesdayTo = bean.TuesdayTo;
        // If bean.Devices is null, the copy's Devices stays null as well.
        if (null != bean.Devices) {
            t.Devices = new JsonArray();
            t.Devices.addAll(bean.Devices);
        }
        t.TimeMode = bean.TimeMode;
        return t;
    }

    /**
     * Check whether the switch mode
     * 
     * @param old old mode
     * @param now now mode
     * @return if the same return true, else return false
     */
    public static boolean isEqualTimeModel(TimeModelBean old, TimeModelBean now) {
        boolean isEqual = false;
        if (old != null && now != null) {
            // String, Boolean and Devices fields are compared by value, two nulls matching.
            // ID is not compared.
            isEqual = (eq(old.DailyFrom, now.DailyFrom) && eq(old.DailyTo, now.DailyTo)
                    && eq(old.Enable, now.Enable)
                    && (old.TimeMode == now.TimeMode)
                    && eq(old.Devices, now.Devices)
                    && (old.Fridayenable == now.Fridayenable)
                    && eq(old.FridayFrom, now.FridayFrom)
                    && eq(old.FridayTo, now.FridayTo)
                    && (old.Mondayenable == now.Mondayenable)
                    && eq(old.MondayFrom, now.MondayFrom)
                    && eq(old.MondayTo, now.MondayTo)
                    && eq(old.RuleName, now.RuleName)
                    && (old.Saturdayenable == now.Saturdayenable)
                    && eq(old.SaturdayTo, now.SaturdayTo)
                    && eq(old.SaturdayFrom, now.SaturdayFrom)
                    && (old.Sundayenable == now.Sundayenable)
                    && eq(old.SundayFrom, now.SundayFrom)
                    && eq(old.SundayTo, now.SundayTo)
                    && (old.Thursdayenable == now.Thursdayenable)
                    && eq(old.ThursdayFrom, now.ThursdayFrom)
                    && eq(old.ThursdayTo, now.ThursdayTo)
                    && (old.Wednesdayenable == now.Wednesdayenable)
                    && eq(old.WednesdayFrom, now.WednesdayFrom)
                    && eq(old.WednesdayTo, now.WednesdayTo)
                    && (old.Tuesdayenable == now.Tuesdayenable)
                    && eq(old.TuesdayFrom, now.TuesdayFrom) && eq(old.TuesdayTo, now.TuesdayTo));
        }
        // This returns false when either argument is null, including when both are null.
        return isEqual;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
