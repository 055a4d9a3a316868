/*
 * Describes one shop as a serializable bean. It holds the shop's identity, summary, contact,
 * rating text, counters and delivery-fee setting, plus two lists: one of pictures and one of
 * delivery options built from the nested DistributionModeBean. Most fields are public, so callers
 * can read or write them directly as well as through the getters and setters, which only copy
 * values. The delivery-option class is an inner class, so each of its instances is tied to the
 * ShopsBean that created it.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class ShopsBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public String postage;   // 配送费用;
	/**
	 * A boolean flag kept next to the postage text. The two are set separately, and nothing here
	 * keeps them consistent with each other.
	 */
	public boolean isPostage;   // 是否是配送费用;
	public String niceevalpercent; // 好评率
	public String create_time;
	/**
	 * The only private field, so it is reachable only through getIs_vip and setIs_vip. Like level
	 * and doneOrderNum, it defaults to 0 when never set.
	 */
	private int is_vip;
	public int level;
	public String shop_summary; // 店铺简介
	public String shop_name;
	public String shop_id; // 店铺id
	public String update_time;
	public int doneOrderNum;
	public String user_id;
	public String shop_mobile;
	public String header_url;
	public List<DistributionModeBean> disList;
	public List<PictureBean> pictureList;
	
	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public boolean isPostage() {
		return isPostage;
	}

	/**
	 * Overloads setPostage: a boolean argument sets the isPostage flag, while a String argument
	 * sets the postage text. The compile-time type of the argument decides which one runs.
	 */
	public void setPostage(boolean isPostage) {
		this.isPostage = isPostage;
	}

	public String getNiceevalpercent() {
		return niceevalpercent;
	}


	public void setNiceevalpercent(String niceevalpercent) {
		this.niceevalpercent = niceevalpercent;
	}


	public String getCreate_time() {
		return create_time;
	}


	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}


	public int getLevel() {
		return level;
	}


	public void setLevel(int level) {
		this.level = level;
	}


	public int getIs_vip() {
		return is_vip;
	}


	public void setIs_vip(int is_vip) {
		this.is_vip = is_vip;
	}


	public String getShop_summary() {
		return shop_summary;
	}


	public void setShop_summary(String shop_summary) {
		this.shop_summary = shop_summary;
	}


	public String getShop_name() {
		return shop_name;
	}


	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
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


	public int getDoneOrderNum() {
		return doneOrderNum;
	}


	public void setDoneOrderNum(int doneOrderNum) {
		this.doneOrderNum = doneOrderNum;
	}


	public String getUser_id() {
		return user_id;
	}


	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


	public String getShop_mobile() {
		return shop_mobile;
	}


	public void setShop_mobile(String shop_mobile) {
		this.shop_mobile = shop_mobile;
	}


	public List<PictureBean> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<PictureBean> pictureList) {
		this.pictureList = pictureList;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setHeader_url(String header_url) {
		this.header_url = header_url;
	}
	
	public List<DistributionModeBean> getDisList() {
		return disList;
	}

	public void setDisList(List<DistributionModeBean> disList) {
		this.disList = disList;
	}

	/**
	 * Lists all sixteen fields, with null fields shown as "null". For standard list types,
	 * pictureList and disList print element by element through each element's toString.
	 */
	@Override
	public String toString() {
		return "ShopsBean [create_time=" + create_time + ", level=" + level + ", is_vip=" + is_vip + ", shop_summary="
				+ shop_summary + ", shop_name=" + shop_name + ", shop_id=" + shop_id + ", update_time=" + update_time
				+ ", doneOrderNum=" + doneOrderNum + ", user_id=" + user_id + ", shop_mobile=" + shop_mobile
				+ ", niceevalpercent=" + niceevalpercent + ", pictureList=" + pictureList + ", header_url=" + header_url
				+ ", disList=" + disList + ", postage=" + postage + ", isPostage=" + isPostage + "]";
	}

	/**
	 * 店铺的配送方式Bean
	 */
	public class DistributionModeBean implements Serializable{
		/**
		 * DistributionModeBean is a non-static inner class. Creating one needs an enclosing
		 * ShopsBean, as in shop.new DistributionModeBean(). Each instance keeps a hidden reference
		 * to that shop, so serializing an option also writes out the enclosing ShopsBean.
		 */
		private String distribution_name; // 物流名称
		private String update_time;
		private String create_time;
		private String distribution_id;
		/**
		 * Price is text like the other fields. Nothing here links it to the shop's postage value.
		 */
		private String price;
		
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		
		public String getBssId() {
			return bssId;
		}
		public void setBssId(String bssId) {
			this.bssId = bssId;
		}

		private String bssId;
		public String getDistribution_name() {
			return distribution_name;
		}
		public void setDistribution_name(String distribution_name) {
			this.distribution_name = distribution_name;
		}
		public String getUpdate_time() {
			return update_time;
		}
		public void setUpdate_time(String update_time) {
			this.update_time = update_time;
		}
		public String getCreate_time() {
			return create_time;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public String getDistribution_id() {
			return distribution_id;
		}
		public void setDistribution_id(String distribution_id) {
			this.distribution_id = distribution_id;
		}
		/**
		 * Defaults to false, and only setSelected changes it.
		 */
		private boolean isSelected ; // 是否选中
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		/**
		 * Prints the data fields but not isSelected, so two options that differ only in their
		 * selection state produce the same text.
		 */
		@Override
		public String toString() {
			return "DistributionModeBean [distribution_name=" + distribution_name + ", update_time=" + update_time
					+ ", create_time=" + create_time + ", distribution_id=" + distribution_id + ", price=" + price
					+ ", bssId=" + bssId + "]";
		}
		
	}
	
}
