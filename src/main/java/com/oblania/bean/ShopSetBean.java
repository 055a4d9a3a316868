/*
 * Reports which steps of opening a shop are done: three flags for phone, bond and shop details,
 * and a nested NameAuth for real-name certification. NameAuth gives the numeric state and, through
 * Info, the latest application with its status, rejection reason and type. Info's codes are
 * strings and compare as text, while addname compares as an int.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 开店资料完成情况：手机认证、工作保证金、店铺资料、实名认证
 */
public class ShopSetBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean ismobileauth;//是否手机认证
	private boolean isbondauth;//是否加入工作保证金
	private boolean isshopdetailauth;//是否完善店铺资料
	/**
	 * Defaults to null when nothing fills it, so check it before calling getAddname.
	 */
	private NameAuth isnameauth;//实名认证

	public boolean isIsmobileauth() {
		return ismobileauth;
	}

	public boolean isIsbondauth() {
		return isbondauth;
	}

	public boolean isIsshopdetailauth() {
		return isshopdetailauth;
	}

	public NameAuth getIsnameauth() {
		return isnameauth;
	}

	/**
	 * 实名认证：addname 0 未处理、1 处理中、2 认证成功、3 认证失败、4 未认证；info 为最近一次认证申请，没有时为 null
	 */
	public static class NameAuth implements Serializable {
		private static final long serialVersionUID = 1L;
		private int addname;
		private Info info;

		public int getAddname() {
			return addname;
		}

		public Info getInfo() {
			return info;
		}
	}

	/**
	 * 认证申请：status "2" 通过、"3" 驳回；content 驳回原因；check_type "1" 商家、"2" 师傅
	 */
	public static class Info implements Serializable {
		private static final long serialVersionUID = 1L;
		private String status;
		private String content;
		private String check_type;

		public String getStatus() {
			return status;
		}

		public String getContent() {
			return content;
		}

		public String getCheck_type() {
			return check_type;
		}
	}
}
