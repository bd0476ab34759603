/*
 * Wraps a private SharedPreferences file so callers can read and write typed values without
 * handling exceptions. Each getter falls back to a type default, and each putter reports success
 * through the boolean that commit returns. clear is the one method that lets exceptions escape.
 */
package com.huawei.gateway.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalSharedPrefrenceService {
    
    /**
     * Stays null if the constructor's lookup throws; every later wrapped call then fails inside
     * its try and returns its fallback.
     */
    private SharedPreferences sp = null;
    
    public LocalSharedPrefrenceService(Context context, String sharedName){
        try{
            sp = context.getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        }catch (Exception e) {
        }
    }

    public void remove(String key){
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            // commit writes synchronously, but its result is discarded here, so a failed remove is
            // silent.
            editor.commit();
        }catch(Exception e){  
        }
    }
    
    /**
     * Unlike the other methods, this one has no try/catch, so an exception, including one from a
     * null sp, reaches the caller.
     */
    public void clear(){
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }
    
    public int getInt(String key, int defaultValue){
        // The fallback on an exception is 0, not defaultValue; the getters below follow the same
        // pattern with false, 0 and an empty string.
        int value = 0;
        try{
            value = sp.getInt(key, defaultValue);
        }catch(Exception e){  
        }
        return value;
    }
    
    public boolean getBoolean(String key, boolean defaultValue){
        boolean value = false;
        try{
            value = sp.getBoolean(key, defaultValue);
        }catch(Exception e){  
        }
        return value;
    }
    
    public long getLong(String key, long defaultValue){
        long value = 0;
        try{
            value = sp.getLong(key, defaultValue);
        }catch(Exception e){  
        }
        return value;
    }
    
    public float getFloat(String key, float defaultValue){
        float value = 0;
        try{
            value = sp.getFloat(key, defaultValue);
        }catch(Exception e){  
        }
        return value;
    }
    
    public String getString(String key, String defValue){
        // A missing key yields defValue, which may be null, while an exception yields an empty
        // string.
        String value = "";
        try{
            value = sp.getString(key, defValue);
        }catch(Exception e){            
        }
        return value;
    }
    
    public boolean putInt(String key, int value){
        boolean flag = false;
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            // commit blocks until the write finishes and returns false if it failed; a caught
            // exception also leaves flag false.
            flag = editor.commit();
        }catch(Exception e){
        }
        return flag;
    }
    
    public boolean putBoolean(String key, boolean value){
        boolean flag = false;
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            flag = editor.commit();
        }catch(Exception e){
        }
        return flag;
    }
    
    public boolean putLong(String key, long value){
        boolean flag = false;
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            flag = editor.commit();
        }catch(Exception e){
        }
        return flag;
    }
    
    public boolean putFloat(String key, float value){
        boolean flag = false;
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putFloat(key, value);
            flag = editor.commit();
        }catch(Exception e){
        }
        return flag;
    }
    
    public boolean putString(String key, String value){
        boolean flag = false;
        try{
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            flag = editor.commit();
        }catch(Exception e){
        }
        return flag;
    }
}
