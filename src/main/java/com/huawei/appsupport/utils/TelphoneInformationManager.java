/*
 * Collects device and app facts (version name and code, locale, build display string, model, OS
 * release, screen size class, density, SIM country and network codes) from Android system services
 * and caches them as strings and one float in the private SharedPreferences file named by
 * telphoneInfo. refreshPreferences fills that cache, and the preference-backed getters return
 * their default constants until it has run. getSignVector and getTelInfoAsParameters read the
 * cache to build request parameter strings. The class also keeps a stored signature and message id
 * in the same file. It holds process-wide static fields for a device id and a secret in string and
 * byte form, set and read through plain accessors.
 */
package com.huawei.appsupport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.appsupport.http.StringCodec;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

/**
 * 手机信息管理
 */
public class TelphoneInformationManager {

	public static String TAG = "TelphoneInformationManager";
	public static final String telphoneInfo = "TelInfo";
	// 版本号
	public static final String cVersionCode = "versionCode";
	public static final String cSignature = "signature";
	public static final String cVersionName = "versionName";
	/**
	 * Read from ConfigHelper once, when the class loads, using the same key text that names the
	 * preference. It is returned by getVersionCode when nothing is stored.
	 */
	public static final String defaultVersionCode = ConfigHelper
			.getProperty(cVersionCode);
	public static final String defaultVersionName = ConfigHelper
			.getProperty(cVersionName);
	public static final String defaultSignature = null;
	// 手机机型
	public static final String tPhoneDevice = "phonedevice";
	public static final String defaultPhoneDevice = null;
	// 计费请求中messageID
	public static final String messageID = "messageid";
	public static final String defaultMessageId = null;
	// 手机固件版本号
	public static final String tFirmVersion = "firmversion";
	public static final String defaultFirmVersion = "22";
	// 手机版本号(即buildid)
	public static final String tBuildNumber = "buildnumber";
	public static final String defaultBuildNum = "0";
	// 语言
	public static final String tLanguage = "language";
	public static final String defaultLanguage = "en";
	// 手机屏幕
	public static final String tPhoneScreen = "phonescreen";
	public static final String defaultPhoneScreen = "normal";
	// 手机屏幕密度
	public static final String tDisplayMetrics = "displaymetrics ";
	/**
	 * Fallback when no density is stored. It is written to the cache as a float by
	 * refreshPreferences and read back with getFloat.
	 */
	public static final float defaultDisplayMetrics = 240;
	// IMEI
	public static final String tPhoneIMEI = "phoneimei";
	public static final String defaultPhoneIMEI = "000000000000000";
	public static final String tSecret = "secret";
	// 移动国家码
	public static final String MCC = "mcc";
	public static final String defaultMCC = "0";
	// 移动网络码
	public static final String MNC = "mnc";
	public static final String defaultMNC = "0";
	// 屏幕分辨率
	public static final String screenHeight = "screenHeight";
	public static final String screenWidth = "screenWidth";

	/**
	 * Process-wide static state, null until the matching setter is called. The three fields are
	 * not persisted to preferences.
	 */
	public static String tPhoneDeviceId = null;
	public static byte[] bScret = null;
	public static String scret = null;

	private TelphoneInformationManager() {
	}

