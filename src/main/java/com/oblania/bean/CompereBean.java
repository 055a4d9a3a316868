/*
 * Carries one boolean result and one list of ProfileBean objects, the same layout as CameraBean
 * and CarBean, with getters and setters only.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 主持人bean
 */
public class CompereBean implements Serializable {



	private static final long serialVersionUID = 1L;
	private boolean compere_result;
	private List<ProfileBean> compere_list;



	public boolean isCompere_result() {
		return compere_result;
	}



	public void setCompere_result(boolean compere_result) {
		this.compere_result = compere_result;
	}



	public List<ProfileBean> getCompere_list() {
		return compere_list;
	}



	public void setCompere_list(List<ProfileBean> compere_list) {
		this.compere_list = compere_list;
	}



	@Override
	public String toString() {
		// Relies on the list's own toString for its elements, so a null list prints as null.
		return "CompereBean [compere_result=" + compere_result + ", compere_list=" + compere_list + "]";
	}


	
	
}
