/*
 * Carries one account name with its type, state and phone between components as a Parcelable, and
 * compares two of them by identity fields. The fields are filled either by the setters or field by
 * field from a parcel, in the same fixed order that writeToParcel uses.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One of the account's names (e-mail, phone number, ...) with its type and verification state.
 */
public class UserAccountInfo implements Parcelable
{
    public static final Parcelable.Creator<UserAccountInfo> CREATOR = new Parcelable.Creator<UserAccountInfo>()
    {
        public UserAccountInfo createFromParcel(Parcel in)
        {
            // Reads the four strings in exactly the order writeToParcel writes them; changing the
            // order in one place without the other swaps fields silently.
            UserAccountInfo info = new UserAccountInfo();
            info.mUserAccount = in.readString();
            info.mAccountType = in.readString();
            info.mAccountState = in.readString();
            info.mMobilePhone = in.readString();
            return info;
        }

        public UserAccountInfo[] newArray(int size)
        {
            return new UserAccountInfo[size];
        }
    };

    private String mUserAccount;

    private String mAccountType;

    private String mAccountState;

    private String mMobilePhone;

    public String getUserAccount()
    {
        return mUserAccount;
    }

    public void setUserAccount(String userAccount)
    {
        mUserAccount = userAccount;
    }

    public String getAccountType()
    {
        return mAccountType;
    }

    public void setAccountType(String accountType)
    {
        mAccountType = accountType;
    }

    public String getAccountState()
    {
        return mAccountState;
    }

    public void setAccountState(String accountState)
    {
        mAccountState = accountState;
    }

    public String getMobilePhone()
    {
        return mMobilePhone;
    }

    public void setMobilePhone(String mobilePhone)
    {
        mMobilePhone = mobilePhone;
    }

    /**
     * Account state is not compared, so the same name merely verified since is still equal;
     * TextUtils.equals counts two nulls as equal, and a null argument gives false.
     */
    public boolean isObjectEquals(UserAccountInfo other)
    {
        return other != null && TextUtils.equals(mUserAccount, other.mUserAccount)
                && TextUtils.equals(mAccountType, other.mAccountType)
                && TextUtils.equals(mMobilePhone, other.mMobilePhone);
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * Order here must match createFromParcel: account, type, state, phone.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mUserAccount);
        dest.writeString(mAccountType);
        dest.writeString(mAccountState);
        dest.writeString(mMobilePhone);
    }
}
