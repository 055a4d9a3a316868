/*
 * Gathers the data for one arbitration case on a goods order into one serializable object: text
 * fields, a total price held as a String, and three nested lists of PictureBean,
 * OrderInCommodityDetailBean and LogisticsBean items. Callers fill it through the setters and read
 * it back through the getters; nothing is computed or checked here.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 仲裁
 *
 */
public class CommodityArbitrationBean implements Serializable {
	/**
	 * 商品仲裁列表
	 */
	private static final long serialVersionUID = 1L;
    private String title;
    private String bid_num;//竞标编号
    private String detail_demind;//详细需求
    private String reason;//仲裁原因
    private String order_num;//仲裁编号
    private String user_name;//仲裁人
    private String header_url;//仲裁人头像
    /**
     * This list is public, unlike the other fields, so code can read or replace it directly as
     * well as through getPictureList and setPictureList.
     */
    public List<PictureBean> pictureList;//仲裁图片集合
    private List<OrderInCommodityDetailBean> produceList;//商品列表集合
    /**
     * allprice is kept as text, so any sum or comparison needs the caller to parse it first.
     */
    private String allprice;//总价
    private String create_time;//下单时间
    private String order_id;
    /**
     * All three lists start as null until set, so iterating an unset one throws
     * NullPointerException.
     */
    private List<LogisticsBean> logistics;    
    
    
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBid_num() {
		return bid_num;
	}
	public void setBid_num(String bid_num) {
		this.bid_num = bid_num;
	}
	public String getDetail_demind() {
		return detail_demind;
	}
	public void setDetail_demind(String detail_demind) {
		this.detail_demind = detail_demind;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getHeader_url() {
		return header_url;
	}
	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
	public List<OrderInCommodityDetailBean> getProduceList() {
		return produceList;
	}
	public void setProduceList(List<OrderInCommodityDetailBean> produceList) {
		this.produceList = produceList;
	}
	public String getAllprice() {
		return allprice;
	}
	public void setAllprice(String allprice) {
		this.allprice = allprice;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/**
	 * Returns the same list object the field holds, so adding to it changes this bean.
	 */
	public List<PictureBean> getPictureList() {
		return pictureList;
	}
	public void setPictureList(List<PictureBean> pictureList) {
		this.pictureList = pictureList;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public List<LogisticsBean> getLogistics() {
		return logistics;
	}
	public void setLogistics(List<LogisticsBean> logistics) {
		this.logistics = logistics;
	}
	@Override
	public String toString() {
		// Prints nested lists through their own toString, so the output grows with the number of
		// pictures, products and logistics entries.
		return "CommodityArbitrationBean [title=" + title + ", bid_num="
				+ bid_num + ", detail_demind=" + detail_demind + ", reason="
				+ reason + ", order_num=" + order_num + ", user_name="
				+ user_name + ", header_url=" + header_url + ", produceList="
				+ produceList + ", allprice=" + allprice + ", create_time="
				+ create_time + ", pictureList=" + pictureList + ", order_id="
				+ order_id + ", logistics=" + logistics + "]";
	}
    
	

}
