/*
 * Plays chat voice messages through the shared MediaManager player and animates the voice icon of
 * the message being played. One shared instance remembers the bottom and top icons last animated,
 * so starting one animation resets the previous icon and stops the other kind. playRecorder
 * toggles playback: if the same file is already playing it pauses it. Otherwise it plays a local
 * file, or downloads a remote one with TwitterRestClient, records its path with MyDBServlet and
 * then plays it. setmListenVoiceBtn must be called before playRecorder or playVoice, because both
 * call the listener without a null check.
 */
package com.galnolia.utils.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.entity.ChatInfo;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.net.TwitterRestClient;
import com.keyboard.voice.I.ListenVoiceBtn;
import com.keyboard.voice.MediaManager;
import com.tandong.sa.loopj.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class SoundUtil {

    private static SoundUtil INSTANCE;
    public AnimationDrawable animationDrawable;//底层的
    public AnimationDrawable animationDrawableTop;//头顶的
    public ImageView SAVE_BEFORE_VOICE_IMAGE = null;
    public int SAVE_BEFORE_VOICE_STATE = -1;
    /**
     * playVoice sets this to the played message's repid, else its talid, else an empty string.
     */
    public String UNIQUE_IMG_ID = "";
    /**
     * Icon of the last bottom animation started. The next startVoiceAnim resets it to its idle
     * selector before animating another icon.
     */
    private ImageView temp_voice_image = null;
    /**
     * Only startVoiceAnim sets this. startTopVoiceAnim also reads it when it stops a running
     * bottom animation.
     */
    private ChatInfo tempInfo = null;
    /**
     * Icon of the last top animation started. startTopVoiceAnim resets it to voice_send before
     * animating another icon.
     */
    private ImageView temp_top_voice_image = null;
    /**
     * Holds the placeholder message for the top voice. It is built on first use.
     */
    ChatInfo topVoiceInfo;

    /**
     * The outer check skips locking once the instance exists. The inner check keeps two threads
     * that both passed the outer check from building two instances.
     */
    public static SoundUtil getInstance() {
        if (INSTANCE == null) {
            synchronized (SoundUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SoundUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 开始或暂停播放语音消息
     */
    public void playRecorder(final Context context, String filePath, String mediaid,final ImageView imageView, final ChatInfo info, boolean isLocalVoice) {
        // Tapping the file that is already playing pauses it and restores the idle icon. Any other
        // file starts playback.
        if (MediaManager.isPlaying() && MediaManager.filePath.equals(filePath)) {
            MediaManager.pause();
            stopVoiceAnim(imageView,info);
            mListenVoiceBtn.setListenVoiceBtn(false);
        } else {
            if (isLocalVoice) {
                playVoice(filePath, imageView, info, false);
            } else {
                // mediaid and the message text are passed on, so the downloaded path is stored
                // with them before it plays.
                downloadVoice(filePath, mediaid, info.getText(), context, imageView, info, false);
            }
        }
    }

    /**
     * 开始或暂停播放对方发过来的话心语音消息
     */
    public void playRecorder(final Context context, String filePath, String mediaid,final ImageView imageView, boolean isLocalVoice, String textKey) {
        // The top voice reuses one ChatInfo. Each call marks it as incoming and relabels it with
        // textKey, so stop and download calls see the current key.
        if (topVoiceInfo == null) {
            topVoiceInfo = new ChatInfo();
        }
        topVoiceInfo.setComMeg(true);
        topVoiceInfo.setText(textKey);
        if (MediaManager.isPlaying() && MediaManager.filePath.equals(filePath)) {
            MediaManager.pause();
            stopTopVoiceAnim(imageView,topVoiceInfo);
            mListenVoiceBtn.setListenVoiceBtn(false);
        } else {
            if (isLocalVoice) {
                playVoice(filePath, imageView, topVoiceInfo, true);
            } else {
                downloadVoice(filePath, mediaid, topVoiceInfo.getText(), context, imageView, topVoiceInfo, true);
            }
        }
    }

    /**
     * 开始语音的播放动画
     */
    public void startVoiceAnim(ImageView imageView, ChatInfo info) {
        // A running top animation is stopped and its icon reset before a bottom animation starts,
        // so the two never run together.
        if (animationDrawableTop != null && tempInfo != null) {
            if (animationDrawableTop.isRunning()) {
                animationDrawableTop.stop();
                stopTopVoiceAnim(temp_top_voice_image,tempInfo);
            }
        }

        // Resets the previous bottom icon to its idle selector: left for incoming messages, right
        // for outgoing ones.
        if (temp_voice_image != null && tempInfo != null) {
            if (tempInfo.getComMeg()) {
                temp_voice_image.setImageResource(R.drawable.btn_voice_left_selector);
            } else {
                temp_voice_image.setImageResource(R.drawable.btn_voice_right_selector);
            }
        }

        if (info.getComMeg()) {
            imageView.setImageResource(R.drawable.voice_left);
        } else {
            imageView.setImageResource(R.drawable.voice_right);
        }
        // voice_left and voice_right must be AnimationDrawable resources, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        temp_voice_image = imageView;
        // Remembered so that the next startVoiceAnim or startTopVoiceAnim can reset this icon.
        tempInfo = info;
    }

    /**
     * 头顶语音的播放动画
     */
    public void startTopVoiceAnim(ImageView imageView, ChatInfo info) {
        // Mirrors startVoiceAnim: a running bottom animation is stopped and its icon reset first.
        if (animationDrawable != null && tempInfo != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                stopVoiceAnim(temp_voice_image,tempInfo);
            }
        }
        if (temp_top_voice_image != null) {
            if (info.getComMeg()) {
                temp_top_voice_image.setImageResource(R.drawable.voice_send);
            } else {
                temp_top_voice_image.setImageResource(R.drawable.voice_send);
            }
        }
        if (info.getComMeg()) {
            imageView.setImageResource(R.drawable.voice_left);
        } else {
            imageView.setImageResource(R.drawable.voice_right);
        }
        animationDrawableTop = (AnimationDrawable) imageView.getDrawable();
        animationDrawableTop.start();
        temp_top_voice_image = imageView;
    }

    /**
     * 停止播放动画
     */
    public void stopVoiceAnim(ImageView imageView, ChatInfo info) {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (info.getComMeg()) {
            imageView.setImageResource(R.drawable.btn_voice_left_selector);
        } else {
            imageView.setImageResource(R.drawable.btn_voice_right_selector);
        }
    }

    /**
     * 头顶语音的停止
     */
    public void stopTopVoiceAnim(ImageView imageView, ChatInfo info) {
        if (animationDrawableTop != null) {
            animationDrawableTop.stop();
        }
        if (info.getComMeg()) {
            imageView.setImageResource(R.drawable.voice_send);
        } else {
            imageView.setImageResource(R.drawable.voice_send);
        }
    }

    public ListenVoiceBtn mListenVoiceBtn;

    public void setmListenVoiceBtn(ListenVoiceBtn mListenVoiceBtn) {
        this.mListenVoiceBtn = mListenVoiceBtn;
    }

    /**
     * 获取文件时长
     */
    public static String convertVoiceTime(Integer time) {
        StringBuilder builder = new StringBuilder();
        // Example: 75 gives 1 minute and 15 seconds, shown as 1´15″, and 45 shows as 45″. Minutes
        // wrap at 60, so 3675 also shows 1´15″.
        Integer sTime = time % 60;//秒
        Integer mTime = time / 60 % 60;//分
        //只显示3秒 4秒 5秒 ……
        if (mTime < 1) {
            builder.append(sTime).append("″");
        } else {
            //显示1´1″ 2´20″ 3´15″ ……
            builder.append(mTime).append("´").append(sTime).append("″");
        }
        return builder.toString();
    }

    /**
     * 播放语音
     */
    public void playVoice(String file, final ImageView imageView, final ChatInfo info, final boolean isTopVoiceAnim) {
        // The button is marked as playing before the animation and the sound start.
        mListenVoiceBtn.setListenVoiceBtn(true);
        if (isTopVoiceAnim) {
            startTopVoiceAnim(imageView, info);
        } else {
            startVoiceAnim(imageView, info);
        }
        // The listener captures the same icon and message as this call, so on completion it stops
        // the animation this call started. It then clears the button and releases the player.
        MediaManager.playSound(file, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MediaManager.isPlay = false;
                if (isTopVoiceAnim) {
                    stopTopVoiceAnim(imageView, info);
                } else {
                    stopVoiceAnim(imageView, info);
                }
                mListenVoiceBtn.setListenVoiceBtn(false);
                MediaManager.release();
            }
        });
        if (info.getRepid() != null) {
            UNIQUE_IMG_ID = info.getRepid();
        } else if (info.getTalid() != null) {
            UNIQUE_IMG_ID = info.getTalid();
        } else {
            UNIQUE_IMG_ID = "";
        }
    }

    /**
     * 下载语音文件，缓存后播放
     */
    private void downloadVoice(String url, final String bbsid, final String text, final Context context, final ImageView imageView, final ChatInfo info, final boolean isTopVoiceAnim) {
        // On success the downloaded file's path is saved with the media id and text, then played.
        // On failure only a timeout toast appears, and the animation and button are left
        // untouched.
        TwitterRestClient.get(url, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                MyDBServlet.saveMessageCacheInfo(bbsid, text, file.getAbsolutePath());
                playVoice(file.getAbsolutePath(), imageView, info, isTopVoiceAnim);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                Toast.makeText(context, context.getString(R.string.net_toast_chaoshi), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dipToPX(Context ctx, float dip) {
        // Converts dp to pixels using the display density and truncates the result. For example,
        // 10dp at density 1.5 gives 15.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources()
                .getDisplayMetrics());
    }

    /**
     * 页面销毁时调用
     */
    public void release() {
        // Releases the shared player and drops the drawables and views held from the last
        // playback. temp_top_voice_image and topVoiceInfo are not cleared here.
        MediaManager.release();
        animationDrawableTop = null;
        animationDrawable = null;
        SAVE_BEFORE_VOICE_IMAGE = null;
        tempInfo = null;
        temp_voice_image = null;
    }
}
