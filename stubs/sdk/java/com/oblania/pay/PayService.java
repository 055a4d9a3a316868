// Stand-in of the payment service for this project: it takes no money, so every pay request answers unpaid.
package com.oblania.pay;

public class PayService {
	/** What a pay request answers; only a test sets it (by reflection). */
	static boolean paid = false;

	/**
	 * Asks the service to pay the amount (yuan).
	 * 
	 * @return true when the payment was made
	 */
	public static boolean pay(String amount) {
		return paid;
	}
}
