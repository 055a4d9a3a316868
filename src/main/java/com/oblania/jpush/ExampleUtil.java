package com.oblania.jpush;

/**
 * Small helpers for the JPush messages that the app receives.
 */
public class ExampleUtil {

	/** @return true when s is null or holds only whitespace */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
