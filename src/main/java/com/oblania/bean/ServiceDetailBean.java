/*
 * Holds a service's full detail: its text fields plus its pictures, files, shop and first
 * evaluations. The four nested fields start as empty objects rather than null, so a detail built
 * without them still hands callers something to iterate or read.
 */
package com.oblania.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 服务详情: a service with its pictures, files, shop and first evaluations.
 */
public class ServiceDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String price;
	private String content;
	private String service_name;
	private String service_type;
	/**
	 * Starts as an empty list, so getPicList gives a non-null list unless the field is replaced.
	 */
	private ArrayList<PictureBean> picList = new ArrayList<PictureBean>();
	private ArrayList<FileBean> fileList = new ArrayList<FileBean>();
	/**
	 * EvalListBean and ShopsBean are made with their no-argument constructors, so a detail without
	 * evaluations or shop info still returns objects from getEvalList and getShopinfo.
	 */
	private EvalListBean evalList = new EvalListBean();
	private ShopsBean shopinfo = new ShopsBean();

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getContent() {
		return content;
	}

	public String getService_name() {
		return service_name;
	}

	public String getService_type() {
		return service_type;
	}

	public ArrayList<PictureBean> getPicList() {
		return picList;
	}

	public ArrayList<FileBean> getFileList() {
		return fileList;
	}

	public EvalListBean getEvalList() {
		return evalList;
	}

	public ShopsBean getShopinfo() {
		return shopinfo;
	}
}
