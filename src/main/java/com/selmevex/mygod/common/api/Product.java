/*
 * Holds one app or game entry as a flat set of private fields, each read and written through a
 * matching getter and setter that stores or returns the value unchanged, with no validation,
 * defaults or cross-field checks. Nothing is computed here, and any field never set reads as 0,
 * 0.0 or null. The class is Serializable, so a whole entry can be written to a stream or passed
 * between components, except for the styled text in textType, which is transient and comes back
 * null after deserialization. Screenshots are kept twice, as two arrays and as ten numbered string
 * fields, and no method links the two forms.
 */
package com.selmevex.mygod.common.api;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

/**
 * 游戏/应用数据载体
 * 
 */

public class Product implements Serializable{
	/**
	 * Fixed so that serialized entries still read back after fields are added or removed; changing
	 * the type of an existing field makes streams written before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private int p_id;    //应用或游戏ID
	/**
	 * Kept as free text; no method here checks it against any set of allowed values.
	 */
	private String product_type;
	private String sub_category; //子分类及类型
	/**
	 * Tag ids exactly as the caller supplied them; the array may be null or empty, and it is
	 * stored by reference.
	 */
	private int[] tags;
	private String name; //应用或游戏名称
	private int price; //价格
	private int pay_category;  //付费或免费
	private float rating; //评分
	/**
	 * Kept as a long, apart from the text form in app_size; no method in this class keeps the two
	 * in step.
	 */
	private long length; //APK大小
	private String url; //下载地址
	private String filemd5; //文件MD5值
	private float grade_frames; //帧数评分
	private float grade_immersive; //沉浸感评分
	private float grade_gameplay; //游戏性评分
	private float grade_difficulty; //难度评分
	private float grade_vertigo; //眩晕感评分
	private int download_success; //下载成功次数
	private int install_success; //安装成功次数
	private String icon_url; //应用或游戏的ICON地址
	private String ldpi_icon_url; //应用或游戏低ICON地址
	/**
	 * Array forms of the screenshot addresses, independent of screenshot_1 to screenshot_5, so
	 * code reading one form sees nothing written through the other.
	 */
	private String[] screenshot; // 屏幕快照地址
	private String[] screenshotLdpi; // 屏幕快照低地址
	private String short_description; //简介
	private String long_description; //介绍
	private String app_size; //应用或游戏包大小
	private int source_type; //应用或游戏来源类型
	private String author_name; //作者名
	private String packagename; //包名
	private int ratings_count; //评分人数
	private int is_star; //推荐星级
	/**
	 * A float, so whole numbers up to 16,777,216 are stored exactly and larger ones may round,
	 * e.g. 16,777,217 reads back as 16,777,216.
	 */
	private float version_code; //版本号
	private String version_name; //版本名
	private int hot_rating; //按下载率评分
	/**
	 * An int flag with no meaning attached in this class; it is stored and returned as is.
	 */
	private int special_flag;
	private int push_value; //用户推荐值
	private int download_count; //下载总次数
	private int real_download_count; //实际下载总次数
	/**
	 * Text kept alongside filemd5; nothing here compares or derives either value.
	 */
	private String rsa_md5;
	/**
	 * Held as a String, unlike the int counters, so callers must parse it before any arithmetic
	 * and handle null when it was never set.
	 */
	private String comments_count; //评论总数
	private long publish_time; //发布时间
	/**
	 * The five numbered fields are separate from the screenshot array; a caller filling one form
	 * must fill the other too if both are read later.
	 */
	private String screenshot_1; //屏幕快照1
	private String screenshot_2; //屏幕快照2
	private String screenshot_3; //屏幕快照3
	private String screenshot_4; //屏幕快照4
	private String screenshot_5; //屏幕快照5

	private String ldpi_screenshot_1; //屏幕快照低1
	private String ldpi_screenshot_2; //屏幕快照低2
	private String ldpi_screenshot_3; //屏幕快照低3
	private String ldpi_screenshot_4; //屏幕快照低4
	private String ldpi_screenshot_5; //屏幕快照低5
	private String up_reason; //更新说明
	private long up_time; //更新时间
	private String uses_permission; //用户权限
	private int update_time; //运营时间
	/**
	 * Transient, so serialization skips it and any deserialized copy holds null here until
	 * setTextType is called again; the builder keeps styling spans along with its text.
	 */
	private transient SpannableStringBuilder textType;
	private String download_peoples;

