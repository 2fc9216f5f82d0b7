/*
 * Runs queued upload jobs on an IntentService worker thread, one intent at a time. The static
 * uploadingPostService packs a path, a list position and a file type into an Intent.
 * onHandleIntent rebuilds its helpers and hands the path to uploadFile. For type ".mp4" it first
 * takes a representative frame from the video, draws a drawable over it, scales the result and
 * saves it as a PNG, then passes that cover path along with the video path. A Handler bound to the
 * main thread turns message 1 into either another upload or a ResultEntity posted on EventBus.
 */
package com.galnolia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.galnolia.R;
import com.galnolia.entity.ResultEntity;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.SdCardUtil;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.tools.AssistTool;
import com.yixia.camera.VCamera;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.UUID;

import org.apache.http.Header;

/**
 * @title: PostDataService
 * @package com.galnolia.service
 * @description: 上传文件使用服务
 */
public class PostDataService extends IntentService {

    public static final String PARAMTER = "Noitacilppa";

    private BitmapInfo bitmapInfo;
    /**
     * One retriever per service instance is reused for every cover grab. IntentService handles
     * intents one after another on a single worker, so these calls do not overlap.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Reassigned at the start of each intent, so cover paths from earlier jobs do not build up in
     * it.
     */
    StringBuilder builder;
    SoftReference<RequestParams> params;
    private AssistTool assistTool;
    /**
     * Built while the service is constructed on the main thread, so handleMessage runs there and
     * not on the worker thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(final Message msg) {
            ResultEntity buffer = new ResultEntity();

            switch (msg.what) {

                // Message 1 carries a Bundle. With videoPath set it starts an upload for the
                // video; otherwise it reports keyFile and position to EventBus subscribers.
                case 1:
                    //获取文件路径
                    if (msg.getData().getString("videoPath") != null) {

                        uploadFile(".mp4", msg.getData().getInt("position"), msg.getData().getString("videoPath"), msg.getData().getString("keyFile"));
                    } else {

                        //判断消息类型
                        if (msg.getData().getInt("messageTpye") == 2) {

                            buffer.setResult(msg.getData().getString("keyFile"));
                            buffer.setPostion(msg.getData().getInt("position"));

                            EventBus.getDefault().post(buffer);

                        } else if (msg.getData().getInt("messageTpye") == 1) {

                            buffer.setResult(msg.getData().getString("keyFile"));
                            buffer.setPostion(msg.getData().getInt("position"));
                            EventBus.getDefault().post(buffer);
                        }
                    }

                    break;
            }
        }
    };

    /**
     * 上传图片地址服务
     */
    public static void uploadingPostService(Context context, String path, Integer position, String type) {

        // The position travels under the key "intent". onHandleIntent reads it back with default
        // -1, so a missing extra arrives as -1.
        Intent cameralIntent = new Intent(context, PostDataService.class);
        //图片路径
        cameralIntent.putExtra("path", path);
        //postion 下标
        cameralIntent.putExtra("intent", position);
        //文件类型
        cameralIntent.putExtra("type", type);
        context.startService(cameralIntent);
    }

