/*
 * Holds plan_whole_result and a ProfileBean list in a serializable bean with the same shape as
 * PlanBean but distinct property names. Setters store each value unchanged, the list by reference,
 * and a list that was never set reads as null.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 总策划书
 */
public class PlanWholeBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private boolean plan_whole_result;
	private List<ProfileBean> plan_whole_list;
	
	public boolean isPlan_whole_result() {
		return plan_whole_result;
	}
	public void setPlan_whole_result(boolean plan_whole_result) {
		this.plan_whole_result = plan_whole_result;
	}
	public List<ProfileBean> getPlan_whole_list() {
		return plan_whole_list;
	}
	public void setPlan_whole_list(List<ProfileBean> plan_whole_list) {
		this.plan_whole_list = plan_whole_list;
	}
	
	@Override
	public String toString() {
		return "PlanWholeBean [plan_whole_result=" + plan_whole_result + ", plan_whole_list=" + plan_whole_list + "]";
	}
	
}
