/*
 * Same shape as CameraBean: a boolean flag and a list of ProfileBean objects, serializable, with
 * no logic beyond getters and setters.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 婚车车队bean
 */
public class CarBean implements Serializable {


	private static final long serialVersionUID = 1L;
	private boolean car_result;
	private List<ProfileBean> car_list;

	public boolean isCar_result() {
		return car_result;
	}

	public void setCar_result(boolean car_result) {
		this.car_result = car_result;
	}

	public List<ProfileBean> getCar_list() {
		return car_list;
	}

	/**
	 * Stores the given reference as is, so a null list is accepted and later returned by
	 * getCar_list.
	 */
	public void setCar_list(List<ProfileBean> car_list) {
		this.car_list = car_list;
	}

	@Override
	public String toString() {
		return "CarBean [car_result=" + car_result + ", car_list=" + car_list + "]";
	}



	
	
}
