/*
 * Parses a JSON reply whose data field is a Data<T>, where the element class is given at run time.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.oblania.bean.Data;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ListDataResponse <T> extends Response{

	public Data<T> data;

	/**
	 * The raw class alone would leave T erased, so Gson gets ListDataResponse<clazz> built by type
	 * and can create clazz objects inside data.
	 */
	public static ListDataResponse parse(String str, Class clazz) {
		Gson gson = new GsonBuilder().create();
		Type objectType = type(ListDataResponse.class, clazz);
		ListDataResponse rs = gson.fromJson(str, objectType);
		return rs;
	}
	
	static ParameterizedType type(final Class raw, final Type... args) {
        return new ParameterizedType() {
            @Override public Type getRawType() {
                return raw;
            }

            @Override public Type[] getActualTypeArguments() {
                return args;
            }

            // Null because ListDataResponse is a top-level class.
            @Override public Type getOwnerType() {
                return null;
            }
        };
    }

	@Override
	public String toString() {
		return "ListResponse [data=" + data + ", code=" + code + ", message=" + message + "]";
	}

}