	/**
	 * Returns the stored array itself, so changes a caller makes to its elements change this
	 * entry.
	 */
	public int[] getTags() {
		return tags;
	}

	/**
	 * Keeps the caller's array reference without copying, so later writes to that array show
	 * through getTags.
	 */
	public void setTags(int[] tags) {
		this.tags = tags;
	}

	/**
	 * Null on a new or deserialized entry until setTextType runs.
	 */
	public SpannableStringBuilder getTextType() {
		return textType;
	}

	public void setTextType(SpannableStringBuilder textType) {
		this.textType = textType;
	}

	public String[] getScreenshotLdpi() {
		return screenshotLdpi;
	}

	public void setScreenshotLdpi(String[] screenshotLdpi) {
		this.screenshotLdpi = screenshotLdpi;
	}

	/**
	 * Returns the same array given to setScreenshot, or null if it was never set.
	 */
	public String[] getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String[] screenshot) {
		this.screenshot = screenshot;
	}

	/**
	 * No getter below checks for null, so callers reading text or array fields must handle null
	 * themselves.
	 */
	public int getP_id() {
		return p_id;
	}
	public String getProduct_type() {
		return product_type;
	}
	public String getSub_category() {
		return sub_category;
	}
	public String getName() {
		return name;
	}
	public int getPrice() {
		return price;
	}
	/**
	 * Returns the code as stored; this class attaches no meaning to its values.
	 */
	public int getPay_category() {
		return pay_category;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getDownload_peoples() {
		return download_peoples;
	}

	public void setDownload_peoples(String download_peoples) {
		this.download_peoples = download_peoples;
	}

	public String getLdpi_icon_url() {
		return ldpi_icon_url;
	}

	public String getShort_description() {
		return short_description;
	}
	public String getLong_description() {
		return long_description;
	}

	public int getSource_type() {
		return source_type;
	}

	public String getAuthor_name() {
		return author_name;
	}
	public String getPackagename() {
		return packagename;
	}



	public int getRatings_count() {
		return ratings_count;
	}
	public int getIs_star() {
		return is_star;
	}
	public String getVersion_name() {
		return version_name;
	}
	public int getHot_rating() {
		return hot_rating;
	}
	public int getSpecial_flag() {
		return special_flag;
	}
	public int getPush_value() {
		return push_value;
	}
	public int getDownload_count() {
		return download_count;
	}
	public int getReal_download_count() {
		return real_download_count;
	}
	public String getRsa_md5() {
		return rsa_md5;
	}
	public String getComments_count() {
		return comments_count;
	}
	public long getPublish_time() {
		return publish_time;
	}
	public String getScreenshot_1() {
		return screenshot_1;
	}
	public String getScreenshot_2() {
		return screenshot_2;
	}
	public String getScreenshot_3() {
		return screenshot_3;
	}
	public String getScreenshot_4() {
		return screenshot_4;
	}
	public String getScreenshot_5() {
		return screenshot_5;
	}
	public String getLdpi_screenshot_1() {
		return ldpi_screenshot_1;
	}
	public String getLdpi_screenshot_2() {
		return ldpi_screenshot_2;
	}
	public String getLdpi_screenshot_3() {
		return ldpi_screenshot_3;
	}
	public String getLdpi_screenshot_4() {
		return ldpi_screenshot_4;
	}
	public String getLdpi_screenshot_5() {
		return ldpi_screenshot_5;
	}
	public String getUp_reason() {
		return up_reason;
	}
	/**
	 * up_time is a long while update_time is an int; they are separate fields with separate
	 * setters and are never derived from each other.
	 */
	public long getUp_time() {
		return up_time;
	}
	public String getUses_permission() {
		return uses_permission;
	}
	public int getUpdate_time() {
		return update_time;
	}
	public String getUrl() {
		return url;
	}
	public String getFilemd5() {
		return filemd5;
	}
	public float getGrade_frames() {
		return grade_frames;
	}
	public float getGrade_immersive() {
		return grade_immersive;
	}
	public float getGrade_gameplay() {
		return grade_gameplay;
	}
	public float getGrade_difficulty() {
		return grade_difficulty;
	}
	public float getGrade_vertigo() {
		return grade_vertigo;
	}
	public int getDownload_success() {
		return download_success;
	}
	public int getInstall_success() {
		return install_success;
	}

	/**
	 * Setters store the argument as given with no range check, so negative prices or counts are
	 * accepted.
	 */
	public void setP_id(int p_id) {
		this.p_id = p_id;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public void setSub_category(String sub_category) {
		this.sub_category = sub_category;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setPay_category(int pay_category) {
		this.pay_category = pay_category;
	}

	public float getRating() {
		return rating;
	}

	/**
	 * No clamping to a scale; any float, including NaN, is stored as passed.
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setLdpi_icon_url(String ldpi_icon_url) {
		this.ldpi_icon_url = ldpi_icon_url;
	}

	public void setShort_description(String short_description) {
		this.short_description = short_description;
	}

	public void setLong_description(String long_description) {
		this.long_description = long_description;
	}

	public String getApp_size() {
		return app_size;
	}

	public void setApp_size(String app_size) {
		this.app_size = app_size;
	}

	public void setSource_type(int source_type) {
		this.source_type = source_type;
	}

	public void setAuthor_name(String author_name) {
		this.author_name = author_name;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setRatings_count(int ratings_count) {
		this.ratings_count = ratings_count;
	}

	public void setIs_star(int is_star) {
		this.is_star = is_star;
	}

	public float getVersion_code() {
		return version_code;
	}

	/**
	 * An int argument widens automatically, e.g. setVersion_code(12) stores 12.0f.
	 */
	public void setVersion_code(float version_code) {
		this.version_code = version_code;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	public void setHot_rating(int hot_rating) {
		this.hot_rating = hot_rating;
	}

	public void setSpecial_flag(int special_flag) {
		this.special_flag = special_flag;
	}

	public void setPush_value(int push_value) {
		this.push_value = push_value;
	}

	public void setDownload_count(int download_count) {
		this.download_count = download_count;
	}

	public void setReal_download_count(int real_download_count) {
		this.real_download_count = real_download_count;
	}

	public void setRsa_md5(String rsa_md5) {
		this.rsa_md5 = rsa_md5;
	}

	public void setComments_count(String comments_count) {
		this.comments_count = comments_count;
	}

	public void setPublish_time(long publish_time) {
		this.publish_time = publish_time;
	}

	public void setScreenshot_1(String screenshot_1) {
		this.screenshot_1 = screenshot_1;
	}

	public void setScreenshot_2(String screenshot_2) {
		this.screenshot_2 = screenshot_2;
	}

	public void setScreenshot_3(String screenshot_3) {
		this.screenshot_3 = screenshot_3;
	}

	public void setScreenshot_4(String screenshot_4) {
		this.screenshot_4 = screenshot_4;
	}

	public void setScreenshot_5(String screenshot_5) {
		this.screenshot_5 = screenshot_5;
	}

	public void setLdpi_screenshot_1(String ldpi_screenshot_1) {
		this.ldpi_screenshot_1 = ldpi_screenshot_1;
	}

	public void setLdpi_screenshot_2(String ldpi_screenshot_2) {
		this.ldpi_screenshot_2 = ldpi_screenshot_2;
	}

	public void setLdpi_screenshot_3(String ldpi_screenshot_3) {
		this.ldpi_screenshot_3 = ldpi_screenshot_3;
	}

	public void setLdpi_screenshot_4(String ldpi_screenshot_4) {
		this.ldpi_screenshot_4 = ldpi_screenshot_4;
	}

	public void setLdpi_screenshot_5(String ldpi_screenshot_5) {
		this.ldpi_screenshot_5 = ldpi_screenshot_5;
	}

	public void setUp_reason(String up_reason) {
		this.up_reason = up_reason;
	}

	public void setUp_time(long up_time) {
		this.up_time = up_time;
	}

	public void setUses_permission(String uses_permission) {
		this.uses_permission = uses_permission;
	}

	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFilemd5(String filemd5) {
		this.filemd5 = filemd5;
	}

	public void setGrade_frames(float grade_frames) {
		this.grade_frames = grade_frames;
	}

	public void setGrade_immersive(float grade_immersive) {
		this.grade_immersive = grade_immersive;
	}

	public void setGrade_gameplay(float grade_gameplay) {
		this.grade_gameplay = grade_gameplay;
	}

	public void setGrade_difficulty(float grade_difficulty) {
		this.grade_difficulty = grade_difficulty;
	}

	public void setGrade_vertigo(float grade_vertigo) {
		this.grade_vertigo = grade_vertigo;
	}

	public void setDownload_success(int download_success) {
		this.download_success = download_success;
	}

	public void setInstall_success(int install_success) {
		this.install_success = install_success;
	}

	/**
	 * Returns the long set through setLength, or 0 if it was never set.
	 */
	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
