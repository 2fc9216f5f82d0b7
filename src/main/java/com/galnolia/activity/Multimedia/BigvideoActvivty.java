/*
 * Plays one video, named by the intent's urlPath extra, in a SuperVideoPlayer after checking the
 * network. A result of 0 shows a toast, 2 loads the video at once, and 1 asks first through a
 * dialog. mVideoPlayCallback handles the player's close and rotate buttons by switching the
 * requested orientation and page type. onConfigurationChanged then resizes the player: full screen
 * in landscape, and full width by 230 dp in portrait. The playback position is saved in onPause
 * and resumed in onRestart, and the player is closed in onDestroy.
 */
package com.galnolia.activity.Multimedia;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.util.DensityUtil;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.util.NetWorkUtil;

/**
 * 视频播放
 */
public class BigvideoActvivty extends BaseTwoActivity {
    private SuperVideoPlayer mSuperVideoPlayer;
    private String filePath;

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(mSuperVideoPlayer != null) {
            // Android calls this instead of recreating the activity only when the activity is
            // declared to handle configuration changes itself. The orientation is read from the
            // resources' current configuration, not from newConfig.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏时全屏显示
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                //切换画面尺寸
                float height = DensityUtil.getWidthInPx(this);
                float width = DensityUtil.getHeightInPx(this);
                mSuperVideoPlayer.getLayoutParams().height = (int)width;
                mSuperVideoPlayer.getLayoutParams().width = (int) height;
            } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏时退出全屏
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clearing the bit in the attributes and reapplying them ends the full-screen mode
                // that the landscape branch turned on.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                //切换画面尺寸
                float width = DensityUtil.getWidthInPx(this);
                // 230 dp is converted to pixels for the screen density, so the portrait player
                // keeps the same physical height on any device.
                float height = DensityUtil.dip2px(this,230.f);
                mSuperVideoPlayer.getLayoutParams().height = (int)height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
                // This replaces mVideoPlayCallback in portrait; the replacement forwards close and
                // the orientation switch.
                mSuperVideoPlayer.setVideoPlayCallback(new SuperVideoPlayer.VideoPlayCallbackImpl(){
                    @Override public void onCloseVideo() {
                        mVideoPlayCallback.onCloseVideo();
                    }
                    @Override
                    public void onPlayFinish() {

                    }
                    @Override
                    public void onSwitchPageType() {
                        mVideoPlayCallback.onSwitchPageType();
                    }

                });
            }
        }
    }


    /**
     * Set on the player in onCreate. The portrait branch above wraps it so that its close and
     * rotate actions still run here.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        /**
         * 关闭播放回调
         */
        @Override
        public void onCloseVideo() {
            mSuperVideoPlayer.close();
            // Turning back to portrait before finish undoes a forced landscape request.
            resetPageToPortrait();
            finish();
        }

        /**
         * 切换横竖屏按钮回调
         */
        @Override
        public void onSwitchPageType() {
            // Toggles on the requested orientation rather than the current one. Anything other
            // than a landscape request, including no request at all, flips to landscape and
            // EXPAND.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        /**
         * 播放完成回调
         */
        @Override
        public void onPlayFinish() {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSuperVideoPlayer.close();//释放播放器
    }
    /**
     * Playback position taken in onPause and handed back to the player in onRestart; it starts at
     * 0.
     */
    int prossion = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_big_video_play);
        IYiApplcation.getInstance().addActivity(this);
        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);

        mSuperVideoPlayer.setVisibility(View.VISIBLE);

        filePath = getIntent().getStringExtra("urlPath");
        // Only 0, 1 and 2 are handled; any other value leaves the player empty.
        switch (NetWorkUtil.checkNetworkInfo(this)) {
            case 0:
                assistTool.showToast("当前没有网络");
                break;
            case 2:
                Video video = new Video();
                video.setVideoName("");
                video.setPath(filePath);
                mSuperVideoPlayer.loadMultipleVideo(video);
                break;
            case 1:
                showExit();
                break;

            default:
                break;
        }

    }

    public void showExit() {
        MyAlertDialog alertDialog = new MyAlertDialog(BigvideoActvivty.this,
                R.style.mystyle, getString(R.string.net_toast));
        alertDialog.show();
        alertDialog.setListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only button value 1 loads the video; any other choice just closes the dialog.
                if (which == 1) {
                    Video video = new Video();
                    video.setVideoName("");
                    video.setPath(filePath);
                    mSuperVideoPlayer.loadMultipleVideo(video);

                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        prossion = mSuperVideoPlayer.getProssion();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity comes back after being stopped, so playback resumes
        // from the position saved at the last pause.
        mSuperVideoPlayer.playVideoAtLastPos(prossion);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void resetPageToPortrait() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }
}
