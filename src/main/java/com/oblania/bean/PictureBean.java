package com.oblania.bean;

import java.io.Serializable;

/**
 * 图片: url is the stored file's key; cut_url the address the picture is shown from.
 */
public class PictureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String cut_url;

	/**
	 * Makes cut_url the address of the picture that url names.
	 */
	public void rese() {
		cut_url = "http://images.example/" + url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCut_url() {
		return cut_url;
	}

	public void setCut_url(String cut_url) {
		this.cut_url = cut_url;
	}

	@Override
	public String toString() {
		return "PictureBean [url=" + url + ", cut_url=" + cut_url + "]";
	}
}
