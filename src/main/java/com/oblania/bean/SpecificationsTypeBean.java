/*
 * Holds one child option of a product specification: its id, its name and a flag marking whether
 * it is chosen. The flag starts false and changes only through setIschoose. toString prints the
 * flag along with the id and name.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 商品规格子类目类Bean
 *
 */
public class SpecificationsTypeBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private boolean ischoose;    //是否选择
	private String  produce_type_children_id; //子类目id
	private String  produce_type_children_name;  //子类目名字
	
	/**
	 * Because the boolean getter is named isIschoose, the JavaBeans property name is ischoose.
	 */
	public boolean isIschoose() {
		return ischoose;
	}
	public void setIschoose(boolean ischoose) {
		this.ischoose = ischoose;
	}
	public String getProduce_type_children_id() {
		return produce_type_children_id;
	}
	public void setProduce_type_children_id(String produce_type_children_id) {
		this.produce_type_children_id = produce_type_children_id;
	}
	public String getProduce_type_children_name() {
		return produce_type_children_name;
	}
	public void setProduce_type_children_name(String produce_type_children_name) {
		this.produce_type_children_name = produce_type_children_name;
	}
	@Override
	public String toString() {
		return "SpecificationsTypeBean [ischoose=" + ischoose + ", produce_type_children_id="
				+ produce_type_children_id + ", produce_type_children_name=" + produce_type_children_name + "]";
	}

	
    
	

}
