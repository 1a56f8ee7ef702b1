/*
 * Binds a list of ChatMsg items to three row layouts of a chat ListView, chosen by each message's
 * type (0, 1 or 2, where 1 marks own rows and 2 friend rows). getView first resets the recycled
 * row, then shows either plain text with hyperlink, phone-number and smiley spans, or, when the
 * body contains the marker string, splits it into a kind and a payload and renders an audio,
 * location or image row. Taps become local broadcasts (play or stop audio, show a location,
 * preview an image) that a receiver elsewhere in the app must handle. lastPlayedPosition and each
 * message's audio flag let the click handler clear the previously playing row before marking a new
 * one. Decoded bitmaps are kept in a soft-reference cache keyed by file path and released by
 * recycle(), and image upload progress is read from the "chatSP" preferences.
 */
package com.rj.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rj.bean.ChatMsg;
import com.rj.rjwidget.R;
import com.rj.widget.RoundProgressBar;
import com.rj.widget.chat.MenuPopupWindow;
import com.rj.widget.chat.tools.DateUtils;
import com.rj.widget.chat.tools.HyperlinkSpanUtils;
import com.rj.widget.chat.tools.RespectiveSpan;
import com.rj.widget.chat.tools.SmileExplainUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatAdapter extends BaseAdapter
{
    private final String TAG = "ChatAdapter";

    /**
     * Avatars for own and friend rows; while null, rows of that type show the default head
     * drawable.
     */
    private Drawable myHeadImg = null;
    private Drawable friendHeadImg = null;

    /**
     * Position of the audio row last started, or -1 when none; the click handler reads it to clear
     * the previous row before starting another.
     */
    private int lastPlayedPosition = -1;

    /**
     * Marker that turns a message into a structured one: splitting on it gives the kind in part 0
     * and the payload in part 1. It has no regex metacharacters, so String.split treats it
     * literally.
     */
    private final String RJSOFT_KEY = "@@WISP_RJSOFT@@";
    private final String AUDIO_KEY = "audio";
    private final String MAP_KEY = "map";
    private final String IMG_KEY = "image";

    // 缓存图片
    private HashMap<String, SoftReference<Bitmap>> imgCache;

    /**
     * Held by reference, not copied, so caller changes appear after notifyDataSetChanged().
     */
    private List<ChatMsg> list;
    private Context context;
    private LayoutInflater inflater;

    private MenuPopupWindow popShortcutMenu;

    /**
     * Display density, used to turn dp sizes into pixels as (int) (dp * scale + 0.5f).
     */
    private float scale = 0;

    /**
     * Only used as the last field of the upload-progress key built for image rows.
     */
    private String friendId = "";

    /**
     * Private "chatSP" store holding image upload progress as strings; the shared editor removes
     * entries once the upload has finished or failed.
     */
    private SharedPreferences sp = null;

    private SharedPreferences.Editor editor = null;

    // 注册广播用的
    private LocalBroadcastManager lbmanager = null;

    @SuppressWarnings("deprecation")
	public ChatAdapter(List<ChatMsg> list, Context context)
    {
        lbmanager = LocalBroadcastManager.getInstance(context); // 注册广播用的
        this.list = (list == null) ? new ArrayList<ChatMsg>() : list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        scale = context.getResources().getDisplayMetrics().density;
        sp = context.getSharedPreferences("chatSP", Context.MODE_PRIVATE);
        editor = sp.edit();

        imgCache = new HashMap<String, SoftReference<Bitmap>>();

        initPopWindow();
    }

    /**
     * Redraws every visible row so own-message rows pick up the new avatar.
     */
    public void setMyHeadImg(Drawable img)
    {
        myHeadImg = img;
        notifyDataSetChanged();
    }

    public void setFriendHeadImg(Drawable img)
    {
        friendHeadImg = img;
        notifyDataSetChanged();
    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */

    @Override
    public int getCount()
    {
        return list.size();
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    /**
     * @see android.widget.ListAdapter#getItemId(int)
     */

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The message type is used directly as the view type, so it must lie in 0..2 to fit
        // getViewTypeCount; ListView requires types in [0, count).
        return list.get(position).getType();
    }

    @Override
    public int getViewTypeCount()
    {
        // One view type per inflated layout: normal, own and friend messages.
        return 3;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ChatMsg chatMsg = list.get(position);
        int itemType = getItemViewType(position);

        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // The layout is chosen only on first inflation; a recycled view always has the same
            // type because the ListView recycles by view type.
            switch (itemType)
            {
                case 0:
                    convertView = inflater.inflate(R.layout.chat_normalmsg, null);
                    break;

                case 1:
                    convertView = inflater.inflate(R.layout.chat_myself, null);
                    break;

                case 2:
                    convertView = inflater.inflate(R.layout.chat_friend, null);
                    break;

                default:
                    break;
            }

            // Views a layout lacks come back null, which is why several of them are null-checked
            // before use below.
            holder.imvHead = (ImageView) convertView.findViewById(R.id.imv_head);
            holder.txvMessage = (TextView) convertView.findViewById(R.id.txv_msg);
            holder.txvTime = (TextView) convertView.findViewById(R.id.txv_time);
            holder.frlMap = (FrameLayout) convertView.findViewById(R.id.frl_map);
            holder.txvAddress = (TextView) convertView.findViewById(R.id.txv_address);
            holder.imvMap = (ImageView) convertView.findViewById(R.id.imv_map);
            holder.txvFail = (TextView) convertView.findViewById(R.id.txv_fail);
            holder.rpgb = (RoundProgressBar) convertView.findViewById(R.id.rpgb);
            convertView.setTag(holder);

        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still carries the previous message's visibility, gravity, drawables and
        // listeners, so each one that a branch below may change is reset here first.
        holder.txvMessage.setVisibility(View.VISIBLE);
        holder.txvMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        holder.txvMessage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Returning true consumes the long press, so no click fires after it.
        holder.txvMessage.setOnLongClickListener(new View.OnLongClickListener()
		{
			
			@Override
			public boolean onLongClick(View v) {
				System.out.println("长按了");
				
				return true;
			}
		});
        holder.txvMessage.setOnClickListener(null);
        if (holder.frlMap != null)
        {
            holder.frlMap.setVisibility(View.GONE);
        }
        if (holder.txvFail != null)
        {
            holder.txvFail.setVisibility(View.GONE);
        }

        // 给头像设置图片和监听事件
        if (holder.imvHead != null)
        {
            if (itemType == 1 && myHeadImg != null)
            {
                holder.imvHead.setImageDrawable(myHeadImg);
            }
            else if (itemType == 2 && friendHeadImg != null)
            {
                holder.imvHead.setImageDrawable(friendHeadImg);
            }
            else
            {
                // Used for normal rows and whenever the matching avatar has not been set yet.
                holder.imvHead.setImageDrawable(context.getResources().getDrawable(R.drawable.head_list_default));
            }
            // The empty handler makes the avatar clickable without doing anything.
            holder.imvHead.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });
        }

        final String content = chatMsg.getMsg();

        // State 1 shows the failure label; the image branch below also uses 2 for an upload in
        // progress and 0 for finished.
        if (chatMsg.getMsgState() == 1 && holder.txvFail != null)
        {
            holder.txvFail.setVisibility(View.VISIBLE);
        }

        if (content.indexOf(RJSOFT_KEY) == -1)
        {
            // Captured for the popup anchor, because the listener runs later when only this row
            // view is at hand.
            final View v = convertView; // 临时存储一下当前recycle的view，以供弹出窗口使用~adapter的view的Previous已不存在了~
            holder.txvMessage.setText(HyperlinkSpanUtils.setHyperlinkSpan(chatMsg.getMsg(), null));
            // The second pass works on the text already spanned by the first, and attaches the
            // listener: phone numbers open the shortcut popup titled with the number, URLs open
            // through ACTION_VIEW.
            holder.txvMessage.setText(HyperlinkSpanUtils.setHyperlinkSpan(holder.txvMessage.getText(), new RespectiveSpan.OnSpanClickListener()
            {
                @Override
                public void OnPhoneSpanClick(String phoneNum)
                {
                    // Dismissed first so a second number tapped while the popup is open reshows it
                    // with the new title.
                    if (popShortcutMenu.isShowing())
                    {
                        popShortcutMenu.dismiss();
                    }
                    popShortcutMenu.setTitleText(phoneNum);
                    popShortcutMenu.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }

                @Override
                public void OnHyperlinkSpanClick(String url)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            }));
            // Face codes matching the pattern, such as "@RJ_FACE@f012@", become smiley images; the
            // pattern accepts f000 to f069.
            SpannableString sps = SmileExplainUtils.getExpressionString(context, holder.txvMessage.getText(), "@RJ_FACE@f0[0-6][0-9]@");
            holder.txvMessage.setText(sps);
        }
        else
        // 下关键字为分割符
        {
            holder.txvMessage.setText("");
            // For the marker kinds, msgParts[1] must exist. A message that ends right after the marker
            // throws ArrayIndexOutOfBoundsException.
            final String[] msgParts = content.split(RJSOFT_KEY);
            if (AUDIO_KEY.equals(msgParts[0])) // 语音
            {
                // 给TextView中间的PADDING赋值
                int length = (int) (((float) chatMsg.getLength() / 1000) + 0.5f);
                Log.v("adapter", "length = " + length);
                holder.txvMessage.setText(length + "\"");

                // 20 dp between text and icon; at density 1.5 that is (int) 30.5 = 30 px.
                holder.txvMessage.setCompoundDrawablePadding((int) (20 * scale + 0.5f));

                AnimationDrawable ad;

                // Own rows put the animation on the right of the text; friend rows put it on the
                // left and right-align the text. setCompoundDrawables uses the bounds as set, so
                // the half-size bounds must come first.
                if (itemType == 1)
                {
                    ad = (AnimationDrawable) context.getResources().getDrawable(R.drawable.my_audio_icon);
                    ad.setBounds(0, 0, ad.getMinimumWidth() / 2, ad.getMinimumHeight() / 2); // 本地储存的设置大小
                    holder.txvMessage.setCompoundDrawables(null, null, ad, null);
                }
                else
                {
                    ad = (AnimationDrawable) context.getResources().getDrawable(R.drawable.friend_audio_icon);
                    ad.setBounds(0, 0, ad.getMinimumWidth() / 2, ad.getMinimumHeight() / 2); // 本地储存的设置大小
                    holder.txvMessage.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    holder.txvMessage.setCompoundDrawables(ad, null, null, null);
                }

                // The drawable is fetched anew on every bind, so a row redrawn while its message
                // plays restarts the animation here.
                if (chatMsg.isAudioPlaying())
                {
                    ad.start();
                }
                
                holder.txvMessage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Stopping clears the flag, sends the stop broadcast, forgets the position
                        // and shows the first frame again.
                        if (chatMsg.isAudioPlaying())
                        {
                            chatMsg.setAudioPlayState(false);
                            Intent intent = new Intent("com.rj.traffic.StopPlayAudio");
                            lbmanager.sendBroadcast(intent);
                            lastPlayedPosition = -1;
                            ad.stop();
                            ad.selectDrawable(0);
                        }
                        else
                        {
                            // Another row was playing: its flag is cleared and the list redrawn,
                            // so that row's animation stops on rebind.
                            if (lastPlayedPosition != -1 && lastPlayedPosition != position)
                            {
                                setAudioPlayState(lastPlayedPosition, false);
                            }

                            // For audio the payload is a local file path; playback starts only
                            // when the file exists, otherwise a toast reports the missing file and
                            // no row counts as playing.
                            File f = new File(msgParts[1]);
                            if (f != null && f.exists()) // 如果音频文件存在
                            {
                                chatMsg.setAudioPlayState(true);
                                // The receiver gets the file path and the row index.
                                Intent intent = new Intent("com.rj.traffic.PlayAudio");
                                intent.putExtra("fileName", msgParts[1]);
                                intent.putExtra("index", position);
                                lbmanager.sendBroadcast(intent);

                                ad.start();
                                lastPlayedPosition = position; // 本条语音加入
                            }
                            else
                            {
                                Toast.makeText(context, "语音文件不存在", Toast.LENGTH_SHORT).show();
                                lastPlayedPosition = -1;
                            }
                        }
                    }
                });
            }
            else if (MAP_KEY.equals(msgParts[0])) // 位置
            {
                // Location rows show the map frame and address and hide the text bubble.
                holder.frlMap.setVisibility(View.VISIBLE);
                holder.txvMessage.setVisibility(View.GONE);
                holder.txvAddress.setVisibility(View.VISIBLE);

                if (holder.rpgb != null)
                {
                    holder.rpgb.setVisibility(View.GONE);
                }

                // 先设位图显示位置
                ViewGroup.LayoutParams lp = holder.imvMap.getLayoutParams();
                // Fixed 160 x 100 dp preview; at density 2 that is 320 x 200 px.
                lp.height = (int) (100 * scale + 0.5f);
                lp.width = (int) (160 * scale + 0.5f);
                holder.imvMap.setLayoutParams(lp);
                // 设置地址、经纬度、位图
                final String[] locMsg = msgParts[1].split("[|]");
                if (!TextUtils.isEmpty(locMsg[0]))
                {
                    holder.txvAddress.setText(locMsg[0]);
                }
                String imgPath = locMsg[locMsg.length - 1];
                Bitmap bm;
                // A live cached bitmap is reused; a cleared reference or a miss decodes the file
                // and stores it. A failed decode stores a reference to null, so the file is
                // decoded again on the next bind.
                if (imgCache.containsKey(imgPath))
                {
                    SoftReference<Bitmap> sBitmap = imgCache.get(imgPath);
                    bm = sBitmap.get();
                    if (bm == null)
                    {
                        bm = BitmapFactory.decodeFile(imgPath);
                        imgCache.put(imgPath, new SoftReference<Bitmap>(bm));
                    }
                }
                else
                {
                    bm = BitmapFactory.decodeFile(imgPath);
                    imgCache.put(imgPath, new SoftReference<Bitmap>(bm));
                }
                holder.imvMap.setImageBitmap(bm);
                // Non-numeric coordinates make Double.valueOf throw NumberFormatException out of
                // getView.
                final double lat = Double.valueOf(locMsg[1]);
                final double lng = Double.valueOf(locMsg[2]);

                // 按钮监听事件
                holder.frlMap.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The receiver gets the coordinates as doubles.
                        Intent intent = new Intent("com.rj.traffic.ReceiveLocMsg");
                        intent.putExtra("lat", lat);
                        intent.putExtra("lng", lng);
                        lbmanager.sendBroadcast(intent);
                    }
                });
            }

            else if (IMG_KEY.equals(msgParts[0])) // 图片
            {
                // Image rows reuse the map frame with the address hidden.
                holder.frlMap.setVisibility(View.VISIBLE);
                holder.txvMessage.setVisibility(View.GONE);
                holder.txvAddress.setVisibility(View.GONE);

                if (holder.rpgb != null)
                {
                    holder.rpgb.setVisibility(View.GONE);
                }

                // Fields are taken from the end: the last is the thumbnail path, the one before is
                // the source path, and the first is the download URL when there are three.
                final String[] imgMsg = msgParts[1].split("[|]");
                final String thumbImgPath = imgMsg[imgMsg.length - 1];
                final String srcImgPath = imgMsg[imgMsg.length - 2];

                // 改变显示大小
                Bitmap bmp;
                if (imgCache.containsKey(thumbImgPath))
                {
                    SoftReference<Bitmap> sBitmap = imgCache.get(thumbImgPath);
                    bmp = sBitmap.get();
                    if (bmp == null)
                    {
                        bmp = BitmapFactory.decodeFile(thumbImgPath);
                        imgCache.put(thumbImgPath, new SoftReference<Bitmap>(bmp));
                    }
                }
                else
                {
                    bmp = BitmapFactory.decodeFile(thumbImgPath);
                    imgCache.put(thumbImgPath, new SoftReference<Bitmap>(bmp));
                }
                
                // A thumbnail that is missing or cannot be decoded gives null here, and is laid out
                // as an empty square.
                int width = bmp != null ? bmp.getWidth() : 1;
                int height = bmp != null ? bmp.getHeight() : 1;
                // The longer side becomes 160 dp and the other keeps the aspect ratio. At density
                // 2 a 400 x 200 thumbnail has ratio 0.5, so width = 320 and height = (int) (320 *
                // 0.5 + 0.5) = 160; a 200 x 400 one gets width 160 and height 320.
                if (width > height)
                {
                    float ratio = (float) height / width;
                    height = width = (int) (160 * scale + 0.5f);
                    height = (int) (height * ratio + 0.5f);
                }
                else
                {
                    float ratio = (float) width / height;
                    height = width = (int) (160 * scale + 0.5f);
                    width = (int) (height * ratio + 0.5f);
                }
                ViewGroup.LayoutParams lp = holder.imvMap.getLayoutParams();
                lp.height = height;
                lp.width = width;
                holder.imvMap.setLayoutParams(lp);

                holder.imvMap.setImageBitmap(bmp);
                holder.frlMap.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent("com.rj.traffic.PreViewImg");
                        intent.putExtra("ThumbImgPath", thumbImgPath);
                        intent.putExtra("SrcImgPath", srcImgPath);
                        // The URL is sent only when all three fields are there.
                        if (imgMsg.length > 2)
                        {
                            intent.putExtra("DownloadUrl", imgMsg[0]);
                        }
                        lbmanager.sendBroadcast(intent);
                    }
                });

                // Progress is looked up under "time|thumbnail path|friendId", so it matches only
                // while friendId equals the value used when the entry was stored.
                final String imgKey = chatMsg.getTime() + "|" + thumbImgPath + "|" + friendId;
                Log.v(TAG, "imgKey = " + imgKey);
                // Only own image messages still in state 2 (uploading) check for progress.
                if (!TextUtils.isEmpty(imgKey) && itemType == 1 && chatMsg.getMsgState() == 2)
                {
                    // The value is stored as a string; a missing key gives -2, which matches no
                    // branch and leaves the row as it is. A non-numeric value throws
                    // NumberFormatException.
                    int progress = Integer.parseInt(sp.getString(imgKey, "-2"));
                    Log.v(TAG, "progress = " + progress);
                    // 0 to 99 shows the progress ring; -1 marks failure (state 1, failure label);
                    // 100 marks success (state 0). Both end states delete the key, so they apply
                    // only once.
                    if (progress >= 0 && progress != 100)
                    {
                        holder.rpgb.setVisibility(View.VISIBLE);
                        holder.rpgb.setProgress(progress);
                        chatMsg.setMsgState(2);
                    }
                    else if (progress == -1)
                    {
                        holder.txvFail.setVisibility(View.VISIBLE);
                        chatMsg.setMsgState(1);
                        editor.remove(imgKey);
                        editor.commit();
                    }
                    else if (progress == 100)
                    {
                        chatMsg.setMsgState(0);
                        editor.remove(imgKey);
                        editor.commit();
                    }
                }
            }
        }
        if (holder.txvTime != null)
        {
            // Reformats the stored time by dropping its millisecond part.
            holder.txvTime.setText(DateUtils.parseToTargetFormat(list.get(position).getTime(), "yyyy-MM-dd HH:mm:ss SSS", "yyyy-MM-dd HH:mm:ss"));
        }
        return convertView;
    }

    /**
     * Redraws the list so the row's animation starts or stops on rebind.
     */
    public void setAudioPlayState(int position, boolean state)
    {
        list.get(position).setAudioPlayState(state);
        notifyDataSetChanged();
    }

    /**
     * Lets callers reset or set the playing row without going through a click.
     */
    public void setLastPlayedPosition(int position)
    {
        lastPlayedPosition = position;
    }

    public int getLastPlayedPosition()
    {
        return lastPlayedPosition;
    }

    /**
     * Caches the view lookups per row; a field stays null when the inflated layout lacks that id.
     */
    private class ViewHolder
    {
        public ImageView imvHead;
        public TextView txvMessage;
        public TextView txvTime;

        // 地图项所用控件
        public FrameLayout frlMap;
        public TextView txvAddress;
        public ImageView imvMap;
        public TextView txvFail;
        public RoundProgressBar rpgb;
    }

    private void initPopWindow()
    {
        popShortcutMenu = new MenuPopupWindow(context);
    }

    public String getFriendId()
    {
        return friendId;
    }

    public void setFriendId(String friendId)
    {
        this.friendId = friendId;
    }

    /**
     * Recycles every cached bitmap still alive; the entries stay in the map, so this is meant for
     * when the rows will no longer be drawn.
     */
    public void recycle()
    {
        Iterator<Map.Entry<String, SoftReference<Bitmap>>> iter = imgCache.entrySet().iterator();
        Map.Entry<String, SoftReference<Bitmap>> entry;
        while (iter.hasNext())
        {
            entry = iter.next();
            SoftReference<Bitmap> sbmp = entry.getValue();
            Bitmap bmp = sbmp.get();
            if (bmp != null && !bmp.isRecycled())
            {
                Log.v(TAG, "【聊天适配器图片回收成功】");
                bmp.recycle();
            }
        }
    }
}
