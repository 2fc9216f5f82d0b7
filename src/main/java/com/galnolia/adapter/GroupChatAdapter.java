/*
 * Binds a group chat's messages to list rows: each ChatInfo is sorted by sender side and message
 * kind into one of 13 row layouts, which are inflated once, cached in holder objects and rebound
 * as the list scrolls. getView picks or recycles a row through getItemViewType, fills the parts
 * shared by all rows (time header, avatar, name, send state) in handleBaseMessage, then the
 * kind-specific parts in one handler per kind. Messages live in one static list shared by all
 * instances, which the constructor empties and the setters replace or grow. Touch listeners record
 * the last touch point, which long presses use to place a shared bubble menu for copying or
 * retracting a message; taps open viewers for text, images, video, audio and files.
 */
package com.galnolia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.BigvideoActvivty;
import com.galnolia.activity.Multimedia.ImagePagerActivity;
import com.galnolia.activity.Multimedia.OpenFileActivity;
import com.galnolia.activity.Multimedia.TextBigActivty;
import com.galnolia.activity.Multimedia.VideoActivity;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.fragment.chat.FragmentChat;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.interfaces.MyAtWhoListener;
import com.galnolia.utils.interfaces.OnResultListener;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SoundUtil;
import com.galnolia.utils.util.TimeUtil;
import com.galnolia.view.BubbleView;
import com.galnolia.view.ChatImageView;
import com.galnolia.view.CircleImg;
import com.galnolia.view.MyProgressBar;
import com.galnolia.view.TextDoubleView;
import com.keyboard.db.DBHelper;
import com.keyboard.voice.MediaManager;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hosting fragment's activity must be a GroupChatActivity, because the long-press menu casts
 * it to read admin rights and the group's team id.
 */
