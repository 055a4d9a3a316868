/*
 * Holds a full order view as a serializable bean. It covers recipient, payment, shop, distribution
 * and status text, an emp_header_url, and lists of delivery pictures, LogisticsBean entries and
 * per-item OrderInCommodityDetailBean records, plus the same return fields as OrderBean. All
 * values, including prices and times, are Strings that setters store without checks. toString
 * prints every field in declaration order, rendering each list through its elements' toString.
 * Nothing here derives one field from another, so keeping allprice, fre_price and the item list
 * consistent is left to whoever fills the bean.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class OrderDetailBean implements Serializable{

	/**
	 * Pinned to 1 so serialized copies stay loadable while the fields remain compatible.
	 * Serializing this bean also serializes its OrderInCommodityDetailBean elements, whose class
	 * declares no UID and so gets one computed from its shape.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * awb_num and com are plain text with no validation in their setters. Both stay null when
	 * never set.
	 */
	private String awb_num;
	private String com;
	private String ser_user_id;
	private String order_num;
	private String pay_way;
	private String create_time;
	private String receive_mobile;
	private String distribution_name;
	private String receive_time;
	private String emp_user_id;
	private String emp_header_url;
	/**
	 * Each list field is stored and returned by reference, so appending through a getter changes
	 * this bean. A list that was never set reads as null, not empty.
	 */
	private List<PictureBean> deliverPictureList;
	
	private List<LogisticsBean> logistics;
	private String shop_name;
	private String message;
	/**
	 * order_status is a String, so any mapping of status values happens in callers that compare
	 * text. No value set here is rejected.
	 */
	private String order_status;
	private String shop_id;
	private String allprice;
	/**
	 * fre_price sits beside allprice, and no code adds or compares them.
	 */
	private String fre_price;
	private String bz;
	private String receive_username;
	private String distribution_id;
	private String receive_address;
	/**
	 * Same name as OrderBean's produceList but a different element type, so the two lists cannot
	 * be swapped or shared.
	 */
	private List<OrderInCommodityDetailBean> produceList;
	/**
	 * These return fields mirror OrderBean's is_return, apply_return_deposit and returnPrice, and
	 * neither class copies them from the other.
	 */
	private String is_return;
	private String apply_return_deposit;
	private String returnPrice;

	public String getIs_return() {
		return is_return;
	}
	public void setIs_return(String is_return) {
		this.is_return = is_return;
	}
	public String getApply_return_deposit() {
		return apply_return_deposit;
	}
	public void setApply_return_deposit(String apply_return_deposit) {
		this.apply_return_deposit = apply_return_deposit;
	}
	public String getReturnPrice() {
		return returnPrice;
	}
	public void setReturnPrice(String returnPrice) {
		this.returnPrice = returnPrice;
	}
	public List<PictureBean> getDeliverPictureList() {
		return deliverPictureList;
	}
	public void setDeliverPictureList(List<PictureBean> deliverPictureList) {
		this.deliverPictureList = deliverPictureList;
	}
	public String getEmp_header_url() {
		return emp_header_url;
	}
	public void setEmp_header_url(String emp_header_url) {
		this.emp_header_url = emp_header_url;
	}
	public String getEmp_user_id() {
		return emp_user_id;
	}
	public String getAwb_num() {
		return awb_num;
	}
	public void setAwb_num(String awb_num) {
		this.awb_num = awb_num;
	}
	public String getCom() {
		return com;
	}
	public void setCom(String com) {
		this.com = com;
	}
	public String getSer_user_id() {
		return ser_user_id;
	}
	public void setSer_user_id(String ser_user_id) {
		this.ser_user_id = ser_user_id;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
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
	public void setEmp_user_id(String emp_user_id) {
		this.emp_user_id = emp_user_id;
	}
	public String getReceive_mobile() {
		return receive_mobile;
	}
	public void setReceive_mobile(String receive_mobile) {
		this.receive_mobile = receive_mobile;
	}
	public String getDistribution_name() {
		return distribution_name;
	}
	public void setDistribution_name(String distribution_name) {
		this.distribution_name = distribution_name;
	}
	public String getReceive_time() {
		return receive_time;
	}
	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}
	public List<LogisticsBean> getLogistics() {
		return logistics;
	}
	public void setLogistics(List<LogisticsBean> logistics) {
		this.logistics = logistics;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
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
	public String getAllprice() {
		return allprice;
	}
	public void setAllprice(String allprice) {
		this.allprice = allprice;
	}
	public String getFre_price() {
		return fre_price;
	}
	public void setFre_price(String fre_price) {
		this.fre_price = fre_price;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public String getReceive_username() {
		return receive_username;
	}
	public void setReceive_username(String receive_username) {
		this.receive_username = receive_username;
	}
	public String getDistribution_id() {
		return distribution_id;
	}
	public void setDistribution_id(String distribution_id) {
		this.distribution_id = distribution_id;
	}
	public String getReceive_address() {
		return receive_address;
	}
	public void setReceive_address(String receive_address) {
		this.receive_address = receive_address;
	}
	public List<OrderInCommodityDetailBean> getProduceList() {
		return produceList;
	}
	public void setProduceList(List<OrderInCommodityDetailBean> produceList) {
		this.produceList = produceList;
	}
	
	@Override
	public String toString() {
		// Builds one string holding every field, with lists rendered through List.toString. A null
		// field prints as the text null, and long logistics or item lists make the result large.
		return "OrderDetailBean [awb_num=" + awb_num + ", com=" + com + ", ser_user_id=" + ser_user_id + ", order_num="
				+ order_num + ", pay_way=" + pay_way + ", create_time=" + create_time + ", receive_mobile="
				+ receive_mobile + ", distribution_name=" + distribution_name + ", receive_time=" + receive_time
				+ ", emp_user_id=" + emp_user_id + ", emp_header_url=" + emp_header_url + ", deliverPictureList="
				+ deliverPictureList + ", logistics=" + logistics + ", shop_name=" + shop_name + ", message=" + message
				+ ", order_status=" + order_status + ", shop_id=" + shop_id + ", allprice=" + allprice + ", fre_price="
				+ fre_price + ", bz=" + bz + ", receive_username=" + receive_username + ", distribution_id="
				+ distribution_id + ", receive_address=" + receive_address + ", produceList=" + produceList
				+ ", is_return=" + is_return + ", apply_return_deposit=" + apply_return_deposit+", returnPrice="+returnPrice+"]";
	}
	
}
