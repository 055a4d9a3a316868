/*
 * Holds plan_result and plan_list of ProfileBean entries. Neither setter looks at the other, so a
 * true flag with a null or empty list is possible, and toString prints both as they are.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 *策划书
 */
public class PlanBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private boolean plan_result;
	private List<ProfileBean> plan_list;
	
	public boolean isPlan_result() {
		return plan_result;
	}
	public void setPlan_result(boolean plan_result) {
		this.plan_result = plan_result;
	}
	public List<ProfileBean> getPlan_list() {
		return plan_list;
	}
	public void setPlan_list(List<ProfileBean> plan_list) {
		this.plan_list = plan_list;
	}
	
	@Override
	public String toString() {
		return "PlanBean [plan_result=" + plan_result + ", plan_list=" + plan_list + "]";
	}
	
}
