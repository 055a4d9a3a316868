package com.oblania.bean;

import java.io.Serializable;

/**
 * 物流信息: one step of an order's logistics.
 */
public class LogisticsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String time;
	private String context;

	public String getTime() {
		return time;
	}

	public String getContext() {
		return context;
	}
}
