/*
 * Decides for each video whether it needs re-encoding before upload and reports the outcome by
 * broadcast. startCompress sends an intent carrying the path and its slot index. onHandleIntent
 * reads the width from FFmpegVideoGetInfo's JSON and the file size, then either broadcasts the
 * original path at once or hands the video to compressVideo. compressVideo runs setvideoZhuanMa in
 * an AsyncTask and broadcasts the encoded path, or null on failure, with the same index under
 * CreateTopicActivity.UPLOAD_RESULT.
 */
package com.galnolia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galnolia.activity.group.CreateTopicActivity;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * description: 创建作业 上传视频文件所使用服务
 */
public class TopicUploadService extends IntentService {

    /**
     * These keys serve both the incoming intent and the result broadcast, so the receiver reads
     * the same names.
     */
    public static final String EXTRA_VIDEO_SORT = "com.geneqiao.CreateTopic.VIDEO_SORT";
    public static final String EXTRA_VIDEO_PATH = "com.geneqiao.CreateTopic.VIDEO_PATH";
    private static final String ACTION_UPLOAD_IMG = "com.geneqiao.CreateTopic.UPLOAD_IMG";

    public TopicUploadService() {
        super("TopicUploadService");
    }

    /**
    * startCompress
    *
    * description: 启动压缩服务
    */
    public static void startCompress(Context context, String videoPath, int position){

        Intent uploadIntent = new Intent(context, TopicUploadService.class);
        // onHandleIntent ignores intents that lack this action.
        uploadIntent.setAction(ACTION_UPLOAD_IMG);
        uploadIntent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        uploadIntent.putExtra(EXTRA_VIDEO_SORT, position);
        context.startService(uploadIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_UPLOAD_IMG.equals(action)) {
                final String videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH);
                // -1 marks a missing index.
                final int videoSort = intent.getIntExtra(EXTRA_VIDEO_SORT, -1);

                try {
                    // A result that is not JSON throws JSONException, which is only logged, so no
                    // broadcast is sent for that video.
                    String content = UtilityAdapter.FFmpegVideoGetInfo(videoPath);

                    final JSONObject jsonObject = new JSONObject(content);

                    long videoSize = new File(videoPath).length();

                    // Compression needs both conditions: more than 4 MiB (4194304 bytes) and wider
                    // than 480 px. A 10 MB, 640-wide video is re-encoded; a 10 MB, 480-wide one or
                    // a 3 MB, 1080-wide one is sent unchanged.
                    int imageWidth = jsonObject.getInt("width");

                    //判断文件大小及视频宽度
                    if (videoSize > 4 * 1024 * 1024 && imageWidth > 480) {

                        compressVideo(videoPath, videoSort);
                    } else {

                        Intent resultIntent = new Intent(CreateTopicActivity.UPLOAD_RESULT);

                        resultIntent.putExtra(EXTRA_VIDEO_PATH, videoPath);
                        resultIntent.putExtra(EXTRA_VIDEO_SORT, videoSort);

                        sendBroadcast(resultIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * compressVideo
     *
     * description: 标准压缩
     */
    private void compressVideo(final String videoPath, final int videoSort){

        // The AsyncTask lets onHandleIntent return at once. The encode runs on the AsyncTask
        // executor, and onPostExecute broadcasts from the main thread.
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... videoPath) {

                return setvideoZhuanMa(videoPath[0], videoSort);
            }

            @Override
            protected void onPostExecute(String mPath) {

                Intent intent = new Intent(CreateTopicActivity.UPLOAD_RESULT);
                // mPath is null when FFmpeg failed, so receivers must handle a null path.
                intent.putExtra(EXTRA_VIDEO_PATH, mPath);
                intent.putExtra(EXTRA_VIDEO_SORT, videoSort);

                sendBroadcast(intent);

            }
        }.execute(videoPath);
    }

    /**
     * setvideoZhuanMa
     *
     * description: 视频转码
     */
    private String setvideoZhuanMa(String path, int videoSort) {

        StringBuilder builder = new StringBuilder();
        // Output goes to the app's private files folder, named by the current time in
        // milliseconds.
        builder.append(getFilesDir().getPath());
        builder.append("/");
        builder.append(System.currentTimeMillis());
        builder.append(".mp4");

        // -y overwrites any existing output file. The output is 640x340 at 20 fps, with AAC stereo
        // audio at 44.1 kHz and 96 kb/s. The path is quoted, so one with a space stays one argument.
        String command = "-y -i \"" + path + "\" -strict -2 -vcodec libx264 -preset ultrafast " +
                " -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k  " +
                " -s 640x340 " +
                " -r " + 20 + " " +
                " -aspect 16:9 " + builder.toString();

        int ret = UtilityAdapter.FFmpegRun("", command);
        String outputVideoPath;
        // Exit code 0 means success; the FFmpeg instance is then killed with the same empty tag
        // used for the run.
        if (ret == 0) {
            outputVideoPath = builder.toString();
            UtilityAdapter.FFmpegKill("");
        } else {
            outputVideoPath = null;
        }

        return outputVideoPath;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }
}
