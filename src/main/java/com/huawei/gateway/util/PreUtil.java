/*
 * Wraps one private SharedPreferences file per instance and gives typed reads that fall back to
 * defaults (empty string, 0, or a caller-given boolean) when the key or the preferences object is
 * absent. Writes go through an Editor and are committed synchronously, either one key per call or
 * in bulk from a ContentValues, and read() copies the whole file back into a ContentValues. Nested
 * subclasses fix the file and key names for push settings, account data, update tracking and the
 * last remote device; three of them hand out one lazily created instance held in a static field,
 * so all callers of those accessors share one object.
 */
package com.huawei.gateway.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.cloudservice.CloudAccount;

import java.util.Map;
import java.util.Set;

public class PreUtil
{
    /**
     * Opened once in the constructor and inherited by the subclasses; every read and write goes
     * through it, so all methods on one instance see the same file.
     */
    protected SharedPreferences preferenses;

    public static final int DEFAULT_SHAREDPERENCES_MODE = Context.MODE_PRIVATE;
    public static final boolean DEF_BOOLEAN_VALUE = true;
    private static final String DEF_STRING_VALUE = "";

    public static final String TAG = "PreUtil";

    /**
     * Returns the stored boolean for key, or defaul when the key is missing or no preferences
     * object is open; when the object exists the value is read once for the log line and again for
     * the result.
     */
    public boolean getBoolean(String key, boolean defaul)
    {
        LogUtil.e(TAG, "getBoolean preferenses = " + preferenses);
        if (preferenses != null)
        {
            LogUtil.e(TAG, "getBoolean preferenses.getBoolean(key, defaul) = " + preferenses.getBoolean(key, defaul));
        }
        return preferenses != null ? preferenses.getBoolean(key, defaul) : defaul;
    }

    /**
     * A missing key and a missing preferences object both yield the empty string, so callers
     * cannot tell an absent key from one stored as empty; containsKey or isExist answer that.
     */
    public String getString(String key)
    {
        return preferenses != null ? preferenses.getString(key, DEF_STRING_VALUE) : DEF_STRING_VALUE;
    }

    public int getInt(String key)
    {
        return preferenses != null ? preferenses.getInt(key, 0) : 0;
    }

    public long getLong(String key)
    {
        return preferenses != null ? preferenses.getLong(key, 0) : 0;
    }

    /**
     * Throws NullPointerException on a null context; table names the preferences file, which is
     * opened with MODE_PRIVATE so only this app can read it.
     */
    public PreUtil(Context context, String table)
    {
        if (context == null)
            throw new NullPointerException("context is null!");

        if (preferenses == null)
        {
            preferenses = context.getSharedPreferences(table, DEFAULT_SHAREDPERENCES_MODE);
        }
    }

