/*
 * Carries one system message as three strings (title, body and creation time), each null until
 * filled, with getters and no setters.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 系统消息
 */
public class MesssgeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String create_time;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}
}
