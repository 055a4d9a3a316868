/*
 * Describes one product listing with a mix of text and flag fields: prices, deposit, stock count
 * and timestamps are Strings, while is_rent and is_sale are ints. It is serializable and has only
 * getters, setters and toString, so any parsing of the text values or meaning of the flags is up
 * to the code that uses it.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 服务商自己发布的商品bean类（竞价）
 * 画册，宣传单，婚礼宣传片
 */
public class CommodityBean implements Serializable {
 
	private static final long serialVersionUID = 1L;
	
	private String update_time;//更新时间
	private String order_id;
	private String produce_picurl;
	private String price;
	private String title;
	private String content;
	private String produce_id;
	/** 1为竞标；2为租赁；3为出售 */
	private String produce_kind;
	private String shop_id;
	private String ser_user_id;
	private String deposit;
	
	/**
	 * rent_price, deposit and price are separate String fields with no link between them here;
	 * setting one leaves the others unchanged.
	 */
	private String rent_price;
	private String produce_num;
	private String op_produce_type_id;
	/**
	 * The two int flags default to 0, so a new bean reads as 0 for both until set; the setters
	 * take any int value.
	 */
	private int is_rent;
	private int is_sale;
	private String create_time;
	/**
	 * start_time, end_time, create_time and update_time are free text with no format or ordering
	 * check, so an end earlier than the start is stored as given.
	 */
	private String start_time;//发布时间	
	private String end_time;//结束时间
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getOp_produce_type_id() {
		return op_produce_type_id;
	}
	public void setOp_produce_type_id(String op_produce_type_id) {
		this.op_produce_type_id = op_produce_type_id;
	}
	/**
	 * Returns produce_kind as a String, so it has to be compared with string equality against the
	 * codes in the field's comment rather than as a number.
	 */
	public String getProduce_kind() {
		return produce_kind;
	}
	public void setProduce_kind(String produce_kind) {
		this.produce_kind = produce_kind;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public int getIs_sale() {
		return is_sale;
	}
	public void setIs_sale(int is_sale) {
		this.is_sale = is_sale;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getRent_price() {
		return rent_price;
	}
	public void setRent_price(String rent_price) {
		this.rent_price = rent_price;
	}
	public String getSer_user_id() {
		return ser_user_id;
	}
	public void setSer_user_id(String ser_user_id) {
		this.ser_user_id = ser_user_id;
	}
	/**
	 * produce_num is a String too, so counting or decrementing stock means parsing it first.
	 */
	public String getProduce_num() {
		return produce_num;
	}
	public void setProduce_num(String produce_num) {
		this.produce_num = produce_num;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public int getIs_rent() {
		return is_rent;
	}
	public void setIs_rent(int is_rent) {
		this.is_rent = is_rent;
	}
	public String getDeposit() {
		return deposit;
	}
	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getProduce_picurl() {
		return produce_picurl;
	}
	public void setProduce_picurl(String produce_picurl) {
		this.produce_picurl = produce_picurl;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getProduce_id() {
		return produce_id;
	}
	public void setProduce_id(String produce_id) {
		this.produce_id = produce_id;
	}
	
	
	@Override
	public String toString() {
		// Lists every field, with the ints printed as numbers and unset Strings printed as null,
		// in an order unlike the declaration order.
		return "CommodityBean [produce_picurl=" + produce_picurl + ", price="
				+ price + ", title=" + title + ", content=" + content
				+ ", produce_id=" + produce_id + ", is_sale=" + is_sale
				+ ", create_time=" + create_time + ", rent_price=" + rent_price
				+ ", ser_user_id=" + ser_user_id + ", produce_num="
				+ produce_num + ", shop_id=" + shop_id + ", update_time="
				+ update_time + ", is_rent=" + is_rent + ", deposit="
				+ deposit + ", order_id=" + order_id + ", end_time=" + end_time
				+ ", op_produce_type_id=" + op_produce_type_id
				+ ", produce_kind=" + produce_kind + ", start_time="
				+ start_time + "]";
	}
	
	
	 
}
