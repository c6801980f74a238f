/*
 * Read-only topic model of id, name and image; a fixed serialVersionUID keeps serialised copies
 * readable when passed through Intent extras.
 */
package com.selmevex.mygod.ui.fenlei;

import java.io.Serializable;

/**
 * 专题，由Gson从数组解析，经Intent传给Activity_Product
 */
public class SpecialInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}
}
