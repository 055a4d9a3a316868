/*
 * Holds the details of one service order as a mutable, serializable record. Every scalar value,
 * including times, amounts and statuses, is kept as a String, and the logistics entries sit in a
 * list of LogisticsBean. Each getter returns its field as stored, and each setter overwrites it
 * with no parsing, defaulting or checking, so any field that was never set stays null. Calls may
 * come in any order, and toString reads every field to build a debugging dump.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务订单实体
 */
public class ServiceOrderDetailBean implements Serializable {

	/**
	 * Fixed serialization id: keeping it at 1L lets serialized instances be read back after a
	 * recompile, as long as changes to the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String is_setout;    
	private String emp_user_id;   //雇员Id;
	private String receive_username; //收货人
	private String title;      //标题
	private String order_id;   //订单id
	private String create_time;  //订单创建时间
	private String pay_way; // 支付方式
	private String mobile;  // 联系电话
	private String address; // 收货地址
	private String back_status; // 退货状态
	/**
	 * Money values such as back_money, wed_budget and price are text, so any arithmetic has to
	 * parse them first. The setters pass null or non-numeric strings through untouched.
	 */
	private String back_money; // 退货钱
	/**
	 * The setter accepts any string, including null, so nothing in this class limits which status
	 * codes can be stored.
	 */
	private String order_status; //订单状态
	private String wed_budget; // 预计金额
	private String price;
	/**
	 * Times are kept as text in whatever format they arrive in. Nothing here parses or compares
	 * them, so start_time coming before end_time is not enforced.
	 */
	private String start_time;   // 开始时间
	private String end_time;   // 结束时间
	private String user_name;   //买家名
	private String shop_id;  ///店铺id
	private String shop_name;  ///店铺名
	private String foreign_id;
	private String  service_name; //品名
	private String     foreign_type;   //订单类型
	private String extend_status; // 延长服务状态
	private String bid_num;
	private String bz; // 买家备注
	private String picture_url;   //图片url
	private String emp_header_url; //头像url
	private String ser_user_id;
	/**
	 * The setter stores the given list reference itself and the getter hands back that same list,
	 * so changes made through either side are visible to the other. It is null until set.
	 */
	private List<LogisticsBean> dealList;
	
	/**
	 * Accessor names keep the underscores of the fields, so the JavaBeans property names read as
	 * is_setout, order_id and so on. Renaming an accessor renames that property.
	 */
	public String getIs_setout() {
		return is_setout;
	}

	public void setIs_setout(String is_setout) {
		this.is_setout = is_setout;
	}

	public String getEmp_header_url() {
		return emp_header_url;
	}

	public void setEmp_header_url(String emp_header_url) {
		this.emp_header_url = emp_header_url;
	}
	public String getReceive_username() {
		return receive_username;
	}

	public void setReceive_username(String receive_username) {
		this.receive_username = receive_username;
	}

	public String getBid_num() {
		return bid_num;
	}

	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}

	public String getBack_status() {
		return back_status;
	}

	public void setBack_status(String back_status) {
		this.back_status = back_status;
	}

	public String getPicture_url() {
		return picture_url;
	}


	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}


	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public String getBack_money() {
		return back_money;
	}

	public void setBack_money(String back_money) {
		this.back_money = back_money;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getSer_user_id() {
		return ser_user_id;
	}

	public void setSer_user_id(String ser_user_id) {
		this.ser_user_id = ser_user_id;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getPay_way() {
		return pay_way;
	}

	public void setPay_way(String pay_way) {
		this.pay_way = pay_way;
	}


	public String getCreate_time() {
		return create_time;
	}
   
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}


	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}


	public String getExtend_status() {
		return extend_status;
	}

	public void setExtend_status(String extend_status) {
		this.extend_status = extend_status;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmp_user_id() {
		return emp_user_id;
	}

	public void setEmp_user_id(String emp_user_id) {
		this.emp_user_id = emp_user_id;
	}



	public String getForeign_id() {
		return foreign_id;
	}

	public void setForeign_id(String foreign_id) {
		this.foreign_id = foreign_id;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}


	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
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


	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}


	public String getForeign_type() {
		return foreign_type;
	}

	public void setForeign_type(String foreign_type) {
		this.foreign_type = foreign_type;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getWed_budget() {
		return wed_budget;
	}

	public void setWed_budget(String wed_budget) {
		this.wed_budget = wed_budget;
	}
	
	public List<LogisticsBean> getDealList() {
		return dealList;
	}

	public void setDealList(List<LogisticsBean> dealList) {
		this.dealList = dealList;
	}

	/**
	 * Concatenates all 29 fields into one line, printing null fields as "null". For standard list
	 * types, dealList prints by calling toString on each LogisticsBean in turn.
	 */
	@Override
	public String toString() {
		return "ServiceOrderDetailBean [receive_username=" + receive_username + ", bid_num=" + bid_num
				+ ", back_status=" + back_status + ", picture_url=" + picture_url + ", back_money=" + back_money
				+ ", title=" + title + ", ser_user_id=" + ser_user_id + ", end_time=" + end_time + ", pay_way=" + pay_way
				+ ", create_time=" + create_time + ", start_time=" + start_time + ", extend_status=" + extend_status
				+ ", mobile=" + mobile + ", service_name=" + service_name + ", foreign_id=" + foreign_id
				+ ", order_status=" + order_status + ", shop_id=" + shop_id + ", address=" + address + ", price="
				+ price + ", user_name=" + user_name + ", bz=" + bz + ", shop_name=" + shop_name + ", foreign_type="
				+ foreign_type + ", order_id=" + order_id + ", wed_budget=" + wed_budget + ", is_setout=" + is_setout
				+ ", emp_user_id=" + emp_user_id + ", emp_header_url=" + emp_header_url + ", dealList=" + dealList
				+ "]";
	}
	
	

}