    public PostDataService() {
        // The name given here labels the IntentService worker thread.
        super("UploadImgService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Helpers are rebuilt for each intent from the application context, so they do not keep a
        // reference to the service itself.
        bitmapInfo = new BitmapInfo(getApplicationContext());
        assistTool = new AssistTool(getApplicationContext());

        builder = new StringBuilder();

        // type must be non-null or equals throws; only the exact string ".mp4" takes the video
        // branch.
        if (intent.getStringExtra("type").equals(".mp4")) {

            //取视频封面

            String videoBreviary = videoBreviary(intent.getStringExtra("path"));

            // For video, the cover PNG path goes in as file and the original video path rides in
            // the varargs.
            uploadFile(intent.getStringExtra("type"), intent.getIntExtra("intent", -1), videoBreviary, intent.getStringExtra("path"));

        } else {

            uploadFile(intent.getStringExtra("type"), intent.getIntExtra("intent", -1), intent.getStringExtra("path"));
        }
    }

    /**
     * uploadFile
     * <p/>
     * description: 文件上传
     */
    private void uploadFile(final String path, final Integer postion, String file, final String... videoSuolue) {

    }

    /**
     * 压缩图片
     */
    private String imageCompress(String path) {

        // Scales the image through bitmapInfo with 420.0 as the target, then saves it under a UUID
        // name with its dashes removed. The returned path joins the folder, that key and ".png".
        Bitmap bitmapZoom = bitmapInfo.getBitmapZoom(path, 420.0);

        String key = UUID.randomUUID().toString().replace("-", "");
        bitmapInfo.saveBitmap(bitmapZoom, SdCardUtil.bitmapPath, key);

        return SdCardUtil.bitmapPath + key + ".png";
    }

    /**
     * setvideoZhuanMa
     * <p/>
     * description: 视频转码
     */
    private String setvideoZhuanMa(String path) {

        // The current time in milliseconds keeps each output name distinct from one call to the
        // next.
        String outputVideoPath = VCamera.getVideoCachePath() + System.currentTimeMillis() + ".mp4";

        StringBuilder info = new StringBuilder();

        info.append("ffmpeg -i ");
        info.append(path);
        // The arguments set 15 fps, crop a 480x480 square from the top-left corner, target about
        // 500000 b/s of video and copy the audio unchanged.
        info.append(" -r 15 -vf ");
        info.append(" \"crop=480:480:0:0\"");
        info.append(" -preset ultrafast ");
        info.append("-b 500000 -acodec copy -vcodec libx264");
        info.append(" ");
        info.append(outputVideoPath);

        File file = new File(info.toString());
        if (file.exists()) {
            file.delete();
        }

        // Any FFmpeg run still in progress under the empty tag is stopped before this one starts.
        if (UtilityAdapter.FFmpegIsRunning(""))
            UtilityAdapter.FFmpegKill("");

        int ret = UtilityAdapter.FFmpegRun("", info.toString());

        // Any nonzero exit code yields null instead of a path.
        if (ret != 0) {
            outputVideoPath = null;
        }

        return outputVideoPath;
    }

    /**
     * videoBreviary
     * <p/>
     * description: 取视频封面
     */
    private String videoBreviary(String path) {

        // setDataSource throws IllegalArgumentException if the path cannot be opened, which ends
        // this intent's work.
        retriever.setDataSource(path);

        Bitmap frameAtTime = retriever.getFrameAtTime();

        String bitmaPath = SdCardUtil.bitmapPath;

        String key = UUID.randomUUID().toString().replace("-", "");

        bitmapInfo.saveBitmap(setbitmap(frameAtTime), bitmaPath, key);

        // Appending to the per-intent builder gives folder + key + ".png". The builder is fresh
        // for each intent, so it holds only this cover's path.
        builder.append(bitmaPath);
        builder.append(key);
        builder.append(".png");
        return builder.toString();
    }

    /**
     * setbitmap
     * <p/>
     * description: 拼接bitmap
     */
    private Bitmap setbitmap(Bitmap bitmap) {

        // The overlay drawable's size sets the canvas size. The frame is scaled to it and drawn
        // first, then the overlay is drawn on top of it.
        Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.shiping100);

        bitmap = bitmapInfo.getBitmapZoom(bitmap, pic.getWidth(), pic.getHeight());

        Bitmap resultBitmap = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), pic.getConfig());

        Canvas canvas = new Canvas(resultBitmap);

        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.drawBitmap(pic, 0, 0, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);

        canvas.restore();

        // The composite is then scaled to a square whose side is AssistTool.dip2px of 120.
        return bitmapInfo.getBitmapZoom(resultBitmap, AssistTool.dip2px(this, 120.0F), AssistTool.dip2px(this, 120.0F));

    }

    /**
     * newWorkPost
     * <p/>
     * description: 发起创建请求
     */
    private void newWorkPost(String path, RequestParams param) {

        TwitterRestClient.post(path, param, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String result) {

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }
        });
    }
}
