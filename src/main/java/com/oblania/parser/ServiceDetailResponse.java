/*
 * Parses a JSON reply into code, message and a ServiceDetailBean taken from its data field; null
 * input gives null.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.bean.ServiceDetailBean;

public class ServiceDetailResponse extends Response{
	public ServiceDetailBean data;
	
	public static ServiceDetailResponse parse(String str) {
		Gson gson = new GsonBuilder().create();
		ServiceDetailResponse sdr = gson.fromJson(str, ServiceDetailResponse.class);
		return sdr;
	}
}
