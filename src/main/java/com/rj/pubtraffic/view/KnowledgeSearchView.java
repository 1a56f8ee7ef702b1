/*
 * Builds a full-screen search panel from a layout: a title bar with a back label, a text field
 * with a clear button, a search button, and a result list that shows an empty view when it has no
 * rows. Each text edit is forwarded to an OnSearchTextChangeListener as it happens; the host runs
 * the search and pushes results back through setData2List. The search button's action, enabled
 * state and label, and the back action, are supplied by the host through setters.
 */
package com.rj.pubtraffic.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.bean.ListItemMsg;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.adapter.MsgListAdapter;
import com.rj.pubtraffic.application.MApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br>类说明: 知识搜索
 */
@SuppressLint("ClickableViewAccessibility")
public class KnowledgeSearchView extends LinearLayout{
	
	private Context context;
	private LayoutInflater inflater;
	
	private View emptyView;
	
	private ListView lsvSearchResult;
	private TextView txvBack;
	private EditText edtSearch;
	private ImageButton imbClear;
	private Button btnSearch;
	
	/**
	 * Optional; when it is null, text changes only toggle the clear button.
	 */
	private OnSearchTextChangeListener listener;

	private MsgListAdapter adapter;
	
	/**
	 * Set and read by the host through setAnimStat and isAnimation; the view's own code does not
	 * act on it.
	 */
	private boolean isAnimation = false;
	/**
	 * Handed to the adapter by reference, so it must be updated in place rather than replaced, or
	 * the list would stop reflecting new results.
	 */
	private List<ListItemMsg> resultList = new ArrayList<ListItemMsg>();

	public KnowledgeSearchView(Context context) {
		super(context);

		this.context = context;
		inflater = LayoutInflater.from(context);
		init();
	}
	
	private void init(){
		setOrientation(VERTICAL);
		setBackgroundColor(context.getResources().getColor(R.color.bg_color));
		
		// 填充布局
		inflater.inflate(R.layout.searchview, this);
		
		// 标题栏
		RelativeLayout rllTitle = (RelativeLayout) findViewById(R.id.rll_title);
		rllTitle.setBackgroundColor(context.getResources().getColor(R.color.title_bar));
		
		emptyView = findViewById(R.id.emptyview);
		lsvSearchResult = (ListView) findViewById(R.id.lsv_searchresult);
		txvBack = (TextView) findViewById(R.id.txv_back);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		imbClear = (ImageButton) findViewById(R.id.btn_clear);
		btnSearch = (Button) findViewById(R.id.btn_search);
		
		rllTitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 阻止事件传递
			}
		});
		emptyView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 阻止事件传递
			}
		});
		
		txvBack.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below keeps this listener receiving the whole gesture; a press
				// shows the pressed icon and text colour.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				{
					txvBack.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
							.getDrawable(R.drawable.fanhui_hover), null, null, null);
					txvBack.setTextColor(Color.parseColor("#a1d7fa"));
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					// Fires the listener set by setBackListener, then falls through into the
					// cancel case so that the normal icon and white text come back after a release
					// as well as after a cancel.
					v.performClick();
				}
				case MotionEvent.ACTION_CANCEL:
				{
					txvBack.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
							.getDrawable(R.drawable.fanhui_normal), null, null, null);
					txvBack.setTextColor(Color.parseColor("#ffffff"));
					break;
				}
				}
				
				return true;
			}
		});
		
		imbClear.setVisibility(GONE);
		imbClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing via setText fires the text watcher, which hides this button and passes
				// the empty text to the listener.
				if(!"".equals(edtSearch.getText().toString())){
					edtSearch.setText("");
				}
			}
		});
		
		edtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(listener != null)
					listener.onSearchTextChange(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field holds text.
				if(TextUtils.isEmpty(s.toString()))
					imbClear.setVisibility(GONE);
				else
					imbClear.setVisibility(VISIBLE);
			}
		});
		
		lsvSearchResult.setEmptyView(emptyView);
		adapter = new MsgListAdapter(context, resultList);
		adapter.setImageCache(MApplication.listImgCache);
		lsvSearchResult.setAdapter(adapter);
		lsvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Touch scrolling and flinging mark the adapter as scrolling; on idle the flag is
				// cleared and the list is redrawn so that the visible rows are bound again in the
				// idle state.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				{
					adapter.setScrollingState(true);
					break;
				}
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				{
					adapter.setScrollingState(false);
					adapter.notifyDataSetChanged();
					break;
				}
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				{
					adapter.setScrollingState(true);
					break;
				}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}
	
	public void setSearchBtnListener(OnClickListener listener){
		this.btnSearch.setOnClickListener(listener);
	}
	
	public String getEditTextString(){
		return edtSearch.getText().toString();
	}
	
	public void setSearchBtnEnable(boolean isEnable){
		this.btnSearch.setEnabled(isEnable);
	}
	
	public void setSearchBtnText(String btnText){
		this.btnSearch.setText(btnText);
	}
	
	/**
	 * The rows are copied into the shared list, so the caller's list is not kept, and an empty
	 * list brings up the empty view.
	 */
	public void setData2List(List<ListItemMsg> list){
		this.resultList.clear();
		this.resultList.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	public void setBackListener(OnClickListener l){
		txvBack.setOnClickListener(l);
	}
	
	public void setOnSearchTextChangeListener(OnSearchTextChangeListener listener){
		this.listener = listener;
	}
	
	public void setAnimStat(boolean isPlaying){
		this.isAnimation = isPlaying;
	}
	
	public boolean isAnimation(){
		return isAnimation;
	}
	
	/**
	 * 
	 * <br>类说明: 文本改变的监听器
	 */
	public interface OnSearchTextChangeListener{
		
		void onSearchTextChange(CharSequence s);
	}
}
