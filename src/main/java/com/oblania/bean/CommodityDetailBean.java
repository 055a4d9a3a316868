/*
 * Aggregates everything shown for one product detail: text fields, a nested EvalListBean and
 * ShopsBean, and lists of files, pictures, CommodityPriceStore entries and SpecificationsBean
 * entries. Unlike the flatter beans, every collection and nested bean is created at construction,
 * so a fresh instance returns empty lists and blank nested objects instead of null. Values flow in
 * through the setters and out through the getters, which hand back the live objects. Prices here
 * are Strings, while each CommodityPriceStore in StorageList carries its own double amounts.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 
 * 商品详细bean
 */
public class CommodityDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * is_sale and is_rent are Strings here, while CommodityBean keeps them as ints, so values
	 * copied between the two need converting.
	 */
	private String is_sale;
	private String create_time;//创建时间
	
	private String produce_picurl;
	private String ser_user_id;
	private String title;
	private String produce_parent_kind_name;//父类名称
	private String produce_children_kind_name;//子类名称
	/**
	 * Starts as an empty list rather than null, so callers can iterate or add without a null check
	 * unless a setter has stored null.
	 */
	private ArrayList<FileBean> fileList=new ArrayList<FileBean>();
	private String content;
	
	private String produce_id;
	private String produce_kind;
	private String evalnum;
	private String shop_id;
	private String update_time;
	
	private String is_rent;
	
	private String rent_price;
	/**
	 * storage_num, price and deposit are text here; the CommodityPriceStore entries in StorageList
	 * hold the same kinds of amounts as numbers.
	 */
	private String storage_num;//库存
	private String price;//底价
	private String deposit;//定金
	
	private ArrayList<PictureBean> picList = new ArrayList<PictureBean>() ;
    /**
     * Each nested bean is built eagerly, so this detail bean holds a ShopsBean and an EvalListBean
     * from construction on until a setter replaces them.
     */
    private EvalListBean evalList= new EvalListBean();//一个评论
    private ShopsBean shopinfo= new ShopsBean();//店铺
    /**
     * StorageList and ProduceTypeList start with a capital letter, which is why their setters
     * assign without this: the lower-case parameter names differ.
     */
    private ArrayList<CommodityPriceStore> StorageList= new ArrayList<CommodityPriceStore>();//商品类型集合
    /**
     * sales_num is an int defaulting to 0, unlike the other counts in this class, which are
     * Strings.
     */
    private int sales_num;//订单量
    private ArrayList<SpecificationsBean> ProduceTypeList= new ArrayList<SpecificationsBean>();//规格列表
   
    
    
    
    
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




	public String getProduce_picurl() {
		return produce_picurl;
	}




	public void setProduce_picurl(String produce_picurl) {
		this.produce_picurl = produce_picurl;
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




	public String getProduce_parent_kind_name() {
		return produce_parent_kind_name;
	}




	public void setProduce_parent_kind_name(String produce_parent_kind_name) {
		this.produce_parent_kind_name = produce_parent_kind_name;
	}




	public String getProduce_children_kind_name() {
		return produce_children_kind_name;
	}




	public void setProduce_children_kind_name(String produce_children_kind_name) {
		this.produce_children_kind_name = produce_children_kind_name;
	}




	public ArrayList<FileBean> getFileList() {
		return fileList;
	}




	public void setFileList(ArrayList<FileBean> fileList) {
		this.fileList = fileList;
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




	public String getProduce_kind() {
		return produce_kind;
	}




	public void setProduce_kind(String produce_kind) {
		this.produce_kind = produce_kind;
	}




	public String getEvalnum() {
		return evalnum;
	}




	public void setEvalnum(String evalnum) {
		this.evalnum = evalnum;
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




	public String getRent_price() {
		return rent_price;
	}




	public void setRent_price(String rent_price) {
		this.rent_price = rent_price;
	}




	public String getStorage_num() {
		return storage_num;
	}




	public void setStorage_num(String storage_num) {
		this.storage_num = storage_num;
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




	/**
	 * Returns the held list itself, so pictures added by a caller stay in this bean.
	 */
	public ArrayList<PictureBean> getPicList() {
		return picList;
	}




	public void setPicList(ArrayList<PictureBean> picList) {
		this.picList = picList;
	}




	public EvalListBean getEvalList() {
		return evalList;
	}




	public void setEvalList(EvalListBean evalList) {
		this.evalList = evalList;
	}




	public ShopsBean getShopinfo() {
		return shopinfo;
	}




	public void setShopinfo(ShopsBean shopinfo) {
		this.shopinfo = shopinfo;
	}




	public ArrayList<CommodityPriceStore> getStorageList() {
		return StorageList;
	}




	/**
	 * Replaces the whole list; the list created at construction is dropped, and passing null
	 * brings back the null case the defaults avoid.
	 */
	public void setStorageList(ArrayList<CommodityPriceStore> storageList) {
		StorageList = storageList;
	}




	public int getSales_num() {
		return sales_num;
	}




	public void setSales_num(int sales_num) {
		this.sales_num = sales_num;
	}




	public ArrayList<SpecificationsBean> getProduceTypeList() {
		return ProduceTypeList;
	}




	public void setProduceTypeList(ArrayList<SpecificationsBean> produceTypeList) {
		ProduceTypeList = produceTypeList;
	}




	@Override
	public String toString() {
		// Concatenates every field and nested object, calling their own toString methods, so the
		// output for a full detail can be long.
		return "CommodityDetailBean [is_sale=" + is_sale + ", create_time="
				+ create_time + ", produce_picurl=" + produce_picurl
				+ ", ser_user_id=" + ser_user_id + ", title=" + title
				+ ", produce_parent_kind_name=" + produce_parent_kind_name
				+ ", produce_children_kind_name=" + produce_children_kind_name
				+ ", fileList=" + fileList + ", content=" + content
				+ ", produce_id=" + produce_id + ", produce_kind="
				+ produce_kind + ", evalnum=" + evalnum + ", shop_id="
				+ shop_id + ", update_time=" + update_time + ", is_rent="
				+ is_rent + ", rent_price=" + rent_price + ", storage_num="
				+ storage_num + ", price=" + price + ", deposit=" + deposit
				+ ", picList=" + picList + ", evalList=" + evalList
				+ ", shopinfo=" + shopinfo + ", StorageList=" + StorageList
				+ ", sales_num=" + sales_num + ", ProduceTypeList="
				+ ProduceTypeList + "]";
	}




	
	
	
	
    
   
}
