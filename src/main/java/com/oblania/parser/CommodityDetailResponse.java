package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.bean.CommodityDetailBean;

public class CommodityDetailResponse extends Response{
	public CommodityDetailBean data;
	
	/**
	 * The declared return type is Response. Callers that need data must call parse_2 or cast the
	 * result.
	 */
	public static Response parse(String str) {
		return parse_2(str);
	}

	/**
	 * Gson returns null for null or empty input and throws on malformed JSON.
	 */
	public static CommodityDetailResponse parse_2(String str) {
		Gson gson = new GsonBuilder().create();
		CommodityDetailResponse cdr = gson.fromJson(str, CommodityDetailResponse.class);
		return cdr;
	}
}
