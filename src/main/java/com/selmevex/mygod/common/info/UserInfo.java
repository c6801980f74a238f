/*
 * Collects screen size, app version, build data and device identifiers into one shared instance.
 * init(context) builds it: the constructor reads the display size first, then initVersion fills
 * the version and identifier fields. getInstance only returns what init stored, so it gives null
 * before the first init, and each later init replaces the instance. The status bar height needs an
 * Activity and is filled only by a separate initTopStatusSize call, so it reads 0 until then.
 */
package com.selmevex.mygod.common.info;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.selmevex.mygod.common.api.F;

public class UserInfo {
	/**
	 * Written only by init and read only by getInstance; there is no locking, so calls from
	 * several threads can each build and store their own instance.
	 */
	private static UserInfo _instance;
	private String model;
	private String imsi;
	private String imei;
	private int versionCode;
	private String versionName;
	private int width;
	private int height;
	private String systemVersion;
	private int sdk_int;
	private String codeName;
	private String mac;//MAC地址
	private String android_id;//手机设备号
	private String device_id;//手机设备号
	
	/**状态栏高度**/
	private int statusBarHeight;
	
	
	
	public String getDevice_id() {
		return device_id;
	}
	
	public String getAndroid_id() {
		return android_id;
	}
	
	public String getMac() {
		// Replaces null with "" and writes it back to the field, so every later call also sees "".
		// The same pattern is used in getCodeName, getSystemVersion, getImei, getImsi, getModel
		// and getVersionName.
		if(mac==null){
			mac="";
		}
		return mac;
	}
	public String getCodeName() {
		if(codeName==null){
			codeName="";
		}
		return codeName;
	}
	public int getSdk_int() {
		return sdk_int;
	}
	
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
    
    public String getSystemVersion() {
    	if(systemVersion==null){
    		systemVersion="";
    	}
		return systemVersion;
	}
	
    public String getImei() {
    	if(imei==null){
    		imei="";
    	}
		return imei;
	}
	
    public String getImsi() {
    	if(imsi==null){
    		imsi="";
    	}
		return imsi;
	}
	
    public String getModel() {
    	if(model==null){
    		model="";
    	}
		return model;
	}
    
	public String getVersionName() {
		if(versionName==null){
			versionName="";
		}
		return versionName;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	
	
	/**
	 * Holds whatever Context is passed for as long as this instance lives, which through _instance
	 * is until the next init.
	 */
	private Context context;
	/**
	 * Order matters only in that screen size is read before initVersion; a failure inside
	 * initVersion leaves width and height already set.
	 */
	public UserInfo(Context context){
		this.context=context;
		initScreenSize(context);
		initVersion(context);
	}
	
	private void initScreenSize(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Width and height are read once at construction, so a later rotation or display change
		// does not update them.
		width=wm.getDefaultDisplay().getWidth();//屏幕宽
        height=wm.getDefaultDisplay().getHeight();//屏幕高
	}
	
	/**
	 * Returns null when init has not run yet.
	 */
	public static UserInfo getInstance(){
		return _instance;
	}

	public static void init(Context context){
		_instance=new UserInfo(context);
	}
	
	/**获取顶部状态栏高度**/
	public void initTopStatusSize(Activity act){
		// Looks up the platform dimen named status_bar_height; an id of 0 means it was not found,
		// and statusBarHeight then keeps its previous value, 0 if never set.
		int resourceId = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	statusBarHeight=act.getResources().getDimensionPixelSize(resourceId);
        	
        }
        F.d("initTopStatusSize", "height="+statusBarHeight);
	}
	
	
	
	public int getStatusBarHeight() {
		return statusBarHeight;
	}
	
	
	public void initVersion(Context context){
		 // If getPackageInfo throws NameNotFoundException, or a phone-state call SecurityException,
		 // nothing below it runs. Every field set from there on then keeps its default, so the
		 // getters give "" or 0.
		 try {
			 PackageManager pm = context.getPackageManager();
			 // Reads this app's own package info; only versionCode and versionName are taken from
			 // it below.
			 PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);
			 //mac
			 WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			 WifiInfo info=wifi.getConnectionInfo();
			 
			 //imei imsi
			 TelephonyManager  mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			 
			 
			 //versionCode
			 versionCode=pinfo.versionCode;
			 //versionName
			 versionName=pinfo.versionName;
			 //model
			 model=android.os.Build.MODEL; //手机型号 
	         //android版本号
			 systemVersion=android.os.Build.VERSION.RELEASE;
	         //sdk_int
			 sdk_int=android.os.Build.VERSION.SDK_INT;
	         //codeName
			 codeName=android.os.Build.VERSION.CODENAME;
	         
			 //国际移动用户识别码
			 imsi=mTelephonyMgr.getSubscriberId();
	         //设备唯一识别码
			 imei=mTelephonyMgr.getDeviceId();
	         //MAC地址
			 mac=info.getMacAddress();
	         //手机设备号
			 android_id=Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
			 
			 // Uses the same call as imei, so device_id and imei hold the same value, except that
			 // device_id has no null-to-"" getter.
			 device_id=mTelephonyMgr.getDeviceId(); 
			 
			 F.d("initVersion", "versionCode="+versionCode);
			 F.d("initVersion", "versionName="+versionName);
			 F.d("initVersion", "model="+model);
			 F.d("initVersion", "systemVersion="+systemVersion);
			 F.d("initVersion", "sdk_int="+sdk_int);
			 F.d("initVersion", "codeName="+codeName);
			 // Logs through android.util.Log directly, unlike the F.d calls above.
			 Log.d("initVersion", "Channel="+F.getChannelName(context)); 
	       
		} catch (PackageManager.NameNotFoundException | SecurityException e) {
		}
	}
	



}
