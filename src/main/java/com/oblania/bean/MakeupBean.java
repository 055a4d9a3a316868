/*
 * Pairs a boolean result flag with a list of ProfileBean entries in a serializable bean. The two
 * are set separately, and no code ties the flag to whether the list is null or empty.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class MakeupBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private boolean makeup_result;
	private List<ProfileBean> makeup_list;
	
	public boolean isMakeup_result() {
		return makeup_result;
	}
	public void setMakeup_result(boolean makeup_result) {
		this.makeup_result = makeup_result;
	}
	public List<ProfileBean> getMakeup_list() {
		return makeup_list;
	}
	public void setMakeup_list(List<ProfileBean> makeup_list) {
		this.makeup_list = makeup_list;
	}
	
	@Override
	public String toString() {
		return "MakeupBean [makeup_result=" + makeup_result + ", makeup_list=" + makeup_list + "]";
	}
	
}
