/*
 * Holds one other provider's quotation on a demand: the shop's name and avatar, when it quoted and
 * the price, all kept as strings and read through getters only.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 其它服务商对需求的报价
 */
public class MerchantQuotationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shop_name;//店铺名称
	private String header_url;//店铺头像
	private String create_time;//报价时间
	private String price;//报价

	public String getShop_name() {
		return shop_name;
	}

	public String getHeader_url() {
		return header_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPrice() {
		return price;
	}
}
