/*
 * Checks three groups of chat helpers under Robolectric: SortUtils grouping of contacts, DateUtils
 * formatting of timestamps relative to now, and MessageTranslateUtils turning stored message text
 * into preview text or face image spans. The date checks build their inputs from the current clock
 * so they hold on any run day.
 */
package com.rj.widget.chat.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.rj.bean.PersonMsg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatToolsTest {

	/**
	 * Builds a contact with only the name, department number and department name set.
	 */
	static PersonMsg p(String name, String depNum, String depName) {
		PersonMsg m = new PersonMsg();
		m.setUserName(name);
		m.setDepNum(depNum);
		m.setDepName(depName);
		return m;
	}

	/**
	 * Chinese, Latin and digit names over three departments; 123 sits in department 999999999.
	 */
	static List<PersonMsg> contacts() {
		List<PersonMsg> l = new ArrayList<PersonMsg>();
		l.add(p("张三", "2", "交警队"));
		l.add(p("123", "999999999", "其他部门"));
		l.add(p("李四", "1", "指挥中心"));
		l.add(p("Bob", "2", "交警队"));
		l.add(p("李明", "2", "交警队"));
		return l;
	}

	/**
	 * Each member's name is followed by a comma and each group ends with |, so Bob,| is one group
	 * of one.
	 */
	static String names(List<List<PersonMsg>> groups) {
		StringBuilder sb = new StringBuilder();
		for (List<PersonMsg> g : groups) {
			for (PersonMsg m : g)
				sb.append(m.getUserName()).append(',');
			sb.append('|');
		}
		return sb.toString();
	}

	@Test
	public void sortAndGroupByPinyinPutsHashLast() {
		// Mode 0 groups by initial letter in pinyin order, B, L, Z, with names starting with a
		// digit last; their sort letter is # followed by the name.
		List<List<PersonMsg>> g = SortUtils.sortAndGroup(contacts(), 0);
		assertEquals("Bob,|李明,李四,|张三,|123,|", names(g));
		assertEquals("#123", g.get(3).get(0).getSortLetter());
		List<PersonMsg> l = contacts();
		l.add(p("456", "3", "其他部门"));
		// A second digit name joins the same # group.
		assertEquals("Bob,|李明,李四,|张三,|123,456,|", names(SortUtils.sortAndGroup(l, 0)));
		assertEquals(0, SortUtils.sortAndGroup(new ArrayList<PersonMsg>(), 0).size());
	}

	@Test
	public void sortAndGroupByDepartmentThenPinyin() {
		// Mode 1 groups by department number, 1, 2, then 999999999, and orders names inside a
		// group as mode 0 does.
		assertEquals("李四,|Bob,李明,张三,|123,|", names(SortUtils.sortAndGroup(contacts(), 1)));
	}

	@Test
	public void dateFormats() {
		assertEquals("03月02日 14:05", DateUtils.parseToTargetFormat("2015-03-02 14:05:00", "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
		// Input that does not match the source pattern gives an empty string.
		assertEquals("", DateUtils.parseToTargetFormat("2015/03/02", "yyyy-MM-dd HH:mm:ss", "MM月dd日"));
		// getDate needs the millisecond field. A date in another year gives year, month and day
		// without zero padding, and a missing millisecond part gives an empty string.
		assertEquals("2001年3月2日", DateUtils.getDate("2001-03-02 14:05:00 123"));
		assertEquals("", DateUtils.getDate("2001-03-02 14:05:00"));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 5);
		// A time from today gives the hour without padding, then the minutes.
		assertEquals("9:05", DateUtils.getDate(f.format(c.getTime())));
		// Moving six months toward the middle of the year keeps the same year but leaves today,
		// which gives month and day.
		c.add(Calendar.MONTH, c.get(Calendar.MONTH) < 6 ? 6 : -6);
		assertEquals((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日", DateUtils.getDate(f.format(c.getTime())));
		c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday is checked only when it falls in the same month, so a run on the first of a
		// month skips the check.
		if (c.get(Calendar.DAY_OF_MONTH) < Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
			assertEquals("昨天", DateUtils.getDate(f.format(c.getTime())));
	}

	@Test
	public void messageKindsToPreviewText() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The type before @@WISP_RJSOFT@@ picks the bracketed label; plain text comes back
		// unchanged and null gives an empty string.
		assertEquals("[语音]", MessageTranslateUtils.translateMessage(ctx, "audio@@WISP_RJSOFT@@/sd/a.amr"));
		assertEquals("[位置]", MessageTranslateUtils.translateMessage(ctx, "map@@WISP_RJSOFT@@路口|36.6|117.0|/sd/m.png"));
		assertEquals("[图片]", MessageTranslateUtils.translateMessage(ctx, "image@@WISP_RJSOFT@@http://o/i|/sd/s|/sd/t"));
		assertEquals("你好", MessageTranslateUtils.translateMessage(ctx, "你好").toString());
		assertEquals("", MessageTranslateUtils.translateMessage(ctx, null));
		Spanned s = (Spanned) MessageTranslateUtils.translateMessage(ctx, "好@RJ_FACE@f005@");
		ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		// The face tag becomes one image span starting after 好. Its drawable is scaled to 0.75 of
		// the face image's intrinsic width, rounded.
		assertEquals(1, s.getSpanStart(spans[0]));
		assertEquals(Math.round(ctx.getResources().getDrawable(SmileExplainUtils.imgIDs[5]).getIntrinsicWidth() * 0.75f),
				spans[0].getDrawable().getBounds().width());
	}
}
