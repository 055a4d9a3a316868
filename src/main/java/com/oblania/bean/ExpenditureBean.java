/*
 * One line of the balance history, with its price, content, create time and a status that tells
 * money out from money in.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 收支明细: one line of the balance history; status "0" money out, "1" money in.
 */
public class ExpenditureBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as text, and nothing here parses it.
	 */
	private String price;
	private String status;
	private String content;
	private String create_time;

	public String getPrice() {
		return price;
	}

	public String getStatus() {
		return status;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	@Override
	public String toString() {
		// Prints every field, for logging.
		return "ExpenditureBean [price=" + price + ", status=" + status + ", content=" + content
				+ ", create_time=" + create_time + "]";
	}
}
