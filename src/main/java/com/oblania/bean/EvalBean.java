/*
 * Carries one record of text fields and a list of PictureBean entries in a serializable bean, with
 * a toString that prints every field. Its setters store whatever they are given. Level-like
 * fields, ids and timestamps are all Strings, so any numeric meaning is left to callers.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 评价
 */
public class EvalBean implements Serializable{
	
	/**
	 * The class declares no serialVersionUID, so Java derives one from the class shape. Adding,
	 * removing or retyping a field changes that value, and copies serialized before the change
	 * then fail to load.
	 */
	private String send_level;
	private String create_time;
	/**
	 * level sits beside send_level, des_level, wl_level and ser_level, and no code links them.
	 * None is range-checked, and null is kept as null.
	 */
	private String level;
	private String des_level;
	private String content;
	private String foreign_id;
	private String wl_level;
	private String eval_user_id;
	private String update_time;
	/**
	 * Stored and returned by reference, not copied, so a caller that adds to the returned list
	 * changes this bean. toString prints it through List.toString, which calls toString on each
	 * element.
	 */
	private List<PictureBean> picList;
	private String eval_user_name;
	private String id;
	private String ser_level;
	
	public String getSend_level() {
		return send_level;
	}
	public void setSend_level(String send_level) {
		this.send_level = send_level;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getDes_level() {
		return des_level;
	}
	public void setDes_level(String des_level) {
		this.des_level = des_level;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getForeign_id() {
		return foreign_id;
	}
	public void setForeign_id(String foreign_id) {
		this.foreign_id = foreign_id;
	}
	public String getWl_level() {
		return wl_level;
	}
	public void setWl_level(String wl_level) {
		this.wl_level = wl_level;
	}
	public String getEval_user_id() {
		return eval_user_id;
	}
	public void setEval_user_id(String eval_user_id) {
		this.eval_user_id = eval_user_id;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public List<PictureBean> getPicList() {
		return picList;
	}
	public void setPicList(List<PictureBean> picList) {
		this.picList = picList;
	}
	public String getEval_user_name() {
		return eval_user_name;
	}
	public void setEval_user_name(String eval_user_name) {
		this.eval_user_name = eval_user_name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSer_level() {
		return ser_level;
	}
	public void setSer_level(String ser_level) {
		this.ser_level = ser_level;
	}
	
	@Override
	public String toString() {
		return "EvalBean [send_level=" + send_level + ", create_time=" + create_time + ", level=" + level
				+ ", des_level=" + des_level + ", content=" + content + ", foreign_id=" + foreign_id + ", wl_level="
				+ wl_level + ", eval_user_id=" + eval_user_id + ", update_time=" + update_time + ", picList=" + picList
				+ ", eval_user_name=" + eval_user_name + ", id=" + id + ", ser_level=" + ser_level + "]";
	}
	
	
	
}
