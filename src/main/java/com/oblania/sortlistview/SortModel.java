package com.oblania.sortlistview;

/**
 * One row of the letter-indexed list: the name shown and the letter it is filed under (A-Z, or
 * "#" for a name that starts with no letter).
 */
public class SortModel {

	private String name;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
