/*
 * Wraps a boolean flag and a list of ProfileBean entries, each with a plain getter and setter, as
 * a serializable holder.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 摄像团队bean
 */
public class CameraBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * camera_result defaults to false and camera_list to null until their setters run.
	 */
	private boolean camera_result;
	private List<ProfileBean> camera_list;

	public boolean isCamera_result() {
		return camera_result;
	}

	public void setCamera_result(boolean camera_result) {
		this.camera_result = camera_result;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this bean.
	 */
	public List<ProfileBean> getCamera_list() {
		return camera_list;
	}

	public void setCamera_list(List<ProfileBean> camera_list) {
		this.camera_list = camera_list;
	}

	@Override
	public String toString() {
		return "CameraBean [camera_result=" + camera_result + ", camera_list=" + camera_list + "]";
	}



}
