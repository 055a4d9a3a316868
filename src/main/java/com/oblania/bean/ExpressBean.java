package com.oblania.bean;

import java.io.Serializable;

/**
 * 快递: a courier company (com code and com_name), or an order's shipment (com and the waybill
 * number awb_num).
 */
public class ExpressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String com;
	private String com_name;
	private String awb_num;

	public String getCom() {
		return com;
	}

	public String getCom_name() {
		return com_name;
	}

	public String getAwb_num() {
		return awb_num;
	}
}
