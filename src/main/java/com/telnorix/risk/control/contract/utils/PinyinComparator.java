package com.telnorix.risk.control.contract.utils;

import com.telnorix.risk.control.contract.bean.SortModel;

import java.util.Comparator;

/**
 * 根据拼音排序。Orders contacts by their letter group, A to Z with the "#" group last, and by the
 * pinyin of the name inside a group.
 */
public class PinyinComparator implements Comparator<SortModel> {

	private CharacterParser characterParser = CharacterParser.getInstance();

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String letter1 = o1.getSortLetters();
		String letter2 = o2.getSortLetters();
		if (letter1.equals(letter2)) {
			// Plain String compareTo, so upper case sorts before lower case: "Tom" comes before
			// "tom".
			return characterParser.getSelling(o1.getName()).compareTo(
					characterParser.getSelling(o2.getName()));
		}
		// "#" would sort before "A" by character code, so it is forced last here.
		if (letter1.equals("#")) {
			return 1;
		}
		if (letter2.equals("#")) {
			return -1;
		}
		return letter1.compareTo(letter2);
	}
}
