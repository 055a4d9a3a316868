package com.oblania.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The first page of a detail's evaluations, with their total count.
 */
public class EvalListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<EvalBean> list;
	private int totalRow;

	public List<EvalBean> getList() {
		return list;
	}

	public int getTotalRow() {
		return totalRow;
	}
}
