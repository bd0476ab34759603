/*
 * Gathers device and app facts (app version, language, build, SIM operator codes, model, OS
 * release, screen class and density) and snapshots them into the "TelInfo" preference store
 * through refreshPreferences. getVersionCode, getVersionName and getSignature read those keys back
 * with fallback defaults, so they return defaults until refreshPreferences or setSignature has
 * written the key. Separate static slots keep a device id and secret values in memory for the
 * process only. Other helpers compare current start conditions with a saved "startInfo" string,
 * and AES-encrypt the device identifier or subscriber id with either a static key or a
 * context-derived server key.
 */
package com.huawei.gateway.app.market;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.appsupport.http.StringCodec;
import com.huawei.appsupport.utils.ConfigHelper;
import com.huawei.appsupport.utils.LangUtil;
import com.huawei.atp.common.AESUtil;
import com.huawei.gateway.app.util.LocalSharedPrefrenceService;
import com.huawei.gateway.app.util.ManageCenterUtil;
import com.huawei.gateway.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

public class TelphoneInformationManager {
	public static final String TAG = "TelphoneInformationManager";
	/**
	 * Name of the preference store shared by refreshPreferences, setSignature and the readers; the
	 * key constants below name entries in it.
	 */
	public static final String telphoneInfo = "TelInfo";
	public static final String tLanguage = "language";
	public static final String tBuildNumber = "buildnumber";
	/**
	 * The key text ends in a space, so readers must use this constant rather than retype the
	 * string.
	 */
	public static final String tDisplayMetrics = "displaymetrics ";
	public static final String tPhoneScreen = "phonescreen";
	public static final String tPhoneDevice = "phonedevice";

	public static final String tFirmVersion = "firmversion";
	public static final String tSecret = "secret";
	public static final String tPhoneIMEI = "phoneimei";
	public static final String MCC = "mcc";
	public static final String MNC = "mnc";
	public static final String cVersionName = "versionName";
	public static final String cVersionCode = "versionCode";
	public static final String cSignature = "signature";
	// get mcc and mnc by SIM card
	public static final String defaultMCC = "0";
	public static final String defaultMNC = "0";
	// other message
	public static final String defaultVersionCode = ConfigHelper.getProperty("versionCode");
	public static final String defaultVersionName = ConfigHelper.getProperty("versionName");
	public static final String defaultBuildNum = "0";
	public static final float defaultDisplayMetrics = 240;
	public static final String defaultPhoneScreen = "normal";
	public static final String defaultPhoneDevice = "HUAWEI_TRON";

	public static final String defaultFirmVersion = "22";
	public static final String screenWidth = "screenWidth";
	public static final String screenHeight = "screenHeight";

	/**
	 * Held only in memory through the accessors below: never persisted, null until set.
	 */
	private static String tPhoneDeviceId = null;
	private static byte[] bScret = null;
	private static String scret = null;
	public static final String defaultSignature = null;

	private TelphoneInformationManager() {

	}
	
	
	/**
	 * Each call overwrites every listed key with values read now, so a change in SIM, locale or
	 * app version shows up after the next call. SplashInitTask runs it on a background thread
	 * before its network request.
	 */
	public static void refreshPreferences(Context context) {
		LocalSharedPrefrenceService preferences = new LocalSharedPrefrenceService(context, telphoneInfo);
		
		preferences.putString(cVersionName, getVersionNameTopThree(context));
		preferences.putString(cVersionCode, getVersionCodeFromSys(context));
		
		preferences.putString(tLanguage, getTelephoneLanguageFromSys(context));
		preferences.putString(tBuildNumber, getTelephoneBuildNumberFromSys());
	
		preferences.putString(MCC, getTelMCCFromSIM(context));
		preferences.putString(MNC, getTelMNCFromSIM(context));
		
		preferences.putString(tPhoneDevice, getTelephoneDeviceFromSys());
		preferences.putString(tFirmVersion, getTelphoneFirmVersionFromSys());
		
		preferences.putString(tPhoneScreen, getTelphoneScreenFromSys(context));
		
		// The only entry stored as a float, so it has to be read back as a float rather than a
		// string.
		preferences.putFloat(tDisplayMetrics, getTelephoneDensityDeciveFromSys(context));
	}

