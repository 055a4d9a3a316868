package com.oblania.bean;

import java.io.Serializable;

/**
 * 图片地址: declared by the certification screen, which reads none of its members.
 */
public class PicUrlBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
