// Stand-in for tedcoder's SuperVideoPlayer: a VideoView with a control bar; close, the full-screen switch and the
// end of the video are reported to the VideoPlayCallbackImpl.
package com.android.tedcoder.wkvideoplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.android.tedcoder.wkvideoplayer.model.Video;

public class SuperVideoPlayer extends RelativeLayout {

	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();
	}

	private final VideoView videoView;
	private final MediaController controller;
	private VideoPlayCallbackImpl callback;

	public SuperVideoPlayer(Context context) {
		this(context, null);
	}

	public SuperVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoView = new VideoView(context);
		LayoutParams video = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		video.addRule(CENTER_IN_PARENT);
		addView(videoView, video);
		controller = new MediaController(context);
		LayoutParams bar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bar.addRule(ALIGN_PARENT_BOTTOM);
		addView(controller, bar);
		controller.close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCloseVideo();
				}
			}
		});
		controller.switchPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onSwitchPageType();
				}
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (callback != null) {
					callback.onPlayFinish();
				}
			}
		});
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.callback = callback;
	}

	public void loadMultipleVideo(Video video) {
		controller.title.setText(video.getVideoName());
		videoView.setVideoPath(video.getPath());
		videoView.start();
	}

	/** The playing position in ms. */
	public int getProssion() {
		return videoView.getCurrentPosition();
	}

	public void playVideoAtLastPos(int position) {
		videoView.seekTo(position);
		videoView.start();
	}

	public void setPageType(MediaController.PageType type) {
		controller.setPageType(type);
	}

	public void close() {
		videoView.stopPlayback();
	}
}
