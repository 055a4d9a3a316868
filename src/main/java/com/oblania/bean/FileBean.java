package com.oblania.bean;

import java.io.Serializable;

/**
 * 文件: a stored file's key, and its kind (1 = audio, 2 = video).
 */
public class FileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private int file_type;

	public String getUrl() {
		return url;
	}

	public int getFile_type() {
		return file_type;
	}
}