    /**
     * Copies every entry of values into one Editor and returns commit()'s result, or false when no
     * preferences object is open. Each value goes to the nearest setter: Short and Byte widen to
     * int, Double narrows to float, and null or any other type is skipped. Example:
     * {count=(short)3, ratio=2.5d} stores count as int 3 and ratio as float 2.5f.
     */
    public boolean write(ContentValues values)
    {
        boolean result = false;
        if (preferenses != null)
        {
            SharedPreferences.Editor editor = preferenses.edit();
            if (editor != null)
            {
                Set<Map.Entry<String, Object>> entries = values.valueSet();
                //@formatter:off
                for (Map.Entry<String, Object> entry : entries)
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String)
                        editor.putString(key, String.valueOf(value));
                    else if (value instanceof Integer || value instanceof Short || value instanceof Byte)
                        editor.putInt(key, ((Number) value).intValue());
                    else if (value instanceof Long)
                        editor.putLong(key, (Long) value);
                    else if (value instanceof Float || value instanceof Double)
                        editor.putFloat(key, ((Number) value).floatValue());
                    else if (value instanceof Boolean)
                        editor.putBoolean(key, (Boolean) value);
                }
                // One synchronous commit for the whole batch, so the returned boolean covers all
                // the entries put above together.
                result = editor.commit();
                //@formatter:on
            }
        }
        return result;
    }

    /**
     * Returns null when no preferences object is open, otherwise a ContentValues with every
     * String, Integer, Long, Float and Boolean entry of the file; a string set, which getAll() can
     * also return, matches no branch and is left out. An empty file gives an empty, non-null
     * ContentValues.
     */
    @SuppressWarnings("unchecked")
    public ContentValues read()
    {
        ContentValues values = null;
        if (preferenses != null)
        {
            Map<String, Object> map = (Map<String, Object>) preferenses.getAll();
            if (map != null)
            {
                values = new ContentValues();
                Set<Map.Entry<String, Object>> entries = map.entrySet();
                //@formatter:off
                for (Map.Entry<String, Object> entry : entries)
                {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (value instanceof String)
                        values.put(key, String.valueOf(value));
                    else if (value instanceof Integer || value instanceof Short || value instanceof Byte)
                        values.put(key, (Integer) value);
                    else if (value instanceof Long)
                        values.put(key, (Long) value);
                    else if (value instanceof Float || value instanceof Double)
                        values.put(key, (Float) value);
                    else if (value instanceof Boolean)
                        values.put(key, (Boolean) value);
                }
                //@formatter:on
            }
        }
        return values;
    }

    /**
     * Each save method commits right away, so a run of saves does one disk write per key, unlike
     * the single batch commit in write().
     */
    public void saveString(String key, String value)
    {
        SharedPreferences.Editor editor = preferenses.edit();
        if (editor != null)
        {
            editor.putString(key, value).commit();
        }
    }

    public void saveBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = preferenses.edit();
        if (editor != null)
        {
            editor.putBoolean(key, value).commit();
        }
    }

    public void saveInt(String key, int value)
    {
        SharedPreferences.Editor editor = preferenses.edit();
        if (editor != null)
        {
            editor.putInt(key, value).commit();
        }
    }

    public void saveLong(String key, long value)
    {
        SharedPreferences.Editor editor = preferenses.edit();
        if (editor != null)
        {
            editor.putLong(key, value).commit();
        }
    }

    /**
     * Returns false when no preferences object is open; isExist below gives the same answer.
     */
    public boolean containsKey(String key)
    {
        return preferenses != null && preferenses.contains(key);
    }

    /**
     * Removing an absent key still commits and changes nothing; afterwards the getters return
     * their defaults for that key.
     */
    public void deleteKey(String key)
    {
        SharedPreferences.Editor editor = preferenses.edit();
        if (editor != null)
        {
            editor.remove(key).commit();
        }
    }

    public boolean isExist(String key)
    {
        return preferenses != null ? preferenses.contains(key) : false;
    }

    /**
     * 推送相关的SHARED PREFERENCES
     */
    public static class PushPreferences extends PreUtil
    {
        private static final String PUSH_INFO = "push_info";
        public static final String PUSH_DEVICE_TOKEN = "device_token";
        public static final String PUSH_STATE = "push_state";

        private static PushPreferences mPushPreferences;

        private PushPreferences(Context context)
        {
            super(context, PUSH_INFO);
        }

        /**
         * Creates the instance from the first Context passed in; later calls return that same
         * object and ignore their argument.
         */
        public static PushPreferences getPushPreferences(Context context)
        {
            if (mPushPreferences == null)
            {
                mPushPreferences = new PushPreferences(context);
            }
            return mPushPreferences;
        }

        public void saveDeviceToken(String deviceToken)
        {
            saveString(PUSH_DEVICE_TOKEN, deviceToken);
        }

        public String getDeviceToken()
        {
            return getString(PUSH_DEVICE_TOKEN);
        }

        public void setPushState(boolean state)
        {
            saveBoolean(PUSH_STATE, state);
        }

        /**
         * Push counts as on until setPushState(false) has been stored, because a missing key
         * defaults to true.
         */
        public boolean isPushOn()
        {
            return getBoolean(PUSH_STATE, true);
        }
    }

    /**
     * 用户信息的SHARED PREFERENCES
     */
    public static class CloudAccountPre extends PreUtil
    {
        private static final String TAG = "CloudAccountPre";

        private static final String FILE_NAME = "cloudAccount";

        private static CloudAccountPre mAccountPreferences;

        /**
         * Gates getAccount: the other account keys are read back only while this flag is true.
         */
        private static final String IS_LOGINED = "account_is_logined";

        public static final String ACCOUNT_ID = "account_id";

        private static final String ACCOUNT_NAME = "account_name";

        public static final String ACCOUNT_TOKEN = "account_token";

        public static final String ACCOUNT_DEVID = "account_devid";

        public static final String ACCOUNT_DEVTYPE = "account_devtype";

        private CloudAccountPre(Context context, String table)
        {
            super(context, table);
        }

        public static CloudAccountPre getCloudAccountPreferences(Context context)
        {
            if (mAccountPreferences == null)
            {
                // Same lazy single-instance pattern as getPushPreferences, backed by the
                // cloudAccount file.
                mAccountPreferences = new CloudAccountPre(context, FILE_NAME);
            }

            return mAccountPreferences;
        }

        /**
         * 保存用户信息
         * 
         * @param cloudAccount
         */
        public void saveAccount(CloudAccount cloudAccount)
        {
            // A null account is handled as a logout, clearing the flag and every stored field.
            if (cloudAccount == null)
            {
                clearAccount();
                return;
            }

            // The flag is committed before the fields, each save being its own commit, so a reader
            // between these calls can see the flag true while fields still hold empty strings or
            // the previous account's values.
            saveBoolean(IS_LOGINED, true);
            LogUtil.e(TAG, "isLogin = " + getBoolean(IS_LOGINED, false));
            saveString(ACCOUNT_NAME, cloudAccount.getAccountName());
            saveString(ACCOUNT_ID, cloudAccount.getUserId());
            saveString(ACCOUNT_TOKEN, cloudAccount.getServiceToken());
            saveString(ACCOUNT_DEVTYPE, cloudAccount.getDeviceType());
            saveString(ACCOUNT_DEVID, cloudAccount.getDeviceId());
            LogUtil.e(TAG, "saveAccount -> cloudAccount name = " + cloudAccount.getAccountName() + " , id = "
                    + cloudAccount.getUserId() + ", device id = "
                    + cloudAccount.getDeviceId() + ", device type = " + cloudAccount.getDeviceType());
        }

        /**
         * 清除用户信息
         */
        public void clearAccount()
        {
            // The flag is stored as false rather than removed and the five fields are deleted, so
            // getAccount returns null, isLogin returns false and getString on those keys yields
            // empty strings.
            saveBoolean(IS_LOGINED, false);
            deleteKey(ACCOUNT_NAME);
            deleteKey(ACCOUNT_ID);
            deleteKey(ACCOUNT_TOKEN);
            deleteKey(ACCOUNT_DEVID);
            deleteKey(ACCOUNT_DEVTYPE);
        }

        /**
         * 获取用户信息
         */
        public CloudAccount getAccount()
        {
            CloudAccount cloudAccount = null;

            // Returns null whenever the flag is false or absent, without reading the other keys.
            if (!getBoolean(IS_LOGINED, false))// 没有登录，就不要往下走了
            {
                return cloudAccount;
            }

            // Fields that were never saved come back as empty strings from getString, not null.
            cloudAccount = new CloudAccount(null);
            cloudAccount.getAccountData().setAccountName(getString(ACCOUNT_NAME));
            cloudAccount.getAccountData().setUserId(getString(ACCOUNT_ID));
            cloudAccount.getAccountData().setTokenOrST(getString(ACCOUNT_TOKEN));
            cloudAccount.getAccountData().setDeviceId(getString(ACCOUNT_DEVID));
            cloudAccount.getAccountData().setDeviceType(getString(ACCOUNT_DEVTYPE));
            LogUtil.e(TAG, "getAccount -> cloudAccount name = " + cloudAccount.getAccountName() + " , id = "
                    + cloudAccount.getUserId() + ", device id = "
                    + cloudAccount.getDeviceId() + ", device type = " + cloudAccount.getDeviceType());

            return cloudAccount;
        }

        /**
         * 判断是否用户是否登录
         */
        public boolean isLogin()
        {
            // An absent flag counts as logged out.
            LogUtil.e(TAG, "isLogin getBoolean = " + getBoolean(IS_LOGINED, false));
            return getBoolean(IS_LOGINED, false);
        }
    }

    /**
     * 升级管理的SHARED PREFERENCES
     */
    public static class UpdateSelf_Preferences extends PreUtil
    {
        private static final String UPDATE_INFO = "updateself_info";

        public static final String LAST_VERSION = "last_versioncode";

        /**
         * Always opens the updateself_info file; this class has a public constructor and no shared
         * instance, so each call creates a separate object.
         */
        public UpdateSelf_Preferences(Context context, int mode)
        {
            super(context, UPDATE_INFO);
        }

        /**
         * Commits the version string directly and throws NullPointerException, rather than doing
         * nothing, when no preferences object is open.
         */
        public void saveVersioncode(String value)
        {
            if (preferenses != null)
            {
                preferenses.edit().putString(LAST_VERSION, value).commit();
            }
            else
                throw new NullPointerException("SharedPreferences is null!");
        }

        /**
         * Returns false only when a version is stored and equals versioncode exactly: stored "120"
         * with "120" gives false, with "121" gives true, and no stored version gives true. A null
         * versioncode makes equals return false, so it also gives true.
         */
        public boolean NeedShowUpdate(String versioncode)
        {
            if (isExist(LAST_VERSION))
            {
                if (preferenses.getString(LAST_VERSION, "").equals(versioncode))
                    return false;
            }
            return true;
        }
    }

    /**
     * 上次登录设备的SHARED PREFERENCES
     */
    public static class RemoteDevicePre extends PreUtil
    {
        public static final String TABLE_NAME = "remote_device";

        public static final String LAST_LOGIN_DEVICE = "device_id";

        private static RemoteDevicePre mDevicePreferences;

        private RemoteDevicePre(Context context, String table)
        {
            super(context, table);
        }

        public static RemoteDevicePre getDevicePreferences(Context context)
        {
            if (mDevicePreferences == null)
            {
                // Lazily creates the shared instance on the remote_device file; the Context passed
                // on later calls is ignored.
                mDevicePreferences = new RemoteDevicePre(context, TABLE_NAME);
            }

            return mDevicePreferences;
        }

        /**
         * 保存上次登录设备信息
         * 
         * @param SN
         */
        public void save(String SN)
        {
            // There is a single slot, so each call overwrites the earlier value and only the most
            // recent one is kept.
            saveString(LAST_LOGIN_DEVICE, SN);
        }

        /**
         * 获取上次登录设备信息
         */
        public String getLastRemoteDevice()
        {
            return getString(LAST_LOGIN_DEVICE);
        }

        /**
         * 清除上次登录信息
         */
        public void clearPreferences()
        {
            deleteKey(LAST_LOGIN_DEVICE);
        }

    }

}
