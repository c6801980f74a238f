/*
 * Describes one gift-card type and copies its fields into ContentValues for a database write.
 */
package com.selmevex.mygod.common.vo;

import android.content.ContentValues;

/**
 * <p>
 * description: 礼品卡校验实体类
 * </p>
 * 
 */
public class CardsVerification {
	/* 礼品卡名称 */
	public String name;
	/* 礼品卡支付类型 */
	public String pay_type;
	/* 礼品卡账号位数 */
	public int accountNum;
	/* 礼品卡密码位数 */
	public int passwordNum;
	/* 礼品卡面额 */
	public String credit;

	/**
	 * Puts five entries under fixed column keys into the caller's values; a key already present
	 * there is overwritten.
	 */
	public void onAddToDatabase(ContentValues values) {
		values.put("card_name", this.name);
		values.put("card_pay_type", this.pay_type);
		values.put("card_account_num", this.accountNum);
		values.put("card_password_num", this.passwordNum);
		values.put("card_credit", this.credit);
	}
}
