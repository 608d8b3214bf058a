package com.telnorix.risk.control.contract.bean;

/**
 * One contact of the picker lists: the name, its phone number and the letter group it is sorted
 * into ("A".."Z", or "#" for names that do not start with a letter).
 */
public class SortModel {

	private int id;
	private String name;
	private String number;
	/**
	 * Must be set before sorting: PinyinComparator calls equals on it and reads the name's pinyin,
	 * so a null letter or name throws.
	 */
	private String sortLetters;

	/** Position of the contact in the list it was read from, before sorting. */
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
