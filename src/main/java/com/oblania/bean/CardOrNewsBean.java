/*
 * Holds a picture URL, a title, an id and two int counters for one item, serializable and with
 * plain accessors.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 证件或者新闻
 */
public class CardOrNewsBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String picture_url;
	/**
	 * Both counters are ints that start at 0, so an item never populated reads as zero rather than
	 * missing; the setters also accept negative values.
	 */
	private int brower_num;
	private int eval_num;
	private String title;
	private String news_id;

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public int getBrower_num() {
		return brower_num;
	}

	public void setBrower_num(int brower_num) {
		this.brower_num = brower_num;
	}

	public int getEval_num() {
		return eval_num;
	}

	public void setEval_num(int eval_num) {
		this.eval_num = eval_num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNews_id() {
		return news_id;
	}

	public void setNews_id(String news_id) {
		this.news_id = news_id;
	}

	@Override
	public String toString() {
		return "CardOrNewsBean [picture_url=" + picture_url + ", brower_num=" + brower_num + ", eval_num=" + eval_num
				+ ", title=" + title + ", news_id=" + news_id + "]";
	}
	
	
	

}
