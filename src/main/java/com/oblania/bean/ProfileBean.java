package com.oblania.bean;

import java.io.Serializable;

/**
 * One mark of a skill profile.
 */
public class ProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}
}
