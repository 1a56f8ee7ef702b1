/*
 * Feeds JSON text to BtnMsgParser, IndexJsonParser and OtherJsonParser and checks the BtnMsg and
 * ViewMsg trees they build. setUp points RjwidgetConfig at a fixed URL prefix and at a temporary
 * resource folder holding own.png, a copy of a packaged image under a name that is no packaged
 * drawable, so image names can be resolved from resources as well as from downloaded files.
 * Relative button urls are expected to gain the prefix, while http and https urls stay as given.
 * Several missing or empty data arrays are expected to give null entries rather than empty lists,
 * though an empty siderView data array gives an empty item list.
 */
package com.rj.pubtraffic.jsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.bean.BtnMsg;
import com.rj.bean.ViewMsg;
import com.rj.rjwidget.config.RjwidgetConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {
	/**
	 * The prefix that relative urls are expected to gain.
	 */
	static final String PRE = "http://h:1/app/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx;

	/**
	 * Lets the JSON literals use single quotes; every ' becomes ", so no value written this way
	 * can contain an apostrophe.
	 */
	static String j(String s) {
		return s.replace('\'', '"');
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		RjwidgetConfig.preUrl = PRE;
		RjwidgetConfig.ResourcePath = tmp.getRoot().getPath();
		// a downloaded image under ResourcePath whose name is no packaged drawable
		Files.copy(new File("src/main/res/drawable/car_normal.png").toPath(), tmp.newFile("own.png").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void btnMsgParserReadsButtonsWithNestedParts() {
		// Parsed to a String[] so that each button reaches the parser as its own JSON text.
		String[] arr = JSON.parseObject(j("[{'id':'1','name':'路况','summary':'实时','roleid':'r1','beforeImg':'car_normal.png',"
				+ "'url':'page/a.html','enable':'true','img':'i.png','imgUrl':'x.png',"
				+ "'subBtns':[{'name':'s1'},{'name':'s2','url':'http://o/b'}],"
				+ "'shortcutBtns':[{'divider':{'title':'常用','ico':'btn_camera.png'},'data':[{'name':'c1'}],'type':'t'}],"
				+ "'view':[{'type':'grid','size':'4','data':[{'name':'v1'},{'name':'v2'}]}],"
				+ "'siderView':[{'type':'list','data':[]}]},"
				+ "{'name':'外链','url':'http://o/x','beforeImg':'nosuch.png','afterImg':'own.png','requestUrl':'http://r/l'}]"),
				new TypeReference<String[]>() {
				});
		List<BtnMsg> list = new BtnMsgParser(ctx).setListBtnMsg(arr);
		assertEquals(2, list.size());
		BtnMsg b = list.get(0);
		// Field mapping checked here: id becomes the number, name the push alias and roleid the
		// push tag, and beforeImg car_normal.png resolves to a drawable used as the normal
		// background.
		assertEquals("1", b.getNumber());
		assertEquals("路况", b.getPushAlias());
		assertEquals("r1", b.getPushTag());
		assertEquals(PRE + "page/a.html", b.getUrl());
		assertTrue(b.isEnable());
		assertEquals("i.png", b.getImgUrl());
		assertNotNull(b.getNormalBg());
		// A sub-button's http url is kept without the prefix.
		assertEquals("http://o/b", b.getSubBtns().get(1).getUrl());
		HashMap<String, Object> group = b.getShortcutBtns().get(0);
		// Shortcut groups are maps keyed Title, Ico and Content, where Content is a List<BtnMsg>.
		assertEquals("常用", group.get("Title"));
		assertNotNull(group.get("Ico"));
		assertEquals("c1", ((List<BtnMsg>) group.get("Content")).get(0).getBtnText());
		ViewMsg v = b.getViewList().get(0);
		assertEquals("grid", v.getType());
		assertEquals("4", v.getSize());
		assertEquals("v2", v.getItemsList().get(1).getBtnText());
		assertTrue(b.getSiderList().get(0).getItemsList().isEmpty());
		BtnMsg b2 = list.get(1);
		assertEquals("http://o/x", b2.getUrl());
		assertEquals("http://r/l", b2.getRequestUrl());
		// beforeImg nosuch.png resolves to nothing, while afterImg own.png is found in the
		// resource folder as the touched background.
		assertNull(b2.getNormalBg());
		assertNotNull(b2.getTouchedBg());
		// An empty array yields null, not an empty list.
		assertNull(new BtnMsgParser(ctx).setListBtnMsg(new String[0]));
	}

	@Test
	public void btnMsgParserShortcutGroupWithoutData() {
		List<BtnMsg> list = new BtnMsgParser(ctx).setListBtnMsg(new String[] {
				j("{'name':'b','shortcutBtns':[{'divider':{'title':'常用'}},{'data':[{'name':'c1'}]}]}") });
		// A group without a data key has no Content, yet the group after it is still read, giving
		// two groups.
		assertNull(list.get(0).getShortcutBtns().get(0).get("Content"));
		assertEquals(2, list.get(0).getShortcutBtns().size());
	}

	@Test
	public void buttonParsersKeepHttpsUrls() {
		// An https url is kept as is both by BtnMsgParser and by OtherJsonParser in MY mode.
		List<BtnMsg> list = new BtnMsgParser(ctx).setListBtnMsg(new String[] { j("{'url':'https://o/a'}") });
		assertEquals("https://o/a", list.get(0).getUrl());
		HashMap<String, BtnMsg> m = new OtherJsonParser(ctx, OtherJsonParser.MY).getJsonParserResult(j(
				"{'my':[{'roldId':'0000','data':[{'data':[{'url':'https://o/a'}]}]}]}"));
		assertEquals("https://o/a", m.get("0000").getSiderList().get(0).getItemsList().get(0).getUrl());
	}

	@Test
	public void indexJsonParserGroupsFootbarByRole() {
		// Footbar buttons are grouped by roldId. Their relative urls stay unprefixed, e.g.
		// main.html, unlike page/a.html in BtnMsgParser.
		HashMap<String, List<BtnMsg>> m = new IndexJsonParser(ctx).parseIndexJson(j("{'footbar':["
				+ "{'roldId':'0000','data':[{'id':'1','name':'首页','url':'main.html','beforeImg':'car_normal.png'},"
				+ "{'id':'2','name':'我的','requestUrl':'http://r/my'}]},{'roldId':'0001','data':[]}]}"));
		List<BtnMsg> btns = m.get("0000");
		assertEquals(2, btns.size());
		assertEquals("main.html", btns.get(0).getUrl());
		assertNotNull(btns.get(0).getNormalBg());
		assertEquals("http://r/my", btns.get(1).getRequestUrl());
		assertTrue(m.containsKey("0001"));
		// An empty data array keeps the role key but maps it to null, and an object without
		// footbar yields an empty map.
		assertNull(m.get("0001"));
		assertTrue(new IndexJsonParser(ctx).parseIndexJson("{}").isEmpty());
	}

	@Test
	public void indexJsonParserFootbarEntryWithoutData() {
		HashMap<String, List<BtnMsg>> m = new IndexJsonParser(ctx).parseIndexJson(j("{'footbar':["
				+ "{'roldId':'0000'},{'roldId':'0001','data':[{'name':'首页'}]}]}"));
		// A role with no data key maps to null, and the role after it is still read.
		assertNull(m.get("0000"));
		assertEquals("首页", m.get("0001").get(0).getBtnText());
	}

	@Test
	public void otherJsonParserTrafficGroupWithEmptyData() {
		HashMap<String, BtnMsg> m = new OtherJsonParser(ctx, OtherJsonParser.TRAFFIC).getJsonParserResult(j(
				"{'traffic':[{'roldId':'0000','data':[{'divider':{'title':'办事'},'data':[]},{'data':[{'name':'t1'}]}]}]}"));
		// The first group's empty data gives null Content, and the second group is still read.
		assertNull(m.get("0000").getShortcutBtns().get(0).get("Content"));
		assertEquals(2, m.get("0000").getShortcutBtns().size());
	}

	@Test
	public void otherJsonParserButtonShortcutGroupWithEmptyData() {
		HashMap<String, BtnMsg> m = new OtherJsonParser(ctx, OtherJsonParser.MY).getJsonParserResult(j(
				"{'my':[{'roldId':'0000','data':[{'data':[{'name':'b','shortcutBtns':[{'data':[]}]}]}]}]}"));
		BtnMsg b = m.get("0000").getSiderList().get(0).getItemsList().get(0);
		// An empty data array inside a button's own shortcutBtns likewise gives null Content.
		assertNull(b.getShortcutBtns().get(0).get("Content"));
	}

	@Test
	public void otherJsonParserReadsEachRootKeyShape() {
		// One document holding four root keys. Each parser mode reads only its own key, so HELP,
		// whose key is absent, yields an empty map.
		String json = j("{'home':[{'roldId':'0000','data':[{'type':'banner','size':'2','url':'u',"
				+ "'data':[{'name':'h1','url':'h.html'},{'name':'h2'}]}]}],"
				+ "'traffic':[{'roldId':'0000','data':[{'divider':{'title':'办事','ico':'btn_camera.png'},"
				+ "'data':[{'name':'t1'},{'name':'t2'}]}]}],"
				+ "'message':[{'roldId':'0000','data':[{}]}],"
				+ "'my':[{'roldId':'0000','data':[{'type':'personalPic','data':[{'id':'u1','name':'张三'}]}]},"
				+ "{'roldId':'0001','data':[]}]}");
		ViewMsg home = new OtherJsonParser(ctx, OtherJsonParser.MAIN).getJsonParserResult(json).get("0000")
				.getViewList().get(0);
		assertEquals("banner", home.getType());
		assertEquals("u", home.getUrl());
		// Item urls inside a home view gain the prefix, but the view's own url u is kept as is.
		assertEquals(PRE + "h.html", home.getItemsList().get(0).getUrl());
		assertEquals(2, home.getItemsList().size());
		HashMap<String, Object> group = new OtherJsonParser(ctx, OtherJsonParser.TRAFFIC).getJsonParserResult(json)
				.get("0000").getShortcutBtns().get(0);
		assertEquals("办事", group.get("Title"));
		assertNotNull(group.get("Ico"));
		assertEquals(2, ((List<BtnMsg>) group.get("Content")).size());
		BtnMsg msg = new OtherJsonParser(ctx, OtherJsonParser.MESSAGE).getJsonParserResult(json).get("0000");
		// A message entry that is an empty object gives a BtnMsg whose view list is null.
		assertNull(msg.getViewList());
		HashMap<String, BtnMsg> my = new OtherJsonParser(ctx, OtherJsonParser.MY).getJsonParserResult(json);
		assertEquals("张三", my.get("0000").getSiderList().get(0).getItemsList().get(0).getBtnText());
		assertTrue(my.containsKey("0001"));
		assertNull(my.get("0001"));
		assertTrue(new OtherJsonParser(ctx, OtherJsonParser.HELP).getJsonParserResult(json).isEmpty());
	}
}
