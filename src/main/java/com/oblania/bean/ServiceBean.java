package com.oblania.bean;

import java.io.Serializable;

/**
 * 服务: one of the provider's services as its list shows it, with the shop's figures and where the
 * service is offered.
 */
public class ServiceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String service_id;
	private String title;
	private String price;
	private String service_picurl;
	private int doneOrderNum;
	private int niceOrderPercent;
	private String shop_name;
	private int level;
	/** 1 = VIP */
	private int is_vip;
	private double longitude;
	private double latitude;

	public String getService_id() {
		return service_id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getService_picurl() {
		return service_picurl;
	}

	public int getDoneOrderNum() {
		return doneOrderNum;
	}

	public int getNiceOrderPercent() {
		return niceOrderPercent;
	}

	public String getShop_name() {
		return shop_name;
	}

	public int getLevel() {
		return level;
	}

	public int getIs_vip() {
		return is_vip;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
