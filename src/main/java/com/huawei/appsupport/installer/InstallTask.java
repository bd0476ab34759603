package com.huawei.appsupport.installer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 安装任务
 */
public class InstallTask implements Parcelable {

    /**
     * packageName
     */
    public String packageName;

    /**
     * installPath
     */
    public String installPath;

    /**
     * appName
     */
    public String appName;

    /**
     * installState
     */
    public int installState;

    /**
     * notifyFlag
     */
    public int notifyFlag;

    /**
     * Description: Constructor one
     * 
     * @param packageName packageName
     * @param installPath installPath
     * @param appName appName
     * @param notifyFlag notifyFlag
     */
    public InstallTask(String packageName, String installPath, String appName, int notifyFlag) {
        // installState starts at 0, which matches none of the InstallationConstants states.
        this.packageName = packageName;
        this.installPath = installPath;
        this.appName = appName;
        this.notifyFlag = notifyFlag;
    }

    /**
     * 
     * Description: Constructor two
     * 
     * @param in in
     */
    private InstallTask(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Static CREATOR
     */
    public static final Parcelable.Creator<InstallTask> CREATOR = new Parcelable.Creator<InstallTask>() {

        /**
         * 
         * @param in
         *            in
         * @return taskone
         */
        public InstallTask createFromParcel(Parcel in) {
            return new InstallTask(in);
        }

        /**
         * 
         * newArray
         * 
         * @param size
         *            size
         * @return new InstallTask[size]
         */
        public InstallTask[] newArray(int size) {
            return new InstallTask[size];
        }
    };

    /**
     * 
     * readFromParcel
     * 
     * @param in in
     */
    private void readFromParcel(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: packageName,
        // installPath, appName, notifyFlag, installState.
        packageName = in.readString();
        installPath = in.readString();
        appName = in.readString();
        notifyFlag = in.readInt();
        installState = in.readInt();
    }

    /**
     * 
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * 
     * @param dest dest
     * @param flags flags
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(installPath);
        dest.writeString(appName);
        dest.writeInt(notifyFlag);
        dest.writeInt(installState);

    }
}
