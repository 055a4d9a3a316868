package com.oblania.bean;

import java.io.Serializable;

/**
 * 银行卡: a bank of the list the card can be bound to (bank_name), or the user's bound card (bank,
 * card_number, card_username, open_bank).
 */
public class BankBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bank_name;
	private String bank;
	private String card_number;
	private String card_username;
	private String open_bank;

	public String getBank_name() {
		return bank_name;
	}

	public String getBank() {
		return bank;
	}

	public String getCard_number() {
		return card_number;
	}

	public String getCard_username() {
		return card_username;
	}

	public String getOpen_bank() {
		return open_bank;
	}

	@Override
	public String toString() {
		return "BankBean [bank_name=" + bank_name + ", bank=" + bank + ", card_number=" + card_number
				+ ", card_username=" + card_username + ", open_bank=" + open_bank + "]";
	}
}
