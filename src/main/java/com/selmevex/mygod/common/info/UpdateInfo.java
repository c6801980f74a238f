/*
 * Carries one update-check result, a status code, description, APK URL, version name and code,
 * update level and a raffle id, through plain setters and getters with no checks or logic. Unlike
 * Product it is not Serializable, and its version_code is an int.
 */
package com.selmevex.mygod.common.info;

public class UpdateInfo {
	private int code;
	private String description;
	private String apk_url;
	private String version_name;
	/**
	 * An int with no range enforced here; it reads 0 when never set.
	 */
	private int update_level;
	private int version_code;
	/**抽奖id**/
	private String raffle_id;
	
	
	public String getRaffle_id() {
		return raffle_id;
	}
	
	public void setRaffle_id(String raffle_id) {
		this.raffle_id = raffle_id;
	}
	
	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}
	
	
	
	public void setUpdate_level(int update_level) {
		this.update_level = update_level;
	}
	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}
	
	
	
	
	
	
	
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}
	
	
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public int getVersion_code() {
		return version_code;
	}
	
	
	
	public int getUpdate_level() {
		return update_level;
	}
	
	public String getVersion_name() {
		return version_name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getApk_url() {
		return apk_url;
	}
	
	public int getCode() {
		return code;
	}
	
	
	
}
