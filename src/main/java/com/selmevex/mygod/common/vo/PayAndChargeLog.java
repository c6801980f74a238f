/*
 * One coin payment or recharge record, with type constants that tell consumption, market download
 * and recharge entries apart.
 */
package com.selmevex.mygod.common.vo;

/**
 * <p>description:游戏币消费类型、充值类型区分</p>
 *
 */
public class PayAndChargeLog {
		/* 消费 */
		public static final int TYPE_CONSUME = 1;
		/* 下载应用商场 */
		public static final int TYPE_MARKET = 2;
		/* 充值 */
		public static final int TYPE_CHARGE = 3;

		public String name;
		public String time;
		public int payment;
		public String desc;
		public String iconUrl;
		public int sourceType;
		public int id;
		/**
		 * A record whose type is never set counts as a market entry (2).
		 */
		public int type = TYPE_MARKET; // type ==1 消费类 ,==2 应用商场, ==3 充值
}
