package com.oblania.bean;

import java.io.Serializable;

/**
 * 保证金: the amount of a bond (the shop's guarantee bond, or an order's bond).
 */
public class BondBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String price;

	public String getPrice() {
		return price;
	}

	@Override
	public String toString() {
		return "BondBean [price=" + price + "]";
	}
}
