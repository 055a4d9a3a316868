/*
 * Turns a JSON reply into a Response that also carries a CommodityDetailBean, which Gson fills
 * from the reply's data field.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.bean.CommodityDetailBean;

public class CommodityDetailResponse extends Response{
	public CommodityDetailBean data;
	
	public static CommodityDetailResponse parse(String str) {
		Gson gson = new GsonBuilder().create();
		CommodityDetailResponse cdr = gson.fromJson(str, CommodityDetailResponse.class);
		return cdr;
	}
}
