/*
 * Keeps three independent boolean switches in a serializable bean. Each starts false until its
 * setter is called, and nothing enforces any combination of them.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 控制模块是否可见
 *
 */
public class LayoutIsVisiblBean implements Serializable{
	
	private boolean isrentorder;
	private boolean issaleorder;
	private boolean isserverorder;
	
	/**
	 * The getter is named isIsrentorder, so JavaBeans introspection reports the property as
	 * isrentorder, matching the field. The same holds for the other two switches.
	 */
	public boolean isIsrentorder() {
		return isrentorder;
	}
	public void setIsrentorder(boolean isrentorder) {
		this.isrentorder = isrentorder;
	}
	public boolean isIssaleorder() {
		return issaleorder;
	}
	public void setIssaleorder(boolean issaleorder) {
		this.issaleorder = issaleorder;
	}
	public boolean isIsserverorder() {
		return isserverorder;
	}
	public void setIsserverorder(boolean isserverorder) {
		this.isserverorder = isserverorder;
	}
	
	@Override
	public String toString() {
		return "LayoutIsVisiblBean [isrentorder=" + isrentorder + ", issaleorder=" + issaleorder + ", isserverorder="
				+ isserverorder + "]";
	}
}
