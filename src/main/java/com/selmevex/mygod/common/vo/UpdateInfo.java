/*
 * Holds a server's update offer: level, result code, new version number and name, description and
 * APK address. Each field has one setter and one getter and nothing else; unset ints read as 0 and
 * unset Strings as null.
 */
package com.selmevex.mygod.common.vo;

public class UpdateInfo {
		// 1 - 小版本，2 -大版本,3(静默)
		private int update_level;
		/**
		 * Kept apart from version_code; setCode and getCode touch only this field.
		 */
		private int code;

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

		/**
		 * Declared after the setters that write it, which Java allows because field order does not
		 * matter.
		 */
		private int version_code;
		private String version_name;
		private String description;
		private String apk_url;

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
