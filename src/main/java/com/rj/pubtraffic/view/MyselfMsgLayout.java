/*
 * Builds the upper part of the "my bus" page: a login button or a profile panel with a round head
 * image and name, a column of server-supplied rows, and fixed rows for update, logout, push
 * settings, share and exit. Callers wire each fixed row through the setter methods, switch visible
 * rows with setLoginState, and fill the server rows with addItemsFromNet. Taps on server rows come
 * back through OnNetItemClickListener as an index into the list passed in. The head image is read
 * from the application-wide listImgCache of soft references and downloaded by DownLoadImgTask when
 * absent or cleared. Row touch listeners paint the pressed colour and fire clicks themselves.
 */
package com.rj.pubtraffic.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rj.bean.BtnMsg;
import com.rj.pubtraffic.R;
import com.rj.pubtraffic.application.MApplication;
import com.rj.widget.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的公交里的上部分
 * 包括个人信息等设置
 *
 */
public class MyselfMsgLayout extends LinearLayout{ 
    public static final String TAG = "MySelfMsgLayout";
    /**
     * Added to a row's position to form its view id; NetItemClickListener subtracts it again, so
     * row 0 has id 7799 and row 3 has id 7802.
     */
    public static final int BASEID = 7799;
    
    private Button btnLogin; // 未登录状态下的登录按钮
    private LinearLayout linSelfMsg; // 登录状态下的个人信息
    private LinearLayout linNetItems; // 网络按钮栏
    private CircleImageView cimvHead; // 头像
    private TextView txvName; // 名字
    private LinearLayout linUpdate;
    private TextView txvCurrentVersion; // 当前版本号
    private TextView txvUpdate; // 检查更新
    private TextView txvLogout; // 登出按钮
    private TextView txvShare; // 分享
    private TextView txvExit; // 退出应用
    private TextView txvPushSetting; // push消息设置
    
    private Context context;
    private LayoutInflater inflater;
    /**
     * Written only by setLoginState and read by getLoginState.
     */
    private boolean isLogin = false; // 登录状态标志

    private OnNetItemClickListener listener = null;
    /**
     * Holds the entries of the last non-empty list given to addItemsFromNet, unless setNetItems
     * has swapped in another list.
     */
    private List<BtnMsg> netItems = new ArrayList<BtnMsg>();
    /**
     * Reset to null at the start of every rebuild in addItemsFromNet, then set to the notification
     * row if one matches.
     */
    private TextView txvMsg; // 保存消息一项
    
    /**
     * Width of the first sized left icon seen by createItem; stays 0 until such a row is built.
     */
    private int drawableWidth = 0;

    public MyselfMsgLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    public MyselfMsgLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setOnNetItemClickListener(OnNetItemClickListener listener){
        this.listener = listener;
    }
    
