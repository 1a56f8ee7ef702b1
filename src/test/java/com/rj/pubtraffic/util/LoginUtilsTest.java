/*
 * Checks LoginUtils against a my.txt layout file that setUp writes into a temporary
 * DB.ResourcePath, with user tag 0001 and a fresh static selfMsg. Under role 0001 the file puts a
 * list view before a personalPic view holding two people, so getUserMsg must skip the other view
 * type and take the first person of the personalPic view under the current tag, not under role
 * 0000. tearDown resets selfMsg because it is static.
 */
package com.rj.pubtraffic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.rj.bean.PersonMsg;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.jsonParser.JsonReader;
import com.rj.rjwidget.config.RjwidgetConfig;
import com.rj.util.CommonTool;
import com.rj.util.DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Context ctx;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		DB.ResourcePath = tmp.getRoot().getPath();
		RjwidgetConfig.preUrl = "http://h:1/app/";
		MApplication.userTag = "0001";
		MApplication.selfMsg = new PersonMsg();
		// The file sits at config/html/json/my.txt under the resource path, where getUserMsg is
		// expected to read it.
		CommonTool.stringToFile(("{\"my\":[\n  {\"roldId\":\"0000\",\"data\":[{\"type\":\"personalPic\",\"data\":[{\"id\":\"x\"}]}]},\n"
				+ "  {\"roldId\":\"0001\",\"data\":[\n    {\"type\":\"list\",\"data\":[{\"name\":\"设置\"}]},\n"
				+ "    {\"type\":\"personalPic\",\"size\":\"1\",\"data\":[{\"id\":\"u01\",\"name\":\"张三\",\"url\":\"img/u01.png\"},"
				+ "{\"id\":\"u02\"}]}\n  ]}\n]}\n"), DB.ResourcePath + "/config/html/json/my.txt");
	}

	@After
	public void tearDown() {
		MApplication.selfMsg = new PersonMsg();
	}

	@Test
	public void getUserMsgTakesFirstPersonalPicOfUserTag() {
		assertEquals("u01", LoginUtils.getUserMsg(ctx).getNumber());
		assertEquals("张三", MApplication.selfMsg.getUserName());
		assertEquals("u01", MApplication.selfMsg.getUserNum());
		assertEquals("http://h:1/app/img/u01.png", MApplication.selfMsg.getImgUrl());
	}

	@Test
	public void userMsgSurvivesSharedPreferences() {
		SharedPreferences sp = ctx.getSharedPreferences(DB.SharedPreferencesName, Context.MODE_PRIVATE);
		LoginUtils.getUserMsg(ctx);
		MApplication.selfMsg.setRegisterName("zs");
		// Saving, replacing selfMsg with an empty one and loading again shows that the four fields
		// checked below, including the register name set after getUserMsg, come back from the
		// preferences.
		LoginUtils.saveUserMsg2sp(sp);
		MApplication.selfMsg = new PersonMsg();
		LoginUtils.getUserMsgFromSp(sp);
		assertEquals("张三", MApplication.selfMsg.getUserName());
		assertEquals("u01", MApplication.selfMsg.getUserNum());
		assertEquals("http://h:1/app/img/u01.png", MApplication.selfMsg.getImgUrl());
		assertEquals("zs", MApplication.selfMsg.getRegisterName());
	}

	@Test
	public void missingJsonFileReadsAsNull() {
		// Both a missing file and a path that names a directory read as null instead of throwing.
		assertNull(JsonReader.getJsonFromFile(DB.ResourcePath + "/none.txt"));
		assertNull(JsonReader.getJsonFromFile(DB.ResourcePath));
	}
}
