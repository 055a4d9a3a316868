package com.oblania.bean;

import java.io.Serializable;

/**
 * How many orders of one kind stand in each status.
 */
public class OrderNumberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int confirm;
	private int payment;
	private int send;
	private int receive;
	private int eval;
	private int success;
	private int sale_service;
	/** rental orders: awaiting return */
	private int back;
	/** service orders: awaiting settlement */
	private int settlement;

	public int getConfirm() {
		return confirm;
	}

	public int getPayment() {
		return payment;
	}

	public int getSend() {
		return send;
	}

	public int getReceive() {
		return receive;
	}

	public int getEval() {
		return eval;
	}

	public int getSuccess() {
		return success;
	}

	public int getSale_service() {
		return sale_service;
	}

	public int getBack() {
		return back;
	}

	public int getSettlement() {
		return settlement;
	}
}
