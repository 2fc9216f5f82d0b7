/*
 * Holds references to the views of one topic-editing row, so an adapter can find them once and
 * reuse them on later binds. The fields cover text, image, video, voice and GIF content, along
 * with their upload progress, retry, cancel and failure layouts. All fields are public and are
 * assigned by whichever code inflates the row.
 */
package com.galnolia.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolia.view.MyProgressBar;
import com.view.GifTextView;

/**
 * Has no constructor logic, so every field stays null until the inflating code assigns it.
 */
public class TopicViewHolder {
    public TextView txt_create_top_voice_time;//语音时间
    public TextView upload_voice_again;//语音重新上传
    public TextView video_again;//视频重新上传
    public TextView image_again;//重新上传
    public ImageView topic_image;//图片封面
    public ImageButton topic_delete_image;//删除图片按钮
    public ImageButton topic_delete_video;//删除视频按钮
    public ImageView topic_video;//视频显示
    public TextView topic_image_size;//图片进度
    public ImageButton delete_image;
    public ImageButton delete_video;
    public ImageButton delete_voice;// 删除语音
    public ImageButton topic_text_delete;// 删除文本
    public LinearLayout ll_progress_video;//视频进度布局
    public ImageButton topic_video_pbcancel;//取消视频上传
    public MyProgressBar topic_video_progress;//视频进度
    public RelativeLayout ll_upload;//图片上传布局
    public RelativeLayout ll_upload_fail_image;//图片上传失败
    public RelativeLayout ll_upload_fail_video;//视频上传失败
    public RelativeLayout ll_upload_fail_voice;//语音上传失败
    public RelativeLayout re_voice_send;//语音
    public ProgressBar compress_pb;//压缩进度条
    public TextView topic_video_size;//视频进度
    public TextView topic_video_time;//视频时间
    public ImageView img_voice_anim;//img 语音

    public GifTextView topic_text;// 添加文本数据
    public ImageView gifview;//gif图标
    public ImageButton gifDelete;//gif删除按钮
}