    /**
     * Inflates the layout into this view itself, so the findViewById calls search its children;
     * every setter below relies on these fields being filled here.
     */
    private void init(){
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background));
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.myself, this);
        
        btnLogin = (Button) findViewById(R.id.btn_login);
        linSelfMsg = (LinearLayout) findViewById(R.id.lin_selfmsg);
        linNetItems = (LinearLayout) findViewById(R.id.lin_netitems);
        cimvHead = (CircleImageView) findViewById(R.id.cimv_head);
        txvName = (TextView) findViewById(R.id.txv_name);
        linUpdate = (LinearLayout) findViewById(R.id.lin_update);
        txvCurrentVersion = (TextView) findViewById(R.id.txv_currentversion);
        txvUpdate = (TextView) findViewById(R.id.txv_update);
        txvLogout = (TextView) findViewById(R.id.txv_logout);
        txvPushSetting = (TextView) findViewById(R.id.txv_pushsetting);
        txvShare = (TextView) findViewById(R.id.txv_share);
        txvExit = (TextView) findViewById(R.id.txv_exit);
        // These touch listeners return true and consume every event, so click listeners set later
        // fire only through the performClick they call on ACTION_UP.
        linUpdate.setOnTouchListener(new NetItemTouchListener());
        txvLogout.setOnTouchListener(new NetItemTouchListener());
        txvPushSetting.setOnTouchListener(new NetItemTouchListener());
        txvShare.setOnTouchListener(new NetItemTouchListener());
        txvExit.setOnTouchListener(new NetItemTouchListener());
        // The two texts inside the update row use UpdateTouchListener, which highlights the whole
        // linUpdate row rather than just the touched text.
        txvUpdate.setOnTouchListener(new UpdateTouchListener());
        txvCurrentVersion.setOnTouchListener(new UpdateTouchListener());
        
        // Reads this app's own package version; if the lookup fails the label keeps whatever text
        // the layout gives it.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            txvCurrentVersion.setText("当前版本：" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置登录投放
     * @param listener
     */
    public void setOnLoginBtnClickListener(OnClickListener listener){
        btnLogin.setOnClickListener(listener);
    }
    
    /**
     * 设置头像投放
     * @param listener
     */
    public void setHeadimgClickListener(OnClickListener listener){
        cimvHead.setOnClickListener(listener);
    }
    
    /**
     * 设置登出按钮投放
     * @param listener
     */
    public void setOnLogoutBtnClicklistener(OnClickListener listener){
        txvLogout.setOnClickListener(listener);
    }
    
    /**
     * 设置登出按钮显示状态
     * @param visibility 
     */
    public void setLogoutBtnVisibility(int visibility){
        txvLogout.setVisibility(visibility);
  }
    
    /**
     * 设置分享按钮投放
     * @param listener
     */
    public void setShareBtnClickListener(OnClickListener listener){
        txvShare.setOnClickListener(listener);
  }
    
    /**
     * 设置推送消息设置按钮投放
     * @param listener
     */
    public void setPushSettingBtnClickListener(OnClickListener listener){
        txvPushSetting.setOnClickListener(listener);
  }
    
    /**
     * 设置push消息按钮状态
     * @param visibility
     */
    public void setPushSettingBtnVisibility(int visibility){
        txvPushSetting.setVisibility(visibility);
    }
    
    /**
     * 设置检查更新投放
     * @param listener
     */
    public void setOnUpdateBtnClickListener(OnClickListener listener){
        // The same listener goes on the row and on both texts, since each of them consumes its own
        // touches and only clicks itself.
        linUpdate.setOnClickListener(listener);
        txvUpdate.setOnClickListener(listener);
        txvCurrentVersion.setOnClickListener(listener);
    }
    /**
     * 设置退出投放
     * @param listener
     */
    public void setOnExitBtnClickListener(OnClickListener listener){
        txvExit.setOnClickListener(listener);
    }
    
    /**
     * A null or empty list is ignored and the current rows stay; otherwise the old rows are
     * removed and one row per item is added with a divider between each pair, so three items give
     * three rows and two dividers.
     */
    public void addItemsFromNet(List<BtnMsg> items){
        if(items == null || items.size() == 0){
            return;
        }
        
        // The entries are copied into netItems, so later changes to the caller's list don't alter
        // it.
        netItems.clear();
        netItems.addAll(items);
        linNetItems.removeAllViews();
        txvMsg = null;
        
        BtnMsg item = items.get(0);
        TextView txvItem = createItem(item);
        // Ids are BASEID plus position, which NetItemClickListener turns back into the index
        // reported to the listener.
        txvItem.setId(BASEID);
        txvItem.setOnTouchListener(new NetItemTouchListener());
        txvItem.setOnClickListener(new NetItemClickListener());
        // The tag marks server rows for NetItemTouchListener, which swaps the arrow image only on
        // views carrying it.
        txvItem.setTag("NetItem");
        if(item.getUrl() != null && item.getUrl().indexOf("action=notification") != -1){
          txvMsg = txvItem;
        }
        linNetItems.addView(txvItem);

        int size = items.size();
        if(size > 1){
            for(int i = 1; i < size; i++){
                // Dividers are inflated with attachToRoot false and then added to linNetItems, not
                // to this layout.
                linNetItems.addView(inflater.inflate(R.layout.settings_divider, this, false));
                
                txvItem = createItem(items.get(i));
                txvItem.setId(BASEID + i);
                txvItem.setOnTouchListener(new NetItemTouchListener());
                txvItem.setOnClickListener(new NetItemClickListener());
                txvItem.setTag("NetItem");
                
                // The item whose url names the notification action is kept as txvMsg; item 0 is
                // checked above, and txvMsg stays null when no item matches.
                if(items.get(i).getUrl().indexOf("action=notification") != -1){
                  txvMsg = txvItem;
                }
                
                linNetItems.addView(txvItem);
            }
        }
    }
    
    /**
     * 设置登录状态 
     * @param state
     */
    public void setLoginState(boolean state){
        // Logged in hides the login button and shows the profile panel, logout and push rows;
        // logged out does the reverse.
        isLogin = state;
        if(isLogin){
            btnLogin.setVisibility(View.GONE);
            linSelfMsg.setVisibility(View.VISIBLE);
            setLogoutBtnVisibility(View.VISIBLE);
            setPushSettingBtnVisibility(View.VISIBLE);
        }else{
            btnLogin.setVisibility(View.VISIBLE);
            linSelfMsg.setVisibility(View.GONE);
            setLogoutBtnVisibility(View.GONE);
            setPushSettingBtnVisibility(View.GONE);
        }
    }
    
    /**
     * 设置个人消息
     * @param msg
     */
    public void setSelfMsg(BtnMsg msg){
        // The BtnMsg carries the head image url, and its button text is shown as the name.
        setHeadImg(msg.getImgUrl());
        txvName.setText(msg.getBtnText());
    }
    
    /**
     * 设置头像 
     * @param imgUrl
     */
    public void setHeadImg(String imgUrl){
        Drawable head;
        // The cache maps url to a soft reference; a hit whose drawable has been collected is
        // dropped and fetched again, and a miss starts a download, one new task per call.
        if(MApplication.listImgCache.containsKey(imgUrl)){
            head = MApplication.listImgCache.get(imgUrl).get();
            if(head != null){
                cimvHead.setImageDrawable(head);
            }else{
                MApplication.listImgCache.remove(imgUrl);
                new DownLoadImgTask().execute(new String[]{imgUrl});
            }
        }else{
            new DownLoadImgTask().execute(new String[]{imgUrl});
        }
    }
    
    /**
     * 下载头像的异步任务
     *
     */
    private class DownLoadImgTask extends AsyncTask<String, Void, Drawable>{
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private String imgUrl;
        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         * 结果提交返回
         */
        @Override
        protected void onPostExecute(Drawable result) {
            try {
                if (result != null){
                    //下载成功
                    Log.v("headimg", "下载成功");
                    // Storing the result and calling setHeadImg again lets the view pick the image
                    // up from the cache by the same path a later call takes.
                    SoftReference<Drawable> ref = new SoftReference<Drawable>(result);
                    MApplication.listImgCache.put(imgUrl, ref);
                    setHeadImg(imgUrl);
                }else{
                    //下载失败
                    Log.v("headimg", "下载失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /*
         * (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         * 下载图片
         */
        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first url passed to execute is loaded.
            imgUrl = params[0];
            Log.v("headimg", "url = " + imgUrl);
            return loadImgFromNet(imgUrl);
        }
        
        /**
         * 网络加载图片
         * 
         * @return
         */
        private Drawable loadImgFromNet(String imgUrl) {
            Drawable drawable = null;
            // try-with-resources closes the stream; an IOException is logged and null is returned,
            // which onPostExecute reports as a failed download.
            try (InputStream in = new URL(imgUrl).openStream()) {
                drawable = Drawable.createFromStream(in, "image.gif");
            } catch (IOException e) {
                Log.d("test", e.toString());
            }
           
            return drawable;
        }
    }
    
    /**
     * 获取登录状态
     * @return isLogin
     */
    public boolean getLoginState(){
        return isLogin;
    }
    
    /**
     * 创建网络按钮
     * @param msg
     * @return button
     */
    private TextView createItem(BtnMsg msg){
        // A null message yields no row.
        if(msg == null){
            return null;
        }
        
        TextView button = (TextView) inflater.inflate(R.layout.settingsitem, this, false);
        button.setText(msg.getBtnText());
        // Left icon is the item's normal image and right icon the normal arrow; intrinsic bounds
        // set each drawable's bounds to its intrinsic size, which the width read below relies on.
        button.setCompoundDrawablesWithIntrinsicBounds(msg.getNormalBg(), null, getResources().getDrawable(R.drawable.right_arrow_normal), null);
        // Only the first row whose icon has a nonzero width sets drawableWidth; later rows leave
        // it unchanged.
        if(drawableWidth == 0){
            drawableWidth = msg.getNormalBg().getBounds().width();
        }
        return button;
    }
    
    private class UpdateTouchListener implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Highlights linUpdate on press and restores white on release or cancel, clicking the
            // touched view on release; returning true keeps the rest of the gesture coming here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    linUpdate.setBackgroundColor(getResources().getColor(R.color.item_touch_color));
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    // fall through: restore the background as on cancel
                case MotionEvent.ACTION_CANCEL:
                    linUpdate.setBackgroundColor(Color.WHITE);
                    break;
                default:
                    break;
            }
            return true;
        }
    }
    
    private class NetItemTouchListener implements OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundColor(getResources().getColor(R.color.item_touch_color));
                    // Only server rows swap the right arrow to its hover image; the left drawable
                    // is read back first so it is kept.
                    if(v instanceof TextView && "NetItem".equals(v.getTag())){
                        TextView txv = (TextView) v;
                        Drawable leftDrawable = txv.getCompoundDrawables()[0];
                        txv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, getResources().getDrawable(R.drawable.right_arrow_hover), null);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    v.performClick();
                    // fall through: restore the normal look as on cancel
                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundColor(Color.WHITE);
                    if(v instanceof TextView && "NetItem".equals(v.getTag())){
                        TextView txv = (TextView) v;
                        Drawable leftDrawable = txv.getCompoundDrawables()[0];
                        txv.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, getResources().getDrawable(R.drawable.right_arrow_normal), null);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
        
    }
    
    private class NetItemClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            if(listener != null){
                // Turns the view id back into the item's position, e.g. id 7801 gives index 2.
                listener.onNetItemClick(v.getId() - BASEID);
            }
        }
    }
    
    public interface OnNetItemClickListener{
        public void onNetItemClick(int index);
    }

    public int getDrawableWidth() {
        // 0 until a server row with a sized icon has been created.
        return drawableWidth;
    }

    public List<BtnMsg> getNetItems() {
        return netItems;
    }

    public void setNetItems(List<BtnMsg> netItems) {
        // Replaces the list reference only; the rows shown are not rebuilt.
        this.netItems = netItems;
    }

    public TextView getMsgItem() {
        // null when no row's url matched the notification action.
        return txvMsg;
    }
}
