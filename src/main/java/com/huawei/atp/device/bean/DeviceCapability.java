/*
 * Holds what a gateway supports and answers feature queries from it. Top-level fields carry
 * defaults, while parseSoftwareCapability and parseHardwareCapability build nested objects from
 * JSON whose keys are index strings ("0", "1", ...). Each getSupport method reads the nested
 * object once it has been parsed; a few fall back to a top-level field, and the rest report false.
 * The nested classes are non-static inner classes, so they are created through an enclosing
 * instance, as the parse methods do.
 */
package com.huawei.atp.device.bean;

import com.huawei.atp.bean.Bean;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCapability extends Bean {

    /**
     * Shared, mutable instance: calling setVersion on it affects every holder of the reference.
     */
    public static final DeviceCapability DEFAULT_CAPABILITY = new DeviceCapability();
    static {
        DEFAULT_CAPABILITY.setVersion("1.1");
    }

    private String Vendor = "HUAWEI";

    private String Version = "1.1";

    /**
     * GuestNetwork, WIFI and PowerSave are read only as fallbacks when the matching nested object
     * has not been parsed.
     */
    private int GuestNetwork = 0;

    private int WIFI = 0;

    private int PowerSave = 0;

    private int USB = 0;

    private int Area;

    private String WifiAreaCode;

    private boolean SupportAPP = false;

    private SoftwareCapability softwareCapability;

    private HardwareCapability hardwareCapability;

    private int RebootTime = 60;//default reboot time

    /**
     * Hardware flags keyed "0" to "11"; every field except wifi2g (1) defaults to 0 until parsed.
     */
    class HardwareCapability extends Bean {
        public static final String KEY_USB = "0";
        public static final String KEY_WIFI = "1";
        public static final String KEY_WIFI_5G = "2";
        public static final String KEY_ETH = "3";
        public static final String KEY_DSL = "4";
        public static final String KEY_VOICE = "5";
        public static final String KEY_DECT = "6";
        public static final String KEY_RESET_BTN = "7";
        public static final String KEY_WLAN_BTN = "8";
        public static final String KEY_WPS_BTN = "9";
        public static final String KEY_DECT_BTN = "10";
        public static final String KEY_HDMI = "11";

        public int usb = 0;
        public int wifi2g = 1;
        public int wifi5g = 0;
        public int eth;
        public int dsl;
        public int voice;
        public int dect;
        public int restBtn;
        public int wlanBtn;
        public int wpsBtn;
        public int dectBtn;
        public int hdmi = 0;

        /**
         * Reads keys "0" to "10" in order with getInt; the first key that is absent or not
         * readable as an int throws, which is caught and logged. Fields read before it keep their
         * parsed values and later ones keep their defaults. For example, without key "4", usb
         * through eth are set and dsl onward stay 0. Key "11" is optional. A null json throws
         * NullPointerException, which is not caught.
         */
        public HardwareCapability(JSONObject json) {
            try {
                usb = json.getInt(KEY_USB);
                wifi2g = json.getInt(KEY_WIFI);
                wifi5g = json.getInt(KEY_WIFI_5G);
                eth = json.getInt(KEY_ETH);
                dsl = json.getInt(KEY_DSL);
                voice = json.getInt(KEY_VOICE);
                dect = json.getInt(KEY_DECT);
                restBtn = json.getInt(KEY_RESET_BTN);
                wlanBtn = json.getInt(KEY_WLAN_BTN);
                wpsBtn = json.getInt(KEY_WPS_BTN);
                dectBtn = json.getInt(KEY_DECT_BTN);
                if (json.has(KEY_HDMI)) {
                    hdmi = json.getInt(KEY_HDMI);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String dump() {
            StringBuilder sb = new StringBuilder();
            sb.append("usb: " + usb + "\n");
            sb.append("wifi2g: " + wifi2g + "\n");
            sb.append("wifi5g: " + wifi5g + "\n");
            sb.append("eth: " + eth + "\n");
            sb.append("dsl: " + dsl + "\n");
            sb.append("voice: " + voice + "\n");
            sb.append("dect: " + dect + "\n");
            sb.append("restBtn: " + restBtn + "\n");
            sb.append("wlanBtn: " + wlanBtn + "\n");
            sb.append("wpsBtn: " + wpsBtn + "\n");
            sb.append("dectBtn: " + dectBtn + "\n");
            return sb.toString();
        }
    }

    /**
     * Software flags keyed "0" to "23": keys "0" to "9" are required and the rest optional, each
     * optional field keeping its declared default when its key is absent.
     */
    class SoftwareCapability extends Bean {
        public static final String KEY_WIZARD = "0";
        public static final String KEY_WIFY_SET = "1";
        public static final String KEY_GUESTNETWORK = "2";
        public static final String KEY_POWERSAVE = "3";
        public static final String KEY_DEVICEMNG = "4";
        public static final String KEY_PARENTAL_CONTROL = "5";
        public static final String KEY_FILE_MANAGER = "6";
        public static final String KEY_RUMATE = "7";
        public static final String KEY_RUMATE_STATUS = "8";
        public static final String KEY_HELP = "9";
        public static final String KEY_HOTA = "10";
        public static final String KEY_MCONTROL = "11";
        public static final String KEY_ANDROID_APPMNG = "12";
        public static final String KEY_CLOUD = "13";
        public static final String KEY_WIFIPOWER = "14";
        public static final String KEY_WIFICHANNAL = "15";
        public static final String KEY_QOS = "16";
        public static final String KEY_DISK_MANAGE = "17";
        public static final String KEY_WPS_BUTTON = "18";
        public static final String KEY_WAN_RATE = "19";
        public static final String KEY_LAN_RATE = "20";
        public static final String KEY_SPEED_TEST = "21";
        public static final String KEY_MULTI_GET = "22";
        public static final String KEY_WLAN_CONN = "23";

        public int wizard;
        public int wifi;
        public int guestNetwork;
        public int powersave;
        public int deiveMng;
        public int parentCtrl;
        public int fileServers;
        public int maintain;
        public int status;
        public int help;
        /**
         * Defaults to 1, so a parsed object without key "10" still reports HOTA support; the other
         * optional flags default to 0.
         */
        public int hota = 1;
        public int mctrol = 0;
        public int androidApp = 0;
        public int cloud = 0;
        public int wifipower = 0;
        public int wifiChannal = 0;
        public int Qos = 0;
        public int diskManage = 0;
        public int wpsButton = 0;
        public int wanRate = 0;
        public int lanRate = 0;
        public int speedtest = 0;
        public int multiGet = 0;
        public int wlanConn = 0;

        /**
         * A missing or unreadable key among "0" to "9" stops parsing at that key, so no optional
         * key is read either. For example, with "5" missing, wizard through deiveMng are set,
         * parentCtrl onward stay 0 and hota stays 1. The has checks let an absent optional key be
         * skipped, but a present one with an unreadable value still stops the keys after it.
         */
        public SoftwareCapability(JSONObject json) {

            try {
                wizard = json.getInt(KEY_WIZARD);
                wifi = json.getInt(KEY_WIFY_SET);
                guestNetwork = json.getInt(KEY_GUESTNETWORK);
                powersave = json.getInt(KEY_POWERSAVE);
                deiveMng = json.getInt(KEY_DEVICEMNG);
                parentCtrl = json.getInt(KEY_PARENTAL_CONTROL);
                fileServers = json.getInt(KEY_FILE_MANAGER);
                maintain = json.getInt(KEY_RUMATE);
                status = json.getInt(KEY_RUMATE_STATUS);
                help = json.getInt(KEY_HELP);
                if (json.has("10")) {
                    hota = json.getInt(KEY_HOTA);
                }
                if (json.has(KEY_MCONTROL)) {
                    mctrol = json.getInt(KEY_MCONTROL);
                }
                if (json.has(KEY_ANDROID_APPMNG)) {
                    androidApp = json.getInt(KEY_ANDROID_APPMNG);
                }
                if (json.has(KEY_CLOUD)) {
                    cloud = json.getInt(KEY_CLOUD);
                }
                if (json.has(KEY_WIFIPOWER)) {
                    wifipower = json.getInt(KEY_WIFIPOWER);
                }
                if (json.has(KEY_WIFICHANNAL)) {
                    wifiChannal = json.getInt(KEY_WIFICHANNAL);
                }
                if (json.has(KEY_QOS)) {
                    Qos = json.getInt(KEY_QOS);
                }
                if (json.has(KEY_DISK_MANAGE)) {
                    diskManage = json.getInt(KEY_DISK_MANAGE);
                }
                if (json.has(KEY_WPS_BUTTON)) {
                    wpsButton = json.getInt(KEY_WPS_BUTTON);
                }
                if (json.has(KEY_WAN_RATE)) {
                    wanRate = json.getInt(KEY_WAN_RATE);
                }
                if (json.has(KEY_LAN_RATE)) {
                    lanRate = json.getInt(KEY_LAN_RATE);
                }
                if (json.has(KEY_SPEED_TEST)) {
                    speedtest = json.getInt(KEY_SPEED_TEST);
                }
                if (json.has(KEY_MULTI_GET)) {
                    multiGet = json.getInt(KEY_MULTI_GET);
                }
                if (json.has(KEY_WLAN_CONN)) {
                    wlanConn = json.getInt(KEY_WLAN_CONN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Covers only the ten required fields.
         */
        @Override
        public String dump() {
            StringBuilder sb = new StringBuilder();
            sb.append("wizard: " + wizard + "\n");
            sb.append("wifi: " + wifi + "\n");
            sb.append("guestNetwork: " + guestNetwork + "\n");
            sb.append("powersave: " + powersave + "\n");
            sb.append("deiveMng: " + deiveMng + "\n");
            sb.append("parentCtrl: " + parentCtrl + "\n");
            sb.append("fileServers: " + fileServers + "\n");
            sb.append("maintain: " + maintain + "\n");
            sb.append("status: " + status + "\n");
            sb.append("help: " + help + "\n");
            return sb.toString();
        }
    }

    /**
     * Nested sections appear only after their parse method has run; their text follows the section
     * label directly.
     */
    @Override
    public String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("Vendor: " + Vendor + "\n");
        sb.append("Version: " + Version + "\n");
        sb.append("Area: " + Area + "\n");
        sb.append("SupportAPP: " + SupportAPP + "\n");
        if (softwareCapability != null) {
            sb.append("SoftwareCapability: " + softwareCapability.dump());
        }
        if (hardwareCapability != null) {
            sb.append("HardwareCapability: " + hardwareCapability.dump());
        }
        return sb.toString();
    };

    /**
     * Replaces any earlier software capability; a null json throws from the nested constructor
     * instead of being caught.
     */
    public void parseSoftwareCapability(JSONObject json) {
        softwareCapability = new SoftwareCapability(json);

    }

    /**
     * Replaces any earlier hardware capability; a partly valid object is kept, with defaults past
     * the first bad key.
     */
    public void parseHardwareCapability(JSONObject json) {
        hardwareCapability = new HardwareCapability(json);
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public String getVersion() {
        return Version;
    }

    public int getRebootTime() {
        return RebootTime;
    }

    /**
     * Before parsing, this and the other getters without a fallback return false.
     */
    public boolean getSupportMControl() {
        int value = softwareCapability == null ? 0 : softwareCapability.mctrol;
        return value > 0;
    }

    public boolean getSupportAppMng() {
        int value = softwareCapability == null ? 0 : softwareCapability.androidApp;
        return value > 0;
    }

    /**
     * Falls back to the top-level GuestNetwork (0, so false) when no software capability has been
     * parsed.
     */
    public boolean getSupportGuestNetwork() {
        return softwareCapability != null ? softwareCapability.guestNetwork > 0 : GuestNetwork > 0;
    }

    /**
     * Falls back to the top-level WIFI field when hardware was not parsed; wifi2g is never
     * consulted.
     */
    public boolean getSupport5GWifi() {
        return hardwareCapability != null ? hardwareCapability.wifi5g > 0 : WIFI > 0;
    }

    /**
     * Returns the raw level instead of a boolean, so values above 1 stay distinguishable; 0 means
     * no guest network support.
     */
    public int getSupportGuestNetworkVersion() {
        return softwareCapability != null ? softwareCapability.guestNetwork : GuestNetwork;
    }

    public boolean getSupportPowerSave() {
        return softwareCapability != null ? softwareCapability.powersave > 0 : PowerSave > 0;
    }

    public boolean getSupportDiskManage() {
        int value = softwareCapability == null ? 0 : softwareCapability.diskManage;
        return value > 0;
    }

    /**
     * Without a parsed object this is false, yet a parsed object lacking key "10" gives true
     * through hota's default of 1.
     */
    public boolean getSupportHOTA() {
        int value = softwareCapability == null ? 0 : softwareCapability.hota;
        return value > 0;
    }

    public boolean getSupportCloud() {
        int value = softwareCapability == null ? 0 : softwareCapability.cloud;
        return value > 0;
    }

    /**
     * Requires a level of 2 or more; a value of 1 counts as unsupported here.
     */
    public boolean getSupportParentControlV2() {
        boolean value = softwareCapability == null ? false : (softwareCapability.parentCtrl > 1);
        return value;
    }

    /**
     * Also needs 2 or more, unlike the greater-than-zero tests most getters use.
     */
    public boolean getSupportWifiPower() {
        boolean value = softwareCapability == null ? false : (softwareCapability.wifipower > 1);
        return value;
    }

    public boolean getSupportQoS() {
        int value = softwareCapability == null ? 0 : softwareCapability.Qos;
        return value > 0;
    }

    public boolean getSupportWifiChannalDetect() {
        int value = softwareCapability == null ? 0 : softwareCapability.wifiChannal;
        return value > 0;
    }

    public boolean getSupportWpsStartButton() {
        int value = softwareCapability == null ? 0 : softwareCapability.wpsButton;
        return value > 0;
    }

    public boolean getSupportWanRate() {
        int value = softwareCapability == null ? 0 : softwareCapability.wanRate;
        return value > 0;
    }

    public boolean getSupportLanRate() {
        int value = softwareCapability == null ? 0 : softwareCapability.lanRate;
        return value > 0;
    }

    /**
     * Only the exact value 2 counts: 1 and 3 both return false.
     */
    public boolean getSupportWifiSwitch() {
        int value = softwareCapability == null ? 0 : softwareCapability.wifi;
        return value == 2 ? true : false;
    }

    /**
     * Same exact-2 rule, applied to the wizard flag.
     */
    public boolean getSupportChannelWizard() {
        int value = softwareCapability == null ? 0 : softwareCapability.wizard;
        return value == 2 ? true : false;
    }

    public boolean getSupportSpeedTest() {

        boolean result = false;
        return result;
    }

    /**
     * Any positive wlanConn enables it; key "23" is optional, so objects without it report false.
     */
    public boolean getSupportWlanConn() {
        int value = softwareCapability == null ? 0 : softwareCapability.wlanConn;
        return value > 0;
    }

    /**
     * Needs multiGet of 2 or more.
     */
    public boolean getSupportMultiGet() {
        boolean value = softwareCapability == null ? false : (softwareCapability.multiGet > 1);
        return value;
    }

}