	/*
	 * android.content.res.Configuration
	 * 
	 * @return large, small or normal
	 */
	private static String getTelphoneScreenFromSys(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		// Only the size bits of screenLayout are tested: LARGE gives "large", SMALL gives "small",
		// and every other size, including undefined and extra-large, falls through to "normal".
		String scree = (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ? "large" : (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ? "small"
				: (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL ? "normal"
						: (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED ? "normal"
								: "normal";

		return scree;

	}

	/**
	 * 获取屏幕像素
	 * 
	 * @return density
	 */
	private static float getTelephoneDensityDeciveFromSys(Context context) {

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();

		windowManager.getDefaultDisplay().getMetrics(dm);

		// densityDpi is the bucketed dots-per-inch value, for example 240 on a high-density
		// screen, widened to float.
		float density = dm.densityDpi;

		return density;
	}

	public static void setSignature(Context context, String signature) {
		// When LangUtil.isNull reports the value as null, nothing is written and any stored
		// signature stays as it was.
		if (!LangUtil.isNull(signature)) {
		
			LocalSharedPrefrenceService preferences = new LocalSharedPrefrenceService(context, telphoneInfo);
			preferences.putString(cSignature, signature);
		}
	}

	public static String getSignature(Context context) {
		LocalSharedPrefrenceService preferences = new LocalSharedPrefrenceService(context, telphoneInfo);
		
		// The stored text is passed through StringCodec.decode4utf8 before returning; with no
		// stored entry the default null is what gets passed.
		String signature = preferences.getString(cSignature, defaultSignature);
		
		return StringCodec.decode4utf8(signature);
	}

	/**
	 * Keeps the version name up to, but not including, its third dot. The loop stops right after
	 * counting the third dot, leaving i one past it, so substring(0, i - 1) drops the dot:
	 * "1.2.3.4.5" gives "1.2.3". Names with fewer than three dots come back unchanged.
	 */
	public static String getVersionNameTopThree(Context context) {
		String version = getVersionNameFromSys(context);
		int i = 0;
		
		LogUtil.d(TAG, "version =" + version + "_");
		int MAX_DOT = 3;
		int dotNum = 0;
		for (i = 0; (i < version.length()) && dotNum < MAX_DOT; i++) {
			if (version.charAt(i) == '.') {
				dotNum++;
			}
		}
		if (3 == dotNum) {
			version = version.substring(0, i - 1);
		}
		return version;
	}

	/**
	 * get app version name
	 * 
	 * @return String
	 */
	private static String getVersionNameFromSys(Context ctx) {
		LogUtil.i(TAG, ":getVersionName()");

		// Fallback used when the package lookup throws or the package has no versionName.
		String version = "V100R001C000B038";
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_INSTRUMENTATION);
			if (pi.versionName != null) {
				version = pi.versionName; // get version name
			}
		} catch (Exception e) {
				
		}
		return version;
	}

	public static String getVersionCode(Context context) {
		LocalSharedPrefrenceService preferences = new LocalSharedPrefrenceService(context, telphoneInfo);
	
		return preferences.getString(cVersionCode, defaultVersionCode);
	}

	public static String getVersionName(Context context) {
		LocalSharedPrefrenceService preferences = new LocalSharedPrefrenceService(context, telphoneInfo);
	
		return preferences.getString(cVersionName, defaultVersionName);
	}

	/**
	 * get app version code
	 * 
	 * @return code
	 */
	public static String getVersionCodeFromSys(Context ctx) {
		// Stays null when the lookup throws NameNotFoundException, so callers can get null; the
		// empty-string concatenation turns the int code into text.
		String versionCode = null; 
		try {
			versionCode = "" + ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_INSTRUMENTATION).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		
		}
		return versionCode;

	}

	/**
	 * get os language
	 * 
	 * @return String 
	 */
	public static String getTelephoneLanguageFromSys(Context context) {
		LogUtil.i(TAG, ":getTelephonyLanguage()");
		// Only the default locale's language is checked: "zh" becomes "cn", and every other
		// language, not just English, becomes "en".
		Locale l = Locale.getDefault();
		String language = l.getLanguage();

		if (language.equals("zh")) {
			language = "cn";
		} else if (language.equals("en")) {
			language = "en";
		} else {
			language = "en";
		}
		return language;

	}

	public static String getTelephoneIMEIFromSys(Context context) {

		TelephonyManager telMg = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = telMg.getDeviceId();

		// A null or all-blank id is replaced with "0", so callers such as getSecretDeviceId do not
		// receive null from this method.
		if (deviceId == null || deviceId.trim().length() == 0) {

			deviceId = "0";

		}
		LogUtil.d(TAG, "deviceId is:" + deviceId);
		return deviceId;
	}

	/**
	 * We reconstruct the mobile device revison information ,such as xx.xx.xx
	 */
	private static String getTelephoneBuildNumberFromSys() {
		LogUtil.i(TAG, ":getBuildNumber()");
		String buildNumber = Build.DISPLAY;
		return parametersProcess(buildNumber);
	}

	/**
	 * We construct the mobile phone equipment, such as HUAWEI_ANDROID01
	 */
	private static String getTelephoneDeviceFromSys() {
		LogUtil.i(TAG, ":getphoneDevice()");
		String device = Build.MODEL;

		return parametersProcess(device);
	}

	public static String getTelphoneFirmVersionFromSys() {
		LogUtil.i(TAG, ":getFirmVersion()");

		return Build.VERSION.RELEASE.trim();
	}

	/**
	 * This is a parameter processing method for phone message frone collection,
	 * we need that : 1.the phone message can not be null; 2.the phone mesage
	 * can not have space.
	 * 
	 * @param parameters
	 * @return
	 */
	private static String parametersProcess(String parameters) {
		// Null or empty input becomes the literal text "null"; otherwise outer whitespace is
		// trimmed and every space character is removed, so "Model X 1" becomes "ModelX1". Tabs
		// inside the value are kept because only ' ' is replaced.
		return parameters == null || "".equals(parameters) ? "null" : parameters.trim().replaceAll(" ", "");
	}

	/**
	 * Get MCC code
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getTelMCCFromSIM(Context ctx) {
		LogUtil.i(TAG, ":getTelMCCFromSIM()");
		// get MCC code by SIM card
		String oprerator = getTelOperatorFromSIM(ctx);
		// Fallback when no SIM is ready or the operator code is shorter than three characters;
		// otherwise the first three characters are the MCC, so "46001" gives "460".
		String mccCode = "460";
		if (oprerator != null && oprerator.length() >= 3) {
			LogUtil.i(TAG, ":mcc====" + oprerator.substring(0, 3));
			mccCode = oprerator.substring(0, 3);
		}
		return mccCode;
	}

	/**
	 * Get MNC code
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getTelMNCFromSIM(Context ctx) {
		LogUtil.i(TAG, ":getTelMNCFromSIM()");
		// get MNC code by SIM card
		String oprerator = getTelOperatorFromSIM(ctx);
		// For the same operator "46001" the MNC is everything after the first three characters,
		// "01". A ready SIM that reports exactly three characters yields an empty MNC rather than
		// this fallback.
		String mncCode = "00";
		if (oprerator != null && oprerator.length() >= 3) {
			LogUtil.i(TAG, ":mnc====" + oprerator.substring(3, oprerator.length()));
			mncCode = oprerator.substring(3, oprerator.length());
		}
		return mncCode;
	}

	/**
	 * Get the operator code (MCC + MNC) of the SIM card, or null when the SIM
	 * is not ready.
	 */
	private static String getTelOperatorFromSIM(Context ctx) {
		LogUtil.i(TAG, ":getTelOperatorFromSIM()");
		TelephonyManager TelephonyMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a SIM in the READY state is queried; any other state returns null, which both the
		// MCC and the MNC helper treat as no operator.
		if (TelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String operator = TelephonyMgr.getSimOperator();
			return operator;
		}

		return null;
	}

	/**
	 * gettPhoneDeviceId
	 * 
	 * @return
	 */
	public static String gettPhoneDeviceId() {
		return tPhoneDeviceId;
	}

	/**
	 * settPhoneDeviceId
	 * 
	 * @param tPhoneDeviceId
	 */
	public static void settPhoneDeviceId(String tPhoneDeviceId) {
		TelphoneInformationManager.tPhoneDeviceId = tPhoneDeviceId;
	}

	/**
	 * gettPhoneBscret
	 * 
	 * @return
	 */
	public static byte[] gettPhoneBscret() {
		// The array is copied on the way out and, in the setter, on the way in, so callers never
		// share the stored array.
		return bScret != null ? bScret.clone() : null;
	}

	/**
	 * settPhoneBscret
	 * 
	 * @param tPhoneBscret
	 */
	public static void settPhoneBscret(byte[] tPhoneBscret) {
		// A null argument is ignored, so once set, the array cannot be reset to null through this
		// setter.
		if (tPhoneBscret != null) {
			TelphoneInformationManager.bScret = tPhoneBscret.clone();
		}
	}

	/**
	 * gettPhonescret
	 * 
	 * @return
	 */
	public static String gettPhonescret() {
		return scret;
	}

	/**
	 * settPhonescret
	 * 
	 * @param tPhonescret
	 */
	public static void settPhonescret(String tPhonescret) {
		TelphoneInformationManager.scret = tPhonescret;
	}

	/**
	 * whether the start info differs from the saved one
	 * 
	 * @param con
	 * @return
	 */

	public static Boolean isStartInfoChecked(Context con) {
		
		// if absent sign info, sign
		LocalSharedPrefrenceService sharedPreferences = new LocalSharedPrefrenceService(con, "startInfo");
		
		// Previously saved text from the "startInfo" store; this method only reads that store and
		// never writes it.
		String startMapToStr = sharedPreferences.getString("startMap", null);


		// The same keys are put in the same order on every call. Firmware version and resolution
		// are fixed literals, while the version code comes from the "TelInfo" store and so depends
		// on refreshPreferences having run.
		HashMap<String, String> startMap = new HashMap<String, String>();
		startMap.put("firmwareVersion", "4.2");
		startMap.put("resolution", "720_1280");
		startMap.put(MCC, getTelMCCFromSIM(con));
		startMap.put(MNC, getTelMNCFromSIM(con));
		startMap.put("language", getTelephoneLanguageFromSys(con));
		startMap.put("theme", Boolean.toString(ManageCenterUtil.hasTheme(con)));
		startMap.put(cVersionCode, getVersionCode(con));

		// The comparison uses the map's toString text, so the saved string must match it character
		// for character, including entry order and the "{key=value, ...}" layout.
		String StartInfo = startMap.toString();

		// True when nothing was saved or the text differs; false only on an exact match.
		if (startMapToStr == null) {

			return true;
		} else {
			if (!startMapToStr.equals(StartInfo)) {

				return true;
			} else {

				return false;
			}
		}
	}

	/**
	 * @param mContext
	 * @return
	 */
	public static String getSecretDeviceId(Context mContext) {
		// If encryption throws, the exception is logged and the unencrypted identifier (or "0") is
		// returned, unlike the IMSI helpers below, which return null on failure.
		String deviceId = getTelephoneIMEIFromSys(mContext);
		try {
			deviceId = AESUtil.AESBaseEncrypt(deviceId, AESUtil.getSkey());

		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			e.printStackTrace();
		}
		return deviceId;
	}

	/**
	 * @param context
	 * @return
	 */
	private static String getImsi(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Gives the subscriber id only for a READY SIM; otherwise null, which both callers below
		// pass straight through.
		if (mTelephonyMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String operator = mTelephonyMgr.getSubscriberId();
			return operator;
		}
		return null;
	}

	/**
	 * first sign by imsi. use skey to encrypt imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getSecretImsi(Context context) {
		// Result is null when there is no ready SIM or when encryption with the static key throws.
		String uid = getImsi(context);
		if (uid == null) {
			uid = null;
		} else {
			try {
				uid = AESUtil.AESBaseEncrypt(uid, AESUtil.getSkey());
			} catch (Exception e) {
				uid = null;
				LogUtil.e(TAG, e.toString());
				e.printStackTrace();
			}
		}
		return uid;
	}

	/**
	 * sign again by imis. use serviceKey to encrypt imsi
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getSecretImsiByServiceKey(Context mContext) {
		// Same flow as getSecretImsi but with the key from AESUtil.getServerkey(mContext); null
		// when no SIM is ready or encryption throws.
		String uid = getImsi(mContext);
		if (uid == null) {
			uid = null;
		} else {
			try {
				uid = AESUtil.AESBaseEncrypt(uid, AESUtil.getServerkey(mContext));
			} catch (Exception e) {
				uid = null;
				LogUtil.e(TAG, e.toString());
				e.printStackTrace();
			}
		}
		return uid;
	}

}
