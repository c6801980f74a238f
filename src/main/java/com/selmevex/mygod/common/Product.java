/*
 * Holds one app record as a plain serializable bean: descriptive text, counters, screenshot links,
 * download data and per-aspect grades, each set through its setter and read back through its
 * getter. No setter validates, converts or updates another field, so every value is exactly what a
 * caller last stored, and unset fields keep Java defaults (0, 0f, 0L or null). Because the class
 * implements Serializable, a whole record can be written out and read back in one piece. The
 * rich-text field is the exception: it is transient, so it comes back null after a round trip and
 * must be built again.
 */
package com.selmevex.mygod.common;

import android.text.SpannableStringBuilder;

import java.io.Serializable;

/**
 * 应用基本信息
 */
public class Product implements Serializable {
	/**
	 * Serialized records can be read back only while this number matches; changing it makes
	 * earlier serialized copies unreadable, while adding fields without changing it still reads
	 * them, with the new fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until setP_id is called, so an id of 0 cannot be told apart from an unassigned one.
	 */
	private int p_id; // 主键id
	private String product_type;        // 应用类型
	private String sub_category;         //应用二级分类
	private String name;                 // 应用名称
	/**
	 * Stored as the int given, with no unit or currency conversion in this class.
	 */
	private int price;                   // 价格
	private int pay_category;            //消费区分
	private String icon_url;             //大图标地址
	private float rating;                // 综合评分
	private String ldpi_icon_url;        //文件小icon地址
	private String short_description;    // 应用短描述 
	private String long_description;     // 应用长描述
	private int source_type;          //接受类型
	private String author_name;          //开发商
	private String packagename;      //包名
	//**以下部分是应用补充信息
	private int ratings_count;          // 评论数
	private int is_star;          //是否推荐
	/**
	 * A float, unlike version_name, and any float value is accepted as is.
	 */
	private float version_code;         
	private String version_name;
	private String app_size;

	/**
	 * These counters are plain ints kept as given; nothing here adds to them or checks that they
	 * are not negative.
	 */
	private int hot_rating;           //应用热度
	private int special_flag;         //特殊标签
	private int push_value; //应用直销量
	private int download_count; //应用下载量
	private int real_download_count; //应用真实下载次数
	private String rsa_md5;          //rsa md5
	/**
	 * Held as a String while ratings_count is an int, so callers that need a number must parse it
	 * and handle null themselves.
	 */
	private String comments_count;         //评论量
	private String download_peoples;         //多少人在下载
	/**
	 * A long like up_time, while update_time is an int; each time field is set on its own and none
	 * is derived from another.
	 */
	private long publish_time; //发布时间
	
	//**应用截图
	private String screenshot_1; //截图1
	/**
	 * The numbered screenshot slots and their small-image twins are separate from the screenshot
	 * arrays; setting one never fills in the other.
	 */
	private String screenshot_2; //截图2
	private String screenshot_3; //截图3
	private String screenshot_4; //截图4
	private String screenshot_5; //截图5
	private String ldpi_screenshot_1; //小图截图1
	private String ldpi_screenshot_2; //小图截图2
	private String ldpi_screenshot_3; //小图截图3
	private String ldpi_screenshot_4; //小图截图4
	private String ldpi_screenshot_5; //小图截图5

	private String up_reason ; //更新原因
	private long up_time ; //更新时间
	private String uses_permission ; //权限
	private int update_time ;

	//下载url
	private String url;
	private String filemd5;
	/**
	 * Both arrays are stored and returned as the same reference the caller passed, so a later
	 * change to that array's elements also changes this record.
	 */
	private String[] screenshot;
	private String[] screenshotLdpi;

	//**评分
	private float grade_frames;               //帧率
	private float grade_immersive;               //沉浸度
	private float grade_gameplay;             //游戏性
	private float grade_difficulty;           //难度
	private float grade_vertigo;              //晕晕症
	private int download_success; //下载成功次数
	private int install_success; //安装成功次数

	//**富文本标签
	private transient SpannableStringBuilder textType;
	/**
	 * File size as a long, kept apart from app_size, which is free text; neither is computed from
	 * the other.
	 */
	private long length; //文件大小
	
	/**
	 * Returns null on a freshly deserialized record, since this field is skipped during
	 * serialization.
	 */
	public SpannableStringBuilder getTextType() {
		return textType;
	}

	/**
	 * Must be called again after a record is read back from its serialized form for the text to
	 * reappear.
	 */
	public void setTextType(SpannableStringBuilder textType) {
		this.textType = textType;
	}

	public String[] getScreenshotLdpi() {
		return screenshotLdpi;
	}

	/**
	 * Keeps the caller's array itself rather than a copy.
	 */
	public void setScreenshotLdpi(String[] screenshotLdpi) {
		this.screenshotLdpi = screenshotLdpi;
	}

	/**
	 * Hands out the stored array itself, so callers can change it in place.
	 */
	public String[] getScreenshot() {
		return screenshot;
	}

	public void setScreenshot(String[] screenshot) {
		this.screenshot = screenshot;
	}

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


	public int getPay_category() {
		return pay_category;
	}


	public String getIcon_url() {
		return icon_url;
	}


	public String getDownload_peoples() {
		return download_peoples;
	}

	/**
	 * A String rather than a count, so its format is whatever the caller supplied.
	 */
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
	
	/**
	 * Returns whatever setFilemd5 stored; no checksum is computed in this class.
	 */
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
	 * Accepts any int, including 0 or negative values.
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

	/**
	 * The overall rating, a float separate from the five grade_* fields; no average is taken from
	 * them.
	 */
	public float getRating() {
		return rating;
	}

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
	 * No ordering or comparison is done here; the float is kept exactly as passed.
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

	/**
	 * Takes an int, while setUp_time takes a long, so the two cannot hold the same range of
	 * values.
	 */
	public void setUpdate_time(int update_time) {
		this.update_time = update_time;
	}

	/**
	 * Stored as given; this class neither checks nor normalises the address.
	 */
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


	/**
	 * The success counters are independent of download_count and real_download_count and are never
	 * compared with them here.
	 */
	public void setDownload_success(int download_success) {
		this.download_success = download_success;
	}


	public void setInstall_success(int install_success) {
		this.install_success = install_success;
	}

	public long getLength() {
		return length;
	}

	/**
	 * Any long is accepted, including 0 or negative, and app_size is left untouched.
	 */
	public void setLength(long length) {
		this.length = length;
	}
	

}
