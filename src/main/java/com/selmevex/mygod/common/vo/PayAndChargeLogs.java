/*
 * One page of payment and recharge records, with paging counters.
 */
package com.selmevex.mygod.common.vo;

import java.util.ArrayList;

/**
 * <p>description:消费与充值记录列表</p>
 *
 */
public class PayAndChargeLogs 
{
	/**
	 * Starts empty, so callers can add records without a null check.
	 */
	public ArrayList<PayAndChargeLog> payAndChargeLogList = new  ArrayList<PayAndChargeLog>();
	public int endPosition;
    public int totalSize;
}
