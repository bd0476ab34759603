/*
 * Shared static state for the inspection. It holds the indices of its six check items, a six-slot
 * result array indexed by them, raw per-check results, and the progress percentage at which each
 * check ends.
 */
package com.huawei.gateway.inspection;

/**
 * 数据边界定义
 */
public class DataSta {
    public static final int INTERNET_LAYOUT = 0;//连接互联网

    public static final int FMWARE_LAYOUT = 1;//固件是否最新

    public static final int WIFICHANNAL_LAYOUT = 2;//wifi信道是否是自动

    public static final int FRWALL_LAYOUT = 3;//防火墙是否开启

    public static final int WIFIPW_LAYOUT = 4;//wifi密码是否安全

    public static final int STORAGE_LAYOUT = 5;//存储空间

    /**
     * Slots are indexed by the *_LAYOUT constants 0 to 5 and stay null until filled.
     */
    public static Model[] resultArry = new Model[6];

    static class InspectResult {
        public static boolean accessPw;

        public static boolean firmwareStatus;

        public static boolean wifiChannal;

        public static boolean firewallStatus;

        public static int wifiPw;

        public static String diskCapb;

        public static boolean isConnectInternet;

        public static String onlineTime;

        public static int cache;

        public static String rate;

    }

    private static final int INPECTION_SIZE = 6;

    /**
     * The end points rise from 15 to 90 in the same order as the layout indices. They are not
     * final, so other code can change them.
     */
    public static int internet_progress_end = 15;

    public static int firmware_progress_end = 30;

    public static int wifichannal_progress_end = 50;

    public static int firewall_progress_end = 65;

    public static int wifipw_progress_end = 80;

    public static int storage_progress_end = 90;
}
