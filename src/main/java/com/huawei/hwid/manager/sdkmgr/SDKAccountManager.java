/*
 * Stores an SDK app's accounts as one JSON array string in a private SharedPreferences file. Every
 * read goes through load, which parses the whole array. Every change loads the list, edits it in
 * memory and writes it all back through saveAccounts, so these steps run under the instance lock
 * and one change does not overwrite another. Token and cookie pass through PasswordEncrypter on
 * the way in and out. The interface's type arguments are ignored, leaving one list per app.
 * removeAccount reports to its callback on the main thread through an already-completed future.
 */
package com.huawei.hwid.manager.sdkmgr;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.IHwAccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accounts of an app that carries the SDK (no account app on the phone): kept in the app's private
 * preferences, the service token and cookie encrypted.
 */
public class SDKAccountManager implements IHwAccountManager
{
    private static final String TAG = "SDKAccountManager";

    private static final String PREFERENCE = "hwid_accounts";

    private static final String KEY_ACCOUNTS = "accounts";

    private final Context mContext;

    private SDKAccountManager(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * The shared instance, whose monitor guards every read-modify-write of the stored array.
     */
    private static SDKAccountManager sInstance;

    /** One manager per application, so its locking covers every caller. */
    public static synchronized SDKAccountManager getInstance(Context context)
    {
        // Identity check on the application context; a different one replaces the instance, and
        // with it the lock.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext())
        {
            sInstance = new SDKAccountManager(context);
        }
        return sInstance;
    }

    public synchronized List<HwAccount> getAccountsByType(String type)
    {
        // Each call parses a fresh list, so callers can edit it without touching the store until
        // they call saveAccounts.
        return load();
    }

    /**
     * Writes an empty array rather than removing the key; load reads it back as no accounts.
     */
    public void removeAllAccounts(String type)
    {
        saveAccounts(new ArrayList<HwAccount>());
    }

    /**
     * Overwrites the whole stored array, one object per account, with token and cookie encrypted
     * first. A JSONException stops before anything is written and returns false. Otherwise the
     * result is that of commit, which writes synchronously.
     */
    public synchronized boolean saveAccounts(List<HwAccount> accounts)
    {
        JSONArray array = new JSONArray();
        try
        {
            for (HwAccount account : accounts)
            {
                JSONObject o = new JSONObject();
                // JSONObject.put with a null value leaves the key out, and load's optString
                // defaults of null bring such fields back as null.
                o.put("accountName", account.getAccountName());
                o.put("userId", account.getUserId());
                o.put("token", PasswordEncrypter.encrypter(mContext, account.getTokenOrST()));
                o.put("tokenType", account.getTokenType());
                o.put("cookie", PasswordEncrypter.encrypter(mContext, account.getCookie()));
                o.put("deviceId", account.getDeviceId());
                o.put("deviceType", account.getDeviceType());
                // Stored as a number and read back with optInt, which gives 0 when the key is
                // absent.
                o.put("siteId", account.getSiteId());
                array.put(o);
            }
        }
        catch (JSONException e)
        {
            LogX.e(TAG, "saveAccounts error", e);
            return false;
        }
        return prefs().edit().putString(KEY_ACCOUNTS, array.toString()).commit();
    }

    /** Replaces the stored account of the same name, or adds it. */
    public synchronized boolean saveAccount(HwAccount account)
    {
        if (account == null || TextUtils.isEmpty(account.getAccountName()))
        {
            return false;
        }
        // The type is passed as null because load ignores it.
        List<HwAccount> accounts = getAccountsByType(null);
        int index = indexOf(accounts, account.getAccountName());
        // Matching is by name only, so saving a name again replaces the entry in the same position
        // and keeps the order.
        if (index >= 0)
        {
            accounts.set(index, account);
        }
        else
        {
            accounts.add(account);
        }
        return saveAccounts(accounts);
    }

    public synchronized HwAccount getHwAccount(String name, String type)
    {
        // The account returned is a parsed copy. Changing it has no effect until it is saved
        // again, as setAuthToken and setUserData do.
        List<HwAccount> accounts = getAccountsByType(type);
        int index = indexOf(accounts, name);
        return index >= 0 ? accounts.get(index) : null;
    }

    public String peekAuthToken(String account, String authTokenType)
    {
        HwAccount hwAccount = getHwAccount(account, null);
        return hwAccount == null ? null : hwAccount.getTokenOrST();
    }

    /**
     * An unknown account is skipped. The token type is not stored, so each account holds one token
     * whatever the type.
     */
    public synchronized void setAuthToken(String account, String authTokenType, String authToken)
    {
        HwAccount hwAccount = getHwAccount(account, null);
        if (hwAccount != null)
        {
            hwAccount.setTokenOrST(authToken);
            saveAccount(hwAccount);
        }
    }

    /** Without an authenticator there is nothing to wait for: the stored token. */
    public String blockingGetAuthToken(String account, String authTokenType)
    {
        return peekAuthToken(account, authTokenType);
    }

    /**
     * Clears the token of every stored account holding this exact token, which may be several. An
     * empty token returns at once. The list is written back even when nothing matched.
     */
    public synchronized void invalidateAuthToken(String accountType, String authToken)
    {
        if (TextUtils.isEmpty(authToken))
        {
            return;
        }
        List<HwAccount> accounts = getAccountsByType(accountType);
        for (HwAccount account : accounts)
        {
            if (authToken.equals(account.getTokenOrST()))
            {
                account.setTokenOrST(null);
            }
        }
        saveAccounts(accounts);
    }

    /**
     * Logged in means a non-empty stored token. After invalidateAuthToken the account counts as
     * logged out, though its record remains.
     */
    public boolean isAccountAlreadyLogin(String account)
    {
        return !TextUtils.isEmpty(peekAuthToken(account, null));
    }

    /** Keys: userId, Cookie, tokenType, deviceId, deviceType, siteId. */
    public String getUserData(String account, String accountType, String key)
    {
        HwAccount a = getHwAccount(account, accountType);
        if (a == null)
        {
            return null;
        }
        if ("userId".equals(key))
        {
            return a.getUserId();
        }
        if ("Cookie".equals(key))
        {
            return a.getCookie();
        }
        if ("tokenType".equals(key))
        {
            return a.getTokenType();
        }
        if ("deviceId".equals(key))
        {
            return a.getDeviceId();
        }
        if ("deviceType".equals(key))
        {
            return a.getDeviceType();
        }
        // Any other key gives null. siteId comes back as a decimal string, for example "0" when
        // never set.
        return "siteId".equals(key) ? String.valueOf(a.getSiteId()) : null;
    }

    /**
     * Unknown keys change nothing, but the account is still written back. For siteId, an empty or
     * null value becomes 0, and a non-numeric one throws NumberFormatException from parseInt.
     */
    public synchronized void setUserData(String account, String accountType, String key, String value)
    {
        HwAccount a = getHwAccount(account, accountType);
        if (a == null)
        {
            return;
        }
        if ("userId".equals(key))
        {
            a.setUserId(value);
        }
        else if ("Cookie".equals(key))
        {
            a.setCookie(value);
        }
        else if ("tokenType".equals(key))
        {
            a.setTokenType(value);
        }
        else if ("deviceId".equals(key))
        {
            a.setDeviceId(value);
        }
        else if ("deviceType".equals(key))
        {
            a.setDeviceType(value);
        }
        else if ("siteId".equals(key))
        {
            a.setSiteId(TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value));
        }
        // saveAccount replaces the stored entry of the same name with this edited copy.
        saveAccount(a);
    }

