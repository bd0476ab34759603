/*
 * Holds the user's profile fields, sends them across processes as a Parcelable and tells whether
 * an edit changed them. The five strings are written and read from a parcel in one fixed order,
 * and any of them may be null.
 */
package com.huawei.hwid.core.datatype;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * The user's profile as the account server keeps it (userInfo of GetUserInfo/UpdateUserInfo).
 */
public class UserInfo implements Parcelable
{
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>()
    {
        public UserInfo createFromParcel(Parcel in)
        {
            UserInfo info = new UserInfo();
            // Field order must mirror writeToParcel exactly: nickname, language, gender, birth
            // date, national code.
            info.mNickName = in.readString();
            info.mLanguageCode = in.readString();
            info.mGender = in.readString();
            info.mBirthDate = in.readString();
            info.mNationalCode = in.readString();
            return info;
        }

        public UserInfo[] newArray(int size)
        {
            return new UserInfo[size];
        }
    };

    private String mNickName;

    private String mLanguageCode;

    private String mGender;

    private String mBirthDate;

    private String mNationalCode;

    public String getNickName()
    {
        return mNickName;
    }

    public void setNickName(String nickName)
    {
        mNickName = nickName;
    }

    public String getLanguageCode()
    {
        return mLanguageCode;
    }

    public void setLanguageCode(String languageCode)
    {
        mLanguageCode = languageCode;
    }

    public String getGender()
    {
        return mGender;
    }

    public void setGender(String gender)
    {
        mGender = gender;
    }

    public String getBirthDate()
    {
        return mBirthDate;
    }

    public void setBirthDate(String birthDate)
    {
        mBirthDate = birthDate;
    }

    public String getNationalCode()
    {
        return mNationalCode;
    }

    public void setNationalCode(String nationalCode)
    {
        mNationalCode = nationalCode;
    }

    /** Same profile as the user edits it (nickname, gender, birth date); the language is not compared. */
    public boolean isObjectEquals(UserInfo other)
    {
        // The national code is not compared either; two null fields count as equal through
        // TextUtils.equals, and a null other gives false.
        return other != null && TextUtils.equals(mNickName, other.mNickName)
                && TextUtils.equals(mGender, other.mGender) && TextUtils.equals(mBirthDate, other.mBirthDate);
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // A new field has to be added here and in createFromParcel at the same position.
        dest.writeString(mNickName);
        dest.writeString(mLanguageCode);
        dest.writeString(mGender);
        dest.writeString(mBirthDate);
        dest.writeString(mNationalCode);
    }
}
