/*
 * Holds shared constants used across the app: Wi-Fi capability markers and key kinds, WAN and IPv4
 * mode strings, connection state names, preference keys, package and activity names, cloud request
 * parameters, home module ids and capability versions. It also holds mutable static fields, the
 * shared admin credentials and an update version, which callers read and write directly.
 * getCloudAccount picks one CloudAccount from an array by index.
 */
package com.huawei.atp.common;

import com.huawei.cloudservice.CloudAccount;
import com.huawei.gateway.util.LogUtil;

/**
 * Constant definition
 *
 */
public class Constant {
    public static final String CAP_WEP = "[WEP";
    public static final String CAP_WPA = "[WPA";
    public static final String CAP_ONKNOWN = "[ESS]";

    public static final String WAN_IP = "IP_Routed";
    public static final String WAN_PPP = "PPP_Routed";

    /**
     * The WAN detection results are the string digits "1" for PPP and "2" for IP, not ints, so
     * they must be compared as strings.
     */
    public static final String DETECT_WANRESULT_PPP = "1";
    public static final String DETECT_WANRESULT_IP = "2";

    //首次启动APP的KEY值
    public static final String IS_SUCCESS_KEY = "is_success_key";
    public static final String SETTINGWIFI_KEY = "settingwifi_key";
    public static final int SETTINGWIFI_VALUE_SUCC = 1;
    public static final int SETTINGWIFI_VALUE_FAIL = 2;

    public static final String IS_FRIST_KEY = "ISFRIST";
    // 第一次使用渠道引导页面
    public static final String IS_CHANNEL_GUIDE_KEY = "is_channel_guide";

    /**
     * Key kinds 1 to 4 are int codes, separate from the bracketed capability prefix strings above.
     */
    public static final int KEY_WEP = 1;
    public static final int KEY_WPA = 2;
    public static final int KEY_NONE = 3;
    public static final int KEY_ONKNOWN = 4;
    public static final String AUTHENTICATING = "Authenticating";
    public static final String CONNECTED = "Connected";
    public static final String CONNECTING = "Connecting";

    public static final String DISCONNECTING = "Disconnecting";
    public static final String PENDING_DISCONNECTING = "PendingDisconnect";

    public static final String IPV4TYPE_STATIC = "Static";
    public static final String IPV4TYPE_DHCP = "DHCP";
    //update 版本号
    public static int dialog_update_remind_update_check_error_version = 0;

    //小树屋
    public static final String MAGICBAX_PACKAGE_NAME = "com.huawei.mytime";

    public static final String MAGICBAX_MAIN_ACTIVITY_NEW_NAME = "com.huawei.multiscreen.activity.MainLoadingActivity";
    public static final String MAGICBAX_MAIN_ACTIVITY_NAME = "com.huawei.multiscreen.activity.LoadingActivity";
    public static final String MYTIME_NEW_PACKAGE_NAME = "com.huawei.mytimeapp";


    public static final String GOOGLE_ANALYTICS_PREFERENCE = "google_analytics";
    public static final String GOOGLE_ANALYTICS_KEY = "isOpen";

    ///////提取用户名、密码公共参数（管理员账号管理，登录）//////////

    public static String connSetting_userName = null;
    /**
     * Both credential fields are process-wide mutable statics that start as null, and a value
     * assigned anywhere stays visible to every later reader until it is overwritten.
     */
    public static String connSetting_passWord = null;


    /**
     * Returns null when the array is null or empty or login_account is -1. Any other index is used
     * directly, so it must lie within the array bounds, and only the empty case is logged.
     */
    public static CloudAccount getCloudAccount(CloudAccount[] mAccounts,
                                               int login_account) {
        CloudAccount mAccountTemp = null;
        if (mAccounts != null && mAccounts.length > 0) {
            if (login_account != -1) {
                mAccountTemp = mAccounts[login_account];
            }
        } else {
            LogUtil.e("Constant", "have no account, failed to login");
        }
        return mAccountTemp;
    }

    /**
     * 云服务公共常量定义
     *
     */
    public static class CloudConstant {
        public static final String REQ_CLIENT_TYPE = "reqClientType";
        public static final int REQ_CLIENT_TYPE_VALUE = 37;
        public static final String LOGIN_CHANNEL = "loginChannel";
        public static final int LOGIN_CHANNEL_VALUE = 37000001;

    }

    public static final String CLOUD_BASE_URL = "home.hicloud.com/HomeCloud";

    /** APP首页导航定义 */
    public static class HomeModule {

    	/**
    	 * Module ids are the distinct values 1 to 8, and being compile-time constants they can
    	 * serve as switch cases.
    	 */
    	public static final int MODULE_WIFI = 0x0001;//WiFi
        public static final int MODULE_MAGICBOX = 0x0002;//小树屋
        public static final int MODULE_APPMANAGE = 0x0003;//应用管理
        public static final int MODULE_DOWNLOAD = 0x0004;//下载管理
        public static final int MODULE_CHECK = 0x0005;//智能体检
        public static final int MODULE_SMARTQOS = 0x0006;//智能QoS
        public static final int MODULE_CONTROL = 0x0007;//管控列表
        public static final int MODULE_GUEST = 0x0008;//访客网络
		
    }


    /**
     * Capablitiy之间的常量
     *
     */
    public static class Capability{

        public static final String CAP_VERSION_1 = "1.1" ;
        public static final String CAP_VERSION_1_2 = "1.2" ;
        public static final String CAP_VERSION_2_0 = "2.0" ;
        public static final String CAP_VENDOR_DEFAULT = "HUAWEI" ;

        public static final boolean CAP_SUPPORT_APP = false;

        /**
         * Capability flags are plain ints, 0 for disabled and 1 for enabled.
         */
        public static final int CAP_DISABLE = 0;
        public static final int CAP_ENABLE = 1;
    }
}
