/*
 * A vertical search panel that inflates location_searchview. Pressing the search button runs a
 * point-of-interest search for the typed text in curCity through GetPoi and shows the hits in a
 * list. initSearch must run before init so that getPoi exists before the button can be pressed. A
 * search first shows the progress bar and hides the list and empty view. The GetPoi callback turns
 * each hit into an unchecked LocationBean and passes the batch to setDataList, which hides the
 * progress bar and refills resultList; a failed search passes an empty batch, so the empty view
 * shows.
 */
package com.rj.mapwidget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.rj.map.R;
import com.rj.mapbean.LocationBean;
import com.rj.maputil.GetPoi;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位搜索界面
 * 
 * 
 */
public class LocationSearchView extends LinearLayout {
	private GetPoi getPoi;

	private Context context;
	private LayoutInflater inflater;
	private View emptyView;
	private ProgressBar pb;
	private ListView lsvSearchResult;
	private TextView txvBack;
	private EditText edtSearch;
	private ImageButton imbClear;
	private LocationSearchListAdapter adapter;
	/**
	 * Used as the city for every search until setCurCity changes it.
	 */
	private String curCity = "福州市"; // 当前城市
	private OnLocationSearchTextChangeListener listener;
	/** 判断是否处于动画状态。true：处于动画状态，false：不处于动画状态 */
	private boolean isAnimation = false;
	/** 搜索按钮 */
	private Button searchBtn;
	/** 搜索结果的集合 */
	private List<LocationBean> resultList = new ArrayList<LocationBean>();
	/** 地址点击事件 */
	private OnLocationAddressClickListener onLocationAddressClickListener;

	/**
	 * 设置地址的点击事件
	 * 
	 * @param onLocationAddressClickListener
	 */
	public void setOnLocationAddressClickListener(OnLocationAddressClickListener onLocationAddressClickListener) {
		this.onLocationAddressClickListener = onLocationAddressClickListener;
		// The adapter exists once the constructor has run, so a listener set at any later time is
		// passed on to it.
		if (adapter != null) {
			adapter.setOnLocationAddressClickListener(onLocationAddressClickListener);
		}
	}

	/**
	 * 地址点击事件
	 * 
	 * 
	 */
	public interface OnLocationAddressClickListener {
		/**
		 * 点击具体的地址
		 * 
		 * @param locationBean
		 */
		public void clickAddress(LocationBean locationBean);
	}

