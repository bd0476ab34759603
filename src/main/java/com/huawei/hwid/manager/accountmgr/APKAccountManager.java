/*
 * Stores and reads accounts through the platform AccountManager under one fixed account type.
 * saveAccount maps an HwAccount's fields onto user data keys and its token onto the TOKEN_TYPE
 * auth token, and toHwAccount reads the same keys back, so the two must stay in step. Every
 * name-based call first looks the account up with find. When no stored account has that name, the
 * call does nothing or returns null. getInstance makes a new wrapper each time, and all of them
 * share the system store.
 */
package com.huawei.hwid.manager.accountmgr;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hwid.core.datatype.HwAccount;
import com.huawei.hwid.core.utils.log.LogX;
import com.huawei.hwid.manager.IHwAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts of the account app itself: kept in Android's AccountManager under its account type,
 * the service token as auth token type "cloud" and the other fields as user data.
 */
public class APKAccountManager implements IHwAccountManager
{
    private static final String TAG = "APKAccountManager";

    private static final String ACCOUNT_TYPE = "com.huawei.hwid";

    private static final String TOKEN_TYPE = "cloud";

    private final AccountManager mAccountManager;

    private APKAccountManager(Context context)
    {
        mAccountManager = AccountManager.get(context);
    }

    public static APKAccountManager getInstance(Context context)
    {
        return new APKAccountManager(context);
    }

    /**
     * Lists accounts of the given type, not only ACCOUNT_TYPE, each converted through toHwAccount.
     * An empty store gives an empty list.
     */
    public List<HwAccount> getAccountsByType(String type)
    {
        List<HwAccount> list = new ArrayList<HwAccount>();
        for (Account account : mAccountManager.getAccountsByType(type))
        {
            list.add(toHwAccount(account));
        }
        return list;
    }

    /**
     * Removal is requested with no callback or handler, so this returns without waiting for the
     * accounts to go.
     */
    public void removeAllAccounts(String type)
    {
        for (Account account : mAccountManager.getAccountsByType(type))
        {
            mAccountManager.removeAccount(account, null, null);
        }
    }

    /**
     * Saves each account in turn and goes on after a failure. The result is true only if every
     * save returned true, and it is true for an empty list.
     */
    public boolean saveAccounts(List<HwAccount> accounts)
    {
        boolean ok = true;
        for (HwAccount account : accounts)
        {
            ok &= saveAccount(account);
        }
        return ok;
    }

    /**
     * A null account or an empty name returns false and writes nothing. addAccountExplicitly gets
     * no password and its result is not checked. The user data and token below are written either
     * way, so saving an existing name overwrites its values.
     */
    public boolean saveAccount(HwAccount hwAccount)
    {
        if (hwAccount == null || TextUtils.isEmpty(hwAccount.getAccountName()))
        {
            return false;
        }
        Account account = new Account(hwAccount.getAccountName(), ACCOUNT_TYPE);
        mAccountManager.addAccountExplicitly(account, null, null);
        mAccountManager.setUserData(account, "userId", hwAccount.getUserId());
        mAccountManager.setUserData(account, "Cookie", hwAccount.getCookie());
        mAccountManager.setUserData(account, "tokenType", hwAccount.getTokenType());
        mAccountManager.setUserData(account, "deviceId", hwAccount.getDeviceId());
        mAccountManager.setUserData(account, "deviceType", hwAccount.getDeviceType());
        // siteId is stored as its decimal string and parsed back in toHwAccount.
        mAccountManager.setUserData(account, "siteId", String.valueOf(hwAccount.getSiteId()));
        mAccountManager.setAuthToken(account, TOKEN_TYPE, hwAccount.getTokenOrST());
        return true;
    }

    /**
     * The type argument is not used; the lookup is by name within ACCOUNT_TYPE.
     */
    public HwAccount getHwAccount(String name, String type)
    {
        Account account = find(name);
        return account == null ? null : toHwAccount(account);
    }

    public String peekAuthToken(String account, String authTokenType)
    {
        Account a = find(account);
        return a == null ? null : mAccountManager.peekAuthToken(a, authTokenType);
    }

    public void setAuthToken(String account, String authTokenType, String authToken)
    {
        Account a = find(account);
        if (a != null)
        {
            mAccountManager.setAuthToken(a, authTokenType, authToken);
        }
    }

    /**
     * Blocks the calling thread until the authenticator answers. Passing true lets the system
     * notify the user when the authenticator needs input. A missing account or any exception gives
     * null.
     */
    public String blockingGetAuthToken(String account, String authTokenType)
    {
        Account a = find(account);
        if (a == null)
        {
            return null;
        }
        try
        {
            return mAccountManager.blockingGetAuthToken(a, authTokenType, true);
        }
        catch (Exception e)
        {
            LogX.e(TAG, "blockingGetAuthToken error", e);
            return null;
        }
    }

    public void invalidateAuthToken(String accountType, String authToken)
    {
        mAccountManager.invalidateAuthToken(accountType, authToken);
    }

    /**
     * True whenever an account of that name is stored, whether or not it still holds a token.
     */
    public boolean isAccountAlreadyLogin(String account)
    {
        return find(account) != null;
    }

    public String getUserData(String account, String accountType, String key)
    {
        Account a = find(account);
        return a == null ? null : mAccountManager.getUserData(a, key);
    }

    public void removeAccount(String name, String type, AccountManagerCallback<Boolean> callback)
    {
        Account a = find(name);
        if (a != null)
        {
            mAccountManager.removeAccount(a, callback, null);
        }
    }

    public void removeAccount(String name, String type)
    {
        removeAccount(name, type, null);
    }

    public void setUserData(String account, String accountType, String key, String value)
    {
        Account a = find(account);
        if (a != null)
        {
            mAccountManager.setUserData(a, key, value);
        }
    }

    /**
     * Linear scan of the ACCOUNT_TYPE accounts with an exact, case-sensitive match. A null name
     * never matches, because equals(null) is false.
     */
    private Account find(String name)
    {
        for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE))
        {
            if (account.name.equals(name))
            {
                return account;
            }
        }
        return null;
    }

    private HwAccount toHwAccount(Account account)
    {
        HwAccount hwAccount = new HwAccount();
        hwAccount.setAccountName(account.name);
        hwAccount.setUserId(mAccountManager.getUserData(account, "userId"));
        hwAccount.setCookie(mAccountManager.getUserData(account, "Cookie"));
        hwAccount.setTokenType(mAccountManager.getUserData(account, "tokenType"));
        hwAccount.setDeviceId(mAccountManager.getUserData(account, "deviceId"));
        hwAccount.setDeviceType(mAccountManager.getUserData(account, "deviceType"));
        String siteId = mAccountManager.getUserData(account, "siteId");
        // A missing or empty siteId reads as 0; for example, a stored "3" gives 3.
        hwAccount.setSiteId(TextUtils.isEmpty(siteId) ? 0 : Integer.parseInt(siteId));
        // peekAuthToken returns only a cached token and does not ask the authenticator, so this
        // may be null.
        hwAccount.setTokenOrST(mAccountManager.peekAuthToken(account, TOKEN_TYPE));
        return hwAccount;
    }
}
