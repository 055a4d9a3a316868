/*
 * One row of the demand list, also used for my bids. It holds the demand's id, category and title,
 * the employer's name and avatar, the bid count and the start and end times, all read-only through
 * getters.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 需求列表项（需求列表和我的投标共用）
 */
public class DemandBean implements Serializable {
	/**
	 * Kept fixed so that serialized rows stay readable.
	 */
	private static final long serialVersionUID = 1L;
	private String order_id;//需求id
	private String foreign_type;//需求类目
	private String title;//需求名称
	private String user_name;//雇主名字
	private String header_url;//雇主头像
	private int bidnum;//投标数
	private String start_time;//发布时间
	private String end_time;//到期时间

	public String getOrder_id() {
		return order_id;
	}

	public String getForeign_type() {
		return foreign_type;
	}

	public String getTitle() {
		return title;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeader_url() {
		return header_url;
	}

	public int getBidnum() {
		return bidnum;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
	}
}
