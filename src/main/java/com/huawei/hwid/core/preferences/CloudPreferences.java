/*
 * Wraps one private SharedPreferences file and offers typed getters and setters, plus bulk write
 * and read through ContentValues. The preferences field is opened once in the constructor and is
 * the only state. The getters, write and read check it for null and fall back to defaults, false
 * or null. Each single-value setter and deleteKey commits at once, while write puts every entry
 * into one editor and commits once. Subclasses pass their own file name and add their own keys on
 * top.
 */
package com.huawei.hwid.core.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class CloudPreferences
{

    protected SharedPreferences preferences;
    public static final boolean DEF_BOOLEAN_VALUE = true;
    private static final String DEF_STRING_VALUE = "";
    public static final String TAG = "CloudPreference";
    /**
     * 根据key获取boolean值，若没有此值，则返回false
     */
    public boolean getBoolean(String key)
    {
        // Defaults to false both when preferences is null and when the key is absent.
        boolean result = false;
        if (preferences != null)
        {
            result = preferences.getBoolean(key, false);
        }
        return result;
    }

    /**
     * 根据key获取String值，若没有此值，则返回空字符串
     */
    public String getString(String key)
    {
        String result = DEF_STRING_VALUE;
        if (preferences != null)
        {
            result = preferences.getString(key, DEF_STRING_VALUE);
        }
        return result;
    }
    /**
     * 根据key获取int值，若没有此值，则返回0
     */
    public int getInt(String key)
    {
        int result = 0;
        if (preferences != null)
        {
            result = preferences.getInt(key, 0);
        }
        return result;
    }

    public long getLong(String key)
    {
        // An absent key gives 0, so callers cannot tell a stored 0 from a missing one. The
        // two-argument overload lets them choose another default.
        long result = 0;
        if (preferences != null)
        {
            result = preferences.getLong(key, 0);
        }
        return result;
    }
    
    public long getLong(String key, long defaultValue)
    {
        long result = defaultValue;
        if (preferences != null)
        {
            result = preferences.getLong(key, defaultValue);
        }
        return result;
    }

    /**
     * 构造方法，创建Preferences
     * 
     * @param context
     *            应用上下文
     * @param preferencesname
     *            SharedPreferences名称
     */
    public CloudPreferences(Context context, String preferencesname)
    {
        // A null context fails at once with NullPointerException instead of leaving preferences
        // unset.
        if (context != null)
        {
            preferences = context.getSharedPreferences(preferencesname,
                    Context.MODE_PRIVATE);
        }
        else
        {
            throw new NullPointerException("context is null!");
        }
    }

    /**
     * 向配置文件中写数据，使用<code>ContentValues</code>存储多对字段，以字段值对做为本次存储数据。
     * 且此写操作为原子操作，一次存储多个字段对，保证数据完整。使用皆可commit，提供数据的更新和新增两种功能
     * 此方法暂时不支持Array类型的变量的存取。仅支持byte,short,int,long,float,double,String,Boolean
     * 
     * @param values
     *            存储的字段对
     * @return 返回是否存储成功。
     *         1. preferences为null的话返回false。
     *         2. 其他则调用SharedPreferences.commit()方法，返回commit()的结果。
     */
    public boolean write(ContentValues values)
    {
        boolean writeResult = false;
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                Set<Map.Entry<String, Object>> valueset = values.valueSet();
                // Each value is mapped by its runtime type. Short and Byte widen to int, and
                // Double narrows to float, so a double such as 0.1 is stored only to float
                // precision. A value of any other type, including null, is skipped without error.
                for (Map.Entry<String, Object> entry : valueset)
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String)
                    {
                        editor.putString(key, String.valueOf(value));
                    }
                    else if (value instanceof Integer || value instanceof Short
                            || value instanceof Byte)
                    {
                        editor.putInt(key, ((Number) value).intValue());
                    }
                    else if (value instanceof Long)
                    {
                        editor.putLong(key, (Long) value);
                    }
                    else if (value instanceof Float || value instanceof Double)
                    {
                        editor.putFloat(key, ((Number) value).floatValue());
                    }
                    else if (value instanceof Boolean)
                    {
                        editor.putBoolean(key, (Boolean) value);
                    }
                }
                // commit writes synchronously and its result is returned. An empty ContentValues
                // still commits, with no changes.
                writeResult = editor.commit();
            }
        }
        return writeResult;
    }

    /**
     * 读出当前存储的数据。 读出的数据为添加时类型相同的变量值。 仅支持byte,short,int,long,float,double,String,Boolean。
     * 
     * @return 返回ContentValues类型的Map。若不存在preferences，则返回null
     */
    public ContentValues read()
    {
        ContentValues result = null;
        if (preferences != null)
        {
            // Stored values of types outside the branches below, such as string sets, fall through
            // every test and are left out of the result.
            Map<String, ?> datamap = preferences.getAll();
            if (datamap != null)
            {
                result = new ContentValues();
                Set<? extends Map.Entry<String, ?>> entryset = datamap.entrySet();
                for (Map.Entry<String, ?> entry : entryset)
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String)
                    {
                        result.put(key, String.valueOf(value));
                    }
                    else if (value instanceof Integer || value instanceof Short
                            || value instanceof Byte)
                    {
                        result.put(key, (Integer) value);
                    }
                    else if (value instanceof Long)
                    {
                        result.put(key, (Long) value);
                    }
                    else if (value instanceof Float || value instanceof Double)
                    {
                        result.put(key, (Float) value);
                    }
                    else if (value instanceof Boolean)
                    {
                        result.put(key, (Boolean) value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 保存字符串到SharedPreferences
     * 
     * @param Key
     *            键值，通过Key取值
     * @param value
     *            待保存的数据
     */
    public void saveString(String Key, String value)
    {
        // Each setter opens its own editor and commits one key synchronously on the calling
        // thread, so several calls mean several disk writes. write stores several keys in one
        // commit.
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
            editor.putString(Key, value).commit();
        }
    }
    
    /**
     * The parameter named defaultValue is the value stored, not a fallback.
     */
    public void saveLong(String Key, long defaultValue)
    {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
            editor.putLong(Key, defaultValue).commit();
        }
    }
    
    public void saveInt(String Key, int value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
            editor.putInt(Key, value).commit();
        }
    }
    
    public void saveBoolean(String Key, boolean value)
    {
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null)
        {
            editor.putBoolean(Key, value).commit();
        }
    }
    /**
     * 判断是否包含对应key的preference
     */
    public boolean containsKey(String key)
    {
        // False when preferences is null. Otherwise true for a key of any stored type, even one
        // holding an empty string.
        boolean result = false;
        if (preferences != null)
        {
            result = preferences.contains(key);
        }
        return result;
    }
    /**
     * 删除key值
     */
    public void deleteKey(String key)
    {
        SharedPreferences.Editor editor = preferences.edit();
        if(editor!=null)
        {
            // Removing a key that is not present still commits and leaves the file unchanged.
            editor.remove(key).commit();
        }
    }
}
