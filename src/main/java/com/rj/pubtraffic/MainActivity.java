/*
 * Builds the home screen in code: a web view that fills the height above a bottom button bar.
 * onCreate loads DB.HOMEPAGE_URL, then reads the index json file, picks the button list for
 * MApplication.userTag and fills the bar when that list is non-empty. A bar click either opens a
 * native screen named in the button's click event or loads the button's url; every page load goes
 * through loadPage.
 */
package com.rj.pubtraffic;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.rj.bean.BtnMsg;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.jsonParser.IndexJsonParser;
import com.rj.pubtraffic.jsonParser.JsonReader;
import com.rj.util.DB;
import com.rj.widget.BottomButtonBar;
import com.rj.widget.ProgressWebView;

import java.util.List;

/**
 * 首页：加载首页网页，底部按钮栏来自index json
 */
public class MainActivity extends BaseActivity {

	private ProgressWebView pwv;
	private BottomButtonBar footbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		pwv = new ProgressWebView(this, false);
		// A height of 0 with weight 1 lets the web view take whatever space the bar leaves.
		main.addView(pwv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		footbar = new BottomButtonBar(this);
		main.addView(footbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(main);
		loadPage(DB.HOMEPAGE_URL);

		String json = JsonReader.getJsonFromFile(DB.ResourcePath + "/" + DB.INDEX_JSON);
		// A missing file, or no buttons for the user tag, leaves the bar empty and without a
		// listener.
		final List<BtnMsg> btns = json == null ? null
				: new IndexJsonParser(this).parseIndexJson(json).get(MApplication.userTag);
		if (btns != null && !btns.isEmpty()) {
			footbar.addContent(btns);
			footbar.setBtnBarListener(new BottomButtonBar.ButtonBarListener() {
				@Override
				public void buttonOnclick(int index) {
					// The cast needs each bar button's tag to be the BtnMsg it was built from.
					onFootbarClick((BtnMsg) footbar.getButton(index).getTag());
				}

				@Override
				public void buttonOnclick(String text) {
				}
			});
		}
	}

	/** 经本地代理加载页面 */
	private void loadPage(String url) {
		if (url == null) {
			return;
		}
		// An absolute address goes after DB.PRE_URL_ADAPTER and a relative one after DB.PRE_URL;
		// "news.html" loads DB.PRE_URL + "news.html".
		pwv.loadUrl(url.startsWith("http") ? DB.PRE_URL_ADAPTER + url : DB.PRE_URL + url);
	}

	private void onFootbarClick(BtnMsg btn) {
		String event = btn.getClickEvent() == null ? "" : btn.getClickEvent();
		// Matches by substring and checks ProgressPagerActivity first; a null click event becomes
		// "" and falls through to loading the button url.
		Class<?> screen = event.contains("ProgressPagerActivity") ? ProgressPagerActivity.class
				: event.contains("PoiPreviewActivity") ? PoiPreviewActivity.class : null;
		if (screen == null) {
			loadPage(btn.getUrl());
			return;
		}
		Intent intent = new Intent(this, screen);
		intent.putExtra("title", btn.getBtnText());
		intent.putExtra("leftbtntext", DB.APP_NAME);
		// The two screens are given the request address under different extra keys.
		intent.putExtra(screen == ProgressPagerActivity.class ? "requestUrl" : "url", btn.getRequestUrl());
		startActivity(intent);
	}
}
