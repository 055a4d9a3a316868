package com.oblania.bean;

import java.io.Serializable;

/**
 * 婚车: a car, one of its models (car_type groups them, car_year names them) and, among the
 * user's own cars, its colour.
 */
public class WeddingCarBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String car_id;
	private String car_name;
	private String car_type;
	private String car_year;
	private String color_name;

	public String getCar_id() {
		return car_id;
	}

	public String getCar_name() {
		return car_name;
	}

	public String getCar_type() {
		return car_type;
	}

	public String getCar_year() {
		return car_year;
	}

	public String getColor_name() {
		return color_name;
	}
}
