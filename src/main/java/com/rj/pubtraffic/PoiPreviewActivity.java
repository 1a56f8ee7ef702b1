/*
 * Shows service locations on a map. It reads a title, back-button text and a request URL from the
 * intent extras, downloads a JSON list of location groups on a background task, and fills a side
 * drawer list with the groups. Choosing a group hands its locations to the PoiMapView and appends
 * the group name to the title. The map view receives each of the activity's lifecycle calls, and
 * the loading indicator started in onCreate ends once the fetch completes, whether or not it
 * produced data.
 */
package com.rj.pubtraffic;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rj.http.HttpClientUtil;
import com.rj.mapbean.PoiBean;
import com.rj.mapwidget.PoiMapView;
import com.rj.pubtraffic.adapter.DepartmentPoiAdapter;
import com.rj.pubtraffic.bean.DepartmentPoiMsg;
import com.rj.widget.ProgressLayout;
import com.rj.widget.TopBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示车管所位置
 * 
 */
public class PoiPreviewActivity extends BaseActivity {
	private final String TAG = PoiPreviewActivity.class.getSimpleName();

	private TopBar topBar = null;
	private ProgressLayout container = null;

	private FrameLayout frlSider = null;
	private ListView lsvSider = null;
	private TextView txvEmpty = null;
	private DrawerLayout drawer = null;
	private PoiMapView poiView = null;

