/*
 * Holds one priced entry: price, deposit and rent_price as doubles, storage_num as an int, and two
 * String identifiers, with plain accessors and serialization support.
 */
package com.oblania.bean;

import java.io.Serializable;

public class CommodityPriceStore implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Amounts are binary doubles, so sums can show tiny errors, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004; no rounding is done in this class.
	 */
	private double price;
	/**
	 * storage_num and the amounts default to 0 and accept negative values through their setters.
	 */
	private int storage_num;
	private double deposit;
	private double rent_price;
	private String produce_type_children_id;
	
	private String specificationsName;
	
	
	
	
	public double getPrice() {
		return price;
	}




	public void setPrice(double price) {
		this.price = price;
	}




	public int getStorage_num() {
		return storage_num;
	}




	public void setStorage_num(int storage_num) {
		this.storage_num = storage_num;
	}




	public double getDeposit() {
		return deposit;
	}




	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}




	public double getRent_price() {
		return rent_price;
	}




	public void setRent_price(double rent_price) {
		this.rent_price = rent_price;
	}




	public String getProduce_type_children_id() {
		return produce_type_children_id;
	}




	public void setProduce_type_children_id(String produce_type_children_id) {
		this.produce_type_children_id = produce_type_children_id;
	}




	public String getSpecificationsName() {
		return specificationsName;
	}




	public void setSpecificationsName(String specificationsName) {
		this.specificationsName = specificationsName;
	}




	@Override
	public String toString() {
		return "CommodityPriceStore [price=" + price + ", storage_num="
				+ storage_num + ", deposit=" + deposit + ", rent_price="
				+ rent_price + ", produce_type_children_id="
				+ produce_type_children_id + ", pecificationsName="
				+ specificationsName + "]";
	}


	
	
}
