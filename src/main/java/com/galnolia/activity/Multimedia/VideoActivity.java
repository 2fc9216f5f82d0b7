/*
 * Plays a video either streamed from a URL (typeid 1) or after downloading it with OkHttp from a
 * presigned OSS URL into the app's files folder. onStart chooses the path, and for downloads it
 * may ask for confirmation depending on size and network state. The circle bar shows download
 * progress, and the finished file's path is cached under chatId and mediaid before playback.
 * onPause stores the playback position and onResume seeks back to it.
 */
package com.galnolia.activity.Multimedia;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.OSSService;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.util.NetWorkUtil;
import com.galnolia.view.CircleProgressbar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.UUID;

import okhttp3.Request;

/**
 * 视频播放类，加载网络视屏
 * 
 */
public class VideoActivity extends BaseTwoActivity {
	/**
	 * The OSS object key used in the download path; the streaming path reads its URL into
	 * pathString instead.
	 */
	private String mediaid = "";
	private String pathString;
	String chatId = "";
	private Integer type;
	private long size;
	private CircleProgressbar circleProgressbar;
	VideoView videoView;
	ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_video);
		// A missing extra gives -1, which takes the download branch in onStart.
		type = getIntent().getIntExtra("typeid", -1);
		chatId = getIntent().getStringExtra("chatid");
		videoView = (VideoView) findViewById(R.id.videoView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		circleProgressbar = (CircleProgressbar) findViewById(R.id.circleProgressbar);
		videoView.setMediaController(new MediaController(VideoActivity.this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToast("抱歉,无法播放视频", Toast.LENGTH_SHORT);
				finish();
				overridePendingTransition(R.anim.alphain, R.anim.zoomout);
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs every time the screen becomes visible, so this choice and any download run
		// again after a return from the background.
		if (type == 1) {
			pathString = getIntent().getStringExtra("mediaid");
			progressBar1.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(pathString));
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					progressBar1.setVisibility(View.GONE);
					videoView.start();
				}
			});
		} else {
			size = getIntent().getLongExtra("size", -1);
			circleProgressbar.setVisibility(View.VISIBLE);
			mediaid = getIntent().getStringExtra("mediaid");
			// The threshold is 3072 bytes. Example: size 5000 downloads at once when
			// checkNetworkInfo returns 2 and asks first otherwise.
			if (size > 3 * 1024) {
				if (NetWorkUtil.checkNetworkInfo(getApplicationContext()) == 2) {
					netGetUrls();
				} else {
					MyAlertDialog sendAgainDialog = new MyAlertDialog(
							VideoActivity.this, R.style.mystyle,
							getString(R.string.video_down_dialog));
					sendAgainDialog.show();
					sendAgainDialog
							.setListener(new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Button 1 downloads and any other button closes the screen.
									if (which == 1) {
										netGetUrls();
									} else {
										finish();
										overridePendingTransition(
												R.anim.alphain, R.anim.zoomout);
									}
								}
							});
				}
			} else {
				if (NetWorkUtil.checkNetworkInfo(getApplicationContext()) == 0) {
					final MyAlertDialog sendAgainDialog = new MyAlertDialog(
							VideoActivity.this, R.style.mystyle,
							getString(R.string.network));
					sendAgainDialog.show();
					sendAgainDialog
							.setListener(new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == 1) {
										// Retry proceeds only when the network check is now
										// nonzero; otherwise the dialog stays open.
										if (NetWorkUtil.checkNetworkInfo(VideoActivity.this) != 0) {
											dialog.dismiss();
											netGetUrls();
										}
									} else {
										dialog.dismiss();
										finish();
										overridePendingTransition(R.anim.alphain, R.anim.zoomout);
									}
								}
							});
				} else {
					netGetUrls();
				}
			}
		}
	}
	private void netGetUrls() {
		// Builds a presigned public URL for the object mediaid in the configured bucket.
		String url = OSSService.getInstance().getOSSClient(this).presignPublicObjectURL(OSSService.getInstance().getBucket(),mediaid);
		downloadVideo(url);
	}

	// 得到网络资源写入文件
	private void downloadVideo(String url) {
		// Connect, read and write timeouts are 20000 ms each. Tagging with this lets onDestroy
		// cancel the request.
		OkHttpUtils.get().url(url).tag(this).build().connTimeOut(20000)
				.readTimeOut(20000).writeTimeOut(20000)
				.execute(new FileCallBack(getFilesDir().getAbsolutePath(),
						UUID.randomUUID().toString().replace("-", "")) {
					@Override
					public void inProgress(float progress) {
						if (circleProgressbar != null) {
							// The progress fraction is scaled to percent, so 0.42 becomes 42.
							circleProgressbar.setPercent((int) (100 * progress));
						}
					}

					@Override
					public void onError(Request request, Exception e) {
						// assistTool is set to null in onDestroy, so a late error after the screen
						// is gone shows nothing.
						if (assistTool != null)
							assistTool.showToast(getString(R.string.network));
					}

					@Override
					public void onResponse(File response) {
						MyDBServlet.saveMessageCacheInfo(chatId, mediaid,
								response.getAbsolutePath());
						videoView.setVideoURI(Uri.parse(response.getPath()));
						videoView
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										circleProgressbar
												.setVisibility(View.GONE);
										videoView.start();
									}
								});
					}
				});
	}
    /**
     * -1 means no position is saved.
     */
    private int mPositionWhenPaused = -1;
	
	@Override
	public void onPause() {
		super.onPause();
		// The position is read before stopPlayback, which releases the player.
		mPositionWhenPaused = videoView.getCurrentPosition();
		videoView.stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The saved position is applied once and then cleared.
        if (mPositionWhenPaused >= 0) {
        	videoView.seekTo(mPositionWhenPaused);
            mPositionWhenPaused = -1;
        }
	}
	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		// Cancels an unfinished OkHttp download tagged with this activity.
		OkHttpUtils.getInstance().cancelTag(this);
		assistTool = null;
		super.onDestroy();
	}
}
