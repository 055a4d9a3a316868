/*
 * Carries the details of one demand: text fields for ids, numbers, budget and invoice title, two
 * int fields for the invoice flag and status, and lists of FileBean and PictureBean items. It is
 * serializable and only stores and returns what its setters are given.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/*
 * 需求详细bean
 */
public class DemandDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wed_num;//需求编号 	
	private String invoice_title;//发票抬头 	
	private String bz;//详细需求 	
	/**
	 * order_id, id and bid_id are three separate String ids with no check that they agree with
	 * each other.
	 */
	private String order_id;	    
	/**
	 * wed_budget is text, so any numeric comparison needs the caller to parse it first.
	 */
	private String wed_budget;//婚礼预算 	
	private String id;//需求ordid	
	private String title;//需求名称 	
	private String bid_id;//竞标id 	
	private String user_id;
	private String emp_header_url;
	/**
	 * is_invoice and status are ints that start at 0, so a bean whose setters never ran cannot be
	 * told apart from one set to 0.
	 */
	private int is_invoice;//是否需要发票	
	private String use_name;//雇主名字 	
	/**
	 * Unlike CommodityDetailBean, both lists here start as null and stay null until their setters
	 * run.
	 */
	private List<FileBean> fileList; //相关文件列表   文件	
	private int status;     //需求状态	
	private List<PictureBean> picList; //相关图片列表   图片 	
	
	
	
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
	public String getUse_name() {
		return use_name;
	}
	public void setUse_name(String use_name) {
		this.use_name = use_name;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getEmp_header_url() {
		return emp_header_url;
	}
	public void setEmp_header_url(String emp_header_url) {
		this.emp_header_url = emp_header_url;
	}
	public String getWed_num() {
		return wed_num;
	}
	public void setWed_num(String wed_num) {
		this.wed_num = wed_num;
	}
	public String getInvoice_title() {
		return invoice_title;
	}
	public void setInvoice_title(String invoice_title) {
		this.invoice_title = invoice_title;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}
	public int getIs_invoice() {
		return is_invoice;
	}
	public void setIs_invoice(int is_invoice) {
		this.is_invoice = is_invoice;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBid_id() {
		return bid_id;
	}
	public void setBid_id(String bid_id) {
		this.bid_id = bid_id;
	}
	public List<FileBean> getFileList() {
		return fileList;
	}
	public void setFileList(List<FileBean> fileList) {
		this.fileList = fileList;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<PictureBean> getPicList() {
		return picList;
	}
	public void setPicList(List<PictureBean> picList) {
		this.picList = picList;
	}
	
	@Override
	public String toString() {
		// Prints fields in its own order, with is_invoice right after bz, and nested entries
		// through each list's own toString.
		return "DemandDetailBean [wed_num=" + wed_num + ", invoice_title="
				+ invoice_title + ", bz=" + bz + ", is_invoice=" + is_invoice
				+ ", order_id=" + order_id + ", wed_budget=" + wed_budget
				+ ", id=" + id + ", title=" + title + ", bid_id=" + bid_id
				+ ", user_id=" + user_id + ", emp_header_url=" + emp_header_url
				+ ", use_name=" + use_name + ", fileList=" + fileList
				+ ", status=" + status + ", picList=" + picList + "]";
	}

	
	
	
}
