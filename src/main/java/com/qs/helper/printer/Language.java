/*
 * Maps a numeric code-page id to a code-page name string, with "GBK" as the fallback. The
 * constructor appends 36 id/name/code entries to a static list that all instances share, and
 * getLanguageCode scans that list in insertion order for the first entry whose id matches. Lookups
 * made before any Language has been constructed find nothing and return "GBK". Each further
 * instance appends another full set of entries, and results stay the same because the first match
 * wins.
 */
package com.qs.helper.printer;

import java.util.ArrayList;
import java.util.List;

public class Language {

	/**
	 * As a non-static inner class it can only be created with an enclosing Language instance,
	 * which is why the entries are built inside the constructor.
	 */
	class LanguageBody {
		private int lid;
		private String lname;
		private String lcode;
	}

	/**
	 * Shared by every instance and never cleared, so it grows by 36 entries each time the
	 * constructor runs.
	 */
	static List<LanguageBody> lList = new ArrayList<>();

	/**
	 * Ids run 0x00 to 0x19 and 0x20 to 0x29, so 0x1A to 0x1F have no entry and resolve to the
	 * fallback. Ids 0x01, 0x0A, 0x0E and 0x0F also map to "GBK" directly.
	 */
	public Language() {
		LanguageBody values = new LanguageBody();
		values.lid = 0x00;
		values.lname = "美国";
		values.lcode = "PC437";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x01;
		values.lname = "法国";
		values.lcode = "GBK";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x02;
		values.lname = "西欧语";
		values.lcode = "PC850";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x03;
		values.lname = "葡萄牙语";
		values.lcode = "PC860";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x04;
		values.lname = "加拿大-法语";
		values.lcode = "PC863";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x05;
		values.lname = "北欧-德语，日耳曼语";
		values.lcode = "PC865";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x06;
		values.lname = "West Europe";
		values.lcode = "PC1252";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x07;
		values.lname = "Greek";
		values.lcode = "PC737";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x08;
		values.lname = "Hebrew";
		values.lcode = "PC862";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x09;
		values.lname = "East Europe";
		values.lcode = "CP755";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x0A;
		values.lname = "伊朗";
		values.lcode = "GBK";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x0B;
		values.lname = "波罗的海语";
		values.lcode = "CP775";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x0C;
		values.lname = "日语";
		values.lcode = "PC932";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x0D;
		values.lname = "韩语";
		values.lcode = "PC949";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x0E;
		values.lname = "繁体中文";
		values.lcode = "GBK";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x0F;
		values.lname = "简体中文";
		values.lcode = "GBK";
		lList.add(values);

		values = new LanguageBody();
		values.lid = 0x10;
		values.lname = "1252";
		values.lcode = "PC1252";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x11;
		values.lname = "Cyrillice*2";
		values.lcode = "PC866";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x12;
		values.lname = "Latin2";
		values.lcode = "PC852";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x13;
		values.lname = "西欧语";
		values.lcode = "PC858";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x14;
		values.lname = "冰岛语";
		values.lcode = "CP861";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x15;
		values.lname = "斯拉夫语/俄语";
		values.lcode = "CP866";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x16;
		values.lname = "斯拉夫语/保加利亚";
		values.lcode = "CP855";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x17;
		values.lname = "土耳其语";
		values.lcode = "CP857";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x18;
		values.lname = "阿拉伯语";
		values.lcode = "CP864";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x19;
		values.lname = "希腊语2";
		values.lcode = "CP869";
		lList.add(values);
		values = new LanguageBody();
		// The numbering jumps here from 0x19 to 0x20.
		values.lid = 0x20;
		values.lname = "泰文";
		values.lcode = "CP874";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x21;
		values.lname = "中欧 Latin-2";
		values.lcode = "CP1250";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x22;
		values.lname = "西里尔文 斯拉夫语 俄语";
		values.lcode = "CP1251";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x23;
		values.lname = "西欧 拉丁文";
		values.lcode = "CP1252";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x24;
		values.lname = "希腊文";
		values.lcode = "CP1253";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x25;
		values.lname = "土耳其文";
		values.lcode = "CP1254";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x26;
		values.lname = "希伯来文";
		values.lcode = "CP1255";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x27;
		values.lname = "阿拉伯文";
		values.lcode = "CP1256";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x28;
		values.lname = "波罗的海文";
		values.lcode = "CP1257";
		lList.add(values);
		values = new LanguageBody();
		values.lid = 0x29;
		values.lname = "越南";
		values.lcode = "CP1258";
		lList.add(values);
	}

	/**
	 * Uses a linear scan. For example, 0x05 returns "PC865", and 0x1A returns "GBK" because no
	 * entry matches.
	 */
	public String getLanguageCode(int lid) {
		for (int i = 0; i < lList.size(); i++) {
			if (lList.get(i).lid == lid) {
				return lList.get(i).lcode;
			}

		}
		// Reached when no entry has the id, which includes every call made while the list is still
		// empty.
		return "GBK";
	}
}
