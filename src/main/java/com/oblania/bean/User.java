package com.oblania.bean;

import java.io.Serializable;

/**
 * 用户信息: the signed-in provider (or a sub-account), as the server sends it and as it is saved on
 * the device.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	public String user_id;
	public String shop_id;
	/**
	 * 2 = personal certification passed, 4 = enterprise certification passed.
	 */
	public int status;
	/** the phone number the user logs in with */
	private String account;
	/** the MD5 of the password, sent again as it is by the automatic login */
	private String password;
	private String user_name;
	private String header_url;
	private String mobile;
	/** "0" for a main account, else the main account's user_id */
	private String parent_id;
	private String balance;
	/** the chat service's token */
	private String token;
	/** the push tag */
	private String group_id;
	private String user_id_qq;
	private String user_id_weixin;
	/** "1" lets the user see other providers' quotations */
	private String view_price_status;

	public String getUser_id() {
		return user_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getHeader_url() {
		return header_url;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getParent_id() {
		return parent_id;
	}

	public String getBalance() {
		return balance;
	}

	public String getToken() {
		return token;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getUser_id_qq() {
		return user_id_qq;
	}

	public String getUser_id_weixin() {
		return user_id_weixin;
	}

	public String getView_price_status() {
		return view_price_status;
	}
}
