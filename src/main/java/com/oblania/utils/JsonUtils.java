package com.oblania.utils;

import com.google.gson.Gson;

/**
 * JSON text of the lists that the screens send (pictures, files).
 */
public class JsonUtils {

	private static JsonUtils instance;

	private final Gson gson = new Gson();

	public static synchronized JsonUtils getInstence() {
		if (instance == null) {
			instance = new JsonUtils();
		}
		return instance;
	}

	public String objToJson(Object obj) {
		return gson.toJson(obj);
	}
}
