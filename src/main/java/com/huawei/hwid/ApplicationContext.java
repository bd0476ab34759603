/*
 * Process-wide singleton that keeps values in memory only: Handlers registered under caller-chosen
 * keys, plus a package-name list, a secret-key string, an account list and a Bundle, each of the
 * last four under one fixed key or field. getInstance is synchronized so concurrent first calls
 * create one instance. Nothing is persisted, so getters return null until a setter has run in the
 * same process.
 */
package com.huawei.hwid;

import android.os.Bundle;
import android.os.Handler;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplicationContext {

    private Map<String, Handler> handlerMap = new HashMap<String, Handler>();
    private static ApplicationContext context;
    private Map<String, List<String>> strMap = new HashMap<String, List<String>>();
    private Map<String, String> secretkeyMap = new HashMap<String, String>();
    private Map<String, List<HwAccount>> accountMap = new HashMap<String, List<HwAccount>>();
    private Bundle bundleOfHicloud;

    private ApplicationContext() {

    }

    public static synchronized ApplicationContext getInstance() {
        if (context == null) {
            context = new ApplicationContext();
        }
        return context;
    }

    /*
     * 注册一个handler
     */
    public void registerHandler(String key, Handler handler) {
        // A null key or handler is dropped without notice; a second handler under an existing key
        // replaces the first.
        if (key != null && handler != null) {
            handlerMap.put(key, handler);
        }
    }

    /*
     * 反注册一个handler
     */
    public boolean unregisterHandler(String key) {
        // Returns true only when a handler was registered under key, so callers can tell a removal
        // from a no-op.
        if (handlerMap.containsKey(key)) {
            handlerMap.remove(key);
            return true;
        }
        return false;
    }

    /*
     * 获取已注册的handler
     */
    public Handler getRegisteredHandler(String key) {
        return handlerMap.get(key);
    }

    /* 获取不使用帐号中心app的包名 */
    public List<String> getPackageNamesNotUseApk() {
        return strMap.get("packageNamesNotUseApk");
    }

    /* 设置不使用帐号中心app的包名 */
    public void setPackageNamesNotUseApk(List<String> packnames) {
        strMap.put("packageNamesNotUseApk", packnames);
    }

    public String getSecretKey() {
        return secretkeyMap.get("secretkey");
    }

    public void setSecretKey(String secretkey) {
        secretkeyMap.put("secretkey", secretkey);
    }
    
    public List<HwAccount> getAccounts() {
        return accountMap.get("accountMap");
    }
    
    public void setAccounts(List<HwAccount> accounts) {
        accountMap.put("accountMap", accounts);
    }

    public void setBundleOfHicloud(Bundle bundle) {
        bundleOfHicloud = bundle;
    }

    public Bundle getBundleOfHicloud() {
        return bundleOfHicloud;
    }
}
