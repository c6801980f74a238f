package com.selmevex.mygod.common.vo;

/**
 * <p>description:礼品卡信息类</p>
 *
 */
public class CardInfo {
	/* 支付方式 */
	public String payType;
	/* 账号 */
	public String cardAccount;
	/* 密码 */
	public String cardPassword;
	/* 面额 */
	public int cardCredit;

}