	/**
	 * Stays empty when the activity was started without extras, and getPoiList still runs with
	 * that empty value.
	 */
	private String requestUrl = "";
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poipreview);
		topBar = (TopBar) findViewById(R.id.topbar);
		topBar.setTitleTextColor(Color.parseColor("#ffffff"));
		container = (ProgressLayout) findViewById(R.id.container);
		frlSider = (FrameLayout) findViewById(R.id.frl_sider);
		lsvSider = (ListView) findViewById(R.id.lsv_sider);
		txvEmpty = (TextView) findViewById(R.id.txv_empty);
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// With the empty view set, the list shows txvEmpty until an adapter with items is
		// attached, and this includes the case where loading fails.
		lsvSider.setEmptyView(txvEmpty);
		poiView = new PoiMapView(this);
		container.setContentView(poiView);

		// The loading state lasts until onPostExecute calls finishLoad.
		container.startLoad();

		Bundle data = getIntent().getExtras();
		if (data != null) {
			title = data.getString("title");
			topBar.setTitle(title);
			topBar.addLeftBtn(getResources().getDrawable(R.drawable.fanhui_normal),
					getResources().getDrawable(R.drawable.fanhui_hover), "#ffffff", "#b4b4b4",
					data.getString("leftbtntext"), true);
			topBar.addRightBtn(null, null, "#ffffff", "#b4b4b4", "选择分组", true);
			topBar.setTopBarBtnListener(new TopBar.TopBarBtnListener() {

				@Override
				public void topRightBtnOnclick() {
					// The right button toggles the drawer that holds the group list.
					if (!drawer.isDrawerOpen(frlSider)) {
						drawer.openDrawer(frlSider);
					} else {
						drawer.closeDrawer(frlSider);
					}
				}

				@Override
				public void topLeftBtnOnclick() {
					close();
				}
			});

			requestUrl = data.getString("url");

		}

		getPoiList();

	}

	/**
	 * Each lifecycle callback is forwarded to the map view after the activity's own handling.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		poiView.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		poiView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		poiView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		poiView.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		poiView.onDestroy();
	}

	private void getPoiList() {
		new AsyncTask<String, Void, List<DepartmentPoiMsg>>() {

			@Override
			protected List<DepartmentPoiMsg> doInBackground(String... params) {
				String url = params[0];
				Log.v(TAG, "【开始获取车管所位置】" + url);
				// The request reads the requestUrl field, which is the same value passed to
				// execute; params[0] is only logged.
				String poiJson = HttpClientUtil.httpGetList(requestUrl);
				List<DepartmentPoiMsg> departmentList = null;
				// An empty response or any parsing exception yields null, which onPostExecute
				// treats as no data.
				if (!TextUtils.isEmpty(poiJson)) {
					try {
						departmentList = parsePoiJson(poiJson);
					} catch (Exception e) {
						e.printStackTrace();
						departmentList = null;
					}
				}
				return departmentList;
			}

			@Override
			protected void onPostExecute(List<DepartmentPoiMsg> result) {

				Log.v(TAG, "【获取车管所位置完成】");
				// On null no adapter is set; an empty but non-null list still gets one.
				if (result != null) {
					DepartmentPoiAdapter adapter = new DepartmentPoiAdapter(PoiPreviewActivity.this, result);
					adapter.setOnDepartmentChoosedListener(new DepartmentPoiAdapter.OnDepartmentChoosedListener() {

						@Override
						public void onDepartmentChoosed(DepartmentPoiMsg departmentPoi) {
							poiView.setPoiView(departmentPoi.getPoilist());
							// Example: a title of A and a group named B give A-B.
							topBar.setTitle(title + "-" + departmentPoi.getName());
						}
					});
					lsvSider.setAdapter(adapter);
				}

				// Ends the loading state on every outcome.
				container.finishLoad();
			}

			// Every level is parsed as a string map or string array, so nested objects arrive as
			// JSON text and are parsed again: first cgsResponse, then its list of groups, then
			// each group's cgsbeans.
			private List<DepartmentPoiMsg> parsePoiJson(String poiJson) throws Exception {
				Log.v(TAG, "【开始解析】");
				HashMap<String, String> jsonHm = JSON.parseObject(poiJson, new TypeReference<HashMap<String, String>>() {
				});
				List<DepartmentPoiMsg> departmentList = new ArrayList<DepartmentPoiMsg>();
				if (jsonHm.containsKey("cgsResponse")) {
					HashMap<String, String> cgsResponse = JSON.parseObject(jsonHm.get("cgsResponse"),
							new TypeReference<HashMap<String, String>>() {
							});
					// The group list is read only when cgsResponse also has a msg key; otherwise
					// the result is an empty list.
					if (cgsResponse.containsKey("msg")) {
						String[] departmentArray = null;
						if (cgsResponse.containsKey("list")) {
							departmentArray = JSON.parseObject(cgsResponse.get("list"), new TypeReference<String[]>() {
							});
						}
						// A group with no cgsbeans still gets added, with an empty POI list.
						if (departmentArray != null && departmentArray.length > 0) {
							for (int i = 0; i < departmentArray.length; i++) {
								HashMap<String, String> departmentmap = JSON.parseObject(departmentArray[i],
										new TypeReference<HashMap<String, String>>() {
										});
								DepartmentPoiMsg departmentPoiMsg = new DepartmentPoiMsg();
								// A key missing from a group or a location leaves the matching
								// field unset.
								if (departmentmap.containsKey("servicename")) {
									departmentPoiMsg.setName(departmentmap.get("servicename"));
								}

								if (departmentmap.containsKey("cgsbeans")) {
									String[] poiArray = JSON.parseObject(departmentmap.get("cgsbeans"),
											new TypeReference<String[]>() {
											});
									List<PoiBean> poiList = new ArrayList<PoiBean>();
									for (int j = 0; j < poiArray.length; j++) {
										HashMap<String, String> poimap = JSON.parseObject(poiArray[j],
												new TypeReference<HashMap<String, String>>() {
												});
										PoiBean pb = new PoiBean();
										// Location keys map as follows: mc to name, wd to
										// latitude, jd to longitude, lxdh to phone, dz to address
										// and bz to opening time.
										if (poimap.containsKey("mc")) {
											pb.setName(poimap.get("mc"));
										}
										if (poimap.containsKey("wd")) {
											// A non-numeric coordinate makes parseDouble throw,
											// which fails the whole parse and yields null in
											// doInBackground.
											pb.setLat(Double.parseDouble(poimap.get("wd")));
										}
										if (poimap.containsKey("jd")) {
											pb.setLng(Double.parseDouble(poimap.get("jd")));
										}
										if (poimap.containsKey("lxdh")) {
											pb.setPhoneNum(poimap.get("lxdh"));
										}
										if (poimap.containsKey("dz")) {
											pb.setAddress(poimap.get("dz"));
										}
										if (poimap.containsKey("bz")) {
											pb.setOpenTime(poimap.get("bz"));
										}

										poiList.add(pb);
									}

									departmentPoiMsg.setPoilist(poiList);
								}
								departmentList.add(departmentPoiMsg);

							}
						}
					}
				}

				Log.v(TAG, "【解析完成】大小:" + departmentList.size());
				return departmentList;
			}
		}.execute(requestUrl);
	}

	private void close() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}

}
