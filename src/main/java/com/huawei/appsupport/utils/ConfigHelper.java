/*
 * Loads key-value properties from files in the app's assets into one shared table and answers
 * lookups from it. Each load adds to the table, so a key in a later file replaces the same key
 * from an earlier one.
 */
package com.huawei.appsupport.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets下的配置文件（如config.properties），加载前取值为null/默认值
 */
public class ConfigHelper {

    private static final Properties PROPS = new Properties();

    public static synchronized void loadConfig(Context context, String name) {
        if (context == null || name == null) {
            return;
        }
        // A missing asset is only logged; the table keeps what earlier loads gave.
        try (InputStream in = context.getAssets().open(name)) {
            PROPS.load(in);
        } catch (IOException e) {
            DebugLog.d("ConfigHelper", "no config " + name);
        }
    }

    public static String getProperty(String key) {
        return getProperty(key, null);
    }

    public static synchronized String getProperty(String key, String def) {
        return PROPS.getProperty(key, def);
    }
}
