package com.oblania.bean;

import java.util.List;

/**
 * The "data" of a paged list answer: one page of rows.
 */
public class Data<T> {
	public List<T> list;
}
