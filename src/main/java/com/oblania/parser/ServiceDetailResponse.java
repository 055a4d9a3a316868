package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.bean.ServiceDetailBean;

public class ServiceDetailResponse extends Response{
	public ServiceDetailBean data;
	
	/**
	 * This returns the Response type. Use parse_2 to get data without a cast.
	 */
	public static Response parse(String str) {
		return parse_2(str);
	}

	/**
	 * Null or empty input yields null, and malformed JSON throws.
	 */
	public static ServiceDetailResponse parse_2(String str) {
		Gson gson = new GsonBuilder().create();
		ServiceDetailResponse sdr = gson.fromJson(str, ServiceDetailResponse.class);
		return sdr;
	}
}
