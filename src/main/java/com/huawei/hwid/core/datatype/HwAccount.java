/*
 * Holds one signed-in account: name, user id, token and its type, cookie, device id and type, and
 * a site id. It moves between processes as a Parcelable, whose reader and writer use the same
 * fixed order of seven strings followed by the int site id. It moves inside the SDK as a Bundle
 * with string keys. getAccountFromBundle reads the keys that getBundleFromAccountExcludeCookie
 * writes, except "Cookie". So a Bundle round trip loses the cookie, while a Parcel round trip
 * keeps all eight fields.
 */
package com.huawei.hwid.core.datatype;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A signed-in account: name, user id, service token and the device it was issued for.
 * It moves between components as a Parcelable or as a Bundle with the SDK's keys.
 */
public class HwAccount implements Parcelable
{
    public static final Parcelable.Creator<HwAccount> CREATOR = new Parcelable.Creator<HwAccount>()
    {
        public HwAccount createFromParcel(Parcel in)
        {
            HwAccount account = new HwAccount();
            account.mAccountName = in.readString();
            account.mUserId = in.readString();
            account.mTokenOrST = in.readString();
            account.mTokenType = in.readString();
            account.mCookie = in.readString();
            account.mDeviceId = in.readString();
            account.mDeviceType = in.readString();
            // The site id is the only int and comes last, matching writeToParcel.
            account.mSiteId = in.readInt();
            return account;
        }

        public HwAccount[] newArray(int size)
        {
            return new HwAccount[size];
        }
    };

    private String mAccountName;

    private String mUserId;

    private String mTokenOrST;

    private String mTokenType;

    private String mCookie;

    private String mDeviceId;

    private String mDeviceType;

    /**
     * Stays 0 when a bundle has no "siteId", because Bundle.getInt returns 0 for a missing key.
     */
    private int mSiteId;

    public String getAccountName()
    {
        return mAccountName;
    }

    public void setAccountName(String accountName)
    {
        mAccountName = accountName;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    public String getTokenOrST()
    {
        return mTokenOrST;
    }

    public void setTokenOrST(String tokenOrST)
    {
        mTokenOrST = tokenOrST;
    }

    public String getTokenType()
    {
        return mTokenType;
    }

    public void setTokenType(String tokenType)
    {
        mTokenType = tokenType;
    }

    public String getCookie()
    {
        return mCookie;
    }

    public void setCookie(String cookie)
    {
        mCookie = cookie;
    }

    public String getDeviceId()
    {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId)
    {
        mDeviceId = deviceId;
    }

    public String getDeviceType()
    {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType)
    {
        mDeviceType = deviceType;
    }

    public int getSiteId()
    {
        return mSiteId;
    }

    public void setSiteId(int siteId)
    {
        mSiteId = siteId;
    }

    /** Fills this account from a login bundle (the keys QuickLoginHelper and the login requests write). */
    public HwAccount getAccountFromBundle(Bundle bundle)
    {
        // A null bundle leaves every field unchanged. Otherwise every field is overwritten, so a
        // missing string key sets its field to null and a missing "siteId" sets 0.
        if (bundle != null)
        {
            mAccountName = bundle.getString("accountName");
            mUserId = bundle.getString("userId");
            mTokenOrST = bundle.getString("serviceToken");
            mTokenType = bundle.getString("requestTokenType");
            mCookie = bundle.getString("Cookie");
            mDeviceId = bundle.getString("deviceId");
            mDeviceType = bundle.getString("deviceType");
            mSiteId = bundle.getInt("siteId");
        }
        // Returns this same object so a call can be chained after new HwAccount().
        return this;
    }

    /** The account as a result bundle; the cookie stays on this phone. */
    public Bundle getBundleFromAccountExcludeCookie()
    {
        // Uses the same keys getAccountFromBundle reads, so the bundle can be read back into an
        // account, which then has a null cookie.
        Bundle bundle = new Bundle();
        bundle.putString("accountName", mAccountName);
        bundle.putString("userId", mUserId);
        bundle.putString("serviceToken", mTokenOrST);
        bundle.putString("requestTokenType", mTokenType);
        bundle.putString("deviceId", mDeviceId);
        bundle.putString("deviceType", mDeviceType);
        bundle.putInt("siteId", mSiteId);
        return bundle;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mAccountName);
        dest.writeString(mUserId);
        dest.writeString(mTokenOrST);
        dest.writeString(mTokenType);
        // Unlike the bundle form, the parcel carries the cookie.
        dest.writeString(mCookie);
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceType);
        dest.writeInt(mSiteId);
    }
}