    /** Removes the account, then reports true (or false if it was not stored) on the main thread. */
    public void removeAccount(String name, String type, final AccountManagerCallback<Boolean> callback)
    {
        // The removal itself runs on the calling thread; only the callback is posted to the main
        // looper.
        final boolean removed = remove(name);
        if (callback != null)
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    // The future is already complete, so the callback's getResult returns at once.
                    callback.run(new DoneFuture(removed));
                }
            });
        }
    }

    public void removeAccount(String name, String type)
    {
        remove(name);
    }

    /**
     * Returns false when no stored account has that name; otherwise it returns the result of
     * writing the shortened list.
     */
    private synchronized boolean remove(String name)
    {
        List<HwAccount> accounts = getAccountsByType(null);
        int index = indexOf(accounts, name);
        if (index < 0)
        {
            return false;
        }
        accounts.remove(index);
        return saveAccounts(accounts);
    }

    /**
     * A missing key reads as an empty array. If the stored string is not valid JSON, or an entry
     * is not an object, parsing stops and the accounts read so far are returned. The stored data
     * is left as it is until the next save overwrites it.
     */
    private List<HwAccount> load()
    {
        List<HwAccount> accounts = new ArrayList<HwAccount>();
        try
        {
            JSONArray array = new JSONArray(prefs().getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject o = array.getJSONObject(i);
                HwAccount a = new HwAccount();
                a.setAccountName(o.optString("accountName", null));
                a.setUserId(o.optString("userId", null));
                // Token and cookie are decrypted here, the reverse of the encryption in
                // saveAccounts.
                a.setTokenOrST(PasswordEncrypter.decrypter(mContext, o.optString("token")));
                a.setTokenType(o.optString("tokenType", null));
                a.setCookie(PasswordEncrypter.decrypter(mContext, o.optString("cookie")));
                a.setDeviceId(o.optString("deviceId", null));
                a.setDeviceType(o.optString("deviceType", null));
                a.setSiteId(o.optInt("siteId"));
                accounts.add(a);
            }
        }
        catch (JSONException e)
        {
            LogX.e(TAG, "stored accounts unreadable", e);
        }
        return accounts;
    }

    /**
     * Linear search by name that returns -1 when absent. TextUtils.equals treats two nulls as
     * equal, so a null name finds an entry stored without one.
     */
    private static int indexOf(List<HwAccount> accounts, String name)
    {
        for (int i = 0; i < accounts.size(); i++)
        {
            if (TextUtils.equals(name, accounts.get(i).getAccountName()))
            {
                return i;
            }
        }
        return -1;
    }

    private SharedPreferences prefs()
    {
        // MODE_PRIVATE makes the file readable only by this app.
        return mContext.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    /** The result of a removal that is already done. */
    private static class DoneFuture implements AccountManagerFuture<Boolean>
    {
        private final Boolean mResult;

        DoneFuture(boolean result)
        {
            mResult = result;
        }

        public boolean cancel(boolean mayInterruptIfRunning)
        {
            return false;
        }

        public boolean isCancelled()
        {
            return false;
        }

        public boolean isDone()
        {
            return true;
        }

        public Boolean getResult()
        {
            return mResult;
        }

        public Boolean getResult(long timeout, TimeUnit unit)
        {
            return mResult;
        }
    }
}
