/*
 * Binds conversation summaries to list rows showing avatar, name, last message, time and an unread
 * badge. Avatars come from a soft-reference cache keyed by URL and supplied by the caller; a miss
 * starts an AsyncTask that downloads the image, stores it in the cache and redraws the list. A
 * list of in-flight URLs blocks repeat downloads and limits how many start, and setScrollState
 * holds back new downloads while the list scrolls. Tapping a row broadcasts a start-chat intent
 * carrying that row's message object.
 */
package com.rj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rj.bean.ChatingContactMsg;
import com.rj.rjwidget.R;
import com.rj.widget.BadgeView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatingContactsAdapter extends BaseAdapter
{
    /**
     * Extra key under which the start-chat broadcast carries the contact's message object.
     */
    public static final String START_CHAT_BROATCAST_KEY = "friendmsg";

    private Context context;

    private List<ChatingContactMsg> list;

    private Resources resource;

    private LayoutInflater inflater;

    /**
     * Supplied by the caller and used without a null check, so it must be non-null; downloads
     * write into it, so the caller's map fills as well.
     */
    private HashMap<String, SoftReference<Drawable>> headImgCache;
    
    /**
     * URLs with a running download; only getView and onPostExecute touch it, and both run on the
     * UI thread.
     */
    private List<String> downloadingImgList;

    private float scale =0;
    
    /**
     * While true, getView starts no new downloads.
     */
    private boolean isScrolling = false;
    
    // 注册广播用的
    private LocalBroadcastManager lbmanager=null;

    public ChatingContactsAdapter(Context context, List<ChatingContactMsg> list, HashMap<String, SoftReference<Drawable>> headImgCache)
    {
    		lbmanager = LocalBroadcastManager.getInstance(context); // 注册广播用的
        this.list = (list == null) ? new ArrayList<ChatingContactMsg>() : list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        resource = context.getResources();
        scale = context.getResources().getDisplayMetrics().density;
        downloadingImgList = new ArrayList<String>();
        this.headImgCache = headImgCache;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ChatingContactMsg ccm = list.get(position);

        ViewHolder holder;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.listitem_chat, null);
            // Highlights the row while pressed and restores the background on release or cancel;
            // returning false lets the click listener still receive the event.
            convertView.setOnTouchListener(new View.OnTouchListener()
            {

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(resource.getColor(R.color.listitem_touch_color));
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundColor(resource.getColor(R.color.bg_color));
                            break;
                    }
                    return false;
                }
            });
            holder = new ViewHolder();
            holder.imvHead = (ImageView) convertView.findViewById(R.id.imv_head);
            holder.txvName = (TextView) convertView.findViewById(R.id.txv_name);
            holder.txvLastMsgContent = (TextView) convertView.findViewById(R.id.txv_msg);
            holder.txvLastMsgTime = (TextView) convertView.findViewById(R.id.txv_time);
            // One badge per inflated row, anchored to the avatar and reused when the row is
            // recycled.
            holder.bv = getBadgeView(context, holder.imvHead);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // 未读新消息显示
        holder.bv.hide();
        int newMsgCount = ccm.getNewMsgCount();
        Log.v("ccAdapter", "position" + position + "  newMsgCount = " + newMsgCount);
        if (newMsgCount != 0)
        {
            if (newMsgCount > 99)
            {
                holder.bv.setText("99+");
            } else
            {
                holder.bv.setText("" + newMsgCount);
            }
            holder.bv.show();
        }

        // 头像显示
        holder.imvHead.setImageDrawable(null);
        final String imgUrl = ccm.getMsg().getImgUrl();
        if (!TextUtils.isEmpty(imgUrl))
        {
            if (headImgCache.containsKey(imgUrl)) // 图片存在
            {
                // A cleared soft reference is treated like a miss: the key is dropped and the
                // image downloaded again.
                SoftReference<Drawable> headImgRef = headImgCache.get(imgUrl);
                Drawable headImg = headImgRef.get();
                if (headImg != null)
                {
                    holder.imvHead.setImageDrawable(headImg);
                }
                else
                {
                    headImgCache.remove(imgUrl);
                    // A download starts only when at most 10 URLs are in flight (so up to 11 at
                    // once), the URL is not already downloading and the list is not scrolling;
                    // skipped rows try again on their next bind.
                    if (downloadingImgList.size() <= 10 && !downloadingImgList.contains(imgUrl) && !isScrolling)
                    {
                        downloadingImgList.add(imgUrl);
                        new DownLoadImgTask().execute(imgUrl);
                    }
                }
            }
            else
            {
                headImgCache.remove(imgUrl);
                if (downloadingImgList.size() <= 10 && !downloadingImgList.contains(imgUrl) && !isScrolling)
                {
                    downloadingImgList.add(imgUrl);
                    new DownLoadImgTask().execute(imgUrl);
                }
            }
        }

        holder.txvName.setText(ccm.getMsg().getUserName());
        holder.txvLastMsgContent.setText(ccm.getLastMsgContent());
        holder.txvLastMsgTime.setText(ccm.getLastMsgTime());

        // Set again on every bind so the tap sends the message of the row's current contact.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent("com.rj.traffic.StartChat");
                i.putExtra(START_CHAT_BROATCAST_KEY, ccm.getMsg());
                lbmanager.sendBroadcast(i);
            }
        });
        return convertView;
    }

    private class ViewHolder
    {
        public ImageView imvHead;
        public TextView txvName;
        public TextView txvLastMsgContent;
        public TextView txvLastMsgTime;
        public BadgeView bv;
    }

    /**
     * A 20 dp square badge with a quarter-size margin: at density 2 that is 40 px with a 10 px
     * margin; the text is 12 sp.
     */
    private BadgeView getBadgeView(Context context, View target)
    {
        BadgeView bv = new BadgeView(context, target);
        int size = (int) (20 * scale + 0.5f);
        bv.setHeight(size);
        bv.setWidth(size);
        bv.setBadgeMargin(size / 4);
        bv.setPadding(0, 0, 0, 0);
        bv.setGravity(Gravity.CENTER);
        bv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        return bv;
    }

    /**
     * 异步下载头像图片
     * 
     */
    private class DownLoadImgTask extends AsyncTask<String, Void, Drawable>
    {
        /**
         * Set in doInBackground and read in onPostExecute, so the finally block knows which
         * in-flight entry to remove.
         */
        private String imgUrl;

        @Override
        protected Drawable doInBackground(String... params)
        {
            imgUrl = params[0];
            Log.v("wanqi", "url = " + imgUrl);
            return loadImgFromNet(imgUrl);
        }

        @Override
        protected void onPostExecute(Drawable result)
        {
            try
            {
                if (result != null)
                {
                    Log.v("wanqi", "下载成功");
                    // 将图片放入
                    SoftReference<Drawable> headImg = new SoftReference<Drawable>(result);
                    headImgCache.put(imgUrl, headImg);
                    notifyDataSetChanged();
                }
                else
                {
                    Log.v("wanqi", "下载失败");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Always runs, so a failed download can be retried on a later bind.
                downloadingImgList.remove(imgUrl);
            }
        }

        /**
         * Runs on the background thread; try-with-resources closes the stream. A stream that
         * cannot be decoded also yields null from createFromStream.
         */
        private Drawable loadImgFromNet(String imgUrl)
        {
            Drawable result = null;
            try (InputStream is = new URL(imgUrl).openStream())
            {
                // An IOException yields null, which is logged as a failure.
                result = Drawable.createFromStream(is, "image.gif");
            }
            catch (IOException e)
            {
                Log.d("test", String.valueOf(e.getMessage()));
            }
            return result;
        }
    }
    
    /**
     * Only gates new downloads; nothing is redrawn when scrolling stops, so blank avatars load on
     * their next bind.
     */
    public void setScrollState(boolean isScrolling)
    {
    		this.isScrolling = isScrolling;
    }
}
