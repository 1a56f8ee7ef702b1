/*
 * Produces every uppercase, toneless spelling a string can have. It takes the cross product of
 * each character's readings, and a character with no reading stays as itself in uppercase. Entries
 * that do not start with a Latin capital get a "#" prefix.
 */
package com.rj.widget.chat.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 汉字转拼音工具
 */
public class PinyinUtils {

	/**
	 * 取得字符串的全拼（大写、不带声调），多音字的每种读法各得一项。
	 * 汉字转为拼音，字母转为大写，其他字符保留；不以字母开头的结果前加"#"，排在最后。
	 * @param src 要转换的字符串，如姓名
	 * @return 拼音列表，至少一项
	 */
	public static List<String> getPingYin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü vowel as V, so every reading stays within A–Z.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		List<String> result = new ArrayList<String>();
		// Seeded with one empty entry so the first character's readings have something to append
		// to. Null or empty input leaves it alone, giving ["#"].
		result.add("");
		if (src != null) {
			for (char c : src.toCharArray()) {
				// The LinkedHashSet keeps readings in library order and drops those that become
				// equal once tones are stripped.
				Set<String> readings = new LinkedHashSet<String>();
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (pinyins != null) {
						for (String pinyin : pinyins) {
							readings.add(pinyin);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Non-Chinese characters and failed lookups fall back to the character itself,
				// e.g. 'a' becomes "A".
				if (readings.isEmpty()) {
					readings.add(String.valueOf(Character.toUpperCase(c)));
				}
				// Every prefix so far is joined with every reading, so the count multiplies: three
				// characters with two readings each give eight entries.
				List<String> combined = new ArrayList<String>();
				for (String head : result) {
					for (String reading : readings) {
						combined.add(head + reading);
					}
				}
				result = combined;
			}
		}
		for (int i = 0; i < result.size(); i++) {
			String s = result.get(i);
			// "1a" becomes "1A" and then "#1A"; "a1" stays "A1". An accented capital such as É
			// also falls outside A–Z and is prefixed.
			if (s.length() == 0 || s.charAt(0) < 'A' || s.charAt(0) > 'Z') {
				result.set(i, "#" + s);
			}
		}
		return result;
	}
}
