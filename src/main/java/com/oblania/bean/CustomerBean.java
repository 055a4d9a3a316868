/*
 * Keeps display data for one person: a name and header URL as Strings, four int counters or
 * levels, and a percentage held as text, serializable with getters and setters only.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 顾客信息
 */
public class CustomerBean implements Serializable {
	
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The four ints default to 0, so an unfilled bean reads as level 0 with 0 orders rather than
	 * as missing data.
	 */
	private int emp_level;
	private String header_url;
	private String user_name;
	private int level;
	private int ser_level;
	/**
	 * order_num is an int here but a String in ArbitrationOrderBean and CommodityArbitrationBean,
	 * so a value with that name cannot be copied across without conversion.
	 */
	private int order_num;
	private String niceevalpercent;
	
	
	
	public int getEmp_level() {
		return emp_level;
	}
	public void setEmp_level(int emp_level) {
		this.emp_level = emp_level;
	}
	public String getHeader_url() {
		return header_url;
	}
	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getSer_level() {
		return ser_level;
	}
	public void setSer_level(int ser_level) {
		this.ser_level = ser_level;
	}
	public int getOrder_num() {
		return order_num;
	}
	public void setOrder_num(int order_num) {
		this.order_num = order_num;
	}
	public String getNiceevalpercent() {
		return niceevalpercent;
	}
	public void setNiceevalpercent(String niceevalpercent) {
		this.niceevalpercent = niceevalpercent;
	}
	@Override
	public String toString() {
		return "CustomerBean [emp_level=" + emp_level + ", header_url=" + header_url + ", user_name=" + user_name
				+ ", level=" + level + ", ser_level=" + ser_level + ", order_num=" + order_num + ", niceevalpercent="
				+ niceevalpercent + "]";
	}
	
	
	

}