public class GroupChatAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private FragmentChat mContext;
    /**
     * Static, so every adapter instance and any code reading GroupChatAdapter.mMsgList see the
     * same list; setmMsgList can swap in the caller's list object, after which this field points
     * at that object.
     */
    public static List<ChatInfo> mMsgList = new ArrayList<>();
    private SoundUtil mSoundUtil;
    /**
     * When true, rows show sender name and department, a long press on an avatar starts a mention,
     * and retraction fills in a missing team id.
     */
    private boolean isNameShow;
    private OnResultListener resultListener;
    private MyAtWhoListener myAtWhoListener;
    private Animation animation;
    /**
     * Audio bubble width bounds in pixels, set in the constructor to 35% and 20% of the screen
     * width.
     */
    private int mMaxItemWith;
    private int mMinItemWith;
    /**
     * One popup menu shared by all rows; each long press re-registers its item listener, so only
     * the most recently pressed row's actions run.
     */
    BubbleView bubbleView;
    /**
     * Last touch point inside the touched view, written by the touch listeners and read by
     * popAction to place the bubble; touch events arrive before the long click fires, so the
     * values belong to the pressing finger.
     */
    int touchY;
    int touchX;
    /**
     * Row types run from 0 to 12, and ListView accepts only types from 0 to this count minus one,
     * so the count must stay above the largest type.
     */
    private static final int VIEW_TYPE_COUNT = 13;

    private static final int MESSAGE_TYPE_MINE_TEXT = 0;
    private static final int MESSAGE_TYPE_MINE_IMAGE = 1;
    private static final int MESSAGE_TYPE_MINE_DIVEO = 2;
    private static final int MESSAGE_TYPE_MINE_AUDIO = 3;
    private static final int MESSAGE_TYPE_MINE_OFFICE = 4;
    private static final int MESSAGE_TYPE_OTHER_TEXT = 5;
    private static final int MESSAGE_TYPE_OTHER_IMAGE = 6;
    private static final int MESSAGE_TYPE_OTHER_DIVEO = 7;
    private static final int MESSAGE_TYPE_OTHER_AUDIO = 8;
    private static final int MESSAGE_TYPE_OTHER_OFFICE = 9;
    private static final int MESSAGE_TYPE_OTHER_WITHDRAW = 10;
    private static final int MESSAGE_TYPE_MINE_GIF = 11;
    private static final int MESSAGE_TYPE_OTHER_GIF = 12;
    /**
     * ListView treats -1 as AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows with this type are never
     * recycled.
     */
    private static final int MESSAGE_TYPE_INVALID = -1;
    /**
     * Looks up animated emoticon URLs by name for GIF rows; released in onDestroy.
     */
    DBHelper dbHelper;



    /**
     * The caller's list is cleared before it becomes the shared static list, so any messages it
     * held are dropped and the adapter starts empty.
     */
    public GroupChatAdapter(FragmentChat context, boolean isNameShow, List<ChatInfo> mMsgList) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context.getActivity());
        this.mSoundUtil = SoundUtil.getInstance();
        this.isNameShow = isNameShow;
        this.animation = AnimationUtils.loadAnimation(mContext.getActivity(), R.anim.chat_list_animation_item);
        mMsgList.clear();
        GroupChatAdapter.mMsgList = mMsgList;
        bubbleView = new BubbleView(mContext.getActivity(), R.layout.layout_chat_item_copy_delete_menu);
        WindowManager wManager = (WindowManager) context.getActivity().getSystemService(Activity.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        // Example: a screen 1080 pixels wide gives a maximum of 378 and a minimum of 216 pixels
        // for audio bubbles.
        this.mMaxItemWith = (int) (outMetrics.widthPixels * 0.35f);
        this.mMinItemWith = (int) (outMetrics.widthPixels * 0.2f);
        dbHelper = new DBHelper(mContext.getActivity());
    }

    /**
     * Frees the emoticon database helper and the shared sound player; nothing in the adapter calls
     * this itself, so the owner must call it when the chat closes.
     */
    public void onDestroy() {
        if (dbHelper != null) dbHelper.cleanup();
        if(mSoundUtil!=null) mSoundUtil.release();
    }

    /**
     * When the current list is empty, the given list object itself becomes the store, so later
     * changes to it show up in the adapter; otherwise its items are copied onto the end.
     */
    public void setmMsgList(List<ChatInfo> msgList) {
        if (mMsgList != null && mMsgList.isEmpty() || mMsgList.size() == 0) {
            mMsgList = msgList;
        } else {
            mMsgList.addAll(msgList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one message at the bottom and refreshes the list.
     */
    public void upDateMsg(ChatInfo msg) {
        mMsgList.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Inserts older messages at the top in their given order but does not refresh, so the caller
     * must call notifyDataSetChanged; positions captured by rows bound earlier are off by the
     * list's length until those rows are rebound.
     */
    public void addupDateMsgByList(List<ChatInfo> list) {
        mMsgList.addAll(0, list);
    }

    @Override
    public int getCount() {
        return mMsgList == null || mMsgList.isEmpty() ? 0 : mMsgList.size();
    }

    @Override
    public ChatInfo getItem(int position) {
        return mMsgList.get(position);
    }

    /**
     * Ids are positions, so a message's id changes when messages are inserted above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled view is kept only when its tag holds the holder class the row type needs; one
     * holder class serves both the mine and other layouts of a kind.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The type comes from the item's side and kind; see getItemViewType.
        final int type = getItemViewType(position);
        if (convertView != null) {
            MessageHolderBase converHolder = (MessageHolderBase) convertView.getTag();
            if (converHolder != null) {
                switch (type) {
                    case MESSAGE_TYPE_MINE_TEXT:
                    case MESSAGE_TYPE_OTHER_TEXT:
                        if (!(converHolder instanceof TextMessageHolder)) {
                            convertView = null;
                        }
                        break;
                    case MESSAGE_TYPE_MINE_IMAGE:
                    case MESSAGE_TYPE_OTHER_IMAGE:
                        if (!(converHolder instanceof ImageMessageHolder)) {
                            convertView = null;
                        }
                        break;
                    case MESSAGE_TYPE_MINE_DIVEO:
                    case MESSAGE_TYPE_OTHER_DIVEO:
                        if (!(converHolder instanceof VideoMessageHolder)) {
                            convertView = null;
                        }
                        break;
                    case MESSAGE_TYPE_MINE_GIF:
                    case MESSAGE_TYPE_OTHER_GIF:
                        if (!(converHolder instanceof GifMessageHolder)) {
                            convertView = null;
                        }
                        break;
                    case MESSAGE_TYPE_MINE_AUDIO:
                    case MESSAGE_TYPE_OTHER_AUDIO:
                        if (!(converHolder instanceof AudioMessageHolder)) {
                            convertView = null;
                        }
                        break;
                    case MESSAGE_TYPE_MINE_OFFICE:
                    case MESSAGE_TYPE_OTHER_OFFICE:
                        if (!(converHolder instanceof OfficeMessageHolder)) {
                            convertView = null;
                        }
                        break;
                    case MESSAGE_TYPE_OTHER_WITHDRAW:
                        if (!(converHolder instanceof WithDrawMessageHolder)) {
                            convertView = null;
                        }
                        break;
                }
            }
        }
        // For a new row the holder is set as the tag before its fill method looks up child views,
        // so later binds reuse those references without searching the view tree again.
        MessageHolderBase holder;
        if (convertView == null && mInflater != null) {
            // Placeholder that each listed case replaces with a kind-specific holder.
            holder = new MessageHolderBase();
            switch (type) {
                case MESSAGE_TYPE_MINE_TEXT:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_text_message_item, null, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_text_message_item, null, false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_image_message_item, null, false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_image_message_item, null, false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_DIVEO:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_video_message_item, null, false);
                    holder = new VideoMessageHolder();
                    convertView.setTag(holder);
                    fillVideoMessageHolder((VideoMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_MINE_GIF:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_gif_message_item, null);
                    holder = new GifMessageHolder();
                    convertView.setTag(holder);
                    fillGifMessageHolder((GifMessageHolder) holder, convertView);

                    break;
                case MESSAGE_TYPE_OTHER_GIF:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_gif_message_item, null);
                    holder = new GifMessageHolder();
                    convertView.setTag(holder);
                    fillGifMessageHolder((GifMessageHolder) holder, convertView);

                    break;
                case MESSAGE_TYPE_MINE_DIVEO:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_video_message_item, null, false);
                    holder = new VideoMessageHolder();
                    convertView.setTag(holder);
                    fillVideoMessageHolder((VideoMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_audio_message_item, null, false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_audio_message_item, null, false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_MINE_OFFICE:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_office_message_item, null, false);
                    holder = new OfficeMessageHolder();
                    convertView.setTag(holder);
                    fillOfficeMessageHolder((OfficeMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_OFFICE:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_office_message_item, null, false);
                    holder = new OfficeMessageHolder();
                    convertView.setTag(holder);
                    fillOfficeMessageHolder((OfficeMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_WITHDRAW:
                    convertView = mInflater.inflate(R.layout.zf_chat_wtihdraw_message_item, null, false);
                    holder = new WithDrawMessageHolder();
                    convertView.setTag(holder);
                    fillWithDrawTextMessageHolder((WithDrawMessageHolder) holder, convertView);
                    break;
            }
        } else {
            // Reused row: its holder already holds the child views, so only the data is rebound.
            holder = (MessageHolderBase) convertView.getTag();
        }

        // The handler is chosen by the item's typeid, the same value getItemViewType used to
        // choose the holder, so each cast matches for every listed kind; an unknown typeid runs no
        // handler.
        final ChatInfo mItem = mMsgList.get(position);
        if (mItem != null) {
            int msgType = mItem.getTypeid();
            if (msgType == ChatInfo.MESSAGE_TYPE_TEXT) {
                handleTextMessage((TextMessageHolder) holder, mItem, parent, position);
            } else if (msgType == ChatInfo.MESSAGE_TYPE_IMG) {
                handleImageMessage((ImageMessageHolder) holder, mItem, parent, position);
            } else if (msgType == ChatInfo.MESSAGE_TYPE_DIVEO) {
                handleVideoMessage((VideoMessageHolder) holder, mItem, parent, position);
            } else if (msgType == ChatInfo.MESSAGE_TYPE_RECORD) {
                handleAudioMessage((AudioMessageHolder) holder, mItem, parent, position);
            } else if (msgType == ChatInfo.MESSAGE_TYPE_OFFICE) {
                handleOfficeMessage((OfficeMessageHolder) holder, mItem, parent, position);
            } else if (msgType == ChatInfo.MESSAGE_TYPE_WITHDRAW) {
                handleWithDrwaTextMessage((WithDrawMessageHolder) holder, mItem, parent, position);
            } else if (msgType == ChatInfo.MESSAGE_TYPE_GIFEMO) {
                handleGifMessage((GifMessageHolder) holder, mItem, parent, position);

            }
        }
        return convertView;
    }


    /**
     * MatchUrl works on the text already set, so it must run after setText; the emoticon
     * conversion runs first.
     */
    private void handleTextMessage(final TextMessageHolder holder, final ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        holder.msg.setText(EmoticonsUtils.convertExpression(mContext.getActivity(), holder.msg, mItem.getText()));
        MatchUrl(mContext.getActivity(), holder.msg, mItem.getText());
        // Detects a double tap with fields shared by all text rows: the first ACTION_DOWN stores
        // the message repid and the time, and a second down on the same repid within 900 ms opens
        // the enlarged text view. Example: downs at 1000 ms and 1600 ms on one message open it; a
        // second down on another message just resets the counter. Returns false so long presses
        // and link clicks still receive the event.
        holder.msg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (count == 1) {
                        repid = mItem.getRepid();
                        firClick = System.currentTimeMillis();
                    } else if (count == 2 && repid != null && repid.equals(mItem.getRepid())) {
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 900) {
                            Intent intent = new Intent(mContext.getActivity(), TextBigActivty.class);
                            // Passes the displayed text, which already carries the emoticon and
                            // link spans, not the raw message text.
                            intent.putExtra("text", holder.msg.getText());
                            mContext.startActivity(intent);
                            mContext.getActivity().overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
                        }
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    } else {
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }
                }
                return false;
            }
        });
        // Cleared first because a recycled row keeps the listener of its previous message; the
        // menu is offered only once the message has finished sending (finish == 1).
        holder.msg.setOnLongClickListener(null);
        if (mItem.getFinish() == 1) {
            holder.msg.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 0));
        }
    }

    /**
     * Double-tap state for text rows: number of downs so far, times of the first and second down
     * in milliseconds, and the repid of the first tapped message.
     */
    int count;
    long firClick;
    long secClick;
    private String repid;

    /**
     * Names containing .gif in any letter case load as animations through Glide into ivphoto1;
     * every other image loads through ImageLoader into ivphoto.
     */
    private void handleImageMessage(final ImageMessageHolder holder, final ChatInfo mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem, position);
        String url;
        if (mItem.getText() != null && mItem.getText().toLowerCase().lastIndexOf(".gif") != -1) {
            holder.ivphoto.setVisibility(View.GONE);
            holder.ivphoto1.setVisibility(View.VISIBLE);
            // An empty local path means the animation comes from the remote url.
            if (!mItem.getFilePath().equals("")) {
                url = mItem.getFilePath();
            } else {
                url = mItem.getUrl();
            }
            Glide.with(mContext).load(url).asGif().placeholder(R.drawable.ic_stub).crossFade().into(holder.ivphoto1);
            holder.ivphoto1.setOnLongClickListener(null);
            if (mItem.getFinish() == 1) {
                holder.ivphoto1.setOnTouchListener(new popActionOnTouchL());
                holder.ivphoto1.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 2));
            }
        } else {
            holder.ivphoto1.setVisibility(View.GONE);
            holder.ivphoto.setVisibility(View.VISIBLE);
            // A local file is used only if it still exists on disk; otherwise the OSS url gets a
            // fixed image-processing suffix appended.
            if (mItem.getFilePath() != null && new File(mItem.getFilePath()).exists()) {
                url = "file://" + mItem.getFilePath();
            } else {
                url = OSSService.getInstance().getImageUrl(mItem.getText() + "") + "@400w_400h_80q.jpg";
            }
            holder.ivphoto1.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(url, holder.ivphoto, MyUtils.getOptions());

            // The image is unclickable only while both the progress bar and the retry button are
            // visible; handleBaseMessage has just set both from the finish state.
            if (holder.progressBar.getVisibility() != View.GONE && holder.btnNothing.getVisibility() != View.GONE) {
                holder.ivphoto.setClickable(false);
            } else {
                holder.ivphoto.setClickable(true);
            }
            // The string passed here must be built the same way as in showImageSList, which finds
            // the start page by string equality.
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                        showImageSList("file://" + mItem.getFilePath());
                    } else {
                        showImageSList(mItem.getText());
                    }
                }
            });

            // Static images use menu tag 1, animated ones tag 2, the same tag as video.
            holder.ivphoto.setOnLongClickListener(null);
            if (mItem.getFinish() == 1) {
                holder.ivphoto.setOnTouchListener(new popActionOnTouchL());
                holder.ivphoto.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 1));
            }
        }
    }

    /**
     * Resolves the emoticon name in the message text to a URL in the local emoticon database;
     * nothing is bound when there is no database helper.
     */
    private void handleGifMessage(final GifMessageHolder holder, final ChatInfo mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem, position);
        String url;
        if (dbHelper != null) {
            url = dbHelper.queryEmoticonBean1(mItem.getText());
            if (url != null) {
                Glide.with(mContext).load(url).asGif().placeholder(R.drawable.ic_stub).crossFade().into(holder.chat_item_gif);
                holder.chat_item_gif.setOnLongClickListener(null);
                if (mItem.getFinish() == 1) {
                    holder.chat_item_gif.setOnTouchListener(new popActionOnTouchL());
                    holder.chat_item_gif.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 2));
                }
            } else {
                // On a miss the name is shown in brackets, for example smile becomes [smile].
                holder.text_gif.setText("[" + mItem.getText() + "]");
                holder.text_gif.setOnLongClickListener(null);
                if (mItem.getFinish() == 1) {
                    holder.text_gif.setOnTouchListener(new popActionOnTouchL());
                    holder.text_gif.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 2));
                }
            }
        }
    }

    private void handleVideoMessage(final VideoMessageHolder holder, final ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        // A url without an http scheme is taken as a local path for the thumbnail; otherwise the
        // thumbnail comes from OSS.
        if (!MyUtils.isHttp(mItem.getUrl())) {
            ImageLoader.getInstance().displayImage("file://" + mItem.getUrl(), holder.ivphoto, MyUtils.getOptions());
        } else {
            ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(mItem.getUrl()), holder.ivphoto, MyUtils.getOptions());
        }
        // Stores this row's progress bar and size view on the item; since rows are recycled, they
        // belong to whichever row bound the item last.
        mItem.setProgressBar(holder.ivProgress);
        mItem.setFileSize(holder.videoSize);
        // Blank when the size is null or not positive.
        holder.videoSize.setText(mItem.getSize() != null && mItem.getSize() > 0 ? MyUtils.formetFileSize(mItem.getSize()) : "");
        holder.videoTime.setText(TimeUtil.formetVideoTime(mItem.getTime()));
        if (mItem.getFinish() == 1) {
            holder.ivProgress.setVisibility(View.GONE);
        }

        // Prefers the local file if it exists, then a cached path from MyDBServlet, then the
        // remote media id; typeid 1 marks a local path and 0 a remote one, which also carries the
        // size and chat id.
        holder.ivphoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext.getActivity(), VideoActivity.class);
                if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                    intent.putExtra("typeid", 1);
                    intent.putExtra("mediaid", mItem.getFilePath());
                } else {
                    String url = MyDBServlet.getCache(mItem.getBbsid(), mItem.getText());
                    if (url != null) {
                        intent.putExtra("typeid", 1);
                        intent.putExtra("mediaid", url);
                    } else {
                        intent.putExtra("typeid", 0);
                        intent.putExtra("mediaid", mItem.getText());
                        intent.putExtra("size", mItem.getSize());
                        intent.putExtra("chatid", mItem.getBbsid());
                    }
                }
                mContext.startActivity(intent);
                mContext.getActivity().overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
            }
        });
        holder.ivphoto.setOnLongClickListener(null);
        if (mItem.getFinish() == 1) {
            holder.ivphoto.setOnTouchListener(new popActionOnTouchL());
            holder.ivphoto.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 2));
        }
    }

    /**
     * Incoming messages (comMeg) use the left-side voice icon and show an unread dot while the
     * database lists them as unread; own messages use the right-side icon and tag it with the
     * message id.
     */
    private void handleAudioMessage(final AudioMessageHolder holder, final ChatInfo mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem, position);
        holder.relativeLayout.setVisibility(View.VISIBLE);
        if (mItem.getComMeg()) {
            holder.ivphoto.setImageResource(R.drawable.btn_voice_left_selector);
            if (MyDBServlet.isBbsUAudioUnread(mItem.getBbsid(), mItem.getRepid(), mItem.getTypeid())) {
                holder.imageUnread.setVisibility(View.VISIBLE);
            } else {
                holder.imageUnread.setVisibility(View.GONE);
            }
        } else {
            holder.ivphoto.setTag(mItem.getId());
            holder.ivphoto.setImageResource(R.drawable.btn_voice_right_selector);
        }
        if (mItem.getTime() != null) {
            holder.voiceTime.setText(SoundUtil.convertVoiceTime(mItem.getTime()));
        }
        // Restarts the animation on a recycled row when this message is the one playing, and stops
        // it when another message is recorded as current and nothing plays; the other two
        // combinations leave the icon as it is.
        if (mItem.getRepid() != null && mSoundUtil.UNIQUE_IMG_ID.equals(mItem.getRepid()) && MediaManager.isPlaying()) {
            mSoundUtil.startVoiceAnim(holder.ivphoto, mItem);
        } else if (mItem.getRepid() != null && !mSoundUtil.UNIQUE_IMG_ID.equals(mItem.getRepid()) && !MediaManager.isPlaying()) {
            mSoundUtil.stopVoiceAnim(holder.ivphoto, mItem);
        }
        // Width grows linearly with time from the minimum: min + max / 90 * time. With max 378 and
        // min 216, time 30 gives 342 pixels and time 90 gives 594; nothing caps longer times.
        ViewGroup.LayoutParams lParams = holder.relativeLayout.getLayoutParams();
        lParams.width = (int) (this.mMinItemWith + this.mMaxItemWith / 90f * getItem(position).getTime());
        holder.relativeLayout.setLayoutParams(lParams);
        // Marks the message read in both the view and the database, records the icon and side in
        // SoundUtil (1 incoming, 2 own), then plays the local file, a cached copy or the remote
        // url; the final flag is true only for the first two.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (holder.imageUnread.getVisibility() == View.VISIBLE && mItem.getComMeg()) {
                    holder.imageUnread.setVisibility(View.GONE);
                    MyDBServlet.deleleBBsAudioUnread(mItem.getBbsid(), mItem.getRepid(), mItem.getTypeid());
                }
                mSoundUtil.SAVE_BEFORE_VOICE_IMAGE = holder.ivphoto;
                if (mItem.getComMeg()) {
                    mSoundUtil.SAVE_BEFORE_VOICE_STATE = 1;
                } else {
                    mSoundUtil.SAVE_BEFORE_VOICE_STATE = 2;
                }
                if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                    mSoundUtil.playRecorder(mContext.getActivity(), mItem.getFilePath(), mItem.getBbsid(), holder.ivphoto, mItem, true);
                } else {
                    String url = MyDBServlet.getCache(mItem.getBbsid(), mItem.getText());
                    if (url != null) {
                        mSoundUtil.playRecorder(mContext.getActivity(), url, mItem.getBbsid(), holder.ivphoto, mItem, true);
                    } else {
                        mSoundUtil.playRecorder(mContext.getActivity(), mItem.getUrl(), mItem.getBbsid(), holder.ivphoto, mItem, false);
                    }
                }
            }
        });
        holder.relativeLayout.setOnLongClickListener(null);
        if (mItem.getFinish() == 1) {
            holder.relativeLayout.setOnTouchListener(new popActionOnTouchL());
            holder.relativeLayout.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 3));
        }
    }

    /**
     * A null file name becomes empty so the extension tests below cannot throw.
     */
    private void handleOfficeMessage(final OfficeMessageHolder holder, final ChatInfo mItem, View parent, final int position) {
        handleBaseMessage(holder, mItem, position);
        if (mItem.getFilename() == null) {
            mItem.setFilename("");
        }
        int drawable;
        holder.relativeLayout.setOnLongClickListener(null);
        holder.officeName.setText(mItem.getFilename());
        holder.officeSize.setText(MyUtils.formetFileSize(mItem.getSize()));
        holder.officeLoad.setText("由pc上传");
        // The icon comes from the first extension found anywhere in the name, tested in this
        // order; for example report.pdf.txt gets the PDF icon because pdf is tested before txt. A
        // name with none of these gets the launcher icon.
        if (mItem.getFilename().lastIndexOf(".doc") != -1 || mItem.getFilename().lastIndexOf(".docx") != -1) {
            drawable = R.drawable.office_word;
        } else if (mItem.getFilename().lastIndexOf(".ppt") != -1 || mItem.getFilename().lastIndexOf(".pptx") != -1) {
            drawable = R.drawable.office_ppt;
        } else if (mItem.getFilename().lastIndexOf(".xls") != -1 || mItem.getFilename().lastIndexOf(".xlsx") != -1) {
            drawable = R.drawable.office_execl;
        } else if (mItem.getFilename().lastIndexOf(".pdf") != -1) {
            drawable = R.drawable.office_dbf;
        } else if (mItem.getFilename().lastIndexOf(".mp4") != -1 || mItem.getFilename().lastIndexOf(".avi ") != -1 || mItem.getFilename().lastIndexOf(".flv ") != -1) {
            drawable = R.drawable.file_video;
        } else if (mItem.getFilename().lastIndexOf(".mp3") != -1) {
            drawable = R.drawable.file_mp3;
        } else if (mItem.getFilename().lastIndexOf(".jpg") != -1 || mItem.getFilename().lastIndexOf(".png") != -1 || mItem.getFilename().lastIndexOf(".jpeg") != -1) {
            drawable = R.drawable.file_image;
        } else if (mItem.getFilename().lastIndexOf(".txt") != -1) {
            drawable = R.drawable.file_text;
        } else {
            drawable = R.drawable.ic_launcher;
        }
        ImageLoader.getInstance().displayImage("drawable://" + drawable, holder.office, MyUtils.getOptions());

        // The drawable id doubles as the file kind sent to the viewer.
        final int fileType = drawable;
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext.getActivity(), OpenFileActivity.class);
                // The cache is looked up by the message url here, and the raw url is used when
                // nothing is cached.
                String url = MyDBServlet.getCache(mItem.getBbsid(), mItem.getUrl());
                if (url != null) {
                    intent.putExtra("urlPath", url);
                } else {
                    intent.putExtra("urlPath", mItem.getUrl());
                }
                intent.putExtra("chatid", mItem.getBbsid());
                intent.putExtra("fileType", fileType);
                intent.putExtra("position", position);
                intent.putExtra("fileName", mItem.getFilename());
                intent.putExtra("fileLength", mItem.getSize());
                // The video icon routes to BigvideoActvivty; every other kind keeps
                // OpenFileActivity.
                if (fileType != R.drawable.file_video) {
                    intent.setClass(mContext.getActivity(), OpenFileActivity.class);
                } else {
                    intent.setClass(mContext.getActivity(), BigvideoActvivty.class);
                }
                mContext.startActivity(intent);
                MyUtils.inActicity(mContext.getActivity());
            }
        });


    }

    /**
     * Shows the sender's real name directly followed by the notice text, with no separator.
     */
    private void handleWithDrwaTextMessage(WithDrawMessageHolder holder, ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        holder.msg.setText(mItem.getRealname() + mItem.getText());
    }


    /**
     * The default avatar is set first so a recycled row never shows the previous sender's picture
     * while the new one loads.
     */
    private void handleBaseMessage(final MessageHolderBase holder, final ChatInfo mItem, final int position) {
        holder.head.setImageResource(R.drawable.heah_image);
        // Withdraw rows get only a time header from realtime, which must be non-null here; avatar,
        // name and send state are not bound for them.
        if (mItem.getTypeid() == ChatInfo.MESSAGE_TYPE_WITHDRAW) {
            holder.time.setText(TimeUtil.getChatTime(mItem.getRealtime().getTime()));
            holder.time.setVisibility(View.VISIBLE);
        } else if (mItem.getTypeid() == ChatInfo.MESSAGE_TYPE_WITHDRAW && mItem.getRealtime() != null) {
            holder.time.setText(TimeUtil.getChatTime(mItem.getRealtime().getTime()));
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
        } else {

            // A time header shows on the first row and whenever a message comes at least 10000 ms
            // after the one above it; for example 9500 ms after shows none and 10000 ms after
            // shows one. Rows below the first need a non-null realtime on both messages.
            if (position == 0) {
                holder.time.setText(mItem.getAddtime());
                holder.time.setVisibility(View.VISIBLE);
            } else if (position > 0 && (mItem.getRealtime().getTime() - mMsgList.get(position - 1).getRealtime().getTime() >= 10000)) {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(mItem.getAddtime());
            } else {
                holder.time.setVisibility(View.GONE);
            }

            if (mItem.getHeadurl() != null) {
                ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(mItem.getHeadurl()), holder.head, MyUtils.getOptions());
            }
            // finish selects the send state: 0 (sending) shows the spinner and blocks clicks, 1
            // (done) hides both, -1 (failed) shows the retry button; null leaves both as the
            // recycled row had them.
            if (mItem.getFinish() != null && mItem.getFinish() == 0) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.btnNothing.setVisibility(View.GONE);
                holder.relativeLayout.setClickable(false);
            } else if (mItem.getFinish() != null && mItem.getFinish() == 1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.btnNothing.setVisibility(View.GONE);
                holder.relativeLayout.setClickable(true);
            } else if (mItem.getFinish() != null && mItem.getFinish() == -1) {
                holder.progressBar.setVisibility(View.GONE);
                holder.btnNothing.setVisibility(View.VISIBLE);
                // The failed message's current index is stored on the item.
                mItem.setPosition(position);
                holder.relativeLayout.setClickable(true);
                holder.btnNothing.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final MyAlertDialog sendAgainDialog = new MyAlertDialog(mContext.getActivity(), R.style.mystyle, mContext.getString(R.string.send_again));
                        sendAgainDialog.show();
                        // Choosing 1 removes the failed message from the list and hands it to
                        // resultListener, which must be set through setResultListener before this
                        // button is used.
                        sendAgainDialog.setListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    holder.btnNothing.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                    mMsgList.remove(mItem);
                                    notifyDataSetChanged();
                                    resultListener.onResult(mItem);
                                }
                                dialog.dismiss();
                            }
                        });

                    }
                });
            }
            // Tapping an avatar opens the sender's profile by user id.
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(mContext.getActivity(), DoctorInfoActivity.class);
                    intent.putExtra("userid", mItem.getUserid());
                    mContext.startActivity(intent);
                    MyUtils.inActicity(mContext.getActivity());
                }
            });

            // Names show only on incoming messages; with names off the field is made INVISIBLE, so
            // it keeps its space, not GONE.
            if (isNameShow) {
                if (!mItem.getComMeg()) {
                    holder.name.setVisibility(View.GONE);
                } else {
                    holder.name.setVisibility(View.VISIBLE);
                }
                holder.name.setText(mItem.getRealname() + "-" + mItem.getDept());
                // A long press on another member's avatar sends "@name " and the user id to the
                // mention listener, set through setAtWhoListener; on the user's own avatar it
                // returns false and the press is not consumed.
                holder.head.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (mItem.getUserid().equals(DataManger.doctor.getUserid())) {
                            return false;
                        } else {
                            String atWho = "@" + mItem.getRealname() + " ";
                            String atUserID = mItem.getUserid();

                            AtWhoEntity atWhoEntity = new AtWhoEntity();
                            atWhoEntity.setAtWho(atWho);
                            atWhoEntity.setAtUserId(atUserID);

                            myAtWhoListener.atWhoListener(atWhoEntity);
                            return true;
                        }

                    }
                });
            } else {
                holder.name.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setAtWhoListener(MyAtWhoListener myAtWhoListener) {
        this.myAtWhoListener = myAtWhoListener;
    }


    private void fillTextMessageHolder(TextMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.msg = (TextDoubleView) convertView.findViewById(R.id.textView2);
    }

    private void fillImageMessageHolder(ImageMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.ivphoto = (ChatImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.ivphoto1 = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo1);

    }

    private void fillVideoMessageHolder(VideoMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.ivphoto = (ChatImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.ivProgress = (MyProgressBar) convertView.findViewById(R.id.iv_chart_item_video_pro);
        holder.videoSize = (TextView) convertView.findViewById(R.id.video_size);
        holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);
    }

    private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.imageUnread = (ImageView) convertView.findViewById(R.id.iv_chart_item_audio);
    }

    private void fillOfficeMessageHolder(OfficeMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.office = (ImageView) convertView.findViewById(R.id.iv_chart_item_office);
        holder.officeName = (TextView) convertView.findViewById(R.id.iv_chart_item_name);
        holder.officeSize = (TextView) convertView.findViewById(R.id.iv_chart_item_size);
        holder.officeLoad = (TextView) convertView.findViewById(R.id.iv_chart_item_load);

    }

    private void fillWithDrawTextMessageHolder(WithDrawMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.msg = (TextView) convertView.findViewById(R.id.textView2);
    }

    private void fillGifMessageHolder(GifMessageHolder holder, View convertView) {
        fillBaseMessageholder(holder, convertView);
        holder.text_gif = (TextView) convertView.findViewById(R.id.text_gif);
        holder.chat_item_gif = (ImageView) convertView.findViewById(R.id.chat_item_gif);
    }

    /**
     * Every row layout is searched for the same ids; rlMessage and relativeLayout both hold the
     * view with id relativeLayout1, and the handlers use relativeLayout.
     */
    private void fillBaseMessageholder(MessageHolderBase holder, View convertView) {
        holder.head = (CircleImg) convertView.findViewById(R.id.icon);
        holder.time = (TextView) convertView.findViewById(R.id.datetime);
        holder.rlMessage = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
        holder.name = (TextView) convertView.findViewById(R.id.icon_name);
        holder.btnNothing = (ImageButton) convertView.findViewById(R.id.progressBar1_nothing);
        holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
    }


    /**
     * comMeg true picks an OTHER layout and false a MINE layout, while withdraw notices use the
     * one withdraw layout for both sides. Unknown kinds, positions past the end, null items and
     * any exception give -1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = MESSAGE_TYPE_INVALID;

        try {
            if (position < mMsgList.size()) {
                ChatInfo item = mMsgList.get(position);
                if (item != null) {
                    boolean isComMeg = item.getComMeg();
                    int msgType = item.getTypeid();
                    if (isComMeg) {
                        switch (msgType) {
                            case ChatInfo.MESSAGE_TYPE_WITHDRAW:
                                type = MESSAGE_TYPE_OTHER_WITHDRAW;
                                break;
                            case ChatInfo.MESSAGE_TYPE_TEXT:
                                type = MESSAGE_TYPE_OTHER_TEXT;
                                break;
                            case ChatInfo.MESSAGE_TYPE_IMG:
                                type = MESSAGE_TYPE_OTHER_IMAGE;
                                break;
                            case ChatInfo.MESSAGE_TYPE_DIVEO:
                                type = MESSAGE_TYPE_OTHER_DIVEO;
                                break;
                            case ChatInfo.MESSAGE_TYPE_RECORD:
                                type = MESSAGE_TYPE_OTHER_AUDIO;
                                break;
                            case ChatInfo.MESSAGE_TYPE_OFFICE:
                                type = MESSAGE_TYPE_OTHER_OFFICE;
                                break;
                            case ChatInfo.MESSAGE_TYPE_GIFEMO:
                                type = MESSAGE_TYPE_OTHER_GIF;
                                break;
                        }
                    } else {
                        switch (msgType) {
                            case ChatInfo.MESSAGE_TYPE_WITHDRAW:
                                type = MESSAGE_TYPE_OTHER_WITHDRAW;
                                break;
                            case ChatInfo.MESSAGE_TYPE_TEXT:
                                type = MESSAGE_TYPE_MINE_TEXT;
                                break;
                            case ChatInfo.MESSAGE_TYPE_IMG:
                                type = MESSAGE_TYPE_MINE_IMAGE;
                                break;
                            case ChatInfo.MESSAGE_TYPE_DIVEO:
                                type = MESSAGE_TYPE_MINE_DIVEO;
                                break;
                            case ChatInfo.MESSAGE_TYPE_RECORD:
                                type = MESSAGE_TYPE_MINE_AUDIO;
                                break;
                            case ChatInfo.MESSAGE_TYPE_OFFICE:
                                type = MESSAGE_TYPE_MINE_OFFICE;
                                break;
                            case ChatInfo.MESSAGE_TYPE_GIFEMO:
                                type = MESSAGE_TYPE_MINE_GIF;
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }


    /**
     * getView matches recycled rows by holder class, and each mine/other pair of layouts shares
     * one subclass.
     */
    private static class MessageHolderBase {
        ProgressBar progressBar;
        CircleImg head;
        TextView time;
        TextView name;
        ImageButton btnNothing;
        RelativeLayout rlMessage;
        RelativeLayout relativeLayout;
    }

    private static class TextMessageHolder extends MessageHolderBase {
        TextDoubleView msg;
    }

    private static class ImageMessageHolder extends MessageHolderBase {
        private ChatImageView ivphoto;
        private ImageView ivphoto1;
    }

    private static class GifMessageHolder extends MessageHolderBase {
        TextView text_gif;
        ImageView chat_item_gif;
    }

    private static class VideoMessageHolder extends MessageHolderBase {
        ChatImageView ivphoto;
        MyProgressBar ivProgress;
        TextView videoSize;
        TextView videoTime;
    }

    private static class AudioMessageHolder extends MessageHolderBase {
        TextView voiceTime;
        ImageView ivphoto;
        ImageView imageUnread;
    }

    private static class OfficeMessageHolder extends MessageHolderBase {
        ImageView office;
        TextView officeSize;
        TextView officeName;
        TextView officeLoad;
    }

    private static class WithDrawMessageHolder extends MessageHolderBase {
        TextView msg;
    }

    /**
     * Builds the pager list from every image message in list order, using the file url when the
     * local file exists and the message text otherwise.
     */
    private void showImageSList(String text) {

        Intent intent = new Intent(mContext.getActivity(), ImagePagerActivity.class);
        ArrayList<String> images = new ArrayList<String>();
        int conut = mMsgList.size();
        for (int i = 0; i < conut; i++) {
            ChatInfo mItem = mMsgList.get(i);
            if (mItem.getTypeid() == ChatInfo.MESSAGE_TYPE_IMG && !mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                images.add("file://" + mItem.getFilePath());
            } else if (mItem.getTypeid() == ChatInfo.MESSAGE_TYPE_IMG) {
                images.add(mItem.getText());
            }
        }
        // The start page is the first entry equal to text; for images A, B, C and text B it is 1,
        // and with no match no start index is passed.
        conut = images.size();
        for (int j = 0; j < conut; j++) {
            if (images.get(j).equals(text)) {
                intent.putExtra(ImagePagerActivity.IMAGEPOSTION, j);
                break;
            }
        }
        intent.putStringArrayListExtra(ImagePagerActivity.IMAGESNAME, images);
        mContext.getActivity().startActivity(intent);
        mContext.getActivity().overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
    }


    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Removes by the int index the retract action stored (intValue makes remove(int) apply, not
     * remove(Object)), then appends the given message at the end and scrolls there; for example a
     * message at index 3 of 10 ends up at index 9. getPosition must be non-null and still match
     * the list.
     */
    public void deleteMessage(ChatInfo chatInfo) {
        SimpleHUD.dismiss();
        mMsgList.remove(chatInfo.getPosition().intValue());
        upDateMsg(chatInfo);
        FragmentChat.mMsgListView.setSelection(getCount() - 1);
    }

    /**
     * Records the touch point for the bubble menu and returns false so the long click still fires.
     */
    public class popActionOnTouchL implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            return false;
        }
    }

    /**
     * Shows a fixed toast and does not consume the long press.
     */
    public class OnLongClick implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            Toast.makeText(mContext.getActivity(), "asdad", Toast.LENGTH_LONG).show();
            return false;
        }

    }

    /**
     * position is the list index at bind time, fromOrTo is the item's comMeg (true for incoming),
     * and tag picks the menu layout in the bubble.
     */
    public class popAction implements View.OnLongClickListener {
        int position;
        View view;
        boolean fromOrTo;
        int tag;//0文字，1图片，2视频/动图，3语音

        public popAction(View view, int pos, boolean fromOrTo, int tag) {
            this.position = pos;
            this.view = view;
            this.fromOrTo = fromOrTo;
            this.tag = tag;

        }

        @Override
        public boolean onLongClick(View v) {
            // Non-admins get no menu on others' images, video, GIFs or voice. Admins get one on
            // any incoming row with last argument 1, non-admins get one on others' text with 0,
            // and own rows always pass 1.
            if (tag > 0 && fromOrTo && ((GroupChatActivity) mContext.getActivity()).isAdmin() < 1) {
            } else {
                if (fromOrTo && ((GroupChatActivity) mContext.getActivity()).isAdmin() > 0) {

                    // The bubble sits 100 px left of the touch point and above it by the distance
                    // from the touch to the view's bottom plus 140; for example height 200 and
                    // touchY 50 give a vertical offset of -290.
                    bubbleView.showBelowView(view, true, touchX - 100, -(view.getHeight() - touchY + 140), tag, 1);

                } else if (fromOrTo && tag == 0 && ((GroupChatActivity) mContext.getActivity()).isAdmin() < 1) {
                    bubbleView.showBelowView(view, true, touchX - 100, -(view.getHeight() - touchY + 140), tag, 0);
                } else if (fromOrTo) {
                    return false;
                } else {
                    bubbleView.showBelowView(view, true, touchX - 100, -(view.getHeight() - touchY + 140), tag, 1);
                }
                // The listener is set again on each long press, because the one bubble is shared
                // by all rows.
                bubbleView.setOnActionItemClickListener(new BubbleView.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        switch (pos) {
                            case 0:

                                // Stray % and + are escaped before URL-decoding so they survive:
                                // 50%+1 becomes 50%25%2B1 and decodes back to 50%+1, while %20 in
                                // the text decodes to a space.
                                try {
                                    ClipboardManager cm = (ClipboardManager) mContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                    // gbkEn escapes only '%' and '+'; a bare '+', or a '%' without two
                                    // hex digits, is the sender's own text and is kept as it is.
                                    cm.setText(URLDecoder.decode(mMsgList.get(position).getText()
                                            .replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), "UTF-8"));
                                    Toast.makeText(mContext.getActivity(), "文本已复制 ", Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext.getActivity(), "文本已复制失败 ", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 1:
                                // On confirm (which == 1) the message is marked retracted with
                                // retracement 0, given its index for deleteMessage, and posted on
                                // the EventBus; the loading HUD shown here is dismissed in
                                // deleteMessage.
                                final MyAlertDialog myAlertDialog = new MyAlertDialog(mContext.getActivity(),
                                        R.style.mystyle, mContext.getString(R.string.bbs_chat_retracement));
                                myAlertDialog.setListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 1) {
                                            SimpleHUD.showLoadingMessage(mContext.getActivity(), "回撤中...", true);
                                            ChatInfo chatInfo = mMsgList.get(position);
                                            chatInfo.setRetracement(0);
                                            chatInfo.setPosition(position);
                                            // The null test comes first, so equals never runs on a
                                            // null team id; a missing id is filled from the
                                            // activity's group only when names are shown.
                                            if ((isNameShow && chatInfo.getTeamid() == null) || (isNameShow && chatInfo.getTeamid().equals("")))
                                                chatInfo.setTeamid(((GroupChatActivity) mContext.getActivity()).bbs.getTeamid());
                                            EventBus.getDefault().post(chatInfo);
                                        }
                                    }
                                });
                                myAlertDialog.show();
                                break;
                        }
                    }
                });
                // The press is consumed once a menu is shown; the blocked case falls through to
                // return false.
                return true;
            }
            return false;
        }
    }


    /**
     * Finds web-like addresses in the text: an http, https or ftp scheme or a www prefix, then a
     * domain ending in 2 to 6 letters or a dotted IPv4 address, optional ports and an optional
     * path. Each match becomes a sky-blue link that opens ProtocolActibty with the address.
     */
    public void MatchUrl(final Activity context, TextView textView, String text) {


        String check = "(((http|ftp|https)://|www.))(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern mpattern = Pattern.compile(check);
        Matcher mmatcher = mpattern.matcher(text);
        while (mmatcher.find()) {
            Link link = new Link(mmatcher.group());
            link.setTextColor(context.getResources().getColor(R.color.skyblue));
            StringBuilder sb = new StringBuilder();

            if (!mmatcher.group().startsWith("http://") && !mmatcher.group().startsWith("https://")) {
                sb.append("http://");
            }
            sb.append(mmatcher.group());
            final String target = sb.toString();
            link.setOnClickListener(new Link.OnClickListener() {
                                        @Override
                                        public void onClick(String clickedText) {
                                            Intent intent = new Intent(context, ProtocolActibty.class);
                                            intent.putExtra("target", target);
                                            intent.putExtra("backInteger", 3);
                                            context.startActivity(intent);
                                            MyUtils.inActicity(context);
                                        }
                                    }

            );
            // Each link is applied to the text view as soon as its match is found.
            LinkBuilder.on(textView)
                    .addLink(link)
                    .build();
        }

    }
}
