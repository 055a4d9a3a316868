/*
 * Holds one row of order data as plain String fields, each read and written through a matching
 * getter and setter with no checks or conversion, and implements Serializable so the whole object
 * can be written out and read back by Java serialization.
 */
package com.oblania.bean;

import java.io.Serializable;

public class ArbitrationOrderBean implements Serializable {
	/**
	 * 仲裁订单bean
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Every field starts as null and stays null until its setter runs; no setter rejects null or
     * blank values.
     */
    private String order_num;
    private String create_time;//订单创建时间
    private String user_name;//雇主名字
    private String bz;//理由
    private String taskname;//任务名称
    private String after_sales_type;//仲裁结果
    private String zcid;//仲裁id
    private String order_id;
    private String header_url;

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getTaskname() {
		return taskname;
	}
	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}
	public String getAfter_sales_type() {
		return after_sales_type;
	}
	public void setAfter_sales_type(String after_sales_type) {
		this.after_sales_type = after_sales_type;
	}
	public String getZcid() {
		return zcid;
	}
	public void setZcid(String zcid) {
		this.zcid = zcid;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getHeader_url() {
		return header_url;
	}
	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
	@Override
	public String toString() {
		// Builds a debug string by plain concatenation, so any unset field prints as the text
		// null; order_num comes last here even though it is declared first.
		return "ArbitrationOrderBean [create_time="
				+ create_time + ", user_name=" + user_name + ", bz=" + bz
				+ ", taskname=" + taskname + ", after_sales_type="
				+ after_sales_type + ", zcid=" + zcid + ", order_id="
				+ order_id + ", header_url=" + header_url + ", order_num="
				+ order_num + "]";
	}
	
	

}
