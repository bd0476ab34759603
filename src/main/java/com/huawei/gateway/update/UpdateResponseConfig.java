/*
 * Holds eleven update policy settings, all as strings: on/off flags, a spare time window, and a
 * maximum check count. It only stores values, and nothing here parses, validates or acts on them.
 * Callers decide what "0", "1" or the time strings mean and must compare them as strings, for
 * example "1".equals(getAutoDownload()).
 */
package com.huawei.gateway.update;

public class UpdateResponseConfig {
    /**
     * Flags use "0" and "1"; downloadInSpare starts as "1" and the rest as "0".
     */
    private String showDownloadTip = "0";
    private String autoDownload = "0";
    private String forceRemind = "0";
    private String autoInstall = "0";
    private String autoRun = "0";
    private String forceUpgrade = "0";
    private String schedule = "0";
    /**
     * The start and end of the spare window begin empty, and this class sets no format for them.
     */
    private String spareStartTime = "";
    private String spareEndTime = "";
    private String downloadInSpare = "1";
    /**
     * A count kept as text, "3" by default, which callers must parse before use.
     */
    private String maxCheckTimes = "3";

    /**
     * Every argument is a String taken by position in field order, so swapping two of them, such
     * as spareStartTime and spareEndTime, still compiles and silently stores them in the wrong
     * fields.
     */
    public UpdateResponseConfig(String showDownloadTip, String autoDownload,
            String forceRemind, String autoInstall, String autoRun,
            String forceUpgrade, String schedule, String spareStartTime,
            String spareEndTime, String downloadInSpare, String maxCheckTimes) {
        super();
        this.showDownloadTip = showDownloadTip;
        this.autoDownload = autoDownload;
        this.forceRemind = forceRemind;
        this.autoInstall = autoInstall;
        this.autoRun = autoRun;
        this.forceUpgrade = forceUpgrade;
        this.schedule = schedule;
        this.spareStartTime = spareStartTime;
        this.spareEndTime = spareEndTime;
        this.downloadInSpare = downloadInSpare;
        this.maxCheckTimes = maxCheckTimes;
    }

    public String getShowDownloadTip() {
        return showDownloadTip;
    }

    public void setShowDownloadTip(String showDownloadTip) {
        this.showDownloadTip = showDownloadTip;
    }

    public String getAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(String autoDownload) {
        this.autoDownload = autoDownload;
    }

    public String getForceRemind() {
        return forceRemind;
    }

    public void setForceRemind(String forceRemind) {
        this.forceRemind = forceRemind;
    }

    public String getAutoInstall() {
        return autoInstall;
    }

    public void setAutoInstall(String autoInstall) {
        this.autoInstall = autoInstall;
    }

    public String getAutoRun() {
        return autoRun;
    }

    public void setAutoRun(String autoRun) {
        this.autoRun = autoRun;
    }

    public String getForceUpgrade() {
        return forceUpgrade;
    }

    public void setForceUpgrade(String forceUpgrade) {
        this.forceUpgrade = forceUpgrade;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getSpareStartTime() {
        return spareStartTime;
    }

    public void setSpareStartTime(String spareStartTime) {
        this.spareStartTime = spareStartTime;
    }

    public String getSpareEndTime() {
        return spareEndTime;
    }

    public void setSpareEndTime(String spareEndTime) {
        this.spareEndTime = spareEndTime;
    }

    public String getDownloadInSpare() {
        return downloadInSpare;
    }

    public void setDownloadInSpare(String downloadInSpare) {
        this.downloadInSpare = downloadInSpare;
    }

    public String getMaxCheckTimes() {
        return maxCheckTimes;
    }

    /**
     * Like every setter here, stores the value unchecked, including null.
     */
    public void setMaxCheckTimes(String maxCheckTimes) {
        this.maxCheckTimes = maxCheckTimes;
    }

}
