/*
 * Holds an app's available upgrade and turns it into ContentValues for a database row.
 */
package com.selmevex.mygod.common.vo;

import android.content.ContentValues;

public class UpgradeInfo {
	//p_id,p_new_version_name,p_new_version_code,p_package_name,p_update_ingore
	public String pid;
	public String versionName;
	public int update;
	public int versionCode;
	public String pkgName;
	public String name;
	
	/**
	 * Builds a new ContentValues on every call with five columns; name is left out, and update is
	 * stored under p_update_ingore.
	 */
	public ContentValues getContentValues(){
		ContentValues cv = new ContentValues();
		cv.put("p_id", pid);
		cv.put("p_new_version_name", versionName);
		cv.put("p_new_version_code", versionCode);
		cv.put("p_package_name", pkgName);
		cv.put("p_update_ingore", update);
		return cv;
	}
}
