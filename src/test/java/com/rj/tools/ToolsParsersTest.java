/*
 * Fixes how three parsers read JSON: ParserJson (toolbar, footbar, shortcut and sider sections),
 * ParserListJson (message list and gallery) and ParserAddressJson (address book entries). setUp
 * points RjwidgetConfig at a fixed URL prefix and at a resource path that does not exist. Relative
 * URLs are therefore expected back with PRE in front, while absolute http and https URLs are kept
 * as given. Several checks also fix how empty, missing or invalid input is reported: mostly as
 * null, and in one case as an empty list.
 */
package com.rj.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rj.bean.BtnMsg;
import com.rj.bean.ListItemMsg;
import com.rj.bean.PersonMsg;
import com.rj.rjwidget.config.RjwidgetConfig;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsParsersTest {
	static final String PRE = "http://h:1/app/";
	Context ctx;

	/**
	 * Lets the test JSON be written with single quotes: each one becomes a double quote, so
	 * {'a':1} gives {"a":1}.
	 */
	static String j(String s) {
		return s.replace('\'', '"');
	}

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		RjwidgetConfig.preUrl = PRE;
		RjwidgetConfig.ResourcePath = "/nonexistent";
	}

	@Test
	public void parserJsonToolbarWinsOverFootbar() {
		ParserJson p = new ParserJson(ctx, j("{'toolbar':{'title':'交管','leftBtn':{'name':'返回','beforeImg':'btn_arrowleft.png'},"
				+ "'rightBtn':{'name':'搜索','url':'search.html'}},'footbar':[{'name':'f'}]}"));
		assertEquals("交管", p.getTopTitle());
		assertEquals("返回", p.getTopLeftBtnMsg().getBtnText());
		// The left button must still get a normal background from beforeImg, even though
		// ResourcePath points at no directory.
		assertNotNull(p.getTopLeftBtnMsg().getNormalBg());
		assertEquals(PRE + "search.html", p.getTopRightBtnMsg().getUrl());
		// When both toolbar and footbar are present, only the toolbar is read and the footbar list
		// stays null.
		assertNull(p.getFootBtnList());
	}

	@Test
	public void parserJsonFootbar() {
		List<BtnMsg> foot = new ParserJson(ctx, j("{'footbar':[{'id':'1','name':'首页','url':'http://o/i'},"
				+ "{'id':'2','name':'更多','subBtns':[{'name':'设置'}]}]}")).getFootBtnList();
		assertEquals(2, foot.size());
		assertEquals("http://o/i", foot.get(0).getUrl());
		assertEquals("设置", foot.get(1).getSubBtns().get(0).getBtnText());
		// An empty footbar array gives null, not an empty list.
		assertNull(new ParserJson(ctx, j("{'footbar':[]}")).getFootBtnList());
	}

	@Test
	public void parsersKeepHttpsUrls() {
		assertEquals("https://o/i", new ParserJson(ctx, j("{'footbar':[{'url':'https://o/i'}]}")).getFootBtnList()
				.get(0).getUrl());
		assertEquals("https://o/8", new ParserListJson(ctx, j("{'msg':[{'url':'https://o/8'}]}")).getListBtnMsg()
				.get(0).getUrl());
	}

	@Test
	public void parserJsonShortcutGroupWithoutData() {
		List<BtnMsg> foot = new ParserJson(ctx, j("{'footbar':[{'name':'更多','shortcutBtns':"
				+ "[{'divider':{'title':'常用'}},{'data':[{'name':'c1'}]}]}]}")).getFootBtnList();
		// The divider entry has no data, so its "Content" value is null, yet both entries are
		// kept, giving a size of 2.
		assertNull(foot.get(0).getShortcutBtns().get(0).get("Content"));
		assertEquals(2, foot.get(0).getShortcutBtns().size());
	}

	@Test
	public void parserJsonSiderBuildsUploadUrlFromId() {
		ParserJson p = new ParserJson(ctx, j("{'sider':{'info':{'id':'u1','name':'张三','registerName':'zs',"
				+ "'upload':'http://o/up'},'list':[{'name':'a','upload':'http://o/up'},{'name':'b'}]}}"));
		assertEquals("zs", p.getInfoBtnMsg().getRegisterName());
		assertEquals("http://o/up?userId=u1", p.getInfoBtnMsg().getHeadUploadUrl());
		assertEquals(2, p.getInfoBtnList().size());
		assertNull(p.getInfoBtnList().get(0).getHeadUploadUrl());
	}

	@Test
	public void parserListJsonReadsMsgAndGallery() {
		ParserListJson p = new ParserListJson(ctx, j("{'msg':[{'id':'7','title':'通告','publisher':'支队',"
				+ "'publishTime':'2015-03-02 10:00','url':'news/7.html','imgUrl':'http://o/7.png'},"
				+ "{'title':'外链','url':'http://o/8'}],'gallery':[{'title':'[头条]封路','url':''}]}"));
		List<ListItemMsg> msg = p.getListBtnMsg();
		assertEquals(2, msg.size());
		assertEquals("支队", msg.get(0).getPublisher());
		assertEquals(PRE + "news/7.html", msg.get(0).getUrl());
		// The relative "news/7.html" above came back as PRE + "news/7.html", while this absolute
		// URL is kept as it is.
		assertEquals("http://o/8", msg.get(1).getUrl());
		assertEquals("[头条]封路", p.getGallery().get(0).getTitle());
		// An empty gallery url stays empty instead of becoming PRE.
		assertEquals("", p.getGallery().get(0).getUrl());
		assertNull(new ParserListJson(ctx, j("{'msg':[]}")).getListBtnMsg());
		// An empty string is accepted and gives a null gallery instead of throwing.
		assertNull(new ParserListJson(ctx, "").getGallery());
	}

	@Test
	public void parserAddressJsonMapsDepartments() {
		List<PersonMsg> l = new ParserAddressJson(j("{'success':'true','addresslist':["
				+ "{'xm':'张三','jybh':'001','deptnum':'','deptname':'','pohotourl':'p.png','zj':'1','sjhm1':'2'},"
				+ "{'deptnum':'370000000','deptname':'市局'},{'deptnum':'000000000000'},{'deptnum':'123'}]}"))
				.getPersonList();
		assertEquals("张三", l.get(0).getUserName());
		assertEquals("p.png", l.get(0).getImgUrl());
		// An empty deptnum maps to "0" and an empty deptname to "其他部门". The deptnum "370000000"
		// maps to "999999998", "000000000000" maps to "999999999", and any other value, such as
		// "123", is kept.
		assertEquals("0", l.get(0).getDepNum());
		assertEquals("其他部门", l.get(0).getDepName());
		assertEquals("999999998", l.get(1).getDepNum());
		assertEquals("999999999", l.get(2).getDepNum());
		assertEquals("123", l.get(3).getDepNum());
		// success "false" gives null. A missing success key with an empty list gives an empty
		// list. Text that is not JSON gives null.
		assertNull(new ParserAddressJson(j("{'success':'false','addresslist':[{}]}")).getPersonList());
		assertTrue(new ParserAddressJson(j("{'addresslist':[]}")).getPersonList().isEmpty());
		assertNull(new ParserAddressJson("not json").getPersonList());
	}
}
