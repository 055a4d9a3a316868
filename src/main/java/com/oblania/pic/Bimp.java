package com.oblania.pic;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures handed between the editing screens and the picture screens: SelectPicActivity fills
 * selectList (device paths) and PhotoActivity fills del (the names deleted in the viewer).
 */
public class Bimp {

	/** most pictures a screen takes; the screens that take fewer set it */
	public static int max = 9;
	/** how many more SelectPicActivity may pick, set by the screen that opens it */
	public static int canSelectCount = max;
	/** the paths picked in SelectPicActivity */
	public static List<String> selectList = new ArrayList<String>();
	/** the pictures deleted in PhotoActivity */
	public static List<String> del = new ArrayList<String>();
}
