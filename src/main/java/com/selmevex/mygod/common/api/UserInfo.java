/*
 * Gathers app version, device build values and phone and network identifiers once, in the
 * constructor, and keeps them in one global instance. init builds a new instance from a Context
 * and replaces the global one, and getInstance returns whichever was stored last, or null before
 * init has run. Each String getter turns a null field into an empty string and saves it back, so
 * none of them returns null.
 */
package com.selmevex.mygod.common.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * 用户信息：版本号、手机型号、IMEI、IMSI，MAC等。 初始化方法参看： UserInfo.init(context);
 * 使用方法参看：UserInfo.getInstance().getVersionCode();
 * 
 */
public class UserInfo {

	private int versionCode;// 版本号
	private String versionName;// 版本名称
	private String model;// 手机型号
	private String systemVersion;// 系统版本
	private int sdk_int;// 系统SDK
	private String codeName;// 系统代号
	private String imsi;// IMSI
	private String imei;// IMEI
	private String mac; // MAC
	/**
	 * Set only by init; each call to init replaces it with a freshly built instance.
	 */
	private static UserInfo _instance;
	private Context context;




	/**
	 * Null becomes "" and is stored back, so after a failed lookup this getter returns an empty
	 * string rather than null.
	 */
	public String getMac() {
		if (mac == null)
			mac = "";
		return mac;
	}

	public String getCodeName() {
		if (codeName == null)
			codeName = "";
		return codeName;
	}

	/**
	 * Returns 0 when initVersion stopped before this field was assigned.
	 */
	public int getSdk_int() {
		return sdk_int;
	}

	public String getSystemVersion() {
		if (systemVersion == null)
			systemVersion = "";
		return systemVersion;
	}

	public String getImei() {
		if (imei == null)
			imei = "";
		return imei;
	}

	public String getImsi() {
		if (imsi == null)
			imsi = "";
		return imsi;
	}

	public String getModel() {
		if (model == null)
			model = "";
		return model;
	}

	public String getVersionName() {
		if (versionName == null)
			versionName = "";
		return versionName;
	}

	/**
	 * Returns 0 when getPackageInfo failed, since versionCode is assigned only after every lookup
	 * succeeds.
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Runs initVersion at once, so a new instance already holds whatever values the lookups
	 * returned.
	 */
	public UserInfo(Context context) {
		this.context = context;
		initVersion(context);
	}

	public static UserInfo getInstance() {
		return _instance;
	}



	/**
	 * 创建新的UserInfo实例并作为全局实例
	 * @param context
	 */
	public static void init(final Context context) {
		// A second call builds a fresh instance and drops the first; code still holding the old
		// reference keeps the old values.
		_instance = new UserInfo(context);
	}

	public void initVersion(Context context) {

		// All lookups run before any field is assigned. If getPackageInfo throws
		// NameNotFoundException, every field keeps its default; a phone-state call refused with
		// SecurityException leaves the fields from there on at their defaults. No other exception
		// is caught, so any other exception passes out to the caller of init.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
			model = android.os.Build.MODEL;
			systemVersion = android.os.Build.VERSION.RELEASE;
			sdk_int = android.os.Build.VERSION.SDK_INT;
			codeName = android.os.Build.VERSION.CODENAME;
			imsi = mTelephonyMgr.getSubscriberId();
			imei = mTelephonyMgr.getDeviceId();
			mac = info.getMacAddress();
			F.d("initVersion", "versionCode=" + versionCode);
			F.d("initVersion", "versionName=" + versionName);
			F.d("initVersion", "model=" + model);
			F.d("initVersion", "systemVersion=" + systemVersion);
			F.d("initVersion", "sdk_int=" + sdk_int);
			F.d("initVersion", "codeName=" + codeName);
			Log.d("initVersion", "Channel=" +  F.getChannelName(context));
			Log.d("initVersion", "imsi=" + imsi);
			Log.d("initVersion", "imei=" + imei);
			Log.d("initVersion", "mac=" + mac);

		} catch (PackageManager.NameNotFoundException | SecurityException e) {
		}
	}


}
