/*
 * Collects the app's version data, the device's build data and its phone and Wi-Fi identifiers
 * once, and hands them out through getters. init builds the single shared instance and getInstance
 * returns it, so init must run before any getInstance call; until then getInstance returns null.
 * The constructor does all the gathering through initVersion and logs each value. Each String
 * getter turns a null field into an empty string and stores it, so callers never get null back.
 */
package com.selmevex.mygod.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.selmevex.mygod.common.api.F;

/**
 * <p>
 * description:获取用户信息类
 * </p>
 * 
 */
public class UserInfo {
	/**
	 * Replaced on every init call; null until the first one.
	 */
	private static UserInfo _instance;
	private String imsi;
	private String imei;
	private String mac;
	private String model;
	private String systemVersion;
	private int sdk_int;
	private String codeName;
	private int versionCode;
	private String versionName;
	private Context context;

	/**
	 * Writes "" back into the field the first time it sees null, so later calls return the same
	 * empty string without checking again.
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

	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * Collecting runs here, so every field is set or left at its default once construction ends.
	 */
	public UserInfo(Context context) {
		this.context = context;
		initVersion(context);
	}

	public static UserInfo getInstance() {
		return _instance;
	}

	/**
	 * Each call builds a new object and re-reads every value, dropping the earlier instance.
	 */
	public static void init(Context context) {
		_instance = new UserInfo(context);
	}


	/**
	 * 初始化设备信息
	 * 
	 * @param context
	 */
	public void initVersion(Context context) {
		// NameNotFoundException and SecurityException (phone state refused) are caught.
		// getPackageInfo runs before any field is set, so on its failure every field keeps its
		// default: 0 for the ints and null for the Strings, which the getters return as empty
		// strings; a refused phone-state call leaves the fields from there on at their defaults.
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// Assignments come only after the package and system-service lookups, so a failed
			// package lookup leaves nothing half-set.
			versionCode = pinfo.versionCode;
			versionName = pinfo.versionName;
			model = Build.MODEL; // 手机型号
			systemVersion = Build.VERSION.RELEASE; // android版本号
			sdk_int = Build.VERSION.SDK_INT; // 手机的API版本
			codeName = Build.VERSION.CODENAME; // Android 开发代码代号
			imsi = mTelephonyMgr.getSubscriberId();
			imei = mTelephonyMgr.getDeviceId();
			mac = info.getMacAddress();

			F.d("initVersion", "versionCode=" + versionCode);
			F.d("initVersion", "versionName=" + versionName);
			F.d("initVersion", "model=" + model);
			F.d("initVersion", "systemVersion=" + systemVersion);
			F.d("initVersion", "sdk_int=" + sdk_int);
			F.d("initVersion", "codeName=" + codeName);
			Log.d("initVersion", "Channel=" + F.getChannelName(context));
			Log.d("initVersion", "imsi=" + imsi);
			Log.d("initVersion", "imei=" + imei);
			Log.d("initVersion", "mac=" + mac);
		} catch (PackageManager.NameNotFoundException | SecurityException e) {
		}

	}

}
