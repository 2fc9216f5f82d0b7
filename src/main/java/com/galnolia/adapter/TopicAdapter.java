/*
 * Backs a ListView of topic draft rows (text, image, video, voice and gif Records) and queues
 * their uploads to OSS. getView picks a layout and view holder from each Record's typeid, then
 * binds data and click handlers. Image, video and voice rows whose isfinish is 0 are queued
 * through saveTaskList, which starts upLoading only while isupload is false. OSS callbacks post
 * Messages to mHandler, which marks rows done (2) or failed (3), chains a video's file upload
 * after its thumbnail, and starts the next queued record. topiclist holds the shown rows and
 * tasklist the upload queue; both match records by sort, not by position.
 */
package com.galnolia.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.ImageShowActivity;
import com.galnolia.activity.Multimedia.VideoActivity;
import com.galnolia.activity.group.CreateTopicActivity;
import com.galnolia.data.OSSService;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.Record;
import com.galnolia.service.MyDBServlet;
import com.galnolia.service.TopicUploadService;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SoundUtil;
import com.galnolia.utils.util.TimeUtil;
import com.galnolia.view.MyProgressBar;
import com.keyboard.db.DBHelper;
import com.keyboard.voice.MediaManager;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.view.GifTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class TopicAdapter extends BaseAdapter {
    /**
     * Upload queue. saveTaskList adds records to it; a cancel, a completion or a failure removes
     * them; uploadNext starts whatever record is then at index 0.
     */
    private List<Record> tasklist;
    /**
     * Rows the list shows, kept as the caller's own list object. Delete clicks and mHandler change
     * it in place, so callers holding the reference see those edits.
     */
    public List<Record> topiclist;

    Context context;
    /**
     * Kept so getparams can reread the display size on each call; screenWidth and screenHeigh are
     * read only once, here in the constructor.
     */
    WindowManager wm;
    int screenWidth;
    int screenHeigh;
    /**
     * Looks up gif URLs in initGifData; onDestroy calls its cleanup.
     */
    DBHelper dbHelper;
    private ListView listview;
    /**
     * True while an upload is in flight. saveTaskList starts a new upload only when it is false;
     * deleteTaskItem, uploadNext and mHandler case 4 reset it.
     */
    public boolean isupload = false;

    //TODO 设置音频消息显示宽度
    private int mMaxItemWith;
    /**
     * Together with mMaxItemWith, sets the voice bubble width in initAudioData; both are fixed
     * once in the constructor as fractions of the display width.
     */
    private int mMinItemWith;

    /**
     * Shared SoundUtil instance. initAudioData reads its UNIQUE_IMG_ID and writes its
     * SAVE_BEFORE_VOICE fields, so playback state is seen by every voice row.
     */
    private SoundUtil mSoundUtil;

    /**
     * Overwritten on every voice row bind; it only lives long enough to pass the row's text and
     * the comMeg flag to the animation calls.
     */
    ChatInfo tempChatInfo = null;

    /**
     * The given list may be null; addItem and addAll create one on demand, and getCount reports 0
     * until then. tasklist always starts empty.
     */
    public TopicAdapter(Context context, ListView listview,
                        List<Record> topiclist) {
        this.context = context;
        tasklist = new ArrayList<>();
        this.topiclist = topiclist;
        this.listview = listview;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeigh = wm.getDefaultDisplay().getHeight();
        dbHelper = new DBHelper(context);

        //TODO 设置音频消息显示宽度
        final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // On a 1080-pixel-wide display this gives mMaxItemWith 378 and mMinItemWith 216.
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.35f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.20f);

        mSoundUtil = SoundUtil.getInstance();

    }

    /**
     * The owner should call this when the adapter is no longer used, so the database helper and
     * the sound player are released.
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
     * Returns the live list, not a copy.
     */
    public List<Record> getTopiclist() {
        return this.topiclist;
    }

    /**
     * Creates the list lazily when the adapter was built with null, then refreshes the ListView.
     */
    public void addItem(Record item) {
        if (topiclist == null) {
            topiclist = new ArrayList<>();
        }
        topiclist.add(item);
        notifyDataSetChanged();
    }

    /**
     * Same lazy creation as addItem; appends the whole batch before a single refresh.
     */
    public void addAll(List<Record> items) {
        if (topiclist == null) {
            topiclist = new ArrayList<>();
        }
        topiclist.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * A null list counts as empty, so the ListView shows no rows instead of failing.
     */
    @Override
    public int getCount() {
        return topiclist == null ? 0 : topiclist.size();
    }

    @Override
    public Object getItem(int position) {
        return topiclist.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever a row above is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The typeid is returned directly as the view type, so only typeids 0 through 5 fit within
     * this count.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Gives each typeid its own recycling pool, so any convertView that getView receives was
     * inflated for the same type and its holder fields match that layout.
     */
    @Override
    public int getItemViewType(int position) {
        return topiclist.get(position).getTypeid();
    }

    /**
     * Maps typeids 0, 1, 2, 3 and 5 to their layouts; any other typeid matches no case and leaves
     * view null.
     */
    private View createViewByType(Record item) {
        View view = null;
        switch (item.getTypeid()) {
            case 0:
                view = View.inflate(context, R.layout.layout_topic_item_text, null);
                break;
            case 1:
                view = View.inflate(context, R.layout.layout_topic_item_image, null);
                break;
            case 2:
                view = View.inflate(context, R.layout.layout_topic_item_video, null);
                break;
            case 3:
                //TODO 创建我为人人录音布局
                view = View.inflate(context, R.layout.zf_create_top_mine_audio_message_item, null);

                break;
            case 5:
                view = View.inflate(context, R.layout.layout_topic_item_gif, null);
                break;
        }
        return view;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        Record item = topiclist.get(index);
        int type = item.getTypeid();
        TopicViewHolder holder;
        // A holder is built and filled only for a freshly inflated view; which fields it fills
        // depends on the type, so only the matching init*Data method may read it.
        if (view == null) {
            holder = new TopicViewHolder();
            view = createViewByType(item);
            if (item.getTypeid() == 0) {
                initTextViewHolder(holder, view);
            } else if (item.getTypeid() == 1) {
                initImageViewHolder(holder, view);
            } else if (item.getTypeid() == 2) {
                initVideoViewHolder(holder, view);
            } else if (item.getTypeid() == 3) {
                //TODO 初始化我为人人音频消息
                initAudioViewHolder(holder, view);
            } else if (item.getTypeid() == 5) {
                initGifViewHolder(holder, view);
            }
            // Storing the holder on the view lets a recycled view skip every findViewById lookup.
            view.setTag(holder);
        } else {
            holder = (TopicViewHolder) view.getTag();
        }


        // Binding runs on every call, for new and recycled views alike, so each visibility, tag
        // and listener is set again for the current record.
        switch (type) {
            case 0:// 文字
                initTextData(holder, item, index);
                break;
            case 1:// 图片
                initImageData(holder, item, view);
                break;
            case 2:// 视频
                initVideoData(holder, item, view);
                break;
            case 3:// 语音
                initAudioData(holder, item, view);
                break;
            case 5:// gif
                initGifData(holder, item, index);
                break;
        }
        return view;
    }

    /**
     * Resolves the gif URL from the record's image key through dbHelper. When no URL is found, the
     * view keeps whatever the recycled row last showed.
     */
    private void initGifData(TopicViewHolder holder, Record item, int index) {
        if (dbHelper != null) {
            String url = dbHelper.queryEmoticonBean1(item.getImage());
            if (url != null) {
                Glide.with(context).load(url).asGif().placeholder(R.drawable.ic_stub)
                        .crossFade().into(holder.gifview);
                holder.gifDelete.setVisibility(View.VISIBLE);
                // The position goes in the tag so the listener reads it at click time rather than
                // capturing a stale row.
                holder.gifDelete.setTag(index);
                holder.gifDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int index = (int) view.getTag();
                        // An int argument selects List.remove(int index), so this removes the row
                        // by position, not by value.
                        topiclist.remove(index);
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * The row's text is stored in the record's image field.
     */
    private void initTextData(TopicViewHolder holder, Record item, final int index) {
        // TODO 文字
        holder.topic_text_delete.setVisibility(View.VISIBLE);
        // The row index is read back from the tag on click, because a recycled view is rebound to
        // different positions.
        holder.topic_text_delete.setTag(index);
        holder.topic_text_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // TODO 删除
                int index = (int) v.getTag();

                topiclist.remove(index);
                notifyDataSetChanged();
            }
        });
        // URLs in the text are processed by MatchUrl first, then emoticon codes are converted for
        // display in the GifTextView.
        holder.topic_text.setText(EmoticonsUtils.convertExpression(context,
                holder.topic_text, DataUtls.MatchUrl(item.getImage())));
        holder.topic_text.setTag(index);
        holder.topic_text.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int index = (int) v.getTag();

                ClipboardManager cm = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the raw stored text, not the converted display text.
                cm.setText(topiclist.get(index).getImage());
                Toast.makeText(context, "文本已复制 ", Toast.LENGTH_SHORT).show();

                // Returning false leaves the long click unconsumed, so other long-click handling
                // on the view still runs.
                return false;
            }
        });
    }

    /**
     * Binds an image row; isfinish selects which controls show: 3 shows the failure panel, and any
     * other value shows the normal panel with a delete button whose action depends on the state.
     */
    private void initImageData(TopicViewHolder holder, Record item, View view) {
        holder.topic_image.setVisibility(View.VISIBLE);
        // Only local files are measured and resized; a remote image keeps its layout params from
        // the XML, or from earlier use of a recycled view.
        if (!MyUtils.isHttp(item.getPath())) {
            RelativeLayout.LayoutParams margin = getparams(holder.topic_image,
                    item.getPath());
            if (margin != null) {
                holder.topic_image.setLayoutParams(margin);
            }
        }

        holder.topic_image.setTag(MyUtils.isHttp(item.getPath()) ? item
                .getPath() : "file://" + item.getPath());
        holder.topic_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = v.getTag().toString();
                Intent intent = new Intent(context, ImageShowActivity.class);
                intent.putExtra("mediaid", name);

                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
            }
        });
        if (MyUtils.isHttp(item.getPath())) {
            // A remote image is loaded through OSSService from the record's image key (the fileid
            // stored after upload) with a fixed suffix appended; a local one loads straight from
            // its file path.
            String path = OSSService.getInstance().getImageUrl(
                    item.getImage())
                    + "@720w_980h_40q.jpg";
            ImageLoader.getInstance().displayImage(path, holder.topic_image,
                    MyUtils.getOptions());
        } else {
            String path = "file://" + item.getPath();
            ImageLoader.getInstance().displayImage(path, holder.topic_image,
                    MyUtils.getOptions());
        }
        holder.topic_image_size
                .setText(MyUtils.formetFileSize(item.getSize()));

        // 3 is set by mHandler case 4 when an upload fails.
        if (item.getIsfinish() == 3) {
            holder.ll_upload.setVisibility(View.GONE);
            holder.ll_upload_fail_image.setVisibility(View.VISIBLE);
            // Tags hold the record's sort rather than its position, so the delete and retry
            // handlers find the record even after rows above have been removed.
            holder.delete_image.setTag(item.getSort());
            holder.delete_image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int sort = (int) v.getTag();
                    deleteTopicItem(sort);
                    notifyDataSetChanged();
                }
            });
            holder.image_again.setTag(item.getSort());
            holder.image_again.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Retry only resets the record to 0 and refreshes; the next bind of that row
                    // takes the isfinish 0 branch below, which calls saveTaskList to queue it
                    // again.
                    int sort = (int) v.getTag();
                    for (int i = 0; i < topiclist.size(); i++) {
                        if (topiclist.get(i).getSort() == sort) {
                            topiclist.get(i).setIsfinish(0);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            holder.ll_upload_fail_image.setVisibility(View.GONE);
            holder.ll_upload.setVisibility(View.VISIBLE);
            holder.topic_delete_image.setTag(item.getSort());
            // 2 means the upload is finished, so deleting only removes the row; there is no task
            // left to cancel.
            if (item.getIsfinish() == 2) {
                holder.topic_delete_image
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int sort = (int) v.getTag();
                                deleteTopicItem(sort);
                                notifyDataSetChanged();
                            }
                        });
            } else if (item.getIsfinish() == 1) {
                // 1 means an upload is in flight, so the OSS task is cancelled and dropped from
                // the queue before the row goes.
                holder.topic_delete_image
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int sort = (int) v.getTag();
                                deleteTaskItem(sort);
                                deleteTopicItem(sort);
                                notifyDataSetChanged();
                            }
                        });
            } else {
                // Reached for any other state, 0 in practice, meaning not yet queued or waiting in
                // the queue.
                holder.topic_delete_image
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                int sort = (int) v.getTag();
                                deleteTaskItem(sort);
                                deleteTopicItem(sort);
                                notifyDataSetChanged();
                            }
                        });
                // upLoading later finds this row's delete button through record.getView(), so the
                // view must be stored before saveTaskList can start the upload.
                item.setView(view);
                saveTaskList(item);
            }
        }
    }

    /**
     * Binds a video row. A video record can also pass through -2 and -1 around compression before
     * uploading; a null isfinish skips all state handling.
     */
    private void initVideoData(TopicViewHolder holder, Record item,
                               View view) {
        String path;
        // A remote thumbnail is loaded through OSSService; a local one is loaded from its file and
        // the view is sized to the thumbnail's proportions.
        if (MyUtils.isHttp(item.getThumbPath())) {
            path = OSSService.getInstance().getImageUrl(item.getThumbPath());
        } else {
            path = "file://" + item.getThumbPath();
            RelativeLayout.LayoutParams margin = getparams(holder.topic_video,
                    item.getThumbPath());
            if (margin != null) {
                holder.topic_video.setLayoutParams(margin);
            }
        }
        ImageLoader.getInstance().displayImage(path, holder.topic_video,
                MyUtils.getOptions());
        holder.topic_video_time
                .setText(TimeUtil.formetVideoTime(item.getTime()));
        holder.topic_video.setTag(item);
        holder.topic_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Record record = (Record) v.getTag();
                Intent intent = new Intent(context, VideoActivity.class);

                // A remote thumbnail means the video itself is remote: a cached local copy, found
                // by bbsid and path, is played as typeid 1, otherwise the remote path, size and
                // chatid are sent as typeid 0.
                if (MyUtils.isHttp(record.getThumbPath())) {
                    String name = MyDBServlet.getCache(
                            ((CreateTopicActivity) context).bbsid,
                            record.getPath());
                    if (name != null) {
                        intent.putExtra("mediaid", name);
                        intent.putExtra("typeid", 1);
                    } else {
                        intent.putExtra("chatid",
                                ((CreateTopicActivity) context).bbsid);
                        intent.putExtra("mediaid", record.getPath());
                        intent.putExtra("size", record.getSize());
                        intent.putExtra("typeid", 0);
                    }
                } else {
                    String name = record.getPath();
                    intent.putExtra("mediaid", name);
                    intent.putExtra("typeid", 1);
                }
                context.startActivity(intent);
                MyUtils.inActicity((CreateTopicActivity) context);
            }
        });

        // The first bound progress bar stays attached to the record, and the OSS progress callback
        // in upLoading writes into that bar.
        if (item.getmProgress() == null) {
            holder.topic_video_progress.setProgress(0);
            item.setmProgress(holder.topic_video_progress);
        }
        if (item.getIsfinish() != null) {
            // 3: failure panel with delete and retry; retry resets the record to 0 exactly as in
            // the image row.
            if (item.getIsfinish() == 3) {
                holder.ll_upload_fail_video.setVisibility(View.VISIBLE);
                holder.topic_delete_video.setVisibility(View.GONE);
                holder.ll_progress_video.setVisibility(View.GONE);
                holder.delete_video.setTag(item.getSort());
                holder.delete_video.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sort = (int) v.getTag();
                        deleteTopicItem(sort);
                        notifyDataSetChanged();
                    }
                });
                holder.video_again.setTag(item.getSort());
                holder.video_again.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sort = (int) v.getTag();
                        for (int i = 0; i < topiclist.size(); i++) {
                            if (topiclist.get(i).getSort() == sort) {
                                topiclist.get(i).setIsfinish(0);
                                notifyDataSetChanged();
                            }
                        }
                    }
                });
            } else if (item.getIsfinish() == 2) {
                // 2: upload done; only the plain delete button shows, and it removes the row
                // without touching the queue.
                holder.ll_upload_fail_video.setVisibility(View.GONE);
                holder.topic_delete_video.setVisibility(View.VISIBLE);
                holder.ll_progress_video.setVisibility(View.GONE);
                holder.topic_delete_video.setTag(item);
                holder.topic_delete_video
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Record record = (Record) v.getTag();
                                deleteTopicItem(record.getSort());
                                notifyDataSetChanged();
                            }
                        });
            } else if (item.getIsfinish() == 0
                    || item.getIsfinish() == 1) {
                // 0 or 1: shows size and progress, and the cancel button both cancels any task and
                // removes the row.
                holder.topic_video_size.setText(MyUtils.formetFileSize(item
                        .getSize()));
                holder.compress_pb.setVisibility(View.GONE);
                holder.topic_video_size.setVisibility(View.VISIBLE);
                holder.ll_upload_fail_video.setVisibility(View.GONE);
                holder.topic_delete_video.setVisibility(View.GONE);
                holder.ll_progress_video.setVisibility(View.VISIBLE);
                holder.topic_video_pbcancel.setTag(item);
                holder.topic_video_pbcancel
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Record record = (Record) v.getTag();
                                deleteTaskItem(record.getSort());
                                deleteTopicItem(record.getSort());

                                notifyDataSetChanged();
                            }
                        });
                // Only 0 is queued; 1 is already uploading, and queuing it again could start a
                // second upload.
                if (item.getIsfinish() == 0) {
                    item.setView(view);
                    saveTaskList(item);
                }
            } else if (item.getIsfinish() == -2) {
                // Setting -1 before compressing means later binds of this row match none of these
                // branches, so startCompress is called only once for the record.
                item.setIsfinish(-1);
                holder.compress_pb.setVisibility(View.VISIBLE);
                holder.ll_upload_fail_video.setVisibility(View.GONE);
                holder.topic_delete_video.setVisibility(View.GONE);
                holder.ll_progress_video.setVisibility(View.INVISIBLE);
                holder.topic_video_size.setVisibility(View.INVISIBLE);
                // Compression is started with the record's path and sort.
                TopicUploadService.startCompress(context, item.getPath(),
                        item.getSort());
            }
        }
    }

    //TODO 我为人人音频消息显示
    private void initAudioData(final TopicViewHolder holder, final Record item, View view) {

        // Shows the voice length formatted by SoundUtil.
        holder.txt_create_top_voice_time.setText(SoundUtil.convertVoiceTime(item.getTime()));

        ViewGroup.LayoutParams lParams = holder.re_voice_send.getLayoutParams();
        // Width grows linearly with time: with mMinItemWith 216 and mMaxItemWith 378, a time of 30
        // gives 216 + 4.2 × 30 = 342 pixels, and 90 gives 594.
        lParams.width = (int) (mMinItemWith + mMaxItemWith / 90f * item.getTime());
        holder.re_voice_send.setLayoutParams(lParams);

        tempChatInfo = new ChatInfo();
        tempChatInfo.setRepid(item.getText());
        tempChatInfo.setComMeg(true);
        // The animation starts only when this row's sort is the playing id and audio is playing,
        // and stops only when both are false; mixed cases leave the animation as it is.
        if (mSoundUtil.UNIQUE_IMG_ID.equals(item.getSort()) && MediaManager.isPlaying()) {
            mSoundUtil.startTopVoiceAnim(holder.img_voice_anim, tempChatInfo);
        } else if (!mSoundUtil.UNIQUE_IMG_ID.equals(item.getSort()) && !MediaManager.isPlaying()) {
            mSoundUtil.stopTopVoiceAnim(holder.img_voice_anim, tempChatInfo);
        }

        holder.re_voice_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded on SoundUtil before playing, so the sound player knows which image and
                // state to reset when another clip starts.
                mSoundUtil.SAVE_BEFORE_VOICE_IMAGE = holder.img_voice_anim;
                mSoundUtil.SAVE_BEFORE_VOICE_STATE = 3;
                // Remote audio plays from a cached copy (keyed by bbsid and image) when one
                // exists, with the flag true, otherwise from the remote path with false; local
                // audio plays its path with true.
                if (MyUtils.isHttp(item.getPath())) {
                    String name = MyDBServlet.getCache(
                            ((CreateTopicActivity) context).bbsid, item.getImage());
                    if (name != null) {
                        mSoundUtil.playRecorder(context, name,
                                ((CreateTopicActivity) context).bbsid,
                                holder.img_voice_anim,
                                true, item.getText());
                    } else {
                        mSoundUtil.playRecorder(context, item.getPath(),
                                ((CreateTopicActivity) context).bbsid,
                                holder.img_voice_anim,
                                false, item.getText());
                    }
                } else {
                    mSoundUtil.playRecorder(context, item.getPath(),
                            ((CreateTopicActivity) context).bbsid,
                            holder.img_voice_anim,
                            true, item.getText());
                }
            }
        });

        holder.delete_voice.setTag(item.getSort());
        // States mirror the image row: 3 failed with retry, 2 done, 1 in flight with cancel, 0
        // queued on bind.
        if (item.getIsfinish() == 3) {
            holder.ll_upload_fail_voice.setVisibility(View.VISIBLE);
            holder.upload_voice_again.setTag(item.getSort());
            holder.delete_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sort = (int) v.getTag();
                    deleteTopicItem(sort);
                    notifyDataSetChanged();
                }
            });

            holder.upload_voice_again.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int sort = (int) v.getTag();
                    for (int i = 0; i < topiclist.size(); i++) {
                        if (topiclist.get(i).getSort() == sort) {
                            topiclist.get(i).setIsfinish(0);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        } else {
            holder.ll_upload_fail_voice.setVisibility(View.GONE);
            if (item.getIsfinish() == 2) {
                holder.delete_voice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sort = (int) v.getTag();
                        deleteTopicItem(sort);
                        notifyDataSetChanged();
                    }
                });
            } else if (item.getIsfinish() == 1) {
                holder.delete_voice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sort = (int) v.getTag();
                        deleteTaskItem(sort);
                        deleteTopicItem(sort);
                        notifyDataSetChanged();
                    }
                });
            } else if (item.getIsfinish() == 0) {
                holder.delete_voice.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int sort = (int) v.getTag();
                        deleteTaskItem(sort);
                        deleteTopicItem(sort);
                        notifyDataSetChanged();
                    }
                });
                item.setView(view);
                // The view is stored before queuing, matching the image and video rows.
                saveTaskList(item);
            }
        }
    }

    // TODO 初始化
    private void initGifViewHolder(TopicViewHolder holder, View view) {
        holder.gifview = (ImageView) view.findViewById(R.id.topic_item_gif);
        holder.gifDelete = (ImageButton) view.findViewById(R.id.topic_gif_delete);
    }

    //TODO 初始化音频视图 我为人人
    private void initAudioViewHolder(TopicViewHolder holder, View view) {
        holder.re_voice_send = (RelativeLayout) view.findViewById(R.id.re_voice_send);
        holder.img_voice_anim = (ImageView) view.findViewById(R.id.img_voice_anim);
        holder.ll_upload_fail_voice = (RelativeLayout) view.findViewById(R.id.ll_upload_fail_voice);
        holder.txt_create_top_voice_time = (TextView) view.findViewById(R.id.txt_create_top_voice_time);
        holder.delete_voice = (ImageButton) view.findViewById(R.id.topic_delete_audio);
        holder.upload_voice_again = (TextView) view.findViewById(R.id.upload_voice_again);
    }

    /**
     * The failure panel uses the same ll_upload_fail id as the image layout.
     */
    private void initVideoViewHolder(TopicViewHolder holder, View view) {
        holder.topic_video = (ImageView) view.findViewById(R.id.topic_video);
        holder.ll_progress_video = (LinearLayout) view
                .findViewById(R.id.ll_progress_video);
        holder.topic_video_progress = (MyProgressBar) view
                .findViewById(R.id.topic_video_progress);
        holder.topic_video_pbcancel = (ImageButton) view
                .findViewById(R.id.topic_video_pbcancel);
        holder.topic_delete_video = (ImageButton) view
                .findViewById(R.id.topic_delete_video);
        holder.topic_video_size = (TextView) view
                .findViewById(R.id.topic_video_size);
        holder.topic_video_time = (TextView) view
                .findViewById(R.id.topic_video_time);
        holder.delete_video = (ImageButton) view
                .findViewById(R.id.delete_video);
        holder.video_again = (TextView) view
                .findViewById(R.id.upload_video_again);
        holder.ll_upload_fail_video = (RelativeLayout) view
                .findViewById(R.id.ll_upload_fail);
        holder.compress_pb = (ProgressBar) view.findViewById(R.id.compress_pb);
    }

    private void initTextViewHolder(TopicViewHolder holder, View view) {
        holder.topic_text = (GifTextView) view.findViewById(R.id.topic_text);
        holder.topic_text_delete = (ImageButton) view
                .findViewById(R.id.topic_text_delete);
    }

    private void initImageViewHolder(TopicViewHolder holder, View view) {
        holder.topic_image = (ImageView) view.findViewById(R.id.topic_image);
        holder.topic_delete_image = (ImageButton) view
                .findViewById(R.id.topic_delete_image);
        holder.topic_image_size = (TextView) view
                .findViewById(R.id.topic_image_size);
        holder.delete_image = (ImageButton) view
                .findViewById(R.id.delete_image);
        holder.image_again = (TextView) view
                .findViewById(R.id.upload_image_again);
        holder.ll_upload_fail_image = (RelativeLayout) view
                .findViewById(R.id.ll_upload_fail);
        holder.ll_upload = (RelativeLayout) view.findViewById(R.id.ll_upload);
    }

    /**
     * Removes only the first row with a matching sort and does not refresh; each caller calls
     * notifyDataSetChanged itself.
     */
    private void deleteTopicItem(int sort) {
        // 删除topic
        for (int i = 0; i < topiclist.size(); i++) {
            if (topiclist.get(i).getSort() == sort) {
                topiclist.remove(i);
                break;
            }
        }
    }

    /**
     * Cancels the record's OSS task if it has one, removes it from the queue, and sets isupload
     * from whether any queued records remain. Returns after the first match; an empty queue or a
     * sort with no match does nothing.
     */
    private void deleteTaskItem(int sort) {
        // 删除task
        if (tasklist != null && tasklist.size() > 0) {
            for (int i = 0; i < tasklist.size(); i++) {
                Record record = tasklist.get(i);
                if (record.getSort() == sort) {
                    if (record.getTask() != null)
                        record.getTask().cancel();
                    tasklist.remove(i);
                    if (tasklist != null && tasklist.size() > 0) {
                        isupload = true;
                    } else {
                        isupload = false;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Adds the record unless a queued record already has its sort, then starts its upload at once
     * only when nothing is in flight and the record is still 0; otherwise it waits for uploadNext
     * or mHandler case 4.
     */
    private void saveTaskList(Record record) {
        boolean has = false;
        for (int i = 0; i < tasklist.size(); i++) {
            if (tasklist.get(i).getSort() == record.getSort()) {
                has = true;
            }
        }
        if (!has) {
            tasklist.add(record);
        }
        if (isupload == false
                && record.getIsfinish() == 0) {
            isupload = true;
            // Marks the record 1 before starting, so the next bind treats it as in flight and does
            // not queue it again.
            record.setIsfinish(1);
            upLoading(record, record.getTypeid());
        }
    }

    /**
     * Builds RelativeLayout params that fit the image file's proportions on screen, centred
     * horizontally. Returns null when the file cannot be opened.
     */
    private RelativeLayout.LayoutParams getparams(ImageView iv, String path) {
        FileInputStream inputstream;
        RelativeLayout.LayoutParams margin = null;
        try {
            inputstream = new FileInputStream(new File(path));
            BitmapFactory.Options option = new BitmapFactory.Options();
            // Reads only the image dimensions, so no pixel data is loaded into memory.
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputstream, null, option);
            int h = option.outHeight;
            int w = option.outWidth;
            // 进行等比缩放
            double scale = getImageScale(wm.getDefaultDisplay().getWidth(), wm
                    .getDefaultDisplay().getHeight(), w, h);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    iv.getLayoutParams());
            margin = new RelativeLayout.LayoutParams(layoutParams);
            margin.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Both sides are divided by the same scale, which keeps the aspect ratio.
            margin.height = (int) (h / scale);
            margin.width = (int) (w / scale);
        } catch (IOException e) {
            e.printStackTrace();

        }
        return margin;
    }

    /**
     * Picks the larger of width-over-screen-width and height-over-60%-of-screen-height. Example:
     * screen 1080×1920, image 4000×3000 gives scaleH 3000/1152 ≈ 2.60 and scaleW 4000/1080 ≈ 3.70,
     * so scale 3.70 and the view is 1080×810.
     */
    private double getImageScale(double screenW, double screenH, double imageW,
                                 double imageH) {
        double scaleH = imageH / (screenH * 0.6);
        double scaleW = imageW / screenW;
        if (scaleH > scaleW) {
            scaleW = scaleH;
        }
        // A scale below 1 means the image already fits, so it is kept at 1 and small images are
        // never enlarged.
        if (scaleW < 1) {
            scaleW = 1;
        }
        return scaleW;
    }

    /**
     * For a video (type 2), only the thumbnail is uploaded first. On its success the handler's
     * case 2 calls back here with type -1 for the video file, passing the thumbnail's fileid in
     * thumbFileid[0]. Type -1 therefore needs thumbFileid to be non-empty.
     */
    private void upLoading(final Record record, final Integer type,
                           String... thumbFileid) {
        // Type 2 uploads the thumbnail file; every other type uploads the record's main path.
        String path;
        if (type == 2) {
            path = record.getThumbPath();
        } else {
            path = record.getPath();
        }
        String fileid;
        // Videos (-1) and voice (3) use a bare 32-character UUID as the key. Other types use a
        // date folder plus UUID plus the file's extension; for example, a path ending in pic.jpg
        // gives formatDate + "/" + 32 hex chars + ".jpg".
        if (type == -1) {
            fileid = UUID.randomUUID().toString().replace("-", "");
        } else if (type == 3) {
            fileid = UUID.randomUUID().toString().replace("-", "");
        } else {
            fileid = MyUtils.formatDate(new Date()) + "/"
                    + UUID.randomUUID().toString().replace("-", "")
                    + path.substring(path.lastIndexOf("."));
        }
        // mHandler copies this fileid into the record's image field once the upload succeeds.
        record.setFileid(fileid);
        PutObjectRequest put = new PutObjectRequest(
                new OSSService().getBucket(), fileid, path);
        ObjectMetadata metadata = new ObjectMetadata();
        // The same fixed callback header value is sent with every upload.
        metadata.setHeader("x-oss-callback",
                "ewogICAgImNhbGxiYWNrVXJsIjogInRlc3QuZ2VuZXFpYW8uY29tL2NsaWVudF9iL3YxLjQvdXBsb2FkZWQ/dG9rZW49NDE4YjRmNDE1MzZmYmIwYzgwZjZkMjk5MjBiZmM3ZjkiLAogICAgImNhbGxiYWNrSG9zdCI6ICJ0ZXN0LmdlbmVxaWFvLmNvbSIsCiAgICAiY2FsbGJhY2tCb2R5IjogIntidWNrZXQ6JHtidWNrZXR9LCBvc3NrZXk6JHtvYmplY3R9LG1kNTogJHtldGFnfSxzaXplOiR7c2l6ZX0sbWltZToke21pbWVUeXBlfSxoZWlnaHQ6JyR7aW1hZ2VJbmZvLmhlaWdodH0nLHdpZHRoOicke2ltYWdlSW5mby53aWR0aH0nLHBlcmZpeDonJHtpbWFnZUluZm8uZm9ybWF0fSd9IiwKICAgICJjYWxsYmFja0JvZHlUeXBlIjogImFwcGxpY2F0aW9uL2pzb24iCn0=");

        // 特殊key
        if (type == -1) {
            // Links the video object to its already uploaded thumbnail key.
            metadata.addUserMetadata("x-oss-meta-thumb", thumbFileid[0]);
        }

        put.setMetadata(metadata);
        // 视频进度条
        if (type == -1) {
            MyUtils.println("视频进度");
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long progress,
                                       long total) {
                    // Scaled to a percentage: 512 of 2048 bytes gives 25. The callback writes to
                    // the bar attached in initVideoData.
                    record.getmProgress().setProgress((int) (progress * 100 / total));
                }
            });
        }
        OSSAsyncTask<PutObjectResult> task = OSSService.getInstance()
                .getOSSClient(context)
                .asyncPutObject(put,
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(final PutObjectRequest request,
                                                  PutObjectResult result) {
                                // Results arrive on an OSS callback thread; posting a Message
                                // moves the list updates onto mHandler's thread, and msg.what =
                                // type selects the handler case.
                                Message msg = Message.obtain();
                                msg.what = type;
                                msg.obj = record;
                                mHandler.sendMessage(msg);
                            }

                            @Override
                            public void onFailure(PutObjectRequest request,
                                                  ClientException clientException, ServiceException serviceException) {
                                // 上传失败
                                Message msg = Message.obtain();
                                // Every failure, of any type, goes to case 4.
                                msg.what = 4;
                                msg.obj = record;
                                mHandler.sendMessage(msg);

                            }
                        });
        // Stored so deleteTaskItem can cancel the upload.
        record.setTask(task);
        // Rebinds the row's delete or cancel button to this record, so a click cancels this task
        // even if the button was tagged with a sort earlier. Types 1, 2 and -1 therefore require
        // record.getView() to be set.
        if (type == 1) {
            record.getView().findViewById(R.id.topic_delete_image).setTag(record);
        } else if (type == 2 || type == -1) {
            record.getView().findViewById(R.id.topic_video_pbcancel).setTag(record);
        }
        setViewClick(record, type);
    }

    /**
     * Replaces the button's listener with one that reads the whole record from the tag that
     * upLoading just set, then cancels the task and removes the row.
     */
    private void setViewClick(Record record, Integer type) {
        if (type == 1) {
            record.getView().findViewById(R.id.topic_delete_image)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Record rd = (Record) v.getTag();
                            deleteTaskItem(rd.getSort());
                            deleteTopicItem(rd.getSort());
                            notifyDataSetChanged();
                        }
                    });
        } else if(type == -1 || type == 2){
            record.getView().findViewById(R.id.topic_video_pbcancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Record rd = (Record) v.getTag();
                            deleteTaskItem(rd.getSort());
                            deleteTopicItem(rd.getSort());
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Drops the finished record from the queue, then starts the record at the head of the queue,
     * or shows the finish toast and clears isupload when none remain. The context must be a
     * CreateTopicActivity.
     */
    private void uploadNext(Record record) {
        if (tasklist != null && tasklist.size() > 0) {
            for (int i = 0; i < tasklist.size(); i++) {
                if (tasklist.get(i).getSort() == record
                        .getSort()) {
                    tasklist.remove(i);
                    break;
                }
            }
        }
        if (tasklist != null && tasklist.size() > 0) {
            upLoading(tasklist.get(0),
                    tasklist.get(0).getTypeid());
        } else {
            ((CreateTopicActivity) context).showToast(R.string.upload_finish,
                    Toast.LENGTH_SHORT);
            isupload = false;
        }
    }

    /**
     * Created without an explicit Looper, so it handles messages on the thread that built the
     * adapter; every update to topiclist and tasklist from an upload result runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                // The video file is done: mark the row 2, store its key, refresh, then move on to
                // the next record in the queue.
                case -1:// 视频
                    Record record = (Record) msg.obj;
                    for (int i = 0; i < topiclist.size(); i++) {
                        if (topiclist.get(i).getSort().equals(
                                record.getSort())) {
                            topiclist.get(i).setIsfinish(2);
                            topiclist.get(i).setImage(record.getFileid());
                            notifyDataSetChanged();
                            break;
                        }
                    }
                    uploadNext(record);
                    break;
                // Image and voice are marked done the same way but not refreshed here.
                case 1:// 图片
                case 3:// 语音
                    Record record1 = (Record) msg.obj;
                    for (int i = 0; i < topiclist.size(); i++) {
                        if (topiclist.get(i).getSort().equals(
                                record1.getSort())) {
                            topiclist.get(i).setIsfinish(2);
                            topiclist.get(i).setImage(record1.getFileid());
                            break;
                        }
                    }
                    uploadNext(record1);
                    break;
                // A video's thumbnail is done: start the video file upload as type -1, passing the
                // thumbnail key for its metadata. The record stays in the queue until case -1 or
                // case 4.
                case 2:
                    Record record2 = (Record) msg.obj;
                    if (tasklist != null) {
                        for (int i = 0; i < topiclist.size(); i++) {
                            if (topiclist.get(i).getSort() == record2.getSort()) {
                                upLoading(topiclist.get(i), -1, record2.getFileid());
                            }
                        }
                    }
                    break;
                // Failure: clear the task, mark the row 3 so it shows retry, and drop the record
                // from the queue.
                case 4:
                    Record r = (Record) msg.obj;
                    for (int j = 0; j < topiclist.size(); j++) {
                        if (topiclist.get(j).getSort() == r.getSort()) {
                            topiclist.get(j).setTask(null);
                            topiclist.get(j).setIsfinish(3);
                            notifyDataSetChanged();
                            break;
                        }
                    }
                    if (tasklist != null) {
                        for (int j = 0; j < tasklist.size(); j++) {
                            Record record4 = tasklist.get(j);
                            if (record4.getSort() == r.getSort()) {
                                tasklist.remove(j);
                                break;
                            }
                        }
                    }
                    // Starts the first queued record still at 0; when the queue is empty, isupload
                    // is cleared instead.
                    if (tasklist.size() > 0) {
                        for (int j = 0; j < tasklist.size(); j++) {
                            Record record4 = tasklist.get(j);
                            if (record4.getIsfinish() == 0) {
                                upLoading(tasklist.get(j), tasklist.get(j)
                                        .getTypeid());
                                break;
                            }
                        }
                    } else {
                        isupload = false;
                    }
            }
        }
    };

}
