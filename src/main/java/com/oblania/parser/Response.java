/*
 * Base reply shape: Gson fills code and message and skips JSON fields that have no matching
 * member.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Response {
	public int code;
	public String message;
	
	public static Response parse(String str){
		Gson gson = new GsonBuilder().create();
		Response rs = gson.fromJson(str, Response.class);
		return rs;
	}
}
