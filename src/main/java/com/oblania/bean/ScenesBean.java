/*
 * Pairs scenes_result with a list of ProfileBean entries. The flag defaults to false and the list
 * to null, the list is kept by reference, and toString shows both without checking that they
 * agree.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

public class ScenesBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private boolean scenes_result;
	private List<ProfileBean> scenes_list;
	
	public boolean isScenes_result() {
		return scenes_result;
	}
	public void setScenes_result(boolean scenes_result) {
		this.scenes_result = scenes_result;
	}
	public List<ProfileBean> getScenes_list() {
		return scenes_list;
	}
	public void setScenes_list(List<ProfileBean> scenes_list) {
		this.scenes_list = scenes_list;
	}
	
	@Override
	public String toString() {
		return "ScenesBean [scenes_result=" + scenes_result + ", scenes_list=" + scenes_list + "]";
	}
	
}
