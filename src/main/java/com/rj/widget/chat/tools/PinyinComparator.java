package com.rj.widget.chat.tools;

import com.rj.bean.PersonMsg;

import java.util.Comparator;

/**
 * 汉字拼音排序比较器
 * 
 */
public class PinyinComparator implements Comparator<PersonMsg> {

	@Override
	public int compare(PersonMsg o1, PersonMsg o2) {
		// Entries whose sort letter starts with "#" go after all others; two "#" entries compare by
		// their sort letters. An empty sort letter throws.
		if ("#".equals(o2.getSortLetter().substring(0, 1))
				&& !"#".equals(o1.getSortLetter().substring(0, 1))) {
			return -1;
		} else if ("#".equals(o1.getSortLetter().substring(0, 1))
				&& !"#".equals(o2.getSortLetter().substring(0, 1))) {
			return 1;
		} else {
			return o1.getSortLetter().compareTo(o2.getSortLetter());
		}
	}
}
