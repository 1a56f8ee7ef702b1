/*
 * Shows a tabbed pager whose tab list is fetched as JSON from the URL passed in the start intent,
 * then fills each tab lazily with either a pull-to-refresh news list topped by a looping picture
 * gallery or a web view. The list is fetched on an AsyncTask and turned into tabs by
 * setDataToView. The first tab is built by a posted handler message, and every other tab is built
 * the first time it is selected. Overlay pages are added to the root RelativeLayout and tracked in
 * slideViewList, so the back key closes the newest one first; these are web pages opened from
 * gallery taps or local broadcasts, and the knowledge search view. Searching appends the
 * URL-encoded keyword to the queryUrl taken from the tab JSON.
 */
package com.rj.pubtraffic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.adapter.MPagerAdapter;
import com.rj.adapter.PAdapter;
import com.rj.adapter.PAdapter.OnImgClickListener;
import com.rj.bean.BtnMsg;
import com.rj.bean.ListItemMsg;
import com.rj.http.HttpClientUtil;
import com.rj.pubtraffic.adapter.MsgListAdapter;
import com.rj.pubtraffic.application.MApplication;
import com.rj.pubtraffic.jsonParser.BtnMsgParser;
import com.rj.pubtraffic.jsonParser.JsonReader;
import com.rj.pubtraffic.view.KnowledgeSearchView;
import com.rj.pubtraffic.view.KnowledgeSearchView.OnSearchTextChangeListener;
import com.rj.tools.ParserListJson;
import com.rj.webview.BaseWebView;
import com.rj.widget.LoadingWidget.OnReloadListener;
import com.rj.widget.PagerWithSlideTitle;
import com.rj.widget.PagerWithSlideTitle.MyOnPageChangedListener;
import com.rj.widget.ProgressLayout;
import com.rj.widget.ProgressRefreshableWebView;
import com.rj.widget.ProgressWebView;
import com.rj.widget.ProgressWebView.PageLoadListener;
import com.rj.widget.TopBar;
import com.rj.widget.TopBar.TopBarBtnListener;
import com.rj.widget.indicator.PointIndicator;
import com.rj.widget.pulltorefreshframework.PullToRefreshBase;
import com.rj.widget.pulltorefreshframework.PullToRefreshBase.OnRefreshListener;
import com.rj.widget.pulltorefreshframework.PullToRefreshListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ProgressPagerActivity extends BaseActivity {

	/**
	 * Root of the window; the pager screen and every overlay page (slide web pages, search view)
	 * are its children, so children added later cover the earlier ones.
	 */
	private RelativeLayout mainLL = null;
	private LinearLayout mainView = null;
	private PagerWithSlideTitle mPager = null;
	private TopBar topBar = null;
	/**
	 * Shows a loading animation, an error state with a reload button, or its content view; its
	 * content becomes mPager once the tab list has loaded.
	 */
	private ProgressLayout container = null;
	/**
	 * Stack of open overlay pages in opening order; the last element is the one the back key
	 * closes and the one a new slide page names on its back button.
	 */
	private List<View> slideViewList = new ArrayList<View>();
	private LocalBroadcastManager lbmanager = null;
	private MessageReceiver receiver = null;
	private boolean isRunning = false;

	/**
	 * Created on the first open of the search page and set back to null when it closes, so each
	 * opening gets a fresh view with fresh listeners; a null here also tells a finished search
	 * that no page is waiting for it.
	 */
	private KnowledgeSearchView knowledgeSearchView = null;
	/**
	 * Search address prefix read from the tab JSON; it is written on the AsyncTask's worker thread
	 * and read on the main thread. When it is empty, the search button is disabled once the list
	 * arrives.
	 */
	private String queryUrl = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onStop and set again in onStart; async results check it before touching the
		// content views.
		isRunning = true;
		lbmanager = LocalBroadcastManager.getInstance(this);
		mainLL = new RelativeLayout(this);
		mainLL.setBackgroundColor(Color.WHITE);
		setContentView(mainLL);

		// 获得第一页请求所需传送的数据 ：路径、标题
		Bundle data = getIntent().getExtras();
		// Without extras all three stay null, so the top bar gets a null title and the fetch
		// starts with a null URL.
		String title = null, leftBtnTxt = null, requestUrl = null;
		if (data != null) {
			title = data.getString("title", "知识库");
			leftBtnTxt = data.getString("leftbtntext", "交管");
			requestUrl = data.getString("requestUrl", "");
		}
		// addView has to run first because it creates container, which the next two lines use.
		addView(title, leftBtnTxt, requestUrl);
		// 启动加载动画，开始请求网络数据
		container.startLoad();
		getJsonFromNet(requestUrl);
	}

	/**
	 * 添加控件
	 */
	private void addView(String title, String leftBtnTxt, String requestUrl) {
		// 第一层布局
		mainView = new LinearLayout(this);
		mainView.setBackgroundColor(getResources().getColor(R.color.background));
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainLL.addView(mainView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// 第二层布局
		topBar = new TopBar(this);
		topBar.setTitle(title);
		topBar.setBackgroundColor(getResources().getColor(R.color.title_bar));
		topBar.setTitleTextColor(Color.parseColor("#ffffff"));
		topBar.addLeftBtn(getResources().getDrawable(R.drawable.fanhui_normal),
				getResources().getDrawable(R.drawable.fanhui_hover), "#ffffff",
				"#b8b8b8", leftBtnTxt, true);
		topBar.addRightBtn(null, null, "#ffffff", "#ffffff", "搜索", true);
		TextView rightBtn = topBar.getRightBtn();
		rightBtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar_green_btn));
		RelativeLayout.LayoutParams lp = (LayoutParams) rightBtn
				.getLayoutParams();
		// 5dp converted to pixels and rounded; at density 2.0 this is 5*2+0.5 = 10.5, truncated to
		// 10.
		int fiveDp = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
		// Takes the top and bottom margins set on the next line out of the button's height.
		lp.height -= 2 * fiveDp;
		lp.setMargins(0, fiveDp, fiveDp, fiveDp);
		rightBtn.setLayoutParams(lp);
		// The right button opens the search page and the left button finishes the activity.
		topBar.setTopBarBtnListener(new TopBarBtnListener() {
			@Override
			public void topRightBtnOnclick() {
				showKnowledgeSearchPage();
			}

			@Override
			public void topLeftBtnOnclick() {
				finish();
			}
		});
		mainView.addView(topBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// 第三层布局
		container = new ProgressLayout(this);
		// Height 0 with weight 1 lets the container take all the height left below the top bar.
		mainView.addView(container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		container.setBackgroundColor(getResources()
				.getColor(R.color.background));
		// The tag keeps the list URL for the reload listener below, which reads it back each time
		// it fires.
		container.setTag(requestUrl);
		container.setOnReloadListener(new OnReloadListener() {
			@Override
			public void onReload() {
				getJsonFromNet((String) container.getTag());
			}
		});

		// 第四层布局
		mPager = new PagerWithSlideTitle(this);
		mPager.setBackgroundColor(getResources().getColor(R.color.background));
	}

	/**
	 * 获取网络数据，并设置到控件上
	 */
	private void getJsonFromNet(String requestUrl) {
		// Expects the body to be a JSON object whose "msg" value is itself a JSON string holding
		// an object with a "list" array of strings and an optional "queryUrl". Those strings go to
		// BtnMsgParser, and its result becomes the tabs.
		new AsyncTask<String, Void, List<BtnMsg>>() {
			@Override
			protected List<BtnMsg> doInBackground(String... params) {
				if (params.length == 0) {
					return null;
				} else {
					List<BtnMsg> subBtns = null;
					try {
						String url = params[0];
						String listJson = HttpClientUtil.httpGetList(url);
						HashMap<String, String> jsonHm = JSON
								.parseObject(
										listJson,
										new TypeReference<HashMap<String, String>>() {
										});
						// Without a "msg" key, pages stays null and is still handed to the parser.
						HashMap<String, String> msgMap = null;
						String[] pages = null;
						if (jsonHm.containsKey("msg")) {
							msgMap = JSON
									.parseObject(
											jsonHm.get("msg"),
											new TypeReference<HashMap<String, String>>() {
											});
							pages = JSON.parseObject(msgMap.get("list"),
									new TypeReference<String[]>() {
									});
						}
						if (msgMap != null && msgMap.containsKey("queryUrl")) {
							// 获取知识库json中的queryUrl
							queryUrl = msgMap.get("queryUrl");
						}
						BtnMsgParser bmparser = new BtnMsgParser(
								ProgressPagerActivity.this);
						subBtns = bmparser.setListBtnMsg(pages);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return subBtns;
				}
			}

			@Override
			protected void onPostExecute(List<BtnMsg> result) {
				// Once the activity has stopped, no tabs are built; the reload button is shown instead,
				// so the list can be fetched again on return.
				if (isRunning) {
					// 判断是否拥有远程服务（根据queryUrl是否为空来判断）
					if (knowledgeSearchView != null) {
						// doInBackground has finished by now, and AsyncTask makes its writes
						// visible here, so this main-thread read sees the fetched queryUrl.
						if (TextUtils.isEmpty(queryUrl)) {
							knowledgeSearchView.setSearchBtnEnable(false);
						} else {
							knowledgeSearchView.setSearchBtnEnable(true);
						}
					}
					// 判断数据集是否为空
					if (result == null || result.size() == 0) {
						container.loadErr();
					} else {
						setDataToView(result);
						container.finishLoad();
					}
				} else {
					container.loadErr();
				}
			}
		}.execute(requestUrl);
	}

	/**
	 * Local broadcasts are received only while the activity is started; onStop unregisters the
	 * receiver, so broadcasts sent while stopped are not seen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		receiver = new MessageReceiver();
		isRunning = true;
		IntentFilter filter = new IntentFilter("com.rj.traffic.openRightSlidePage");
		lbmanager.registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		if (receiver != null) {
			lbmanager.unregisterReceiver(receiver);
		}
		isRunning = false;
		super.onStop();
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Opens the url extra as a slide page when it starts with "http"; anything else,
			// including a missing url, opens a fixed fallback address.
			if ("com.rj.traffic.openRightSlidePage".equals(action)) {
				Bundle extras = intent.getExtras();
				String url = extras.getString("url");
				if (url != null && !"".equals(url) && url.startsWith("http")) {
					showNewRightSlidePage(url, null);
				} else {
					showNewRightSlidePage("http://bbs.gfan.com", null);
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Zero means no enter animation for the screen underneath; the activity leaves with the
		// slide-right-out animation on every finish call, including those from the top bar and the
		// back key.
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		Log.v("卧槽", "SlideViewListSize = " + slideViewList.size());
		// The back key closes only the newest overlay and finishes the activity when none is open.
		// An element of any other type is just dropped from the stack, and its view is left alone.
		if (slideViewList.size() != 0) {
			View topPage = slideViewList.get(slideViewList.size() - 1);
			if (topPage instanceof ProgressWebView) {
				hideNewRightSlidePage((ProgressWebView) topPage, true);
			} else if (topPage instanceof KnowledgeSearchView) {
				hideKnowledgeSearchPage(true);
			} else {
				slideViewList.remove(topPage);
			}
		} else {
			finish();
		}
	}

	/**
	 * 把json数据转换成数据集,并更新界面
	 */
	private void setDataToView(List<BtnMsg> subBtns) {
		// Each tab starts as an empty ProgressLayout showing its loading animation, tagged with
		// its BtnMsg; its content is built later from that tag.
		List<String> titleList = new ArrayList<String>();
		List<ProgressLayout> viewList = new ArrayList<ProgressLayout>();
		for (BtnMsg msg : subBtns) {
			titleList.add(msg.getBtnText());
			ProgressLayout pl = new ProgressLayout(this);
			pl.setTag(msg);
			viewList.add(pl);
			pl.startLoad();
		}
		MPagerAdapter adapter = new MPagerAdapter(viewList);
		mPager.setAdapter(adapter, titleList);
		container.setContentView(mPager);
		// 手动发送消息给主线程的handler处理 ，当前主要为初始化页面加载监听器
		handler.sendEmptyMessage(3);
		// Pages selected later go through this listener, while tab 0 is built by the handler
		// message. A page whose ProgressLayout already has content is skipped, so each tab is
		// built only once.
		mPager.setMyOnPageChangeListener(new MyOnPageChangedListener() {
			@Override
			public void onPageSelected(int position) {
				ProgressLayout pl = ((MPagerAdapter) mPager.getAdapter())
						.getViewAt(position);
				if (pl.getContentView() == null) {
					final BtnMsg btnMsg = (BtnMsg) pl.getTag();
					// A requestUrl makes a news list; otherwise a url makes a web view; with
					// neither, the tab just stops its loading animation.
					if (btnMsg != null && btnMsg.getRequestUrl() != null) {
						PullToRefreshListView refreshView = new PullToRefreshListView(
								ProgressPagerActivity.this);
						refreshView
								.setBackgroundColor(getResources().getColor(
										R.color.bg_color));
						// Only pull-down refresh is used; pull-up loading and scroll-to-load are
						// turned off.
						refreshView.setPullLoadEnabled(false);
						refreshView.setScrollLoadEnabled(false);
						ListView listView = refreshView.getRefreshableView();
						List<ListItemMsg> list = new ArrayList<ListItemMsg>();

						final MsgListAdapter adapter = new MsgListAdapter(
								ProgressPagerActivity.this, list);
						// 设置列表缩略图片缓存
						adapter.setImageCache(MApplication.listImgCache);

						// Inflated with listView as the parent for its layout params but not
						// attached; addHeaderView attaches it, and it stays hidden until the data
						// brings pictures.
						View galleryView = LayoutInflater.from(
								ProgressPagerActivity.this).inflate(
								R.layout.gallery, listView, false);

						final RelativeLayout rllcontainer = (RelativeLayout) galleryView
								.findViewById(R.id.rll_container);
						rllcontainer.setVisibility(View.GONE);
						final ViewPager vpager = (ViewPager) galleryView
								.findViewById(R.id.pager);
						final PointIndicator indicator = (PointIndicator) galleryView
								.findViewById(R.id.indicator);
						final TextView txvTitle = (TextView) galleryView
								.findViewById(R.id.txv_title);
						// The gallery height is half the screen width, giving a 2:1 picture area;
						// a 1080 px wide screen gets a 540 px tall gallery.
						vpager.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								getResources().getDisplayMetrics().widthPixels / 2));
						// 解决画廊左右滑动时ListView可以向上向下滚动的bug
						final OnTouchListener galleryTouch = new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int act = event.getAction();
								// Returning false leaves the event to the pager's normal handling;
								// the only effect is asking the ListView and its parents not to
								// take over the gesture.
								if (act == MotionEvent.ACTION_DOWN
										|| act == MotionEvent.ACTION_MOVE
										|| act == MotionEvent.ACTION_UP) {
									listView.requestDisallowInterceptTouchEvent(true);
								}
								return false;
							}
						};
						vpager.setOnTouchListener(galleryTouch);

						listView.setHeaderDividersEnabled(false);
						// Added as a non-selectable header before setAdapter, which ListView
						// requires on older platform versions.
						listView.addHeaderView(galleryView, null, false);
						listView.setAdapter(adapter);

						// Created on the main thread, so results posted from refreshMsg's worker
						// thread are handled where views may be touched. Message 1 carries a
						// ParserListJson, or null when parsing threw.
						final Handler h = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									if (msg.obj != null) {
										ParserListJson parserListJson = (ParserListJson) msg.obj;
										List<ListItemMsg> msglist = parserListJson
												.getListBtnMsg();
										if (msglist != null) {
											adapter.setList(msglist);
											final List<ListItemMsg> gallery = parserListJson
													.getGallery();
											// Without gallery pictures only the list is shown, and
											// the header container stays gone.
											if (gallery != null
													&& gallery.size() != 0) {
												// 如果有画廊数据，显示画廊
												rllcontainer
														.setVisibility(View.VISIBLE);
												List<ImageView> ivlist = new ArrayList<ImageView>();
												// 设置标题
												txvTitle.setText(getGalleryTitle(gallery
														.get(0).getTitle()));
												indicator
														.setPointCount(gallery
																.size());
												indicator.setCurrentPoint(0);

												for (int i = 0; i < gallery
														.size(); i++) {
													ImageView iv = new ImageView(
															ProgressPagerActivity.this);
													iv.setScaleType(ScaleType.FIT_XY);
													iv.setBackgroundResource(R.drawable.gallerybg_default_big);
													iv.setTag(gallery.get(i));
													ivlist.add(iv);
												}
												// With two or more pictures, a copy of the last one
												// goes in front and a copy of the first one goes at
												// the end, so n pictures become n+2 pages. For 3
												// pictures this gives [copy of 3, 1, 2, 3, copy of
												// 1], with real picture k at page k.
												if (gallery.size() > 1) {
													ImageView first = new ImageView(
															ProgressPagerActivity.this);
													first.setScaleType(ScaleType.FIT_XY);
													first.setBackgroundResource(R.drawable.gallerybg_default_big);
													first.setTag(gallery
															.get(0));
													ImageView last = new ImageView(
															ProgressPagerActivity.this);
													last.setScaleType(ScaleType.FIT_XY);
													last.setBackgroundResource(R.drawable.gallerybg_default_big);
													last.setTag(gallery
															.get(gallery
																	.size() - 1));
													ivlist.add(ivlist.size(),
															first);
													ivlist.add(0, last);
												}
												// the clickable pictures take the touch before the pager sees it
												for (ImageView v : ivlist) {
													v.setOnTouchListener(galleryTouch);
												}
												// PAdapter gets the pictures in page order, copies
												// included; a tap on any of them opens its URL as a
												// slide page with an empty title.
												PAdapter pa = new PAdapter(
														ivlist);
												// 设置画廊缓存
												pa.setImageCache(MApplication.galleryImgCache);
												pa.setOnImgClickListner(new OnImgClickListener() {
													@Override
													public void onImgClick(
															String url) {
														showNewRightSlidePage(
																url, "");
													}
												});
												vpager.setAdapter(pa);
												// Maps a page to a real picture number from 1 to n:
												// page n+1 (the copy of the first) counts as 1, and
												// page 0 (the copy of the last) counts as n. With 3
												// pictures, landing on page 4 shows point 0 and the
												// first title, then the pager jumps without
												// animation to page 1 once scrolling settles.
												final OnPageChangeListener pclistener = new OnPageChangeListener() {
													// Marks that a selection happened since the pager
													// last came to rest, so the jump in
													// onPageScrollStateChanged runs only after a
													// selection.
													private boolean isChange = false;
													// Real picture number, counted from 1; it starts at
													// 1, the first real page.
													private int mCurrentPagePosition = 1;

													@Override
													public void onPageSelected(
															int position) {
														isChange = true;
														if (position > gallery
																.size()) {
															mCurrentPagePosition = 1;
														} else if (position < 1) {
															mCurrentPagePosition = gallery
																	.size();
														} else {
															mCurrentPagePosition = position;
														}
														indicator
																.setCurrentPoint(mCurrentPagePosition - 1);
														txvTitle.setText(getGalleryTitle(gallery
																.get(mCurrentPagePosition - 1)
																.getTitle()));
													}

													@Override
													public void onPageScrolled(
															int position,
															float positionOffset, int positionOffsetPixels) {

													}

													@Override
													public void onPageScrollStateChanged(
															int state) {
														// The jump waits for SCROLL_STATE_IDLE, so a copy
														// page is swapped for its real page only after the
														// swipe animation ends and the wrap-around is not
														// seen.
														if (state == ViewPager.SCROLL_STATE_IDLE
																&& isChange) {
															isChange = false;
															vpager.setCurrentItem(
																	mCurrentPagePosition,
																	false);
														}
													}
												};
												vpager.setOnPageChangeListener(pclistener);
												// 更改ViewPager初始界面
												if (ivlist.size() > 1) {
													vpager.setCurrentItem(1, false);
												} else {
													vpager.setCurrentItem(0, false);
												}
											} else {
												rllcontainer
														.setVisibility(View.GONE);
											}
											// Each outcome of the fetch, including a null result,
											// stops the tab's loading animation rather than
											// showing an error state.
											pl.finishLoad();
										} else {
											pl.finishLoad();
										}
									} else {
										pl.finishLoad();
									}
									// In every case the pull-down header is closed and stamped
									// with the current time.
									refreshView
											.setLastUpdatedLabel(getCurrentTime());
									refreshView.onPullDownRefreshComplete();
								}
							}
						};

						// Pull-down refresh and the tab's reload button both repeat the same fetch
						// through the same handler h.
						refreshView
								.setOnRefreshListener(new OnRefreshListener<ListView>() {
									@Override
									public void onPullDownToRefresh(
											PullToRefreshBase<ListView> refreshView) {
										// 下拉加载最新新闻
										refreshMsg(h, btnMsg);
									}

									@Override
									public void onPullUpToRefresh(
											PullToRefreshBase<ListView> refreshView) {

									}
								});
						pl.setContentView(refreshView);
						// The first fetch starts right after the list view is installed as the
						// tab's content.
						refreshMsg(h, btnMsg);
						pl.setOnReloadListener(new OnReloadListener() {
							@Override
							public void onReload() {
								refreshMsg(h, btnMsg);
							}
						});
					} else if (btnMsg != null && btnMsg.getUrl() != null) {
						ProgressRefreshableWebView wv = new ProgressRefreshableWebView(
								ProgressPagerActivity.this, false, false);
						wv.setRefreshable(false);
						// The tab's loading animation follows the web page load: it is shown when
						// a page starts loading and hidden when it stops.
						wv.setPageLoadListener(new PageLoadListener() {
							@Override
							public void onPageStartLoad() {
								pl.startLoad();
							}

							@Override
							public void onPageStopLoad() {
								pl.finishLoad();
							}
						});
						// A pull-down reloads the tab's original url, not whatever page the web
						// view has since moved to.
						wv.setOnRefreshListener(new OnRefreshListener<BaseWebView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<BaseWebView> refreshView) {
								wv.loadUrl(btnMsg.getUrl());
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<BaseWebView> refreshView) {
							}
						});
						pl.setContentView(wv);
						wv.loadUrl(btnMsg.getUrl());
					} else {
						pl.finishLoad();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Colors a leading bracketed tag in the theme color, from index 0 through the last ']' in the
	 * title; for "[Notice]Road closed" the span covers "[Notice]", indices 0 to 8 exclusive. A
	 * title that does not start with '[' is returned unchanged.
	 */
	private CharSequence getGalleryTitle(String title) {
		CharSequence sequence = title;
		if (title.startsWith("[")) {
			int end = title.lastIndexOf("]");
			SpannableStringBuilder builder = new SpannableStringBuilder(title);
			ForegroundColorSpan span = new ForegroundColorSpan(getResources()
					.getColor(R.color.theme_color));
			builder.setSpan(span, 0, end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sequence = builder;
		}
		return sequence;
	}

	/**
	 * Time for the list's last-updated label, down to the minute, as year-month-day and 24-hour
	 * hours:minutes.
	 */
	private String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * Fetches a tab's requestUrl on a new plain thread and posts the parsed result to h as message
	 * 1. A parse exception posts null instead, so h still ends the loading and refresh state. Each
	 * call starts its own thread, so repeated pulls can have several fetches running at once.
	 */
	private void refreshMsg(final Handler h, final BtnMsg plmsg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String listJson = HttpClientUtil.httpGetList(plmsg
						.getRequestUrl());
				ParserListJson parserListJson = null;
				try {
					// 根据返回的json和创建的MsgListAdapter实例，加载新闻列表项
					parserListJson = new ParserListJson(
							ProgressPagerActivity.this, listJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
				h.sendMessage(h.obtainMessage(1, parserListJson));
			}
		}).start();
	}

	/**
	 * 界面跳转
	 */
	private void showNewRightSlidePage(final String url, String title) {
		hideSoftKeypad();
		final ProgressWebView slidePage = new ProgressWebView(this, true);
		String leftBtnText = topBar.getTitle();
		if (slideViewList.size() != 0) {
			View v = slideViewList.get(slideViewList.size() - 1);
			if (v instanceof ProgressWebView) {
				leftBtnText = ((ProgressWebView) v).getTitleBar().getTitle();
			} else if (v instanceof KnowledgeSearchView) {
				leftBtnText = "搜索";
			}
		}
		slideViewList.add(slidePage);
		slidePage.setIsSetTitle(true);
		slidePage.setBackgroundColor(Color.GRAY);
		slidePage.getTitleBar().addLeftBtn(
				getResources().getDrawable(R.drawable.fanhui_normal),
				getResources().getDrawable(R.drawable.fanhui_hover), "#ffffff",
				"#b8b8b8", leftBtnText, true);
		slidePage.setTitleColor(getResources().getColor(R.color.title_bar));
		if (title != null && !"".equals(title)) {
			slidePage.setTitleText(title);
		}
		slidePage.setTitleTextColor(Color.parseColor("#ffffff"));
		slidePage.setTitleBarListener(new TopBarBtnListener() {
			@Override
			public void topRightBtnOnclick() {

			}

			@Override
			public void topLeftBtnOnclick() {
				if (!slidePage.isAnimation()) {
					hideNewRightSlidePage(slidePage, true);
				}
			}
		});
		// Added hidden so that createWebView runs before the page is shown; the URL is loaded only
		// when the slide-in animation ends.
		slidePage.setVisibility(View.GONE);
		mainLL.addView(slidePage, new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		slidePage.createWebView();
		slidePage.setVisibility(View.VISIBLE);
		Animation a = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		a.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// While this flag is set, the page's own back button and hideNewRightSlidePage
				// both ignore close requests.
				slidePage.setAnimStat(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				slidePage.setAnimStat(false);
				slidePage.loadUrl(url);
			}
		});
		slidePage.startAnimation(a);
	}

	/**
	 * Closes a slide page: stops loading, destroys its web view, and removes it from the root and
	 * from slideViewList. It does nothing while the page is animating, and a page titled "登录"
	 * slides down instead of right.
	 */
	private void hideNewRightSlidePage(final ProgressWebView pwv,
			boolean useAnim) {
		hideSoftKeypad();
		if (pwv.isAnimation()) {
			return;
		}
		if (useAnim) {
			Animation a;
			String title = pwv.getTitleBar().getTitle();
			if ("登录".equals(title)) {
				a = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
			} else {
				a = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
			}
			a.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					pwv.setAnimStat(true);
					pwv.stopLoadWeb();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// Teardown waits for the exit animation so the page stays visible while it slides.
				// The stack entry is removed only at that point, so a back press during the
				// animation reaches this same page and is dropped by the isAnimation check.
				@Override
				public void onAnimationEnd(Animation animation) {
					pwv.clearView();
					pwv.setAnimStat(false);
					pwv.setVisibility(View.GONE);
					pwv.destroyWebView();
					mainLL.removeView(pwv);
					if (slideViewList.contains(pwv)) {
						slideViewList.remove(pwv);
					}
				}
			});
			pwv.startAnimation(a);
		} else {
			pwv.stopLoadWeb();
			pwv.clearView();
			pwv.setAnimStat(false);
			pwv.setVisibility(View.GONE);
			pwv.destroyWebView();
			mainLL.removeView(pwv);
			if (slideViewList.contains(pwv)) {
				slideViewList.remove(pwv);
			}
		}
	}

	/**
	 * Creates the search view on first use and adds it hidden to the root, then scales it in when
	 * it is not already visible; a tap while it is already shown does nothing.
	 */
	private void showKnowledgeSearchPage() {
		if (knowledgeSearchView == null) {
			knowledgeSearchView = new KnowledgeSearchView(
					ProgressPagerActivity.this);
			knowledgeSearchView.setBackListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKnowledgeSearchPage(true);
				}
			});
			knowledgeSearchView.setVisibility(View.GONE);
			mainLL.addView(knowledgeSearchView, new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
		if (knowledgeSearchView.getVisibility() != View.VISIBLE) {
			Animation a = AnimationUtils.loadAnimation(
					ProgressPagerActivity.this, R.anim.scale_in);
			a.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					knowledgeSearchView.setAnimStat(true);
					// The stack push and the listener setup run when the scale-in starts, once for
					// each fresh view.
					slideViewList.add(knowledgeSearchView);
					final List<AsyncTask<String, Void, Void>> searchTaskList = new ArrayList<AsyncTask<String, Void, Void>>();
					// 搜索结果列表
					final List<ListItemMsg> searchResult = new ArrayList<ListItemMsg>();
					knowledgeSearchView
							.setOnSearchTextChangeListener(new OnSearchTextChangeListener() {
								@Override
								public void onSearchTextChange(CharSequence s) {
									// Non-empty text enables the search button; clearing the text
									// also empties the shown results and disables the button.
									if ((searchTaskList.size() == 0)
											&& s.length() != 0) {
										knowledgeSearchView
												.setSearchBtnEnable(true);
									} else if (s.length() == 0) {
										searchResult.clear();
										knowledgeSearchView
												.setData2List(searchResult);
										knowledgeSearchView
												.setSearchBtnEnable(false);
									} else {
										knowledgeSearchView
												.setSearchBtnEnable(false);
									}
								}
							});
					knowledgeSearchView
							.setSearchBtnListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The button stays disabled with its busy caption until
									// queryKnowledge's onPostExecute restores it, unless typing
									// enables it again first.
									knowledgeSearchView.setSearchBtnEnable(false);
									knowledgeSearchView.setSearchBtnText("搜索中");
									// 查询知识库
									queryKnowledge(knowledgeSearchView
											.getEditTextString());
								}
							});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					knowledgeSearchView.setAnimStat(false);
					// The button starts disabled after the page opens; typing enables it.
					knowledgeSearchView.setSearchBtnEnable(false);
				}
			});
			knowledgeSearchView.setVisibility(View.VISIBLE);
			knowledgeSearchView.startAnimation(a);
		}
	}

	/**
	 * Ignored while the view is animating. The stack entry is removed at once, before the
	 * scale-out, and the keyboard is hidden. Once the view is gone the field is nulled, so the
	 * next open builds a new view.
	 */
	private void hideKnowledgeSearchPage(boolean useAnim) {
		if (knowledgeSearchView != null && !knowledgeSearchView.isAnimation()) {
			slideViewList.remove(knowledgeSearchView);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(knowledgeSearchView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			if (useAnim) {
				Animation a = AnimationUtils.loadAnimation(this,
						R.anim.scale_out);
				a.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						knowledgeSearchView.setAnimStat(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						knowledgeSearchView.setAnimStat(false);
						knowledgeSearchView.setVisibility(View.GONE);
						mainLL.removeView(knowledgeSearchView);
						knowledgeSearchView = null;
					}
				});
				knowledgeSearchView.startAnimation(a);
			} else {
				knowledgeSearchView.setAnimStat(false);
				knowledgeSearchView.setVisibility(View.GONE);
				mainLL.removeView(knowledgeSearchView);
				knowledgeSearchView = null;
			}
		}
	}

	/**
	 * Appends the UTF-8 URL-encoded keyword directly to queryUrl; for example, a keyword of "a b"
	 * adds "a+b". A failed fetch or parse returns null.
	 */
	private void queryKnowledge(String keyWord) {
		new AsyncTask<String, Void, List<ListItemMsg>>() {
			@Override
			protected List<ListItemMsg> doInBackground(String... params) {
				List<ListItemMsg> result = null;
				try {
					// 查询地址后接关键字，关键字按UTF-8做URL编码
					String json = JsonReader.getJsonFromNet(queryUrl
							+ URLEncoder.encode(params[0], "UTF-8"));
					ParserListJson parser = new ParserListJson(
							ProgressPagerActivity.this, json);
					result = parser.getListBtnMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(List<ListItemMsg> result) {
				super.onPostExecute(result);
				// 搜索页面已关闭
				if (knowledgeSearchView == null) {
					return;
				}
				// The button comes back enabled with its normal caption whatever the outcome; a
				// null result gives a toast, while an empty list is shown as an empty list.
				knowledgeSearchView.setSearchBtnEnable(true);
				knowledgeSearchView.setSearchBtnText("搜索");
				if (result != null && knowledgeSearchView != null) {
					knowledgeSearchView.setData2List(result);
				} else {
					Toast.makeText(ProgressPagerActivity.this, "未找到结果",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(keyWord);
	}

	/**
	 * Uses the root view's window token, which every view in the window shares, so the keyboard is
	 * hidden whichever view has focus.
	 */
	private void hideSoftKeypad() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mainLL.getWindowToken(), 0);
	}

	/**
	 * Main-thread handler for message 3, which setDataToView sends once for each tab list. It
	 * builds the content of tab 0 in the same way the page listener builds later tabs, because
	 * that listener only reacts to selections.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Runs once, for index 0 only; onPostExecute calls setDataToView only with at
				// least one tab, so getViewAt(0) exists.
				for (int i = 0; i <= 0; i++) {
					ProgressLayout pl = ((MPagerAdapter) mPager.getAdapter())
							.getViewAt(i);
					final BtnMsg plmsg = (BtnMsg) pl.getTag();
					// Same choice as in the page listener: a requestUrl gives a news list, a url
					// gives a web view, and neither just stops the loading animation.
					if (plmsg != null && plmsg.getRequestUrl() != null) {
						PullToRefreshListView refreshView = new PullToRefreshListView(
								ProgressPagerActivity.this);
						refreshView
								.setBackgroundColor(getResources().getColor(
										R.color.bg_color));
						refreshView.setPullLoadEnabled(false);
						refreshView.setScrollLoadEnabled(false);
						ListView listView = refreshView.getRefreshableView();
						List<ListItemMsg> list = new ArrayList<ListItemMsg>();

						final MsgListAdapter adapter = new MsgListAdapter(
								ProgressPagerActivity.this, list);
						// 设置列表缩略图片缓存
						adapter.setImageCache(MApplication.listImgCache);

						View galleryView = LayoutInflater.from(
								ProgressPagerActivity.this).inflate(
								R.layout.gallery, listView, false);

						final RelativeLayout rllcontainer = (RelativeLayout) galleryView
								.findViewById(R.id.rll_container);
						rllcontainer.setVisibility(View.GONE);
						final ViewPager vpager = (ViewPager) galleryView
								.findViewById(R.id.pager);
						final PointIndicator indicator = (PointIndicator) galleryView
								.findViewById(R.id.indicator);
						final TextView txvTitle = (TextView) galleryView
								.findViewById(R.id.txv_title);
						// Half the screen width in height, as in the lazily built tabs.
						vpager.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT,
								getResources().getDisplayMetrics().widthPixels / 2));
						// 解决画廊左右滑动时ListView可以向上向下滚动的bug
						final OnTouchListener galleryTouch = new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								int act = event.getAction();
								if (act == MotionEvent.ACTION_DOWN
										|| act == MotionEvent.ACTION_MOVE
										|| act == MotionEvent.ACTION_UP) {
									listView.requestDisallowInterceptTouchEvent(true);
								}
								return false;
							}
						};
						vpager.setOnTouchListener(galleryTouch);

						listView.setHeaderDividersEnabled(false);
						listView.addHeaderView(galleryView, null, false);
						listView.setAdapter(adapter);

						// Runs on the main thread and handles refreshMsg's message 1, whose
						// payload is null when parsing threw.
						final Handler h = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									if (msg.obj != null) {
										ParserListJson parserListJson = (ParserListJson) msg.obj;
										List<ListItemMsg> msglist = parserListJson
												.getListBtnMsg();
										if (msglist != null) {
											adapter.setList(msglist);
											final List<ListItemMsg> gallery = parserListJson
													.getGallery();
											if (gallery != null
													&& gallery.size() != 0) {
												// 如果有画廊数据，显示画廊
												rllcontainer
														.setVisibility(View.VISIBLE);
												List<ImageView> ivlist = new ArrayList<ImageView>();
												// 设置标题
												indicator
														.setPointCount(gallery
																.size());
												indicator.setCurrentPoint(0);
												txvTitle.setText(getGalleryTitle(gallery
														.get(0).getTitle()));

												for (int i = 0; i < gallery
														.size(); i++) {
													ImageView iv = new ImageView(
															ProgressPagerActivity.this);
													iv.setScaleType(ScaleType.FIT_XY);
													iv.setBackgroundResource(R.drawable.gallerybg_default_big);
													iv.setTag(gallery.get(i));
													ivlist.add(iv);
												}
												// Adds copies of the last and first pictures at the
												// two ends, so n pictures give n+2 pages with real
												// picture k at page k.
												if (gallery.size() > 1) {
													ImageView first = new ImageView(
															ProgressPagerActivity.this);
													first.setScaleType(ScaleType.FIT_XY);
													first.setBackgroundResource(R.drawable.gallerybg_default_big);
													first.setTag(gallery
															.get(0));
													ImageView last = new ImageView(
															ProgressPagerActivity.this);
													last.setScaleType(ScaleType.FIT_XY);
													last.setBackgroundResource(R.drawable.gallerybg_default_big);
													last.setTag(gallery
															.get(gallery
																	.size() - 1));
													ivlist.add(ivlist.size(),
															first);
													ivlist.add(0, last);
												}
												// the clickable pictures take the touch before the pager sees it
												for (ImageView v : ivlist) {
													v.setOnTouchListener(galleryTouch);
												}
												PAdapter pa = new PAdapter(
														ivlist);
												// 设置画廊缓存
												pa.setImageCache(MApplication.galleryImgCache);
												pa.setOnImgClickListner(new OnImgClickListener() {
													@Override
													public void onImgClick(
															String url) {
														showNewRightSlidePage(
																url, "");
													}
												});
												vpager.setAdapter(pa);
												// Maps page 0 to picture n and page n+1 to picture
												// 1, then jumps to the real page once scrolling
												// settles.
												final OnPageChangeListener pclistener = new OnPageChangeListener() {
													private boolean isChange = false;
													private int mCurrentPagePosition = 1;

													@Override
													public void onPageSelected(
															int position) {
														isChange = true;
														if (position > gallery
																.size()) {
															mCurrentPagePosition = 1;
														} else if (position < 1) {
															mCurrentPagePosition = gallery
																	.size();
														} else {
															mCurrentPagePosition = position;
														}
														indicator
																.setCurrentPoint(mCurrentPagePosition - 1);
														txvTitle.setText(getGalleryTitle(gallery
																.get(mCurrentPagePosition - 1)
																.getTitle()));
													}

													@Override
													public void onPageScrolled(
															int position,
															float positionOffset, int positionOffsetPixels) {

													}

													@Override
													public void onPageScrollStateChanged(
															int state) {
														if (state == ViewPager.SCROLL_STATE_IDLE
																&& isChange) {
															isChange = false;
															vpager.setCurrentItem(
																	mCurrentPagePosition,
																	false);
														}
													}
												};
												vpager.setOnPageChangeListener(pclistener);
												// With two or more pictures, page 1 is the first
												// real picture, since page 0 holds the copy of the
												// last.
												vpager.setCurrentItem(1, false);
											} else {
												rllcontainer
														.setVisibility(View.GONE);
											}
											// Each outcome stops the tab's loading animation; the
											// refresh header is closed and time-stamped below in
											// every case.
											pl.finishLoad();
										} else {
											pl.finishLoad();
										}
									} else {
										pl.finishLoad();
									}
									refreshView
											.setLastUpdatedLabel(getCurrentTime());
									refreshView.onPullDownRefreshComplete();
								}
							}
						};

						refreshView
								.setOnRefreshListener(new OnRefreshListener<ListView>() {
									@Override
									public void onPullDownToRefresh(
											PullToRefreshBase<ListView> refreshView) {
										// 下拉加载最新新闻
										refreshMsg(h, plmsg);
									}

									@Override
									public void onPullUpToRefresh(
											PullToRefreshBase<ListView> refreshView) {

									}
								});
						pl.setContentView(refreshView);
						// The first fetch starts right after the list view is installed; the
						// reload button and pull-down refresh repeat it through h.
						refreshMsg(h, plmsg);
						pl.setOnReloadListener(new OnReloadListener() {
							@Override
							public void onReload() {
								refreshMsg(h, plmsg);
							}
						});
					} else if (plmsg != null && plmsg.getUrl() != null) {
						ProgressRefreshableWebView wv = new ProgressRefreshableWebView(
								ProgressPagerActivity.this, false, false);
						wv.setRefreshable(false);
						// The tab's loading animation follows the web page: shown when a page
						// starts loading and hidden when it stops.
						wv.setPageLoadListener(new PageLoadListener() {
							@Override
							public void onPageStartLoad() {
								pl.startLoad();
							}

							@Override
							public void onPageStopLoad() {
								pl.finishLoad();
							}
						});
						wv.setOnRefreshListener(new OnRefreshListener<BaseWebView>() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<BaseWebView> refreshView) {
								wv.loadUrl(plmsg.getUrl());
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<BaseWebView> refreshView) {
							}
						});
						pl.setContentView(wv);
						wv.loadUrl(plmsg.getUrl());
					} else {
						pl.finishLoad();
					}
				}
				break;
			default:
				break;
			}
		}
	};

}
