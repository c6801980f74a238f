/*
 * Turns a byte count given as text into a short size label using 1024-based units.
 */
package com.selmevex.mygod.common.util;

import java.text.DecimalFormat;

public class StringUtils {

	/**
	 * 字节数转为可读大小，如 1572864 得 "1.5M"；不是数字时原样返回
	 */
	public static String formatSize(String bytes) {
		long size;
		try {
			size = Long.parseLong(bytes.trim());
		} catch (Exception e) {
			return bytes;
		}
		DecimalFormat df = new DecimalFormat("0.0");
		// Tests the largest unit first: 2048 misses the G and M tests and becomes "2.0K", while
		// 500 ends as "500B".
		if (size >= 1024L * 1024 * 1024) {
			return df.format(size / (1024f * 1024 * 1024)) + "G";
		} else if (size >= 1024L * 1024) {
			return df.format(size / (1024f * 1024)) + "M";
		} else if (size >= 1024L) {
			return df.format(size / 1024f) + "K";
		}
		return size + "B";
	}
}
