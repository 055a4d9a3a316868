/*
 * Holds one order's summary as a serializable bean: recipient details, price and time text, emp
 * and ser user ids, return-related fields and a list of CommodityBean items. Every setter stores
 * its argument unchanged and toString prints all fields. The bean neither computes totals nor
 * checks that allprice, produce_num and produceList agree.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderBean implements Serializable{

	private static final long serialVersionUID = 1L;

	private String receive_mobile;
	/**
	 * allprice and returnPrice are Strings, so callers must parse them. A null or non-numeric
	 * value passes through here untouched.
	 */
	private String allprice;
	private String receive_time;
	private String receive_username;
	private String order_time;
	private String order_id;
	private String receive_address;
	/**
	 * Elements are CommodityBean, unlike OrderDetailBean's produceList. The list reference is
	 * stored and returned as-is, so edits made through the getter reach this bean.
	 */
	private List<CommodityBean> produceList;
	/**
	 * This is the only numeric field: an int that defaults to 0 when never set, so 0 cannot tell
	 * an unset count from an empty order. OrderInCommodityDetailBean keeps its own produce_num as
	 * a String.
	 */
	private int produce_num;
	private String emp_user_id;
	private String emp_header_url;
	private String ser_user_id;
	/**
	 * A flag kept as a String, so callers compare text rather than test a boolean. A missing value
	 * stays null.
	 */
	private String is_return;
	private String apply_return_deposit;
	private String returnPrice;
	
	public String getReturnPrice() {
		return returnPrice;
	}
	public void setReturnPrice(String returnPrice) {
		this.returnPrice = returnPrice;
	}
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
	public String getEmp_header_url() {
		return emp_header_url;
	}
	public void setEmp_header_url(String emp_header_url) {
		this.emp_header_url = emp_header_url;
	}
	public String getEmp_user_id() {
		return emp_user_id;
	}
	public void setEmp_user_id(String emp_user_id) {
		this.emp_user_id = emp_user_id;
	}
	public String getSer_user_id() {
		return ser_user_id;
	}
	public void setSer_user_id(String ser_user_id) {
		this.ser_user_id = ser_user_id;
	}
	public int getProduce_num() {
		return produce_num;
	}
	public void setProduce_num(int produce_num) {
		this.produce_num = produce_num;
	}
	public String getReceive_mobile() {
		return receive_mobile;
	}
	public void setReceive_mobile(String receive_mobile) {
		this.receive_mobile = receive_mobile;
	}
	public String getAllprice() {
		return allprice;
	}
	public void setAllprice(String allprice) {
		this.allprice = allprice;
	}
	public String getReceive_time() {
		return receive_time;
	}
	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}
	public String getReceive_username() {
		return receive_username;
	}
	public void setReceive_username(String receive_username) {
		this.receive_username = receive_username;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getReceive_address() {
		return receive_address;
	}
	public void setReceive_address(String receive_address) {
		this.receive_address = receive_address;
	}
	public List<CommodityBean> getProduceList() {
		return produceList;
	}
	public void setProduceList(List<CommodityBean> produceList) {
		this.produceList = produceList;
	}
	
	@Override
	public String toString() {
		return "OrderBean [receive_mobile=" + receive_mobile + ", allprice=" + allprice + ", receive_time="
				+ receive_time + ", receive_username=" + receive_username + ", order_time=" + order_time + ", order_id="
				+ order_id + ", receive_address=" + receive_address + ", produceList=" + produceList + ", produce_num="
				+ produce_num + ", emp_user_id=" + emp_user_id + ", emp_header_url=" + emp_header_url + ", ser_user_id="
				+ ser_user_id + ", is_return=" + is_return + ", apply_return_deposit=" + apply_return_deposit
				+ ", returnPrice=" + returnPrice +"]";
	}
	
}
