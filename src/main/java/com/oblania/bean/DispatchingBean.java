/*
 * Holds four text values, a name, an id and two timestamps, in a serializable bean with a getter
 * and setter per field and a toString for logging. Nothing is parsed, checked or derived.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 快递公司
 */
public class DispatchingBean implements Serializable{

	/**
	 * Fixed at 1 so serialized copies stay loadable across builds while the fields remain
	 * compatible. Changing it makes older streams fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String distribution_name;
	private String update_time;
	private String create_time;
	private String distribution_id;
	
	public String getDistribution_name() {
		return distribution_name;
	}
	public void setDistribution_name(String distribution_name) {
		this.distribution_name = distribution_name;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getDistribution_id() {
		return distribution_id;
	}
	public void setDistribution_id(String distribution_id) {
		this.distribution_id = distribution_id;
	}
	
	@Override
	public String toString() {
		return "DispatchingBean [distribution_name=" + distribution_name + ", update_time=" + update_time
				+ ", create_time=" + create_time + ", distribution_id=" + distribution_id + "]";
	}
	
}
