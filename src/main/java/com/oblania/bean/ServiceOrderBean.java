/*
 * Holds one row of the service-order list: the order's id, time and price, the buyer who placed it
 * (name, avatar, note, employer id), the task's title, type and picture, and the departure flag.
 * Every field is read-only.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 服务订单: one row of the service-order list.
 */
public class ServiceOrderBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String order_id;
	private String user_name;	//买家名
	private String header_url;	//买家头像
	private String create_time;
	private String price;
	private String bz;	//买家备注
	private String emp_user_id;	//雇主id
	/**
	 * A String like the other fields, so callers test it with "1".equals(...) rather than
	 * numerically; null when absent.
	 */
	private String is_setout;	//"1" 已出发
	private String server_num;
	private String title;	//任务名
	private String service_name;	//任务类型
	private String picture_url;

	public String getOrder_id() {
		return order_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeader_url() {
		return header_url;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getPrice() {
		return price;
	}

	public String getBz() {
		return bz;
	}

	public String getEmp_user_id() {
		return emp_user_id;
	}

	public String getIs_setout() {
		return is_setout;
	}

	public String getServer_num() {
		return server_num;
	}

	public String getTitle() {
		return title;
	}

	public String getService_name() {
		return service_name;
	}

	public String getPicture_url() {
		return picture_url;
	}
}
