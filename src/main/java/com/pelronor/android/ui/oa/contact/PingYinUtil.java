/*
 * Converts text to pinyin one char at a time, using lower case, no tone marks and v for ü. The
 * WITH_V setting makes 绿 come out as "lv".
 */
package com.pelronor.android.ui.oa.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text, through pinyin4j: each Chinese character becomes its first reading in
 * lower case without tone ("张三" gives "zhangsan"); any other character is kept.
 */
public class PingYinUtil {

	public static String getPingYin(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder pinyin = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A null array, which the library returns for chars such as "A" or "1", or a failed
			// format call, keeps the char itself. A char with several readings uses only its first
			// listed one.
			pinyin.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
		}
		return pinyin.toString();
	}
}
