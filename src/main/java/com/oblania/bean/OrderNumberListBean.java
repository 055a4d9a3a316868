/*
 * Groups three OrderNumberBean references in a serializable bean, with accessors and a toString
 * that prints all three.
 */
package com.oblania.bean;

import java.io.Serializable;

public class OrderNumberListBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * These fields are public as well as having setters, so code may assign them directly. Either
	 * way the bean keeps the same reference it was given, and an unset one stays null.
	 */
	public OrderNumberBean service_map;
	public OrderNumberBean produce_sale_map;
	public OrderNumberBean produce_rent_map;
	
	public OrderNumberBean getService_map() {
		return service_map;
	}
	public void setService_map(OrderNumberBean service_map) {
		this.service_map = service_map;
	}
	public OrderNumberBean getProduce_sale_map() {
		return produce_sale_map;
	}
	public void setProduce_sale_map(OrderNumberBean produce_sale_map) {
		this.produce_sale_map = produce_sale_map;
	}
	public OrderNumberBean getProduce_rent_map() {
		return produce_rent_map;
	}
	public void setProduce_rent_map(OrderNumberBean produce_rent_map) {
		this.produce_rent_map = produce_rent_map;
	}
	@Override
	public String toString() {
		return "OrderNumberListBean [service_map=" + service_map + ", produce_sale_map=" + produce_sale_map
				+ ", produce_rent_map=" + produce_rent_map + "]";
	}

}
