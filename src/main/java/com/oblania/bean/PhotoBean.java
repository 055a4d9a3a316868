/*
 * Pairs a boolean result flag with a list of ProfileBean entries, the same shape as MakeupBean and
 * PlanBean. The flag and the list are set independently, and a list that was never set reads as
 * null.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 照片
 */
public class PhotoBean implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private boolean photo_result;
	private List<ProfileBean> photo_list;
	
	public boolean isPhoto_result() {
		return photo_result;
	}
	public void setPhoto_result(boolean photo_result) {
		this.photo_result = photo_result;
	}
	public List<ProfileBean> getPhoto_list() {
		return photo_list;
	}
	public void setPhoto_list(List<ProfileBean> photo_list) {
		this.photo_list = photo_list;
	}
	
	@Override
	public String toString() {
		return "PhotoBean [photo_result=" + photo_result + ", photo_list=" + photo_list + "]";
	}
	
}
