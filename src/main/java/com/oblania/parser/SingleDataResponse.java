/*
 * Parses a JSON reply whose data field is a single object of a class chosen at run time.
 */
package com.oblania.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class SingleDataResponse<T> extends Response{
	
		public T data;
	
		public static SingleDataResponse parse(String str, Class clazz){
			Gson gson = new GsonBuilder().create();
			// Passing SingleDataResponse<clazz> rather than the raw class tells Gson what T is;
			// with the raw class, data would be read as a generic map or primitive.
			Type objectType = type(SingleDataResponse.class, clazz);
			SingleDataResponse rs = gson.fromJson(str, objectType);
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

	            // Null because the class is top-level.
	            @Override public Type getOwnerType() {
	                return null;
	            }
	        };
	    }

		@Override
		public String toString() {
			return "SingleDataResponse [data=" + data + ", code=" + code + ", message=" + message + "]";
		}
		
}
