/*
 * Describes one item line inside an order as a serializable bean: title, picture URL, prices,
 * deposit, quantities, rent window times, ids and a list of SpecificationsBean entries. Setters
 * store values unchanged and toString prints them all. Sale versus rent, price versus rent_price,
 * and the start and end times are never reconciled here.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单中的商品详情
 */
public class OrderInCommodityDetailBean implements Serializable {
	
	/**
	 * No serialVersionUID is declared, so Java computes one from the class shape. Any field change
	 * breaks reading copies serialized before it, including copies nested inside OrderDetailBean.
	 */
	private String is_sale;
	private String create_time;
	/**
	 * The field name starts with an upper-case P, while the accessors give the bean property
	 * produceTypeList. Code that maps by field name sees ProduceTypeList, and code that maps by
	 * accessor sees produceTypeList.
	 */
	private List<SpecificationsBean> ProduceTypeList;
	private String produce_picurl;
	private String rent_price;
	private String end_time;
	private String ser_user_id;
	private String title;
	/**
	 * Quantity is a String here, unlike OrderBean's int produce_num, so it must be parsed before
	 * any arithmetic.
	 */
	private String produce_num;
	private String content;
	private String op_produce_type_id;
	private String produce_id;
	private String produce_kind;
	/**
	 * start_time and end_time are text, and nothing checks that the start comes before the end.
	 */
	private String start_time;
	private String shop_id;
	private String update_time;
	/**
	 * is_sale and is_rent are separate text flags, and nothing stops both or neither from being
	 * set.
	 */
	private String is_rent;
	/**
	 * price, rent_price and deposit are all text. A value such as "12.50" stays a String until a
	 * caller parses it.
	 */
	private String price;
	private String deposit;
	private String order_id;
	private String sales_num;
	
	public String getSales_num() {
		return sales_num;
	}
	public void setSales_num(String sales_num) {
		this.sales_num = sales_num;
	}
	public String getIs_sale() {
		return is_sale;
	}
	public void setIs_sale(String is_sale) {
		this.is_sale = is_sale;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public List<SpecificationsBean> getProduceTypeList() {
		return ProduceTypeList;
	}
	public void setProduceTypeList(List<SpecificationsBean> produceTypeList) {
		// The parameter differs from the field only in case, so the assignment needs no this
		// prefix. The list is kept by reference, not copied.
		ProduceTypeList = produceTypeList;
	}
	public String getProduce_picurl() {
		return produce_picurl;
	}
	public void setProduce_picurl(String produce_picurl) {
		this.produce_picurl = produce_picurl;
	}
	public String getRent_price() {
		return rent_price;
	}
	public void setRent_price(String rent_price) {
		this.rent_price = rent_price;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getSer_user_id() {
		return ser_user_id;
	}
	public void setSer_user_id(String ser_user_id) {
		this.ser_user_id = ser_user_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getProduce_num() {
		return produce_num;
	}
	public void setProduce_num(String produce_num) {
		this.produce_num = produce_num;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getOp_produce_type_id() {
		return op_produce_type_id;
	}
	public void setOp_produce_type_id(String op_produce_type_id) {
		this.op_produce_type_id = op_produce_type_id;
	}
	public String getProduce_id() {
		return produce_id;
	}
	public void setProduce_id(String produce_id) {
		this.produce_id = produce_id;
	}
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
	public String getIs_rent() {
		return is_rent;
	}
	public void setIs_rent(String is_rent) {
		this.is_rent = is_rent;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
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
	
	@Override
	public String toString() {
		return "OrderInCommodityDetailBean [is_sale=" + is_sale + ", create_time=" + create_time + ", ProduceTypeList="
				+ ProduceTypeList + ", produce_picurl=" + produce_picurl + ", rent_price=" + rent_price + ", end_time="
				+ end_time + ", ser_user_id=" + ser_user_id + ", title=" + title + ", produce_num=" + produce_num
				+ ", content=" + content + ", op_produce_type_id=" + op_produce_type_id + ", produce_id=" + produce_id
				+ ", produce_kind=" + produce_kind + ", start_time=" + start_time + ", shop_id=" + shop_id
				+ ", update_time=" + update_time + ", is_rent=" + is_rent + ", price=" + price + ", deposit=" + deposit
				+ ", order_id=" + order_id + ", sales_num=" + sales_num+"]";
	}

}
