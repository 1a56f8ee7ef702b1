/*
 * Builds a vertical contact-details screen that shows a person's name, number, department, head
 * image and a row per phone number with call and SMS buttons. setFriendMsg is the main entry: it
 * fills the text fields, takes the head image from the caller's soft-reference cache or starts a
 * DownLoadImgTask, then calls addPhoneNum for each non-empty number. The download task puts the
 * decoded image into that same cache map, so later views reuse it. The top bar, chat and delete
 * buttons only get the listeners that callers pass in.
 */
package com.rj.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rj.bean.PersonMsg;
import com.rj.rjwidget.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

public class ContactMsgView extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private TopBar titleView;
    private ImageView imvHead;
    private TextView txvName;
    private TextView txvNum;
    private TextView txvDep;
    private LinearLayout llPhoneContainer;

    private Button btnChat;
    private Button btnDelRec;//删除通讯录

    /**
     * Only stored by setAnimState and returned by isAnimation; no other code here reads it.
     */
    private boolean isAnimation;
    /**
     * Kept from the last setFriendMsg call; no other method in this class reads it.
     */
    private PersonMsg personMsg;

    public ContactMsgView(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        init();
    }

    public ContactMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        // Inflated with this view as parent, so the layout's children are attached directly to it
        // and the findViewById calls below can reach them.
        inflater.inflate(R.layout.friendmsgview, this);

        titleView = (TopBar) findViewById(R.id.topbar);
        imvHead = (ImageView) findViewById(R.id.imv_head);
        txvName = (TextView) findViewById(R.id.txv_name);
        txvNum = (TextView) findViewById(R.id.txv_num);
        txvDep = (TextView) findViewById(R.id.txv_dep);
        llPhoneContainer = (LinearLayout) findViewById(R.id.ll_phone_container);
        btnChat = (Button) findViewById(R.id.btn_chat);
        btnDelRec = (Button) findViewById(R.id.btn_delrec);

        titleView.setTitle("详细资料");
        titleView.setTitleTextColor(Color.WHITE);
        titleView.addLeftBtn(getResources().getDrawable(R.drawable.fanhui_normal), getResources().getDrawable(R.drawable.fanhui_hover), null, null, "返回", true);
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Taps on the top bar's buttons, including the back button added in init, are passed to the
     * given listener.
     */
    public void setTitleBarListener(TopBar.TopBarBtnListener listener) {
        titleView.setTopBarBtnListener(listener);
    }

    public void setChatBtnListener(OnClickListener listener){
        btnChat.setOnClickListener(listener);
    }

    public void setDelRecBtnListener(OnClickListener listener){ btnDelRec.setOnClickListener(listener);}

    public void setHead(Drawable d) {
        imvHead.setImageDrawable(d);
    }

    public void setName(String name) {
        txvName.setText("姓名：" + name);
    }

    public void setNumber(String number) {
        txvNum.setText("编号：" + number);
    }

    public void setDepartment(String dep) {
        txvDep.setText("所属部门：" + dep);
    }

    /**
     * msg must not be null, and imgCache must not be null when the image URL is non-empty. Phone
     * rows are added to llPhoneContainer without removing rows from earlier calls.
     */
    public void setFriendMsg(PersonMsg msg, HashMap<String, SoftReference<Drawable>> imgCache) {
        this.personMsg = msg;
        setName(msg.getUserName());
        setNumber(msg.getUserNum());
        setDepartment(msg.getDepName());

        //尝试从缓存中获取头像
        String imgUrl = msg.getImgUrl();
        // An empty or null URL leaves the head image as the layout's default and starts no
        // download.
        if (!TextUtils.isEmpty(imgUrl)) {
            if (imgCache.containsKey(imgUrl)) {
                Drawable d = imgCache.get(imgUrl).get();
                if (d != null) {
                    setHead(d);
                } else {
                    downloadImg(imgUrl,imgCache);
                }
            } else {
                downloadImg(imgUrl,imgCache);
            }
        }

        //通讯录
        String[] phoneNums = {msg.getMobile1(), msg.getMobile2(), msg.getMobile3(), msg.getTelephone()};
        // Indices 0 to 2 are the three mobile numbers and get an SMS button; index 3 is the
        // landline. For example, if only getMobile2() and getTelephone() are non-empty, one mobile
        // row and one landline row are added.
        for (int i = 0; i < phoneNums.length; i++) {
            String phonenum = phoneNums[i];
            if (!TextUtils.isEmpty(phonenum)) {
                if (i != 3) {
                    addPhoneNum(phonenum, true);
                } else {
                    addPhoneNum(phonenum, false);
                }
            }
        }
    }

    //添加一个电话号码，isMobile为true时，表示是移动电话
    public void addPhoneNum(String phoneNum, boolean isMobile) {
        // Inflated with no parent, so the row gets no layout params from the container; they are
        // set explicitly below before it is added.
        View phoneNumView = inflater.inflate(R.layout.phonenumber_layout, null);
        TextView txvPhoneNum = (TextView) phoneNumView.findViewById(R.id.txv_phonenum);
        ImageButton btnCall = (ImageButton) phoneNumView.findViewById(R.id.btn_call);

        // Landline rows only change the type label's icon and text. The SMS button is made visible
        // only on the mobile branch.
        if (!isMobile) {
            TextView txv = (TextView) phoneNumView.findViewById(R.id.txv_type);
            txv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_tel), null, null, null);
            txv.setText("座机电话：");
        } else {
            ImageButton btnSms = (ImageButton) phoneNumView.findViewById(R.id.btn_sms);
            btnSms.setVisibility(View.VISIBLE);
            btnSms.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到发信息界面
                    Uri uri = Uri.parse("smsto:" + phoneNum);
                    // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to this
                    // number.
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    context.startActivity(it);
                }
            });
        }
        txvPhoneNum.setText(phoneNum);
        btnCall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once rather than opening the dialer, so the app needs the
                // CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum));
                context.startActivity(intent);
            }
        });

        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Gives a 1dp bottom gap between rows; at density 3.0 this is 3px.
        lp.setMargins(0, 0, 0, (int) (1 * context.getResources().getDisplayMetrics().density));
        phoneNumView.setLayoutParams(lp);
        llPhoneContainer.addView(phoneNumView);
    }

    //异步下载联系人头像
    private void downloadImg(String imgUrl,HashMap<String, SoftReference<Drawable>> headImgCache) {
        // A new task starts on every call, so two views asking for the same uncached URL each
        // download it.
        new DownLoadImgTask(headImgCache).execute(imgUrl);
    }

    /**
     * Downloads one image off the main thread, then caches and shows it on the main thread. The
     * cache map is shared with the caller and is written only in onPostExecute.
     */
    private class DownLoadImgTask extends AsyncTask<String, Void, Drawable> {
        private HashMap<String, SoftReference<Drawable>> headImgCache;
        private String imgUrl;

        public DownLoadImgTask(HashMap<String, SoftReference<Drawable>> headImgCache) {
            this.headImgCache = headImgCache;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Saved in a field so onPostExecute can use it as the cache key.
            imgUrl = params[0];
            Log.v("imgdebug", "url = " + imgUrl);
            return loadImgFromNet(imgUrl);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Only successful downloads are cached, so a failed URL is tried again on the next
            // setFriendMsg.
            if (result != null) {
                Log.v("imgdebug", "下载成功");
                SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);//采用软引用
                headImgCache.put(imgUrl, headImg);
                setHead(result);
            } else {
                Log.v("imgdebug", "下载失败");
            }
        }

        //下载头像，下载失败则返回null
        private Drawable loadImgFromNet(String imgUrl) {
            Drawable result = null;
            // A malformed URL throws MalformedURLException, which is an IOException, so it also
            // ends here and returns null. createFromStream can also return null when the data
            // cannot be decoded.
            try (InputStream in = (new URL(imgUrl)).openStream()) {
                // Only IOException is caught; the stream is closed after decoding.
                result = Drawable.createFromStream(in, "image.gif");
            } catch (IOException e) {
                Log.d("test", String.valueOf(e.getMessage()));
            }
            return result;
        }
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public void setAnimState(boolean isAnimation) {
        this.isAnimation = isAnimation;
    }
}
