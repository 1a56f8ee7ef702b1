/*
 * Builds a chat input bar by inflating its layout into itself. It switches between text and
 * hold-to-talk voice input, and swaps the more button for the send button depending on whether the
 * text box holds non-blank text. It shows either the smiley grid or the extra-function grid in the
 * shared container rllOther. The container holds one grid at a time, because each show path clears
 * it before adding a grid. isVoice, isOtherGridShow and the smiley checkbox's checked state
 * together track which panel is open, and every callback goes through an optional listener that is
 * null-checked before use.
 */
package com.rj.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rj.bean.MoreBtnMsg;
import com.rj.rjwidget.R;
import com.rj.widget.SquareImageView;
import com.rj.widget.chat.tools.SmileExplainUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天信息输入条
 */
public class InputBar extends LinearLayout implements View.OnClickListener {
	private final String TAG = "InputBar";
	
	/**底部输入条布局**/
	private ImageButton inputBtn;//输入模式切换按钮
	private ImageButton moreBtn;//显示其他功能页面按钮
	private Button sendBtn;//发送消息按钮
	private Button speakBtn;//语音输入按钮
	private RelativeLayout rllInput;
	private EditText contentEdit;//消息内容编辑框
	private CheckBox chbSmile;//表情按钮
	private RelativeLayout rllOther;//其他功能页面容器
	private GridView gridSmiles;//表情样页面
	private GridView gridOther;//其他功能展示页面
	
	private Context mCtx;
	private LayoutInflater inflater;
	private InputMethodManager inputManager;
	
	private enum State {INSIDE, OUTSIDE};
	private State state = State.OUTSIDE;//记录手指状态：INSIDE--手指在按钮之内，OUTSIDE--在按钮之外
	private boolean isVoice = false;//是否显示为语音输入模式
	private boolean isOtherGridShow = false;//更多功能页是否正在显示
	/**
	 * Screen density, used to turn dp values into pixels; it is set in init before either grid is
	 * built.
	 */
	private float scale;
	
	private SendMessageListener sendMessageListener = null;
	private RecordStateChangeListener recordListener = null;
	private OnSizeChangeListener onSizeChangeListener = null;
	private MoreBtnClickListener moreListener;
	
	public InputBar(Context ctx) {
		super(ctx);
		mCtx = ctx;
		init();
	}

