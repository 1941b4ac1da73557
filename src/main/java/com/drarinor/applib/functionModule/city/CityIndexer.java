/*
 * Maps a city item's index string to a section of the fast-scroll index: current location, hot, A
 * to Z, and a catch-all. getSectionIndex reads the trimmed first character, upper-cases it, treats
 * "@" as the hot section and searches the sections array for it. getSectionTitle feeds a section
 * string back through that lookup, and shows a Chinese label for the current-location section.
 */
package com.drarinor.applib.functionModule.city;

import com.drarinor.applib.widget.thirdparty.contactlist.ContactItem;
import com.drarinor.applib.widget.thirdparty.contactlist.ContactListIndexer;

import java.util.List;

public class CityIndexer extends ContactListIndexer {

	public static final String HOT_PREFIX = "@";
	public static final String HOT_SECTION = "热门";

	public CityIndexer(List<ContactItem> data) {
		super(data);

		// section list
		final String[] sections = {CURRENT_SECTION, HOT_SECTION, "A", "B", "C", "D",
				"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
				"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
				OTHER_SECTION };
		setSections(sections);
		setItems(data);
	}

	@Override
	public int getSectionIndex(String item) {
		// Null or blank index strings fall into the catch-all section.
		if (item == null)
			return otherIndex;

		item = item.trim();
		if (item.length() == 0)
			return otherIndex;

		// Example: " beijing" trims to "beijing", whose first letter gives "B", found at index 3;
		// "@beijing" gives "@", which is rewritten to the hot section at index 1.
		String firstChar = String.valueOf(item.charAt(0)).toUpperCase();// 首字母

		// 热门城市操作
		if (HOT_PREFIX.equals(firstChar)) {
			firstChar = HOT_SECTION;
		}

		int length = sections.length;
		for (int i = 0; i < length; i++) {
			if (sections[i].equals(firstChar)) {
				return i;
			}
		}

		// Digits and any other characters not in the array end up in the catch-all section.
		return otherIndex;
	}

	@Override
	public String getSectionTitle(String section) {
		int sectionIndex = getSectionIndex(section);
		// The section string goes through the same first-character lookup, so "B" maps back to
		// "B".
		String result_section = sections[sectionIndex];
		if (CURRENT_SECTION.equals(result_section)) {
			return "当前位置";
		} else {
			return result_section;
		}

	}

}
