package com.oblania.bean;

import java.io.Serializable;

/**
 * 婚车颜色: one colour a wedding car can be offered in.
 */
public class ColorBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String color_name;

	public String getId() {
		return id;
	}

	public String getColor_name() {
		return color_name;
	}
}
