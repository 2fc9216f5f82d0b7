/*
 * Binds a chat conversation held in a static list of ChatInfo records to ListView rows, one row
 * per message. getItemViewType turns each item's sender side (getComMeg) and type id into one of
 * thirteen view types; getView then reuses a recycled row or inflates a new layout and fills a
 * holder, and a handle* method binds the data. Every handle* method starts with handleBaseMessage,
 * which sets the timestamp, avatar, send-state controls and avatar click. Touch listeners store
 * the last touch point in shared fields, and popAction reads it to place a copy/recall bubble.
 * Resend, recall and copy leave through OnResultListener, EventBus and the clipboard.
 */
package com.galnolia.adapter;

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
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.data.OSSService;
import com.galnolia.entity.ChatInfo;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.interfaces.OnResultListener;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SoundUtil;
import com.galnolia.utils.util.TimeUtil;
import com.galnolia.view.BubbleView;
import com.galnolia.view.ChatImageView;
import com.galnolia.view.CircleImg;
import com.galnolia.view.MyProgressBar;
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

public class FrendsChatAdapter extends BaseAdapter {
    /**
     * Double-tap state for text rows. These fields belong to the adapter, not to a row, so taps on
     * different messages share one counter.
     */
    int count;
    long firClick;
    long secClick;
    /**
     * Talid of the message that took the first tap. A second tap only counts as a double tap when
     * it lands on a message with the same talid.
     */
    private String talid;
    private boolean isNameShow;
    private LayoutInflater mInflater;
    private FriendChatActivity mContext;
    private SoundUtil mSoundUtil;
    /**
     * Audio bubble width bounds in pixels, set from the screen width in the constructor and used
     * in handleAudioMessage.
     */
    private int mMinItemWith;
    private int mMaxItemWith;
    /**
     * Static and shared. The constructor points it at the caller's list, so this adapter, the
     * caller and any other code holding that list all see the same object; popAction and
     * deleteMessage index into it by position.
     */
    public static List<ChatInfo> mMsgList = new ArrayList<>();
    /**
     * View type ids. ListView requires every value returned by getItemViewType, other than -1, to
     * be below getViewTypeCount, so 0..12 here pairs with VIEW_TYPE_COUNT 13. For ListView, -1
     * means the row is never recycled.
     */
    private static final int MESSAGE_TYPE_INVALID = -1;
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
    private static final int VIEW_TYPE_COUNT = 13;
    private static final int MESSAGE_TYPE_MINE_GIF = 11;
    private static final int MESSAGE_TYPE_OTHER_GIF = 12;
    /**
     * Called when the user confirms resending an unsent message; setResultListener has to run
     * before that dialog can be confirmed.
     */
    private OnResultListener resultListener;
    /**
     * One popup shared by every row; each long press re-registers its item click listener, so only
     * the latest press's position is acted on.
     */
    BubbleView bubbleView;
    /**
     * Used by handleGifMessage to look up the URL for an emoticon name; released in onDestroy.
     */
    DBHelper dbHelper;
    private Animation animation;

