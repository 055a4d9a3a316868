/*
 * Parses a JSON reply whose data field is a plain JSON array, read into a List of a class chosen
 * at run time.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class SpecialListDataResponse <T> extends Response{
	public List<T> data;

	public static SpecialListDataResponse parse(String str, Class clazz) {
		Gson gson = new GsonBuilder().create();
		// The built type SpecialListDataResponse<clazz> lets Gson resolve List<T> to List<clazz>;
		// given only the raw class, the list elements would come back as generic maps.
		Type objectType = type(SpecialListDataResponse.class, clazz);
		SpecialListDataResponse rs = gson.fromJson(str, objectType);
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

            @Override public Type getOwnerType() {
                return null;
            }
        };
    }

	@Override
	public String toString() {
		// Includes the inherited code and message alongside the list.
		return "SpecialListDataResponse [data=" + data + ", code=" + code + ", message=" + message + "]";
	}
}
