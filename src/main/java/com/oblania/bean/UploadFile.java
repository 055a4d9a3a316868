/*
 * Pairs a file's name with its URL in two public fields, with no accessors or checks.
 */
package com.oblania.bean;

public class UploadFile {

	public String name;
	public String url;
}