	public InputBar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mCtx = ctx;
		init();
	}
	
	/**
	 * inputManager is fetched first because every click handler below uses it. The two grids are
	 * created after their listeners are registered, which works because those listeners only touch
	 * the grids when the user clicks.
	 */
	private void init() {
		inputManager = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		setOrientation(VERTICAL);//设置子布局为垂直分布
		setBackgroundColor(Color.WHITE);//设置背景颜色
		
		inflater = LayoutInflater.from(mCtx);
		View view = inflater.inflate(R.layout.inputbar, this, true);//父布局是InputBar，加载后变为InputBar
		inputBtn = (ImageButton) view.findViewById(R.id.btn_input);
		inputBtn.setOnClickListener(this);
		
		moreBtn = (ImageButton) view.findViewById(R.id.btn_more);
		moreBtn.setOnClickListener(this);
		
		sendBtn = (Button) view.findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);
		// Hidden at start, because the text watcher only shows it once the text box holds
		// non-blank text.
		sendBtn.setVisibility(View.GONE);
		
		speakBtn = (Button) view.findViewById(R.id.btn_speak);
		// Drives recording from a single press. The listener hears onStart on down, onPause or
		// onResume as the finger leaves or re-enters the button, and then onStop or onCancel on
		// release.
		speakBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				if(MotionEvent.ACTION_DOWN == action) {
					speakBtn.setBackgroundResource(R.drawable.btn_record_hover);
					speakBtn.setText("松开  结束");
					Log.v(TAG, "按下录音状态");
					state = State.INSIDE;
					if(recordListener != null)
						recordListener.onStart();
				} else if(MotionEvent.ACTION_MOVE == action) {
					// The previous state is kept so the listener only hears about a crossing of
					// the button edge, not about every move event.
					State preState = state;
					Log.v(TAG, "按钮MOVE事件");
					Rect r = new Rect();
					float x = event.getX();
					float y = event.getY();
					// The visible rectangle is in the view's own coordinates, the same space as
					// getX and getY, so the two can be compared directly.
					v.getLocalVisibleRect(r);
					
					if(x < r.left || x > r.right || y < r.top || y > r.bottom) {
						state = State.OUTSIDE;
					} else {
						state = State.INSIDE;
					}
					
					if(preState != state) {
						Log.e(TAG, "状态变了");
						if(state == State.OUTSIDE) {
							speakBtn.setText("松开  取消");
							//执行录音暂停
							if(recordListener != null)
								recordListener.onPause();
						} else if(state == State.INSIDE){
							speakBtn.setText("松开  结束");
							//执行录音恢复
							if(recordListener != null)
								recordListener.onResume();
						}
					}
				} else if(MotionEvent.ACTION_UP == action) {
					speakBtn.setBackgroundResource(R.drawable.btn_record_normal);
					speakBtn.setText("按住  说话");
					Log.v(TAG, "放手发送状态");
					Log.v(TAG, "state = " + String.valueOf(state));
					// Releasing outside the button cancels the recording, and releasing inside it
					// finishes the recording.
					switch (state) {
						case OUTSIDE:
							//执行取消录音
							if(recordListener != null)
								recordListener.onCancel();
							break;
						case INSIDE:
							//执行结束录音
							if(recordListener != null)
								recordListener.onStop();
							break;

						default:
							break;
					}
					// Reset so the next press starts from a known state.
					state = State.OUTSIDE;
				} else if(MotionEvent.ACTION_CANCEL == action) {
					Log.v(TAG, "按钮CANCEL事件");
					// A gesture taken away by the system or a parent cancels the recording.
					speakBtn.setBackgroundResource(R.drawable.btn_record_normal);
					speakBtn.setText("按住  说话");
					if(recordListener != null)
						recordListener.onCancel();
					state = State.OUTSIDE;
				}
				
				// Returning true consumes the down event, which is what keeps move and up events
				// coming to this view.
				return true;
			}
		});
		// Only shown once the bar switches to voice mode.
		speakBtn.setVisibility(View.GONE);
		
		rllInput = (RelativeLayout) view.findViewById(R.id.rll_input);
		contentEdit = (EditText) view.findViewById(R.id.edit_content);
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimming treats whitespace-only text as empty, so typing "  " keeps the more
				// button showing and the send button hidden.
				if(!TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
					moreBtn.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				} else {
					moreBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.GONE);
				}
			}
		});
		chbSmile = (CheckBox) view.findViewById(R.id.chb_smiles);
		rllOther = (RelativeLayout) view.findViewById(R.id.rll_other);
		chbSmile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked) {
					rllOther.removeAllViews();
					isOtherGridShow = false;
					// The keyboard is hidden before the smiley grid appears, so the two do not
					// take screen space together.
					inputManager.hideSoftInputFromWindow(InputBar.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					rllOther.setVisibility(View.VISIBLE);
					rllOther.addView(gridSmiles, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				} else {
					rllOther.setVisibility(View.GONE);
					rllOther.removeAllViews();
				}
				
				// Fired both when the panel opens and when it closes, so the host can relayout for
				// the new height.
				if(onSizeChangeListener != null) {
					onSizeChangeListener.onSizeChange();
				}
			}
		});
		// Tapping the text box closes whichever panel is open and brings the keyboard back.
		contentEdit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(chbSmile.isChecked()) {
					contentEdit.requestFocus();//请求获得焦点
					inputManager.showSoftInput(contentEdit, 0);
					// Unchecking here runs the checkbox listener, which hides and clears rllOther
					// and reports the size change.
					chbSmile.setChecked(false);
				} else {
					if(rllOther.getVisibility() == View.VISIBLE) {
						contentEdit.requestFocus();//请求获得焦点
						inputManager.showSoftInput(contentEdit, 0);
						rllOther.setVisibility(View.GONE);
						rllOther.removeAllViews();
						isOtherGridShow = false;
					}
				}
			}
		});
		
		scale = mCtx.getResources().getDisplayMetrics().density;
		int width = mCtx.getResources().getDisplayMetrics().widthPixels;
		// Column width is one seventh of the screen after the padding on both sides. For example,
		// a width of 1080 at scale 3 gives (1080 - 60) / 7 = 145 px.
		int size = (int) ((width - 20 * scale) / 7);
		
		//聊天表情页面容器
		gridSmiles = new GridView(mCtx);
		gridSmiles.setPadding((int)(10 * scale), 0, (int)(10 * scale), 0);
		gridSmiles.setBackgroundColor(Color.parseColor("#f6f6f6"));
		gridSmiles.setNumColumns(GridView.AUTO_FIT);
		gridSmiles.setColumnWidth(size);//列宽
		gridSmiles.setSelector(android.R.color.transparent);
		gridSmiles.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//列宽缩放
		SmilesAdapter sAdapter = new SmilesAdapter(SmileExplainUtils.imgIDs);
		gridSmiles.setAdapter(sAdapter);
		gridSmiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Builds a three-digit zero-padded code from the grid position. Position 7 gives
				// "@RJ_FACE@f007@", and position 42 gives "@RJ_FACE@f042@".
				String imgid = "@RJ_FACE@f";
				if(position < 10) {
					imgid += "00";
				} else if(position < 100) {
					imgid += "0";
				}
				imgid+=position + "@";
				Editable ea = contentEdit.getText();
				// Inserts at the cursor rather than appending. The pattern passed alongside covers
				// codes f000 to f069.
				ea.insert(contentEdit.getSelectionStart(), SmileExplainUtils.getExpressionString(mCtx, imgid, "@RJ_FACE@f0[0-6][0-9]@"));
			}
		});
		
		//其他功能展示格子
		gridOther = new GridView(mCtx);
		gridOther.setPadding((int)(10 * scale), (int)(5 * scale), (int)(10 * scale), 0);
		gridOther.setBackgroundColor(Color.parseColor("#f6f6f6"));
		gridOther.setNumColumns(4);
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, at scale 1.33,
		// 26.6 + 0.5 becomes 27 rather than 26.
		gridOther.setHorizontalSpacing((int) (20 * scale + 0.5f));
		gridOther.setVerticalSpacing((int)(20 * scale + 0.5f));
		gridOther.setSelector(android.R.color.transparent);
		List<MoreBtnMsg> more = new ArrayList<MoreBtnMsg>();
		MoreBtnMsg msg;
		// Three fixed entries. Their list index is the position later passed to
		// MoreBtnClickListener.
		for(int i = 0; i < 3; i ++) {
			msg = new MoreBtnMsg();
			if(i == 0) {
				msg.setImgID(R.drawable.btn_camera);
				msg.setBtnName("拍照");
			} else if(i == 1) {
				msg.setImgID(R.drawable.btn_chooseimg);
				msg.setBtnName("图片");
			} else if(i == 2) {
				msg.setImgID(R.drawable.btn_loc);
				msg.setBtnName("位置");
			}
			more.add(msg);
		}
		gridOther.setAdapter(new OtherGridAdapter(more));
	}
	
	/**
	 * 底部输入条按钮处理
	 */
	@Override
	public void onClick(View v) {
		// Handles three buttons: the mode switch, the more button and the send button. Each branch
		// keeps the panel, the keyboard and the button visibility consistent with one another.
		int id = v.getId();
		if(id == R.id.btn_input) {
			isVoice = isVoice ? false : true;
			
			if(isVoice) {
				
				// Unchecking the smiley box runs its listener, which closes the smiley panel
				// before voice mode hides the keyboard below.
				if(chbSmile.isChecked()) {
					contentEdit.requestFocus();//请求获得焦点
					inputManager.showSoftInput(contentEdit, 0);
					chbSmile.setChecked(false);
				}
				
				//显示语音
				inputBtn.setImageResource(R.drawable.btnkeyboard_seletor);
				speakBtn.setVisibility(View.VISIBLE);
				rllInput.setVisibility(View.GONE);
				//隐藏发送按钮
				moreBtn.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
				
				inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				//显示键盘
				inputBtn.setImageResource(R.drawable.btnvoice_seletor);
				speakBtn.setVisibility(View.GONE);
				rllInput.setVisibility(View.VISIBLE);
				//显示发送按钮
				if(!"".equals(contentEdit.getText().toString().trim())) {
					sendBtn.setVisibility(View.VISIBLE);
					moreBtn.setVisibility(View.GONE);
				}
				
				contentEdit.requestFocus();
				inputManager.showSoftInput(contentEdit, 0);
			}
			
			// Opening either mode closes the extra-function panel and resets its flag.
			if(rllOther.getVisibility() == View.VISIBLE) {
				rllOther.removeAllViews();
				rllOther.setVisibility(View.GONE);
				isOtherGridShow = false;
			}
			
			if(onSizeChangeListener != null) {
				onSizeChangeListener.onSizeChange();
			}
			
		} else if(id == R.id.btn_more) {
			Log.e("BottomBar-log", "btn_more");
			isOtherGridShow = isOtherGridShow ? false : true;
			
			if(isOtherGridShow) {
				// If the smiley panel is open, unchecking the box closes it through the box's
				// listener.
				if(chbSmile.isChecked()) {
					contentEdit.requestFocus();
					inputManager.showSoftInput(contentEdit, 0);
					chbSmile.setChecked(false);
				} else {
					if(rllOther.getVisibility() == View.VISIBLE) {
						rllOther.removeAllViews();
						rllOther.setVisibility(View.GONE);
					}
				}
				
				// The container must be empty before gridOther is added, since adding a view that
				// already has a parent throws.
				rllOther.removeAllViews();
				inputManager.hideSoftInputFromWindow(InputBar.this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				rllOther.setVisibility(View.VISIBLE);
				rllOther.addView(gridOther, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			} else {
				rllOther.removeAllViews();
				contentEdit.requestFocus();
				// The keyboard only comes back in text mode, because in voice mode the text box is
				// hidden.
				if(!isVoice) inputManager.showSoftInput(contentEdit, 0);
				rllOther.setVisibility(View.GONE);
			}
		} else if(id == R.id.btn_send) {
			Log.e(TAG, "btn_send");
			if (sendMessageListener != null)
				sendMessageListener.sendMsg(contentEdit.getText().toString());
			// Clearing the text fires the text watcher, which hides the send button and shows the
			// more button again.
			contentEdit.setText("");
		}
		
	}
	
	/**
	 * 更多功能页面列表选项适配器
	 */
	private class OtherGridAdapter extends BaseAdapter {
		
		private List<MoreBtnMsg> list;

		public OtherGridAdapter(List<MoreBtnMsg> list) {
			// A null list is replaced with an empty one, so getCount returns 0 instead of failing.
			this.list = list == null ? new ArrayList<MoreBtnMsg>() : list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// Reuses the recycled row's holder when there is one, and only inflates and looks up
			// child views for a new row.
			final MoreBtnMsg btnMsg = list.get(position);
			ViewHolder holder = null;
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.griditem_morebtn, null);
				holder.btn = (Button) convertView.findViewById(R.id.btn);
				holder.txv = (TextView) convertView.findViewById(R.id.txv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.btn.setBackgroundResource(btnMsg.getImgID());
			holder.txv.setText(btnMsg.getBtnName());
			// The listener is reset on every bind so a recycled row reports its current position.
			holder.btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(moreListener != null) moreListener.onMoreBtnClick(position);
				}
			});
			return convertView;
		}
		
		private class ViewHolder {
			Button btn;
			TextView txv;
		}
		
	}
	
	/**
	 * 表情展示页面表情适配器
	 */
	private class SmilesAdapter extends BaseAdapter {
		
		private int[] list;
		/**
		 * 8 dp converted to pixels and rounded to the nearest pixel.
		 */
		private int padding = (int) (8 * mCtx.getResources().getDisplayMetrics().density + 0.5f);
		private SmilesAdapter(int[] list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.length;
		}

		@Override
		public Object getItem(int position) {
			return list[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SquareImageView siv;
			if(convertView == null) {
				siv = new SquareImageView(mCtx);
				siv.setPadding(padding, padding, padding, padding);
			} else {
				siv = (SquareImageView) convertView;
			}
			Drawable d = getResources().getDrawable(list[position]);
			// The drawable's bounds are set to 60% of its natural size, so a 100 px icon gets 60
			// px bounds.
			d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.6f), (int)(d.getIntrinsicHeight() * 0.6f));
			siv.setImageDrawable(d);
			return siv;
		}
		
	}
	
	/**
	 * True while either grid is on screen, since both live in the same container.
	 */
	public boolean isOtherFuncExpand() {
		boolean isExpand = false;
		if(rllOther.getVisibility() == View.VISIBLE) isExpand = true;
		return isExpand;
	}
	
	/**
	 * Hides the container and then resets whichever state opened it: the more flag or the smiley
	 * checkbox.
	 */
	public void hideOtherFuncView() {
		rllOther.setVisibility(View.GONE);
		rllOther.removeAllViews();
		if(isOtherGridShow) {
			// This branch only runs while the flag is true, so this line sets it to false.
			isOtherGridShow = !isOtherGridShow ? true : false;
		} else {
			// Unchecking runs the checkbox listener, which also reports the size change.
			if(chbSmile.isChecked()) chbSmile.setChecked(false);
		}
	}
	
	public void setSendMessageListener(SendMessageListener l) {
		sendMessageListener = l;
	}
	
	public interface SendMessageListener {
		public void sendMsg(String msgBody);
	}
	
	public void setRecordStateChangeListener(RecordStateChangeListener l) {
		recordListener = l;
	}
	
	/**
	 * Call order per press: onStart, then any number of onPause or onResume pairs, then one onStop
	 * or onCancel. An interrupted gesture ends in onCancel.
	 */
	public interface RecordStateChangeListener {
		public void onStart();
		public void onPause();
		public void onResume();
		public void onCancel();
		public void onStop();
	}
	
	public void setOnSizeChangeListener(OnSizeChangeListener l) {
		onSizeChangeListener = l;
	}
	
	/**
	 * Fired when the smiley panel opens or closes and when the input mode switches.
	 */
	public interface OnSizeChangeListener {
		public void onSizeChange();
	}
	
	public void setMoreBtnClickListener(MoreBtnClickListener l) {
		moreListener = l;
	}
	
	/**
	 * Position follows the list built in init: 0 for taking a photo, 1 for choosing an image, 2
	 * for location.
	 */
	public interface MoreBtnClickListener {
		public void onMoreBtnClick(int position);
	}
	
}
