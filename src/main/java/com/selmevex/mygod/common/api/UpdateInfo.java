/*
 * Carries the fields of one update check, filled through the setters and read back through the
 * getters, each of which only stores or returns its field.
 */
package com.selmevex.mygod.common.api;

public class UpdateInfo {
	private int version_code;
	private int update_level;
	private String version_name;
	private String description;
	private String apk_url;
	private int code;
	
	/**
	 * Leaves every int at 0 and every String null until its setter runs, so an unfilled entry
	 * reports version_code 0 and a null apk_url.
	 */
	public UpdateInfo(){
		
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
