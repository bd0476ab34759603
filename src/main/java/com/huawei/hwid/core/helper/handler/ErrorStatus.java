/*
 * Carries an error code and reason between components as a Parcelable; the code is written before
 * the reason, and the creator reads them back in that order.
 */
package com.huawei.hwid.core.helper.handler;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error code with its reason, passed to callbacks and inside result bundles.
 */
public class ErrorStatus implements Parcelable
{
    public static final Parcelable.Creator<ErrorStatus> CREATOR = new Parcelable.Creator<ErrorStatus>()
    {
        public ErrorStatus createFromParcel(Parcel in)
        {
            // Arguments are evaluated left to right, so the int is read before the string,
            // matching writeToParcel.
            return new ErrorStatus(in.readInt(), in.readString());
        }

        public ErrorStatus[] newArray(int size)
        {
            return new ErrorStatus[size];
        }
    };

    private int mErrorCode;

    private String mErrorReason;

    public ErrorStatus(int errorCode, String errorReason)
    {
        mErrorCode = errorCode;
        mErrorReason = errorReason;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorReason()
    {
        return mErrorReason;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(mErrorCode);
        dest.writeString(mErrorReason);
    }

    @Override
    public String toString()
    {
        // Gives the same text whether the reason is null or set; a null reason appears as "null".
        return "[ErrorStatus]errorCode: " + mErrorCode + ", errorReason: " + mErrorReason;
    }
}