    /**
     * The caller's list is emptied and then adopted by reference, so rows come only from later
     * calls to setmMsgList, upDateMsg or addupDateMsgByList. On a 1080 px wide screen the audio
     * bounds come out as 378 px max and 216 px min.
     */
    public FrendsChatAdapter(final FriendChatActivity context, boolean nameShowFlag, List<ChatInfo> msgList) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSoundUtil = SoundUtil.getInstance();
        isNameShow = nameShowFlag;
        animation = AnimationUtils.loadAnimation(mContext, R.anim.chat_list_animation_item);
        // Clearing happens before assignment, so whatever the caller put in msgList beforehand is
        // dropped and never displayed.
        msgList.clear();
        mMsgList = msgList;
        bubbleView = new BubbleView(mContext, R.layout.layout_chat_item_copy_delete_menu);
        dbHelper = new DBHelper(mContext);
        // Measures the real display so audio bubble widths scale with screen size rather than with
        // the list's own width.
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.35f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.2f);
    }

    /**
     * Meant for the owning activity's teardown; releases the DB helper and the SoundUtil instance
     * taken in the constructor. Both are null-checked, so calling it twice only repeats the
     * release calls.
     */
    public void onDestroy() {
        if (dbHelper != null) {
            dbHelper.cleanup();
        }
        if (mSoundUtil != null) {
            mSoundUtil.release();
        }
    }

    /**
     * When the current list is empty, the given list replaces it by reference, so later edits land
     * in the caller's list. Otherwise the items are inserted before the current last element, not
     * after it: [a, b, c] plus [x, y] gives [a, b, x, y, c].
     */
    public void setmMsgList(List<ChatInfo> msgList) {
        if ((mMsgList != null && mMsgList.isEmpty()) || mMsgList.size() == 0) {
            mMsgList = msgList;
        } else {
            mMsgList.addAll(mMsgList.size() - 1, msgList);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends one message at the end (the bottom row) and refreshes the list.
     */
    public void upDateMsg(ChatInfo msg) {
        mMsgList.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Prepends a batch, keeping its order: [c, d] plus [a, b] gives [a, b, c, d]. Every existing
     * position shifts by list.size(), and rows rebind after notifyDataSetChanged.
     */
    public void addupDateMsgByList(List<ChatInfo> list) {
        mMsgList.addAll(0, list);
        notifyDataSetChanged();

    }

    /**
     * Returns 0 for both a null and an empty list.
     */
    public int getCount() {
        return mMsgList != null && !mMsgList.isEmpty() ? mMsgList.size() : 0;
    }

    public ChatInfo getItem(int position) {
        return mMsgList.get(position);
    }

    /**
     * The id is the position, so ids are not stable when items are prepended or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Works in three stages: decide whether convertView can be reused, inflate and fill a new
     * holder if not, then bind the item by its typeid.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // The reuse check compares only the holder class, so the mine and other layouts of one
        // kind both pass it; keeping them apart relies on ListView recycling rows per view type. A
        // convertView without a tag skips the check and is kept.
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
                    case MESSAGE_TYPE_MINE_GIF:
                    case MESSAGE_TYPE_OTHER_GIF:
                        if (!(converHolder instanceof GifMessageHolder)) convertView = null;
                        break;
                }
            }
        }

        MessageHolderBase holder;
        // For a type not listed below, including -1, holder stays a plain base holder and the row
        // is an empty view.
        if (convertView == null && mInflater != null) {
            holder = new MessageHolderBase();
            switch (type) {

                case MESSAGE_TYPE_MINE_TEXT:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_text_message_item, null,
                            false);
                    holder = new TextMessageHolder();
                    // The tag is set before filling because the reuse check above and the else
                    // branch below both read the holder back from the tag.
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_TEXT:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_text_message_item, null,
                            false);
                    holder = new TextMessageHolder();
                    convertView.setTag(holder);
                    fillTextMessageHolder((TextMessageHolder) holder, convertView);
                    break;

                case MESSAGE_TYPE_MINE_IMAGE:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_image_message_item, null,
                            false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_IMAGE:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_image_message_item, null,
                            false);
                    holder = new ImageMessageHolder();
                    convertView.setTag(holder);
                    fillImageMessageHolder((ImageMessageHolder) holder, convertView);
                    break;

                case MESSAGE_TYPE_MINE_DIVEO:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_video_message_item, null,
                            false);
                    holder = new VideoMessageHolder();
                    convertView.setTag(holder);
                    fillVideoMessageHolder((VideoMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_DIVEO:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_video_message_item, null,
                            false);
                    holder = new VideoMessageHolder();
                    convertView.setTag(holder);
                    fillVideoMessageHolder((VideoMessageHolder) holder, convertView);
                    break;

                case MESSAGE_TYPE_MINE_AUDIO:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_audio_message_item, null,
                            false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_AUDIO:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_audio_message_item, null,
                            false);
                    holder = new AudioMessageHolder();
                    convertView.setTag(holder);
                    fillAudioMessageHolder((AudioMessageHolder) holder, convertView);
                    break;

                case MESSAGE_TYPE_MINE_OFFICE:
                    convertView = mInflater.inflate(R.layout.zf_chat_mine_office_message_item, null,
                            false);
                    holder = new OfficeMessageHolder();
                    convertView.setTag(holder);
                    fillOfficeMessageHolder((OfficeMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_OFFICE:
                    convertView = mInflater.inflate(R.layout.zf_chat_other_office_message_item, null,
                            false);
                    holder = new OfficeMessageHolder();
                    convertView.setTag(holder);
                    fillOfficeMessageHolder((OfficeMessageHolder) holder, convertView);
                    break;
                case MESSAGE_TYPE_OTHER_WITHDRAW:
                    convertView = mInflater.inflate(R.layout.zf_chat_wtihdraw_message_item, null,
                            false);
                    holder = new WithDrawMessageHolder();
                    convertView.setTag(holder);
                    fillWithDrawTextMessageHolder((WithDrawMessageHolder) holder, convertView);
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
                default:
                    // An untagged empty View; type -1 rows are not recycled by ListView, so this
                    // view is not handed back as convertView.
                    convertView = new View(mContext);
                    break;

            }
        } else {
            // A reused row keeps the holder created when it was inflated; its child views still
            // show the previous message until the handle* method overwrites them.
            holder = (MessageHolderBase) convertView.getTag();
        }
        // Dispatch uses the item's typeid, not the view type: 0 text, 1 image, 2 video, 3 audio, 4
        // office, -1 withdrawn, 5 gif. Only the text branch checks the holder class. The other
        // casts rely on getItemViewType having mapped the same typeid to the matching holder, so
        // the two switches have to stay in step.
        final ChatInfo mItem = mMsgList.get(position);
        if (mItem != null) {
            int msgType = mItem.getTypeid();
            if (msgType == 0) {// text
                if (holder instanceof TextMessageHolder) {
                    handleTextMessage((TextMessageHolder) holder, mItem, parent, position);
                }
            } else if (msgType == 1) {//image
                handleImageMessage((ImageMessageHolder) holder, mItem, parent, position);
            } else if (msgType == 2) {//video
                handleVideoMessage((VideoMessageHolder) holder, mItem, parent, position);
            } else if (msgType == 3) {//audio
                handleAudioMessage((AudioMessageHolder) holder, mItem, parent, position);
            } else if (msgType == 4) {//office
                handleOfficeMessage((OfficeMessageHolder) holder, mItem, parent, position);
            } else if (msgType == -1) {//withdraw
                // Withdrawn messages map to MESSAGE_TYPE_OTHER_WITHDRAW on both sides, so the
                // holder here is always a WithDrawMessageHolder whoever sent the message.
                handleWithDrwaTextMessage((WithDrawMessageHolder) holder, mItem, parent, position);
            } else if (msgType == 5) {
                handleGifMessage((GifMessageHolder) holder, mItem, parent, position);
            }

        }
        return convertView;

    }

    /**
     * Emoticons are converted first and links are laid over the converted text. A double tap opens
     * the text full-screen, and only delivered messages (finish 1) get the long-press bubble.
     */
    private void handleTextMessage(final TextMessageHolder holder, final ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        holder.msg.setText(EmoticonsUtils.convertExpression(mContext, holder.msg, mItem.getText()));// text
        matchUrl(mContext, holder.msg, mItem.getText());
        // Trace: first ACTION_DOWN on message A at t=1000 sets count 1 and talid A. A second down
        // on A at t=1500 gives 500 < 900 and opens TextBigActivty. Either way the counters reset
        // after the second tap. A second tap on another message falls to the last branch and also
        // resets, so that tap does not start a new double tap.
        holder.msg.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stored for popAction even when this touch is not a tap that starts the
                // double-tap logic.
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    count++;
                    if (count == 1) {// 首次点击
                        talid = mItem.getTalid();
                        firClick = System.currentTimeMillis();
                    } else if (count == 2 && talid != null && talid.equals(mItem.getTalid())) {// 再次点击
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 900) {// 双击事件
                            // 跳转到放大页面
                            Intent intent = new Intent(mContext, TextBigActivty.class);
                            // Passes the TextView's CharSequence, which carries the emoticon and
                            // link spans, not the raw message text.
                            intent.putExtra("text", holder.msg.getText());
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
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
                // Returning false lets the TextView go on to handle clicks, link taps and the long
                // press.
                return false;
            }
        });
        if (mItem.getFinish() == 1) {
            // Tag 0 is the only tag that popAction accepts for received messages, so received text
            // is the only received content that can open the bubble.
            holder.msg.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 0));
        }
    }

    /**
     * Finds web-style addresses in text and turns each match into a clickable link on textView. A
     * click opens ProtocolActibty with the address as the "target" extra.
     */
    public void matchUrl(final Activity context, TextView textView, String text) {
        // Matches a scheme prefix or "www", then a host with a 2 to 6 letter ending or a dotted
        // four-number address, then an optional port and path.
        String check = "(((http|ftp|https)://|www.))(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern mpattern = Pattern.compile(check);
        Matcher mmatcher = mpattern.matcher(text);
        while (mmatcher.find()) {
            Link link = new Link(mmatcher.group());
            link.setTextColor(context.getResources().getColor(R.color.skyblue));
            final StringBuilder string = new StringBuilder();
            if (!mmatcher.group().startsWith("http://") && !mmatcher.group().startsWith("https://")) {
                string.append("http://");
            }
            string.append(mmatcher.group());
            link.setOnClickListener(new Link.OnClickListener() {

                @Override
                public void onClick(String clickedText) {
                    Intent intent = new Intent(context, ProtocolActibty.class);
                    intent.putExtra("target", string.toString());
                    intent.putExtra("backInteger", 3);
                    context.startActivity(intent);
                    MyUtils.inActicity(context);
                }

            });
            // LinkBuilder is applied once for each match, each time with only that match's Link.
            LinkBuilder.on(textView).addLink(link).build();
        }

    }

    /**
     * Chooses between an animated view and a static view. Any text containing ".gif", in any
     * letter case, goes to ivphoto1 through Glide. Everything else goes to ivphoto through
     * ImageLoader, from the local file when it exists and otherwise from the OSS URL with a fixed
     * suffix appended.
     */
    private void handleImageMessage(ImageMessageHolder holder, ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        holder.ivphoto.setVisibility(View.VISIBLE);
        // Resets to the stub first so a recycled row does not briefly show the previous message's
        // picture.
        holder.ivphoto.setImageResource(R.drawable.ic_stub);
        String url;
        if (mItem.getText() != null && ((mItem.getText()).toLowerCase()).lastIndexOf(".gif") != -1) {
            holder.ivphoto.setVisibility(View.GONE);
            holder.ivphoto1.setVisibility(View.VISIBLE);
            // An empty file path means there is no local copy. The gif branch does not check that
            // the file exists, unlike the static branch below.
            if (!mItem.getFilePath().equals("")) {// have png
                url = mItem.getFilePath();
            } else {
                url = mItem.getUrl();
            }
            Glide.with(mContext).load(url).asGif().placeholder(R.drawable.ic_stub)
                    .into(holder.ivphoto1);
            if (mItem.getFinish() == 1) {
                holder.ivphoto1.setOnTouchListener(new popActionOnTouchL());
                holder.ivphoto1.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 1));
            }
        } else {
            holder.ivphoto1.setVisibility(View.GONE);
            if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                url = "file://" + mItem.getFilePath();
            } else {
                url = OSSService.getInstance().getImageUrl(mItem.getText())
                        + "@400w_400h_80q.jpg";
            }
            ImageLoader.getInstance().displayImage(url, holder.ivphoto, MyUtils.getOptions());
            // The photo is made unclickable only while both the progress bar and the retry button
            // are visible.
            if (holder.progressBar.getVisibility() != View.GONE && holder.btnNothing.getVisibility() != View.GONE) {
                holder.ivphoto.setClickable(false);
            } else {
                holder.ivphoto.setClickable(true);
            }
            holder.ivphoto.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                        showImageSList("file://" + mItem.getFilePath());
                    } else {
                        showImageSList(mItem.getText());
                    }

                }

            });

            // Unlike the gif branch, this attaches the bubble for any finish value other than 0,
            // including unsent (-1) items.
            if (mItem.getFinish() != 0) {
                holder.ivphoto.setOnTouchListener(new popActionOnTouchL());
                holder.ivphoto.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 3));
            }
        }
    }

    /**
     * Resolves the emoticon name in the message text to an animation URL through dbHelper. When no
     * URL is found, the name is shown in brackets instead: text "smile" becomes "[smile]".
     */
    private void handleGifMessage(GifMessageHolder holder, ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        String url;
        if (dbHelper != null) {
            url = dbHelper.queryEmoticonBean1(mItem.getText());

            if (url != null) {
                Glide.with(mContext).load(url).asGif().placeholder(R.drawable.ic_stub).crossFade().centerCrop()
                        .into(holder.chat_item_gif);
            } else {
                holder.text_gif.setText("[" + mItem.getText() + "]");
            }
        }
    }

    /**
     * A URL that MyUtils.isHttp rejects is treated as a local path for the thumbnail; any other
     * URL goes through the OSS image URL builder.
     */
    private void handleVideoMessage(VideoMessageHolder holder, final ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        if (!MyUtils.isHttp(mItem.getUrl())) {
            ImageLoader.getInstance().displayImage("file://" + mItem.getUrl(), holder.ivphoto,
                    MyUtils.getOptions());
        } else {
            ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(mItem.getUrl()), holder.ivphoto,
                    MyUtils.getOptions());
        }
        // The row's progress bar and size label are handed to the item itself, so whatever updates
        // the item can reach the views of the row that currently shows it.
        mItem.setProgressBar(holder.ivProgress);
        mItem.setFileSize(holder.videoSize);
        // A null or zero size shows an empty label rather than "0".
        holder.videoSize.setText(mItem.getSize() != null && mItem.getSize() > 0 ? MyUtils.formetFileSize(mItem.getSize()) : "");
        holder.videoTime.setText(TimeUtil.formetVideoTime(mItem.getTime()));
        if (mItem.getFinish() == 1) {
            holder.ivProgress.setVisibility(View.GONE);
        }
        // The player source is chosen in this order: an existing local file, a cached URL for this
        // chat, then a network fetch. The first two send typeid 1 with a path; the network case
        // sends typeid 0 with the chat id, the size and the message text as media id.
        holder.ivphoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoActivity.class);
                if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                    intent.putExtra("typeid", 1);
                    intent.putExtra("mediaid", mItem.getFilePath());
                } else {
                    String url = MyDBServlet.getCache(FriendChatActivity.messageid, mItem.getText());
                    if (url != null) {
                        intent.putExtra("typeid", 1);
                        intent.putExtra("mediaid", url);
                    } else {// net
                        intent.putExtra("chatid", FriendChatActivity.messageid);
                        intent.putExtra("size", mItem.getSize());
                        intent.putExtra("typeid", 0);
                        intent.putExtra("mediaid", mItem.getText());
                    }
                }
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
            }
        });
        if (mItem.getFinish() == 1) {
            holder.ivphoto.setOnTouchListener(new popActionOnTouchL());
            holder.ivphoto.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 3));
        }
    }

    /**
     * Sets the left or right voice icon by sender. The unread dot is checked only for received
     * messages, and the bubble width grows with the clip length. A click clears the unread mark
     * and plays from the local file, the cache or the remote URL.
     */
    private void handleAudioMessage(final AudioMessageHolder holder, final ChatInfo mItem, View parent,
                                    int position) {
        handleBaseMessage(holder, mItem, position);
        holder.rlMessage.setVisibility(View.VISIBLE);
        if (mItem.getComMeg()) {
            holder.ivphoto.setImageResource(R.drawable.btn_voice_left_selector);
            if (MyDBServlet.isFrendUAudioUnread(mItem.getTouser(), mItem.getTalid(), mItem.getTypeid())) {
                holder.imageUnread.setVisibility(View.VISIBLE);
            } else {
                holder.imageUnread.setVisibility(View.GONE);
            }
        } else {
            holder.ivphoto.setImageResource(R.drawable.btn_voice_right_selector);
        }
        if (mItem.getTime() != null) {
            holder.voiceTime.setText(SoundUtil.convertVoiceTime(mItem.getTime()));
        }
        // Only the message SoundUtil has marked as current, with playback running, gets its
        // animation restarted on this recycled icon. A row that is not current is stopped only
        // while nothing is playing, and the mixed cases leave the icon as it was.
        if (mSoundUtil.UNIQUE_IMG_ID.equals(mItem.getTalid()) && MediaManager.isPlaying()) {
            mSoundUtil.startVoiceAnim(holder.ivphoto, mItem);
        } else if (!mSoundUtil.UNIQUE_IMG_ID.equals(mItem.getTalid()) && !MediaManager.isPlaying()) {
            mSoundUtil.stopVoiceAnim(holder.ivphoto, mItem);
        }
        ViewGroup.LayoutParams lParams = holder.relativeLayout1.getLayoutParams();
        // Width = min + max / 90 * seconds. With min 216 and max 378, a 10 s clip gives 216 + 42 =
        // 258 px and a 90 s clip gives 594 px.
        lParams.width = (int) (mMinItemWith + mMaxItemWith / 90f * getItem(position).getTime());
        holder.relativeLayout1.setLayoutParams(lParams);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.imageUnread.getVisibility() == View.VISIBLE && mItem.getComMeg()) {
                    holder.imageUnread.setVisibility(View.GONE);
                    MyDBServlet.deleleFrendAudioUnread(mItem.getTouser(), mItem.getTalid(), mItem.getTypeid());
                }
                // The tapped icon and its side (1 received, 2 sent) are written into SoundUtil's
                // SAVE_BEFORE fields before playback starts.
                mSoundUtil.SAVE_BEFORE_VOICE_IMAGE = holder.ivphoto;
                if (mItem.getComMeg()) {// left
                    mSoundUtil.SAVE_BEFORE_VOICE_STATE = 1;
                } else {// right
                    mSoundUtil.SAVE_BEFORE_VOICE_STATE = 2;
                }
                // The last playRecorder argument is true for the two local sources (file path or
                // cached URL) and false for the remote URL.
                if (!mItem.getFilePath().equals("") && new File(mItem.getFilePath()).exists()) {
                    mSoundUtil.playRecorder(mContext, mItem.getFilePath(),
                            FriendChatActivity.messageid, holder.ivphoto, mItem, true);
                } else {
                    String url = MyDBServlet.getCache(FriendChatActivity.messageid, mItem.getText());
                    if (url != null) {
                        mSoundUtil.playRecorder(mContext, url,
                                FriendChatActivity.messageid, holder.ivphoto, mItem, true);
                    } else {
                        mSoundUtil.playRecorder(mContext, mItem.getUrl(),
                                FriendChatActivity.messageid, holder.ivphoto, mItem, false);
                    }
                }
            }
        });

        if (mItem.getFinish() == 1) {
            holder.relativeLayout.setOnTouchListener(new popActionOnTouchL());
            holder.relativeLayout.setOnLongClickListener(new popAction(holder.relativeLayout, position, mMsgList.get(position).getComMeg(), 3));
        }
    }

    /**
     * Shows the file's name, size and a fixed upload label, and picks an icon from the file
     * extension. A click opens the file, or the video player for video files.
     */
    private void handleOfficeMessage(final OfficeMessageHolder holder, final ChatInfo mItem, View parent,
                                     int position) {
        handleBaseMessage(holder, mItem, position);
        if (mItem.getFilename() == null) {
            mItem.setFilename("");
        }
        // Office rows get no long-press bubble; clearing the listener keeps any left on the view
        // from acting here.
        holder.relativeLayout.setOnLongClickListener(null);
        holder.officeName.setText(mItem.getFilename());
        holder.officeSize.setText(MyUtils.formetFileSize(mItem.getSize()));
        holder.officeLoad.setText("由pc上传");
        final int fileIcon;
        // Extension tests are case-sensitive substring searches, and the first match wins.
        // "report.docx" contains ".doc" and gets the Word icon; "SCAN.PDF" matches nothing and
        // gets the launcher icon.
        if (mItem.getFilename().lastIndexOf(".doc") != -1
                || mItem.getFilename().lastIndexOf(".docx") != -1) {
            fileIcon = R.drawable.office_word;
        } else if (mItem.getFilename().lastIndexOf(".ppt") != -1
                || mItem.getFilename().lastIndexOf(".pptx") != -1) {
            fileIcon = R.drawable.office_ppt;
        } else if (mItem.getFilename().lastIndexOf(".xls") != -1
                || mItem.getFilename().lastIndexOf(".xlsx") != -1) {
            fileIcon = R.drawable.office_execl;
        } else if (mItem.getFilename().lastIndexOf(".pdf") != -1) {
            fileIcon = R.drawable.office_dbf;
        } else if (mItem.getFilename().lastIndexOf(".mp4") != -1
                || mItem.getFilename().lastIndexOf(".avi ") != -1
                || mItem.getFilename().lastIndexOf(".flv ") != -1) {
            fileIcon = R.drawable.file_video;
        } else if (mItem.getFilename().lastIndexOf(".mp3") != -1) {
            fileIcon = R.drawable.file_mp3;
        } else if (mItem.getFilename().lastIndexOf(".jpg") != -1
                || mItem.getFilename().lastIndexOf(".png") != -1
                || mItem.getFilename().lastIndexOf(".jpeg") != -1) {
            fileIcon = R.drawable.file_image;
        } else if (mItem.getFilename().lastIndexOf(".txt") != -1) {
            fileIcon = R.drawable.file_text;
        } else {
            fileIcon = R.drawable.ic_launcher;
        }
        ImageLoader.getInstance()
                .displayImage("drawable://" + fileIcon, holder.office);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The cache is keyed by the file URL here, while video and audio rows key it by
                // message text.
                String url = MyDBServlet.getCache(FriendChatActivity.messageid, mItem.getUrl());
                if (url != null) {
                    intent.putExtra("urlPath", url);
                } else {
                    intent.putExtra("urlPath", mItem.getUrl());
                }
                intent.putExtra("chatid", FriendChatActivity.messageid);
                // The chosen drawable id is also sent as the file type, and the same id decides
                // which activity opens the file.
                intent.putExtra("fileType", fileIcon);
                intent.putExtra("fileName", mItem.getFilename());
                intent.putExtra("fileLength", mItem.getSize());
                if (fileIcon != R.drawable.file_video) {
                    intent.setClass(mContext, OpenFileActivity.class);
                } else {
                    intent.setClass(mContext, BigvideoActvivty.class);
                }
                mContext.startActivity(intent);
                MyUtils.inActicity(mContext);
            }
        });
    }

    /**
     * The message is shown as the sender's real name followed by the stored text, with no
     * separator added.
     */
    private void handleWithDrwaTextMessage(WithDrawMessageHolder holder, ChatInfo mItem, View parent, int position) {
        handleBaseMessage(holder, mItem, position);
        holder.msg.setText(mItem.getRealname() + mItem.getText());
    }


    /**
     * Withdrawn items (typeid -1) only get their realtime timestamp shown and skip the rest. Every
     * other item gets the time rule, the avatar, the send-state controls, the avatar click and the
     * name.
     */
    private void handleBaseMessage(final MessageHolderBase holder, final ChatInfo mItem, final int position) {
        holder.head.setImageResource(R.drawable.heah_image);
        if (mItem.getTypeid() == -1) {
            holder.time.setText(TimeUtil.getChatTime(mItem.getRealtime().getTime()));
            holder.time.setVisibility(View.VISIBLE);
        } else {
            if (mItem.getTypeid() == -1 && mItem.getRealtime() != null) {
                holder.time.setText(TimeUtil.getChatTime(mItem.getRealtime().getTime()));
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setVisibility(View.GONE);
            } else {
                // Row 0 always shows its time. A later row shows it only when it is at least 10 s
                // after the previous item: 12:00:00 then 12:00:08 is hidden, and 12:00:00 then
                // 12:00:15 is shown.
                if (position == 0) {
                    holder.time.setText(mItem.getAddtime());
                    holder.time.setVisibility(View.VISIBLE);
                } else if (position > 0) {
                    if (mItem.getRealtime().getTime()
                            - mMsgList.get(position - 1).getRealtime().getTime() >= 10 * 1000) {
                        holder.time.setVisibility(View.VISIBLE);
                        holder.time.setText(mItem.getAddtime());
                    } else {
                        holder.time.setVisibility(View.GONE);
                    }
                }
                if (mItem.getHeadurl() != null) {
                    ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(mItem.getHeadurl()),
                            holder.head, MyUtils.getOptions());
                }
                // finish 0 is sending (spinner, not clickable), 1 is delivered (no controls), -1
                // is failed (retry button). Any other value, or null, leaves the controls as the
                // recycled row had them.
                if (mItem.getFinish() != null && mItem.getFinish() == 0) {// 正在发送
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.btnNothing.setVisibility(View.GONE);
                    holder.relativeLayout.setClickable(false);
                } else if (mItem.getFinish() != null && mItem.getFinish() == 1) {// 加载完毕
                    holder.progressBar.setVisibility(View.GONE);
                    holder.btnNothing.setVisibility(View.GONE);
                    holder.relativeLayout.setClickable(true);
                } else if (mItem.getFinish() != null && mItem.getFinish() == -1) {// 未发送
                    holder.progressBar.setVisibility(View.GONE);
                    holder.btnNothing.setVisibility(View.VISIBLE);
                    // The recorded position is what deleteMessage later reads to remove this item.
                    mItem.setPosition(position);// 记录发送的位置
                    holder.relativeLayout.setClickable(true);
                    holder.btnNothing.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            MyAlertDialog sendAgainDialog = new MyAlertDialog(mContext, R.style.mystyle,
                                    mContext.getString(R.string.send_again));
                            sendAgainDialog.show();
                            sendAgainDialog.setListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On the confirm value (which == 1) the item is removed from
                                    // the list and passed to resultListener; the dialog is
                                    // dismissed for any button.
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
                // The avatar opens the sender's profile using the item's userid.
                holder.head.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, DoctorInfoActivity.class);
                        intent.putExtra("userid", mItem.getUserid());
                        mContext.startActivity(intent);
                        MyUtils.inActicity(mContext);
                    }
                });
                if (isNameShow) {
                    holder.name.setVisibility(View.GONE);
                    holder.name.setText(mItem.getRealname());
                } else {
                    holder.name.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * The fill* methods run once per inflated row and cache the child views in the holder so that
     * binding does no lookups.
     */
    private void fillTextMessageHolder(TextMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.msg = (TextView) convertView.findViewById(R.id.textView2);
    }

    private void fillImageMessageHolder(ImageMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.ivphoto = (ChatImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.ivphoto1 = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo1);

    }

    private void fillGifMessageHolder(GifMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.text_gif = (TextView) convertView.findViewById(R.id.text_gif);
        holder.chat_item_gif = (ImageView) convertView.findViewById(R.id.chat_item_gif);
    }

    private void fillVideoMessageHolder(VideoMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.ivphoto = (ChatImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.ivProgress = (MyProgressBar) convertView
                .findViewById(R.id.iv_chart_item_video_pro);
        holder.videoSize = (TextView) convertView.findViewById(R.id.video_size);
        holder.videoTime = (TextView) convertView.findViewById(R.id.video_time);
    }

    private void fillAudioMessageHolder(AudioMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
        holder.ivphoto = (ImageView) convertView.findViewById(R.id.iv_chart_item_photo);
        holder.imageUnread = (ImageView) convertView.findViewById(R.id.iv_chart_item_audio);
        holder.relativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.relativeLayout1);
    }

    private void fillOfficeMessageHolder(OfficeMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.office = (ImageView) convertView.findViewById(R.id.iv_chart_item_office);
        holder.officeName = (TextView) convertView.findViewById(R.id.iv_chart_item_name);
        holder.officeSize = (TextView) convertView.findViewById(R.id.iv_chart_item_size);
        holder.officeLoad = (TextView) convertView.findViewById(R.id.iv_chart_item_load);
    }

    private void fillWithDrawTextMessageHolder(WithDrawMessageHolder holder, View convertView) {
        fillBaseMessageholder((MessageHolderBase) holder, convertView);
        holder.msg = (TextView) convertView.findViewById(R.id.textView2);
    }

    /**
     * rlMessage and relativeLayout both resolve R.id.relativeLayout1, so they are the same view.
     * AudioMessageHolder.relativeLayout1 is that view too, which means click, long-press and width
     * changes all act on one bubble.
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
     * Maps (side, typeid) to a view type. An out-of-range position, a null item, an unknown typeid
     * or any exception gives -1, and ListView does not recycle rows of that type.
     */
    @Override
    public int getItemViewType(int position) {
        int type = MESSAGE_TYPE_INVALID;
        try {

            if (position < mMsgList.size()) {
                ChatInfo item = mMsgList.get(position);
                if (item != null) {
                    boolean comMeg = item.getComMeg();
                    int msgType = item.getTypeid();

                    if (comMeg) {// left
                        switch (msgType) {
                            case 0:// text
                                type = MESSAGE_TYPE_OTHER_TEXT;
                                break;
                            case 1:// image
                                type = MESSAGE_TYPE_OTHER_IMAGE;
                                break;
                            case 2:// video
                                type = MESSAGE_TYPE_OTHER_DIVEO;
                                break;
                            case 3:// audio
                                type = MESSAGE_TYPE_OTHER_AUDIO;
                                break;
                            case 4:// office
                                type = MESSAGE_TYPE_OTHER_OFFICE;
                                break;
                            case -1:// withdraw
                                type = MESSAGE_TYPE_OTHER_WITHDRAW;
                                break;
                            case 5:
                                type = MESSAGE_TYPE_OTHER_GIF;
                                break;
                        }
                    } else {// right
                        switch (msgType) {
                            case 0:// text
                                type = MESSAGE_TYPE_MINE_TEXT;
                                break;
                            case 1:// image
                                type = MESSAGE_TYPE_MINE_IMAGE;
                                break;
                            case 2:// video
                                type = MESSAGE_TYPE_MINE_DIVEO;
                                break;
                            case 3:// audio
                                type = MESSAGE_TYPE_MINE_AUDIO;
                                break;
                            case 4:// office
                                type = MESSAGE_TYPE_MINE_OFFICE;
                                break;
                            case -1:// withdraw
                                type = MESSAGE_TYPE_OTHER_WITHDRAW;
                                break;
                            case 5:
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

    /**
     * Has to stay above the largest type id (12), or ListView's recycler rejects the view types.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    private void showImageSList(String text) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        ArrayList<String> images = new ArrayList<String>();

        int conut = mMsgList.size();
        for (int i = 0; i < conut; i++) {
            ChatInfo mItem = mMsgList.get(i);
            if (mItem.getTypeid() == 1
                    && !mItem.getFilePath().equals("")
                    && new File(mItem.getFilePath()).exists()) {
                images.add("file://" + mItem.getFilePath());
            } else if (mItem.getTypeid() == 1) {
                images.add(mItem.getText());
            }
        }

        conut = images.size();
        for (int j = 0; j < conut; j++) {
            if (images.get(j).equals(text)) {
                intent.putExtra(ImagePagerActivity.IMAGEPOSTION, j);
                break;
            }
        }
        intent.putStringArrayListExtra(ImagePagerActivity.IMAGESNAME, images);
        mContext.startActivity(intent);
        mContext.overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
    }

    /**
     * Views every row layout can have. Subclasses add per-type views, and getView's reuse check
     * tells rows apart by the holder's class alone.
     */
    private static class MessageHolderBase {
        CircleImg head;
        TextView name;
        TextView time;
        RelativeLayout rlMessage;
        RelativeLayout relativeLayout;
        ProgressBar progressBar;
        ImageButton btnNothing;

    }

    private static class TextMessageHolder extends MessageHolderBase {
        TextView msg;
    }

    /**
     * Separate from TextMessageHolder although the fields match, so the class check in getView
     * does not reuse a withdrawn row for text or the other way round.
     */
    private static class WithDrawMessageHolder extends MessageHolderBase {
        TextView msg;
    }

    private static class ImageMessageHolder extends MessageHolderBase {
        ImageView ivphoto1;
        ChatImageView ivphoto;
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
        ImageView imageUnread;
        ImageView ivphoto;
        RelativeLayout relativeLayout1;
    }

    private static class OfficeMessageHolder extends MessageHolderBase {
        TextView officeName;
        TextView officeSize;
        TextView officeLoad;
        ImageView office;
    }

    /**
     * Has to be set before a resend is confirmed in handleBaseMessage, which calls the listener
     * without a null check.
     */
    public void setResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Dismisses the loading HUD that the recall action shows, removes the item at the position
     * recorded on chatInfo, and appends chatInfo itself at the end. The recalled message therefore
     * moves to the bottom row, and the activity's list scrolls to it.
     */
    public void deleteMessage(ChatInfo chatInfo) {
        SimpleHUD.dismiss();
        mMsgList.remove(chatInfo.getPosition().intValue());
        upDateMsg(chatInfo);
        FriendChatActivity.mMsgListView.setSelection(getCount() - 1);
    }

    /**
     * Last touch point inside a row, in that view's coordinates. The touch listeners write it on
     * each touch event, before the long press fires, and popAction reads it to place the bubble.
     */
    int touchX, touchY;

    /**
     * Long-press handler carrying the row position, the anchor view, the sender side (getComMeg)
     * and a tag. Received messages show menu variant 0 only with tag 0. Sent messages show variant
     * 1 with any tag. Otherwise it returns false and the long press is not consumed.
     */
    public class popAction implements View.OnLongClickListener {
        int position;
        View view;
        boolean fromOrTo;
        int tag;

        public popAction(View view, int position, boolean fromOrTo, int tag) {
            this.position = position;
            this.view = view;
            this.fromOrTo = fromOrTo;
            this.tag = tag;
        }

        @Override
        public boolean onLongClick(View v) {
            if (fromOrTo && tag == 0) {
                // Offsets come from the touch point: with view height 200 and touchY 50, the
                // vertical offset is -(200 - 50 + 140) = -290 and the horizontal offset is touchX
                // - 100.
                bubbleView.showBelowView(view, true, touchX - 100, -(view.getHeight() - touchY + 140), tag, 0);
            } else if (!fromOrTo) {
                bubbleView.showBelowView(view, true, touchX - 100, -(view.getHeight() - touchY + 140), tag, 1);
            } else {
                return false;
            }
            // The shared bubble gets a fresh listener on every press, bound to this handler's
            // position.
            bubbleView.setOnActionItemClickListener(new BubbleView.OnActionItemClickListener() {

                @Override
                public void onItemClick(int pos) {
                    switch (pos) {
                        // Copy. The escaping runs before decoding: "a+b%" becomes "a%2Bb%25",
                        // which decodes back to "a+b%". The position refers to the list as it was
                        // when the row was bound.
                        case 0:
                            try {
                                ClipboardManager cm = (ClipboardManager) mContext
                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                // gbkEn escapes only '%' and '+'; a bare '+', or a '%' without two
                                // hex digits, is the sender's own text and is kept as it is.
                                cm.setText(URLDecoder.decode(mMsgList.get(position).getText()
                                        .replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), "UTF-8"));
                                Toast.makeText(mContext, "文本已复制 ", Toast.LENGTH_SHORT).show();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, "文本已复制失败 ", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        // Recall. After confirmation the item is marked with retracement 0 and its
                        // position, then posted on the default EventBus; the loading HUD shown
                        // here is dismissed in deleteMessage.
                        case 1:
                            MyAlertDialog myAlertDialog = new MyAlertDialog(mContext, R.style.mystyle,
                                    mContext.getString(R.string.friend_chat_retracement));
                            myAlertDialog.setListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 1) {
                                        SimpleHUD.showLoadingMessage(mContext, "回撤中...", true);
                                        ChatInfo chatInfo = mMsgList.get(position);
                                        chatInfo.setRetracement(0);
                                        chatInfo.setPosition(position);
                                        EventBus.getDefault().post(chatInfo);
                                    }
                                }
                            });
                            myAlertDialog.show();
                            break;
                        default:
                            break;
                    }

                }
            });
            // Returning true consumes the long press, so no click fires after the bubble opens.
            return true;
        }
    }

    /**
     * Records the touch point for popAction on rows whose main view has no touch handler of its
     * own. Returning false lets click and long-click detection carry on.
     */
    public class popActionOnTouchL implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            return false;
        }

    }

}
