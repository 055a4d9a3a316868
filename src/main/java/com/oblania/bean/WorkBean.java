/*
 * Holds one work of the provider's portfolio: its id, title, text, cover picture and type (code
 * and name), with lists of its pictures and files.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作品: a work of the provider's portfolio, with its type, pictures and files (fileList[0] is its
 * video).
 */
public class WorkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String work_id;
	private String title;
	private String content;
	private String work_picurl;
	private String work_type;
	private String work_type_name;
	/**
	 * Unlike ServiceDetailBean's lists, both lists have no initial value and stay null until
	 * filled, so check them before reading fileList[0].
	 */
	private List<PictureBean> picList;
	private List<FileBean> fileList;

	public String getWork_id() {
		return work_id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getWork_picurl() {
		return work_picurl;
	}

	public String getWork_type() {
		return work_type;
	}

	public String getWork_type_name() {
		return work_type_name;
	}

	public List<PictureBean> getPicList() {
		return picList;
	}

	public List<FileBean> getFileList() {
		return fileList;
	}
}