	public LocationSearchView(Context context) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		initSearch();
		init();
	}

	/**
	 * 设置当前城市
	 * 
	 * @param curCity
	 *            当前城市
	 */
	public void setCurCity(String curCity) {
		this.curCity = curCity;
	}

	/**
	 * 初始化查找
	 */
	private void initSearch() {
		getPoi = new GetPoi(context, new GetPoi.GetPoiListener() {

			@Override
			public void poiSearchSuccess(PoiResult result) {
				List<LocationBean> llb = new ArrayList<LocationBean>();
				// Each PoiInfo's coordinates are copied into a new LatLng. Its name becomes the
				// title and its address the content, with no check mark.
				for (int i = 0; i < result.getAllPoi().size(); i++) {
					LocationBean lb = new LocationBean();
					LatLng ll = new LatLng(result.getAllPoi().get(i).location.latitude,
							result.getAllPoi().get(i).location.longitude);
					lb.setLatLng(ll);
					lb.setTitle(result.getAllPoi().get(i).name);
					lb.setContent(result.getAllPoi().get(i).address);
					lb.setCheckBox("");
					llb.add(lb);
				}
				setDataList(llb);
			}

			@Override
			public void poiSearchFail() {
				// Failure empties the results, which also hides the progress bar and lets the
				// empty view show.
				setDataList(new ArrayList<LocationBean>());
			}
		});
	}

	/**
	 * 初始化
	 */
	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.parseColor("#ffffff"));
		inflater.inflate(R.layout.location_searchview, this);
		// 获取控件
		emptyView = findViewById(R.id.location_emptyview);
		pb = (ProgressBar) findViewById(R.id.location_probar);
		lsvSearchResult = (ListView) findViewById(R.id.location_lsv_searchresult);
		txvBack = (TextView) findViewById(R.id.location_txv_back);
		edtSearch = (EditText) findViewById(R.id.location_edt_search);
		imbClear = (ImageButton) findViewById(R.id.location_btn_clear);
		searchBtn = (Button) findViewById(R.id.location_search_btn);

		// The button starts disabled and nothing in this view enables it. The owner must call
		// setSearchBtnIsClick, for example from the text-change listener.
		setSearchBtnIsClick(false); // 默认把搜索按钮设置为不可用
		searchBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showProgress();
				// The city is read at click time, so a setCurCity call applies to the next search.
				getPoi.searchInCity(curCity, edtSearch.getText().toString());

			}
		});

		// 拦截标题栏的点击事件
		findViewById(R.id.location_rll_title).setOnClickListener(new OnClickListener() {

			// The empty handler makes the title bar consume taps so they do not reach views behind
			// this panel.
			@Override
			public void onClick(View v) {
			}
		});

		// 拦截空视图的点击事件
		emptyView.setOnClickListener(new OnClickListener() {

			// The empty handler likewise makes the empty view swallow taps that would otherwise
			// fall through the panel.
			@Override
			public void onClick(View v) {
			}
		});

		// 设置返回按钮样式
		txvBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the back arrow and the text colour change on press and release. Returning
				// false leaves the click to the listener set through setBackListener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					txvBack.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.fanhui_hover), null, null, null);
					txvBack.setTextColor(Color.parseColor("#a1d7fa"));
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					txvBack.setCompoundDrawablesWithIntrinsicBounds(
							context.getResources().getDrawable(R.drawable.fanhui_normal), null, null, null);
					txvBack.setTextColor(Color.parseColor("#ffffff"));
					break;
				}
				return false;
			}
		});

		// 默认隐藏清除按钮
		imbClear.setVisibility(View.GONE);
		imbClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher, whose afterTextChanged then hides this
				// button.
				if (!"".equals(edtSearch.getText().toString())) {
					edtSearch.setText("");
				}
			}
		});

		// 监听搜索框文字状态改变
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Every edit is forwarded to the owner's listener, if one is set, with the full
				// current text.
				if (listener != null) {
					listener.onSearchTextChange(s);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the box holds text.
				if (TextUtils.isEmpty(s.toString())) {
					imbClear.setVisibility(View.GONE);
				} else {
					imbClear.setVisibility(View.VISIBLE);
				}
			}
		});

		// 设置ListView
		lsvSearchResult.setEmptyView(emptyView);
		// resultList is handed to the adapter here and is only ever refilled in place by
		// setDataList.
		adapter = new LocationSearchListAdapter(context, resultList);
		lsvSearchResult.setAdapter(adapter);
	}

	/**
	 * 显示列表数据
	 * 
	 * @param list
	 *            显示列表数据
	 */
	public void setDataList(List<LocationBean> list) {
		// hideProgress makes both the list and the empty view visible. The notifyDataSetChanged
		// after it lets the ListView's empty-view handling then show only the one that fits the
		// new data.
		hideProgress();
		this.resultList.clear();
		this.resultList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置返回按钮的事件监听
	 * 
	 * @param listener
	 *            返回按钮的事件
	 */
	public void setBackListener(OnClickListener listener) {
		txvBack.setOnClickListener(listener);
	}

	/**
	 * 设置搜索文字的监听事件
	 * 
	 * @param listener
	 *            输入文字监听
	 */
	public void setOnLocationSearchTextChangeListener(OnLocationSearchTextChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置动画状态，由调用该类的view或者activity设置
	 * 
	 * @param isAnimation
	 *            是否处于动画状态
	 */
	public void setAnimStat(boolean isAnimation) {
		// The flag is only stored for callers to read back through isAnimation; nothing in this
		// view acts on it.
		this.isAnimation = isAnimation;
	}

	/**
	 * 获取动画状态 true：处于动画状态 false：不处于动画状态
	 */
	public boolean isAnimation() {
		return isAnimation;
	}

	/**
	 * 设置查询按钮是否可点击
	 * 
	 * @param isClick
	 *            查询按钮是否可点击
	 */
	public void setSearchBtnIsClick(boolean isClick) {
		searchBtn.setEnabled(isClick);
	}

	/**
	 * 展示进度条
	 */
	public void showProgress() {
		// The empty view is hidden as well, so it does not show under the progress bar while the
		// search runs.
		pb.setVisibility(View.VISIBLE);
		lsvSearchResult.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * 关闭进度条
	 */
	public void hideProgress() {
		pb.setVisibility(View.GONE);
		lsvSearchResult.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.VISIBLE);
	}

	/**
	 * 搜索文字改变的监听
	 * 
	 * 
	 */
	public interface OnLocationSearchTextChangeListener {
		public void onSearchTextChange(CharSequence text);
	}
}
