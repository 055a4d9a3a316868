package com.oblania.bean;

import java.io.Serializable;

/**
 * 服务器时间: the server's clock, for the lines of an order's trade log.
 */
public class ServerTimeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String current_time;

	public String getCurrent_time() {
		return current_time;
	}
}
