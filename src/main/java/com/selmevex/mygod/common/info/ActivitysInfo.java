/*
 * Read-only model of the activities reply; Gson fills the private fields by name, so they must
 * match the JSON keys item, image and h5url.
 */
package com.selmevex.mygod.common.info;

import java.util.List;

/**
 * 活动列表，由Gson解析：{"item":[{"image":..,"h5url":..}]}
 */
public class ActivitysInfo {
	private List<Item> item;

	public List<Item> getItem() {
		return item;
	}

	public static class Item {
		private String image;
		private String h5url;

		public String getImage() {
			return image;
		}

		public String getH5url() {
			return h5url;
		}
	}
}
