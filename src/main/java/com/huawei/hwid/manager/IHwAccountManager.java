package com.huawei.hwid.manager;

import android.accounts.AccountManagerCallback;

import com.huawei.hwid.core.datatype.HwAccount;

import java.util.List;

/**
 * Account storage and token operations shared by the APK and SDK managers, so callers never depend
 * on which one is behind it.
 */
public interface IHwAccountManager {

    public List<HwAccount> getAccountsByType(String type);

    public void removeAllAccounts(String type);

    public boolean saveAccounts(List<HwAccount> accounts);

    public boolean saveAccount(HwAccount account);

    public HwAccount getHwAccount(String name, String type);

    public String peekAuthToken(String account, String authTokenType);

    public void setAuthToken(String account, String authTokenType, String authToken);

    /**
     * Unlike peekAuthToken, this call may block until a token is obtained, so keep it off the main
     * thread.
     */
    public String blockingGetAuthToken(String account, String authTokenType);

    public void invalidateAuthToken(String accountType, String authToken);

    public boolean isAccountAlreadyLogin(String account);

    /**
     * Gets the data associated with the account.
     *
     * @param account The account to query for account data.
     * @param key The name of the data to retrieve
     */
    public String getUserData(String account, String accountType, String key);

    /**
     * The callback receives whether removal succeeded; the overload below gives no result.
     */
    public void removeAccount(String userId, String accountList, AccountManagerCallback<Boolean> callback);

    public void removeAccount(String userId, String accountList);

    public void setUserData(String account, String accountType, String key, String value);
}