	/**
	 * Each value is written through its own editor and committed synchronously. If one getter
	 * throws partway through, the keys committed before it keep their new values and the later
	 * keys keep their old ones.
	 */
	public static void refreshPreferences(Context context) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, "enter refreshPreferences()");
		}
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		sp.edit().putString(cVersionName, getVersionNameTopThree(context))
				.commit();
		sp.edit().putString(cVersionCode, getVersionCodeFromSys(context))
				.commit();
		sp.edit().putString(tLanguage, getTelephoneLanguageFromSys(context))
				.commit();
		sp.edit().putString(tBuildNumber, getTelephoneBuildNumberFromSys())
				.commit();
		sp.edit().putString(MCC, getTelMCCFromSIM(context)).commit();
		sp.edit().putString(MNC, getTelMNCFromSIM(context)).commit();
		sp.edit().putString(tPhoneDevice, getTelephoneDeviceFromSys()).commit();
		sp.edit().putString(tFirmVersion, getTelphoneFirmVersionFromSys())
				.commit();
		sp.edit().putString(tPhoneScreen, getTelphoneScreenFromSys(context))
				.commit();
		// Density must be stored with putFloat, because the readers use getFloat.
		// SharedPreferences throws ClassCastException when a key holds a different type.
		sp.edit().putFloat(tDisplayMetrics, getTelephoneDensityDeciveFromSys(context)).commit();
	}

	/**
	 * The write is skipped when LangUtil.isNull reports the signature as null, so the stored value
	 * stays as it was.
	 */
	public static void setSignature(Context context, String signature) {

		if (!LangUtil.isNull(signature)) {
			SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
					Context.MODE_PRIVATE);

			sp.edit().remove(cSignature);

			sp.edit().putString(cSignature, signature).commit();
		}
	}

	/**
	 * Returns the stored value passed through StringCodec.decode4utf8. getSignatureByContext
	 * returns the same stored value without that decoding.
	 */
	public static String getSignature(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return StringCodec.decode4utf8(sp.getString(cSignature,
				defaultSignature));
	}
	
	public static String getSignatureByContext(Context context) {
		context.getSharedPreferences(telphoneInfo, Context.MODE_PRIVATE);
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getString(cSignature,defaultSignature);
	}

	public static void setMessageID(Context context, String message) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);

		sp.edit().remove(messageID);

		sp.edit().putString(messageID, message).commit();
	}


	/**
	 * 获取messageId
	 * 
	 * @param context
	 * @return
	 */
	public static String getMessageId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getString(messageID, defaultMessageId);
	}

	/**
	 * True only when the stored signature is non-null, non-empty and not the text "null" in any
	 * letter case. For example, a stored "NULL" gives false.
	 */
	public static boolean isSignatureRight(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);

		String temp = sp.getString(cSignature, defaultSignature);
		if (temp != null && !"null".equalsIgnoreCase(temp)
				&& temp.length() != 0) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 获取应用版本号，并过滤只保留第三个点之前的部分
	 * 
	 * @param context
	 * @return
	 * 
	 */
	public static String getVersionNameTopThree(Context context) {
		// Scans until the third dot. i ends one past that dot, so substring(0, i - 1) cuts just
		// before it. For "1.2.3.4.5", the dots are at indexes 1, 3 and 5, the loop stops with i =
		// 6, and the result is "1.2.3". A name with fewer than three dots, such as "2.0.1", is
		// returned unchanged.
		String verName = getVersionNameFromSys(context);
		int dotNum = 0;
		int MAX_DOT = 3;
		int i;
		for (i = 0; i < verName.length() && dotNum < MAX_DOT; i++) {
			if (verName.charAt(i) == '.') {
				dotNum++;
			}
		}
		if (MAX_DOT == dotNum) {
			verName = verName.substring(0, i - 1);
		}
		return verName;
	}

	public static String getVersionNameFromSys(Context context) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getVersionNameFromSys()");
		}
		PackageManager packageManager = null;
		// Returned when the package lookup throws or the package has no versionName.
		String s = "V100R001C000B038";
		// Any exception from the package lookup is swallowed, and the fixed fallback string is
		// returned instead.
		try {
			packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), PackageManager.GET_INSTRUMENTATION);
			if (packInfo.versionName != null) {
				s = packInfo.versionName;
			}
		} catch (Exception e) {

		}
		return s;

	}

	public static String getVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getString(cVersionCode, defaultVersionCode);
	}
    
	/*
	 * 获得应用版本号
	 */
	public static String getVersionName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,Context.MODE_PRIVATE);
		return sp.getString(cVersionName, defaultVersionName);
	}
	
	/**
	 * 获得应用版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionCodeFromSys(Context context) {
		if(DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getVersionCodeFromSys()");
		}
		// Stays null when the package lookup throws NameNotFoundException. refreshPreferences then
		// stores null, and string concatenation in getTelInfoAsParameters turns it into
		// "versionCode=null".
		String s = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_INSTRUMENTATION);
			s = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;	
	}

	/**
	 * 获得手机语言
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelephoneLanguageFromSys(Context context) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelephoneLanguageFromSys()");
		}
		// Only "zh" is mapped, to "cn". Every other language, including "en", yields "en", so the
		// cached language is always one of those two values.
		String language = Locale.getDefault().getLanguage();
		if (language.equals("zh")) {
			return "cn";
		} else if (language.equals("en")) {
			return "en";
		} else {
			return "en";
		}
	}

	public static String getTelephoneLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getString(tLanguage, defaultLanguage);
	}

	/**
	 * 获得手机imei
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelephoneIMEIFromSys(Context context) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelephoneIMEIFromSys()");
		}

		TelephonyManager telMg = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission, and the platform throws SecurityException
		// without it. A null or blank id is replaced by "0".
		String deviceId = telMg.getDeviceId();
		if (deviceId == null || deviceId.trim().length() == 0) {
			deviceId = "0";
		}
		return deviceId;
	}

	public static String getTelephoneDeviceIdFromPref(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		// Reads the "encryptedStr" key, not tPhoneIMEI, and returns null when it is absent.
		return sp.getString("encryptedStr", null);
	}

	public static String getTelephoneIMEI(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		// The userId in getTelInfoAsParameters is read from this same key with the same
		// fifteen-zero default.
		return sp.getString(tPhoneIMEI, defaultPhoneIMEI);
	}

	/**
	 * 获得手机版本号
	 * 
	 * @return
	 */
	public static String getTelephoneBuildNumberFromSys() {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelephoneBuildNumberFromSys()");
		}
		// Goes through parametersProcess, so a missing display string becomes "null" and spaces
		// are removed.
		return parametersProcess(Build.DISPLAY);
	}


	/**
	 * 获得手机版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelephoneBuildNumber(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		// Falls back to defaultPhoneDevice, which is null. getTelInfoAsParameters reads the same
		// key with defaultBuildNum, "0", instead.
		return sp.getString(tBuildNumber, defaultPhoneDevice);
	}

	/**
	 * 获得手机机型
	 * 
	 * @return
	 */
	public static String getTelephoneDeviceFromSys() {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelephoneDeviceFromSys()");
		}
		return parametersProcess(Build.MODEL);
	}

	public static String getTelephoneDevice(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getString(tPhoneDevice, defaultPhoneDevice);
	}

	/**
	 * 获得手机固件版本号
	 * 
	 * @return
	 */
	public static String getTelphoneFirmVersionFromSys() {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelphoneFirmVersionFromSys()");
		}
		// Only trimmed, not passed through parametersProcess, so any inner spaces in the release
		// string are kept.
		return Build.VERSION.RELEASE.trim();
	}

	/**
	 * 获得手机固件版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelphoneReleaseNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getString(tFirmVersion, defaultFirmVersion);
	}

	/**
	 * 获得手机屏幕
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelphoneScreen(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		// Falls back to null here, while getTelInfoAsParameters uses "normal" for the same key.
		return sp.getString(tPhoneScreen, defaultPhoneDevice);
	}

	/**
	 * 获得屏幕密度
	 * 
	 * @param context
	 * @return
	 */
	public static float getTelephoneDensityDecive(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		return sp.getFloat(tDisplayMetrics, defaultDisplayMetrics);
	}

	/**
	 * Null or empty input gives the literal text "null". Otherwise the value is trimmed and every
	 * space character is removed, while tabs are kept. For example, "Pixel 3 XL" becomes
	 * "Pixel3XL".
	 */
	private static String parametersProcess(String parameters) {
		if (parameters == null) {
			return "null";
		} else if ("".equals(parameters)) {
			return "null";
		} else {
			return parameters.trim().replaceAll(" ", "");
		}
	}

	public static String getRandomSign() {
		String sign = new String("00000");
		// The generator is seeded with the current millisecond, so two calls in the same
		// millisecond return the same sign.
		Random random = new Random(System.currentTimeMillis());
		// The remainder lies strictly between -2,000,000,000 and 2,000,000,000, so Math.abs cannot
		// overflow and j falls in 0 to 1,999,999,999. With j = 12345 the result is "0000012345",
		// and its length varies with j.
		long j = Math.abs(random.nextLong() % 2000000000l);
		return sign + j;
	}

	/**
	 * Unlike the ...FromSys lookups, this lets NameNotFoundException reach the caller. It returns
	 * versionName as is, which may be null.
	 */
	public static String getVersionName(Context context, String packageName)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		pi = pm.getPackageInfo(packageName, PackageManager.GET_INSTRUMENTATION);
		return pi.versionName;
	}

	/**
	 * get MCC
	 * */
	public static String getTelMCCFromSIM(Context ctx) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelMCCFromSIM()");
		}
		// Takes the first three characters of the SIM operator code, for example "460" from
		// "46001". Without a ready SIM, or with a code shorter than three characters, it returns
		// "460".
		String oprerator = getTelOperatorFromSIM(ctx);
		String s = null;
		if (oprerator != null && oprerator.length() >= 3) {
			// the first 3 characters
			if (DebugLog.isDebug()) {
				DebugLog.d(TAG, ":mcc====" + oprerator.substring(0, 3));
			}
			s = oprerator.substring(0, 3);
		} else {
			s = "460"; // default is for china mobile MCC
		}

		return s;
	}

	/**
	 * get MNC
	 * */
	public static String getTelMNCFromSIM(Context ctx) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelMNCFromSIM()");
		}
		// Takes everything after the third character, for example "01" from "46001". An operator
		// code of exactly three characters gives "". The fallback "00" differs from defaultMNC,
		// "0", which getSignVector uses when nothing is cached.
		String oprerator = getTelOperatorFromSIM(ctx);
		String s = null;
		if (oprerator != null && oprerator.length() >= 3) {
			// the others characters that except the first 3
			if (DebugLog.isDebug()) {
				DebugLog.d(TAG,
						":mnc====" + oprerator.substring(3, oprerator.length()));
			}
			s = oprerator.substring(3, oprerator.length());
		} else {
			s = "00"; // default is for china mobile MNC
		}

		return s;
	}

	/**
	 * 调用系统api，获取本机sim卡运营商代码
	 * 中国移动通信响应码：46000, 46002 中国联通响应码： 46001 中国电信响应码：46003
	 * */
	private static String getTelOperatorFromSIM(Context ctx) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, TAG + ":getTelOperatorFromSIM()");
		}
		String s = null;

		TelephonyManager telephoneManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The operator is read only when the SIM state is READY, and null is returned otherwise.
		// MCC and MNC each call this separately, so the system is queried twice.
		if (telephoneManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			s = telephoneManager.getSimOperator();
		}
		return s;
	}

	/**
	 * 获得屏幕密度
	 * 
	 * @param context
	 * @return
	 */
	public static float getTelephoneDensityDeciveFromSys(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// densityDpi is an int, for example 480, and is widened to the float 480.0.
		return displayMetrics.densityDpi;
	}

	/**
	 * 获取屏幕分辨率
	 * 
	 * @param context
	 * @return HashMap<String, String>
	 */
	public static HashMap<String, String> getTelephoneResolutionDeciveFromSys(
			Context context) {
		if (DebugLog.isDebug()) {
			DebugLog.d(TAG, ":getTelephoneResolutionDeciveFromSys()");
		}
		HashMap<String, String> mHashMap = null;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();

		windowManager.getDefaultDisplay().getMetrics(displayMetrics);

		mHashMap = new HashMap<String, String>();
		// These locals shadow the static key fields of the same name, so the puts below qualify
		// the class name to use the key constants rather than the pixel values.
		String screenHeight = String.valueOf(displayMetrics.heightPixels);
		String screenWidth = String.valueOf(displayMetrics.widthPixels);
		mHashMap.put(TelphoneInformationManager.screenHeight, screenHeight);
		mHashMap.put(TelphoneInformationManager.screenWidth, screenWidth);
		return mHashMap;
	}

	/**
	 * 获取屏幕宽
	 * 
	 * @param context
	 * @return
	 */
	public static int getTelephoneDeciveWidthFromSys(Context context) {
		HashMap<String, String> hashMap = getTelephoneResolutionDeciveFromSys(context);
		// Rebuilds the whole map and parses the width string back to an int. The height getter
		// below does the same.
		int rst = Integer.parseInt((String) hashMap.get(screenWidth));
		return rst;
	}

	/**
	 * 获取屏幕高
	 * 
	 * @param context
	 * @return
	 */
	public static int getTelephoneDeciveHeighFromSys(Context context) {
		HashMap<String, String> hashMap = getTelephoneResolutionDeciveFromSys(context);
		return Integer.parseInt((String) hashMap.get(screenHeight));
	}

	/**
	 * 根据电话类型返回设备类型：CDMA返回2，其他返回0
	 * @param context
	 * @return
	 */
	public static String getDeviceType(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int deviceType = tm.getPhoneType();
		// The value 2 is TelephonyManager.PHONE_TYPE_CDMA. Every other phone type, including no
		// radio, gives "0".
		if (2 == deviceType)
			return "2";
		return "0";
	}

	/**
	 * 得到签名参数
	 * 
	 * @param context
	 * @return
	 */

	public static Vector<String> getSignVector(Context context) {
		// Builds five entries in a fixed order: the cached query string, the phone model, a
		// constant suppType of 150, then the mnc and mcc. The mnc and mcc come from the cache,
		// with "0" as the fallback for each.
		Vector<String> vector = new Vector<String>();
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		vector.add(TelphoneInformationManager.getTelInfoAsParameters(context));
		vector.add("phoneType=" + sp.getString(tPhoneDevice, defaultPhoneDevice));
		vector.add("suppType=150");
		vector.add("mnc=" + sp.getString(MNC, defaultMNC));
		vector.add("mcc=" + sp.getString(MCC, defaultMCC));
		return vector;
	}

	private static String getTelInfoAsParameters(Context context) {
		SharedPreferences sp = context.getSharedPreferences(telphoneInfo,
				Context.MODE_PRIVATE);
		// Joins key=value pairs with "&". Most values come from the cache, but version and
		// versionCode are read live from PackageManager on every call. Density prints as float
		// text, for example "density=240.0".
		StringBuffer commParameters = new StringBuffer();
		commParameters.append(
				"userId=" + sp.getString(tPhoneIMEI, defaultPhoneIMEI) + "&")
				.append("buildNumber="
						+ sp.getString(tBuildNumber, defaultBuildNum) + "&")
				.append("firmwareVersion="
						+ sp.getString(tFirmVersion, defaultFirmVersion) + "&")
				.append("density="
						+ sp.getFloat(tDisplayMetrics, defaultDisplayMetrics)
						+ "&")
				.append("screen="
						+ sp.getString(tPhoneScreen, defaultPhoneScreen) + "&")
				.append("locale="
						+ sp.getString(tLanguage, defaultLanguage) + "&")
				.append("version="
						+ TelphoneInformationManager.getVersionNameTopThree(context) + "&")
				.append("versionCode="
						+ TelphoneInformationManager.getVersionCodeFromSys(context) + "&");
		// Appended without a trailing "&", so the string always ends in "theme=true".
		commParameters.append("theme=" + true);
		
		return commParameters.toString();
	}

	public static String gettPhoneDeviceId() {
		return tPhoneDeviceId;
	}

	public static void settPhoneDeviceId(String id) {
		tPhoneDeviceId = id;
	}

	public static byte[] gettPhoneBscret() {
		// Returns the stored array reference itself, so a caller's changes to it change the shared
		// field.
		return bScret;
	}

	public static void settPhoneBscret(byte[] bScret) {
		TelphoneInformationManager.bScret = bScret;
	}

	public static String gettPhonescret() {
		return scret;
	}

	public static void settPhonescret(String scret) {
		TelphoneInformationManager.scret = scret;
	}
	
	/**
	 * 获得手机屏幕大小
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelphoneScreenFromSys(Context context) {
		final Configuration config = context.getResources()
				.getConfiguration();
		// Masks the size bits of screenLayout. LARGE gives "large" and SMALL gives "small". Every
		// other size, including XLARGE and UNDEFINED, falls through to "normal".
		return ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) ? "large"
				: ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) ? "small"
						: ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? "normal"
								: ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) ? "normal"
										: "normal";
	}
	
	public boolean isDisplayMetricsHighDensity(Context context){
		// Reads the live density, not the cache, and is true only at exactly 240 dpi. For example,
		// 480 dpi gives false.
		if(getTelephoneDensityDeciveFromSys(context) == 240 )
			return true;
		else
			return false;
	}
}
