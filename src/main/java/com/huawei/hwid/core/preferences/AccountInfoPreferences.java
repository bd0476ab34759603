/*
 * Stores and reads the details of the last signed-in account in the HwAccount preferences file
 * through the CloudPreferences helpers. The account name is encrypted with PasswordEncrypter
 * before it is written and decrypted when read. User id, phone number and agreement version are
 * kept as plain strings.
 */
package com.huawei.hwid.core.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hwid.core.encrypt.PasswordEncrypter;
import com.huawei.hwid.core.encrypt.Proguard;
import com.huawei.hwid.core.utils.StringUtil;
import com.huawei.hwid.core.utils.log.LogX;

public class AccountInfoPreferences extends CloudPreferences
{
    public static final String PREFERENCE = "HwAccount";
    
    public Context mContext;

    public static final String TYPE_PHONE = "2";
    
    /**
     * A null context makes the superclass throw NullPointerException before mContext is set.
     */
    public AccountInfoPreferences(Context context)
    {
        super(context, PREFERENCE);

        mContext = context;
    }

    public void saveImsi() {
    }

    
    /**
     * 保存上次登录成功的账号信息至缓存
     * @param loginAccount 登录账号
     * @param accountType 账号类型：邮箱，手机号，华为帐号
     * @param countryIsoCode 国家码
     */
    public void saveLastAccountName(String loginAccount,
            String accountType, String countryIsoCode)
    {
        LogX.i(TAG,
                "saveLastAccountName : " + Proguard.getProguard(loginAccount)
                        + Proguard.getProguard(accountType));
        // An empty or null account writes nothing, so the previous name, type and calling code
        // stay in place.
        if (TextUtils.isEmpty(loginAccount))
        {
            return;
        }
        ContentValues infoValue = new ContentValues();
        // Name, type and calling code go into one ContentValues so that write stores them together
        // in a single commit.
        infoValue.put("lastAccountName", PasswordEncrypter
                .encrypter(mContext, loginAccount));
        infoValue.put("accountType", accountType);
        // Only a phone account, type "2", stores the country code. For other types any earlier
        // countryCallingCode is left as it was.
        if (TYPE_PHONE.equals(accountType))
        {
            infoValue.put("countryCallingCode", countryIsoCode);
        }
        write(infoValue);
    }

    /**
     * 保存用户uid
     * @param id 用户uid
     */
    public void saveLastAccountUserId(String id)
    {
        saveString("LastUserId", id);
    }
    
    /**
     * 保存用户手机号
     * @param phoneNum 手机号
     */
    public void saveLastAccountBindPhoneNum(String phoneNum)
    {
        saveString("LastPhoneNum", phoneNum);
    }
    /**
     * 获取用户uid
     */
    public String getLastAccountUserId()
    {
        return getString("LastUserId");
    }
    
    /**
     * 获取用户手机号
     */
    public String getLastAccountBindPhoneNum()
    {
        return getString("LastPhoneNum");
    }
    /**
     * 拿到上次登录的账号
     */
    public String getLastLoginAccount(Context context)
    {
        String lastLoginAccount = getString("lastAccountName");

        // getString returns an empty string for a missing key, so nothing is decrypted and the
        // empty string is returned as is.
        if (!TextUtils.isEmpty(lastLoginAccount))
        {
            lastLoginAccount = PasswordEncrypter.decrypter(mContext,
                    lastLoginAccount);
        }
        return lastLoginAccount;
    }
    
    public void saveAgreementVersion(Context context, String version) {
        saveString("agreement_version", version);
    }
    
    public String getAgreementVersion(Context context) {
        String oldVersion = getString("agreement_version");
        // A missing version comes back from getString as an empty string, so callers get "0"
        // instead.
        if (StringUtil.isEmpty(oldVersion)) {
            oldVersion = "0";
        }
        return oldVersion;
    }
}
