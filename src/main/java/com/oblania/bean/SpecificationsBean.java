/*
 * Models one product specification as an id, a name and a list of its child options of type
 * SpecificationsTypeBean. Because the child list starts as an empty ArrayList, a new bean can be
 * filled through getChildrenlist().add(...) without a null check.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品规格Bean
 *
 */
public class SpecificationsBean implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String produce_type_id;    //规格id;
	private String produce_type_name;  //规格名;
	/**
	 * setChildrenlist keeps the caller's list itself rather than a copy. It also accepts null,
	 * after which getChildrenlist returns null.
	 */
	private List<SpecificationsTypeBean> childrenlist  = new ArrayList<SpecificationsTypeBean>();
	
	public String getProduce_type_id() {
		return produce_type_id;
	}
	public void setProduce_type_id(String produce_type_id) {
		this.produce_type_id = produce_type_id;
	}
	public String getProduce_type_name() {
		return produce_type_name;
	}
	public void setProduce_type_name(String produce_type_name) {
		this.produce_type_name = produce_type_name;
	}
	public List<SpecificationsTypeBean> getChildrenlist() {
		return childrenlist;
	}
	public void setChildrenlist(List<SpecificationsTypeBean> childrenlist) {
		this.childrenlist = childrenlist;
	}
	@Override
	public String toString() {
		return "SpecificationsBean [produce_type_id=" + produce_type_id + ", produce_type_name=" + produce_type_name
				+ ", childrenlist=" + childrenlist + "]";
	}
	
    
	

}
