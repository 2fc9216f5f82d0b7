/*
 * Background service that sends new chat messages and message recalls that arrive over EventBus,
 * preparing and uploading any media to OSS storage first and then refreshing whichever chat list
 * is open. Text and typeid 5 messages go straight to sendToServer, and gif images upload as they
 * are. Other images, video and voice pass through MessageAsyncTask, which compresses or transcodes
 * off the main thread before onPostExecute calls uploadFile. Upload results come back to the main
 * thread through mHandler as what -1 (uploaded) or -2 (failed), and a video needs two uploads: its
 * cover first (messageType 5), then the file. netWorkPost posts to the chat server, and its tag
 * selects the send (0) or recall (1) handling; shared state includes the static pressNum counter,
 * commitList and the static adapters of the chat screens.
 */
package com.galnolia.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galnolia.R;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.BBsMessageEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.ProgreEntity;
import com.galnolia.fragment.chat.FragmentChat;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.TimeUtil;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.tools.AssistTool;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a started service, not a bound one; onStartCommand must run before any event is handled,
 * because it creates assistTool and registers with EventBus.
 */
public class MessageService extends Service {

    Boolean ImageUrl = false;
    /**
     * Raised before each FFmpeg run and lowered after either outcome, so it counts the transcodes
     * currently running; it is public static so other code can read it.
     */
    public static int pressNum;//正在压缩的视频个数

    ArrayList<Boolean> arrayList = new ArrayList<>();
    private AssistTool assistTool;
    /**
     * Holds only the most recently started task, and only softly, so onDestroy can cancel it; each
     * new media message replaces it, so earlier tasks are no longer reachable from here.
     */
    SoftReference<MessageAsyncTask> asyncTask;
    /**
     * Created on the thread that builds the service, the main thread, so OSS callbacks arriving on
     * other threads hand their results here before views or the database are touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases carry the message object in the bundle under the key "entity".
            ChatInfo entity = (ChatInfo) msg.getData().getSerializable("entity");
            switch (msg.what) {
                case -1://提交到服务器
                    // A messageTpye of 5 means the video cover has just been uploaded. The video
                    // file itself goes up next as "mp4", and only that second success reaches
                    // sendToServer.
                    if (msg.getData().getInt("messageTpye") == 5) {//判断是否位视频的广播
                        uploadFile(entity.getFilePath(), "mp4", entity.getTypeid(), entity);
                    } else {
                        sendToServer(entity);//提交到服务器
                    }
                    break;
                case -2://本地发送失败
                    // Finish -1 marks a failed send, and saving it keeps that state after the list
                    // is redrawn.
                    entity.setFinish(-1);
                    entity.save();
                    if (entity.getProgressBar() != null) {
                        entity.getProgressBar().setVisibility(View.GONE);
                    }

                    updateListView(entity);//刷新列表显示
                    break;
            }
        }
    };
    /**
     * Users mentioned in a group reply; sendToServer fills it and clears it after each post.
     */
    private List<Doctor> commitList = new ArrayList<>();
    /**
     * Holds the decoded text from the most recent mention check in sendToServer.
     */
    private String urlDeCode;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is reached only through startService and
        // EventBus.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Created here rather than in onCreate, so each start command builds a fresh helper.
        assistTool = new AssistTool(this);
        // onStartCommand can run many times for one instance, and EventBus refuses a second
        // registration of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // START_STICKY asks the system to restart the service after it is killed, redelivering a
        // null intent.
        return MessageService.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The soft reference or its target may already be gone, so each level is checked before a
        // running task is cancelled.
        if (asyncTask != null) {
            if (asyncTask.get() != null) {
                if (asyncTask.get().getStatus() != AsyncTask.Status.FINISHED) {
                    asyncTask.get().cancel(true);//终止后台线程
                }
            }
        }
        // Unregistering stops events from reaching a destroyed service.
        EventBus.getDefault().unregister(this);
    }

    /**
     * eventBus广播接收器
     *
     * @param json
     */
    public void onEventMainThread(ChatInfo json) {
        // Only new outgoing messages are sent: not a received one (getComMeg false), not marked
        // for recall (retracement -1), and with finish equal to 0. A retracement of 0 sends a
        // recall request whatever the other fields hold.
        if (!json.getComMeg() && json.getRetracement() == -1 && json.getFinish().equals(0)) {
            sendMessage(json);
        } else if (json.getRetracement() == 0) {
            messagedelete(json);//撤回消息
        }
    }

    /**
     * 发送消息
     *
     * @param json
     */
    private void sendMessage(ChatInfo json) {
        // Typeid 0 and 5 need no upload, and typeid 4 is ignored. An image whose lowercased path
        // contains ".gif" (for example "a.GIF") is uploaded unchanged under messageType 2, so it
        // skips compression and goes to sendToServer once uploaded.
        if (json.getTypeid() == (0) || json.getTypeid() == (5)) {//直接提交到服务器

            sendToServer(json);
        } else if (json.getTypeid() == (4)) {//不发送
        } else if (json.getTypeid() == (1) && json.getFilePath().toLowerCase().lastIndexOf(".gif") != -1) {
            //gif文件
            uploadFile(json.getFilePath(), "gif", 2, json);
        } else {
            //需要先处理文件的消息
            MessageAsyncTask task = new MessageAsyncTask();
            // Only this newest task stays reachable for cancellation in onDestroy.
            asyncTask = new SoftReference<>(task);
            // On Android 3.0 and later, execute runs tasks one after another on a single
            // background thread, so a long transcode delays later media messages.
            task.execute(json);
        }
    }


    /**
     * 视频格式转码
     */
    private String setvideoZhuanMa(String path) {
        // The output goes to the app's files directory and is named by the current time in
        // milliseconds, giving a path like files/<millis>.mp4.
        StringBuilder outPath = new StringBuilder();
        outPath.append(getFilesDir().getPath());
        outPath.append("/");
        outPath.append(System.currentTimeMillis());
        outPath.append(".mp4");

        // 路径加引号，含空格的路径仍是一个参数
        String commad = "-y -i \"" + path + "\" -strict -2 -vcodec libx264 -preset ultrafast " +
                " -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 96k  " +
                " -s 640x340 " +
                " -r 20 " +//视频帧率
                " -aspect 16:9 " +
                outPath.toString();

        // Counted before the blocking run and uncounted on both outcomes below, so the value stays
        // balanced.
        pressNum++;

        // A return of 0 counts as success. Any other value returns null; doInBackground then calls
        // new File(null), which throws, and its catch marks the message as failed.
        int i = UtilityAdapter.FFmpegRun("", commad);
        if (i == 0) {
            pressNum--;
            String out = outPath.toString();
            UtilityAdapter.FFmpegKill("");
            return out;
        } else {
            pressNum--;
            return null;
        }
    }

    /**
     * 消息发送异步类
     */
    class MessageAsyncTask extends AsyncTask<ChatInfo, Void, ChatInfo> {

        /**
         * Any exception here sets finish to null, which onPostExecute reads as "resource damaged".
         * Returning from finally means the message object comes back in every case.
         */
        @Override
        protected ChatInfo doInBackground(ChatInfo... params) {
            ChatInfo chatInfo = params[0];
            try {
                if (chatInfo.getTypeid() == 1) {//图片

                    // The original path is kept in url before filePath is replaced by a compressed
                    // copy limited to 720x720; url is what gets cached after a successful image
                    // send.
                    chatInfo.setUrl(chatInfo.getFilePath());
                    chatInfo.setFilePath(MyUtils.compressPic(chatInfo.getFilePath(),720,720,false));

                } else if (chatInfo.getTypeid() == 2) {
                    //判断视频大小

                    String info = UtilityAdapter.FFmpegVideoGetInfo(chatInfo.getFilePath());//获取视频信息

                    // The info string is parsed as JSON, so a result that is not JSON or has no
                    // width throws and marks the message as failed.
                    JSONObject jsonObject = new JSONObject(info);
                    // A video is transcoded only if it is over 4 MiB (4,194,304 bytes) and wider
                    // than 480. For example, a 6 MB clip 1080 wide is transcoded, but a 6 MB clip
                    // 480 wide is sent as it is.
                    if (new File(chatInfo.getFilePath()).length() > 1024 * 1024 * 4 &&
                            jsonObject.getInt("width") > 480) {

                        String out = setvideoZhuanMa(chatInfo.getFilePath());
                        chatInfo.setFilePath(out);
                        // Size is stored in KB using integer division: 3,000,000 bytes becomes
                        // 2929.
                        chatInfo.setSize(new File(out).length() / 1024);

                    } else {
                        chatInfo.setSize(new File(chatInfo.getFilePath()).length() / 1024);
                    }
                } else if (chatInfo.getTypeid() == 3) {
                } else if (chatInfo.getTypeid() == 4) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                chatInfo.setFinish(null);
            } finally {
                return chatInfo;
            }
        }

        @Override
        protected void onPostExecute(ChatInfo result) {
            // A failed preparation is shown as a toast, and updateListView removes the entry from
            // the open list and deletes the stored record.
            if (result.getFinish() == null) {
                assistTool.showToast("发送失败,不能发送损坏资源", Toast.LENGTH_SHORT);
                updateListView(result);
                return;
            }

            // For video, the image at url is uploaded first as a png cover with messageType 5. The
            // handler then uploads filePath as the mp4, so the progress bar is reset to 0 here.
            if (result.getTypeid() == 2) {//视频，视频上传oss需要视频封面
                if (result.getProgressBar() != null) {
                    result.getProgressBar().setVisibility(View.VISIBLE);
                    result.getProgressBar().setProgress(0);
                }

                result.getFileSize().setText(MyUtils.formetFileSize(result.getSize()));
                uploadFile(result.getUrl(), "png", 5, result);
            } else if (result.getTypeid() == 3) {
                // Voice is uploaded as aac under its own typeid, then goes to sendToServer.
                uploadFile(result.getFilePath(), "aac", result.getTypeid(), result);
            } else if (result.getTypeid() == 1) {
                uploadFile(result.getFilePath(), "png", result.getTypeid(), result);
            } else {
                // Any other typeid reaching here shows a failure toast and leaves the list as it
                // is.
                assistTool.showToast("发送失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 文件上传
     */
    private void uploadFile(String filePath, String typename, Integer messageType, ChatInfo chatInfo) {
        String fileName = null;
        String extendName = null;
        // mp4 and aac objects get no extension, and every other type gets a dot plus typename.
        // With "png", the key is the 32 hex characters of a dashless UUID followed by ".png".
        if (typename.toLowerCase().equals("mp4") || typename.toLowerCase().equals(".mp4") || typename.toLowerCase().equals("aac")) {
            extendName = "";
        } else {
            extendName = "." + typename;
        }
        fileName = UUID.randomUUID().toString().replace("-", "");//生成UUID给文件命名
        fileName += extendName;
        final PutObjectRequest put = new PutObjectRequest(new OSSService().getBucket(),
                fileName, filePath);//生成 OSS Object 名称
        ObjectMetadata objectMetadata = new ObjectMetadata();
        // The x-oss-callback header asks OSS to notify a server once the object is stored, using
        // the fixed encoded value set here.
        objectMetadata.setHeader("x-oss-callback", "ewogICAgImNhbGxiYWNrVXJsIjogInRlc3QuZ2VuZXFpYW8uY29tL2NsaWVudF9iL3YxLjQvdXBsb2FkZWQ/dG9rZW49NDE4YjRmNDE1MzZmYmIwYzgwZjZkMjk5MjBiZmM3ZjkiLAogICAgImNhbGxiYWNrSG9zdCI6ICJ0ZXN0LmdlbmVxaWFvLmNvbSIsCiAgICAiY2FsbGJhY2tCb2R5IjogIntidWNrZXQ6JHtidWNrZXR9LCBvc3NrZXk6JHtvYmplY3R9LG1kNTogJHtldGFnfSxzaXplOiR7c2l6ZX0sbWltZToke21pbWVUeXBlfSxoZWlnaHQ6JyR7aW1hZ2VJbmZvLmhlaWdodH0nLHdpZHRoOicke2ltYWdlSW5mby53aWR0aH0nLHBlcmZpeDonJHtpbWFnZUluZm8uZm9ybWF0fSd9IiwKICAgICJjYWxsYmFja0JvZHlUeXBlIjogImFwcGxpY2F0aW9uL2pzb24iCn0=");
        // At this point the message text holds the cover's object key, set when the cover upload
        // finished, so the video object carries a reference to its cover.
        if (typename.equals("mp4")) {
            objectMetadata.addUserMetadata("x-oss-meta-thumb", chatInfo.getText());
        }
        put.setMetadata(objectMetadata);

        // Progress is shown only for video messages, which covers both the cover and the file
        // uploads, so the bar runs from 0 to 100 twice. The percent is 100*current/total: 512 of
        // 2048 bytes gives 25.
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {//0-100
                if (chatInfo.getTypeid() == 2) {
                    progressBar(true, (int) ((100 * currentSize) / totalSize), chatInfo);
                }
            }
        });
        // asyncPutObject returns at once, and its callbacks post a Message to mHandler instead of
        // touching the UI themselves.
        OSSService.getInstance().getOSSClient(getApplicationContext()).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                Message value = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("messageTpye", messageType);
                // In both branches the text becomes the uploaded object key. That key is what
                // sendToServer posts, and for a cover it is what the later mp4 upload attaches as
                // thumb.
                if (messageType == 5) {
                    bundle.putString("videoPath", chatInfo.getFilePath());
                    chatInfo.setText(request.getObjectKey());
                } else {
                    chatInfo.setText(request.getObjectKey());
                }
                value.what = -1;
                bundle.putSerializable("entity", chatInfo);
                value.setData(bundle);
                mHandler.sendMessage(value);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                //请求异常
                Message value = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("entity", chatInfo);
                // what -2 makes the handler mark the message as failed and hide its progress bar.
                value.what = -2;
                value.setData(bundle);
                mHandler.sendMessage(value);
            }
        });

    }

    /**
     * 消息提交到服务器
     *
     * @param json json数据
     */
    private void sendToServer(final ChatInfo json) {
        String url;
        BBsMessageEntity result = new BBsMessageEntity();
        // An empty or null touser means a group reply, posted with bbsid and teamid; otherwise it
        // is a private message to touser.
        if (json.getTouser() == null || json.getTouser().equals("")) {//判断是群组回复还是单独回复
            url = "https://api.chatapp.example/client_b/v1.3/reply?token=YOUR_TOKEN";
            result.setBbsid(json.getBbsid());
            result.setTeamid(json.getTeamid());
            // For each mention, the text is URL-decoded as UTF-8, with '+' becoming a space. If
            // the decoded text contains the mention's atWho string and the entry is not flagged as
            // a repetition, that user id is added. For example, "%40abc%20hi" decodes to "@abc
            // hi".
            if (json.getAtWhoEntityList() != null && json.getAtWhoEntityList().size() > 0) {
                for (int j = 0; j < json.getAtWhoEntityList().size(); j++) {
                    String decode = json.getText();
                    try {
                        //解码
                        urlDeCode = URLDecoder.decode(decode, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (urlDeCode.indexOf(json.getAtWhoEntityList().get(j).getAtWho())!=-1) {
                        if (!json.getAtWhoEntityList().get(j).isRepetition()) {
                            Doctor doctor = new Doctor();
                            doctor.setUserid(json.getAtWhoEntityList().get(j).getAtUserId());
                            commitList.add(doctor);
                            // callUser is given the shared commitList itself, which keeps growing
                            // while the loop adds users.
                            result.setCallUser(commitList);
                        }
                    }
                }
            }
        } else {
            result.setTouser(json.getTouser());
            url = "https://api.chatapp.example/client_b/v1.0/friend/send?token=YOUR_TOKEN";
        }

        // Voice sends its duration, and video sends its duration and its size in KB.
        if (json.getTypeid() == 3) {
            //语音消息时间
            result.setTime(json.getTime());
        }
        if (json.getTypeid() == 2) {
            //视频时间
            result.setTime(json.getTime());
            result.setSize(json.getSize());
        }

        // DataManger.doctor must hold the signed-in user before any send, or this line fails.
        result.setUserid(DataManger.doctor.getUserid());
        result.setTypeid(json.getTypeid());
        result.setText(json.getText());
        // The entity is serialized to JSON with Gson and wrapped into form parameters by
        // Constant.getRequestParam.
        Map<String, String> requestParam = Constant.getRequestParam(Constant.GSON.toJson(result));//请求参数
        netWorkPost(url, requestParam, json, 0);//消息提交服务器
        // Clearing here does not change the request, because the list was already serialized into
        // the request parameters.
        commitList.clear();
    }

    /**
     * 讨论组提交话题
     */
    private void addTopicContent(ChatInfo json) {
        BBsMessageEntity result = new BBsMessageEntity();
        String url = "https://api.chatapp.example/client_b/v1.3/addto?token=YOUR_TOKEN";
        result.setBbsid(json.getBbsid());

        result.setTeamid(json.getTeamid());
        result.setUserid(DataManger.doctor.getUserid());
        result.setTypeid(json.getTypeid());
        result.setText(json.getText());
        Map<String, String> requestParam = Constant.getRequestParam(Constant.GSON.toJson(result));//请求参数
        // Tag 3 falls to the default case in onResponse, so a successful reply changes nothing
        // locally; a rejected one only shows the server's errmsg.
        netWorkPost(url, requestParam, json, 3);//消息提交服务器
    }

    /**
     * 撤回消息
     *
     * @param chatInfo
     */
    private void messagedelete(final ChatInfo chatInfo) {
        BBsMessageEntity result = new BBsMessageEntity();
        // Group recalls send bbsid, teamid and replyid with typeid 0. Private recalls send talkid
        // and friend with typeid 1. These ids come from a successful send, where onResponse stores
        // replyid or talkid.
        if (chatInfo.getTouser() == null || chatInfo.getTouser().equals("")) {//判断是群组回复还是单独回复
            result.setBbsid(chatInfo.getBbsid());
            result.setTeamid(chatInfo.getTeamid());
            result.setReplyid(chatInfo.getRepid());
            result.setTypeid(0);
        } else {
            result.setTalkid(chatInfo.getTalid());
            result.setFriend(chatInfo.getTouser());
            result.setTypeid(1);
        }
        result.setUserid(DataManger.doctor.getUserid());
        Map<String, String> requestParam = Constant.getRequestParam(Constant.GSON.toJson(result));//请求参数
        netWorkPost("https://api.chatapp.example/client_b/v1.3/recall?token=YOUR_TOKEN", requestParam,
                chatInfo, 1);//撤回请求提交服务器
    }

    /**
     * 消息发送
     *
     * @param url
     * @param params  内容
     * @param chatInfo 消息model
     * @param tag     标签
     */
    private void netWorkPost(String url, Map<String, String> params, final ChatInfo chatInfo, final int tag) {
        // The connect timeout is 40 seconds; tag selects what happens with the response: 0 for a
        // send, 1 for a recall, 3 for a topic.
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .connTimeOut(40 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Only sends are marked failed on a network error, while every tag
                        // dismisses the HUD.
                        if (tag == 0) {
                            chatInfo.setFinish(-1);
                            chatInfo.save();
                            updateListView(chatInfo);
                        }
                        SimpleHUD.dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // JsonType.verifJson decides success. Otherwise the server's errmsg is
                            // shown and each tag takes its failure path.
                            if (JsonType.verifJson(response)) {
                                switch (tag) {
                                    case 0:
                                        // The server returns talkid for private messages and
                                        // replyid for group replies; storing it is what later lets
                                        // messagedelete recall the message.
                                        if (chatInfo.getTouser() != null && !chatInfo.getTouser().equals("")) {
                                            chatInfo.setTalid(result.getString("talkid"));
                                        } else {
                                            chatInfo.setRepid(result.getString("replyid"));
                                        }
                                        chatInfo.setFinish(1);
                                        updateListView(chatInfo);//刷新列表显示

                                        MyDBServlet.delete(chatInfo.getId());
                                        if (chatInfo.getTypeid() == 2) {
                                            progressBar(false, -1, chatInfo);

                                            // The cache key is bbsid, or touser when there is no
                                            // bbsid. Video, gif and voice cache the object key
                                            // with the local file path, while images cache it with
                                            // url, which holds the original path from before
                                            // compression.
                                            MyDBServlet.saveMessageCacheInfo(chatInfo.getBbsid() == null ? chatInfo.getTouser() : chatInfo.getBbsid()
                                                    , chatInfo.getText(), chatInfo.getFilePath());
                                        } else if (chatInfo.getText().toLowerCase().lastIndexOf(".gif") != -1) {
                                            MyDBServlet.saveMessageCacheInfo(chatInfo.getBbsid() == null ? chatInfo.getTouser() : chatInfo.getBbsid()
                                                    , chatInfo.getText(), chatInfo.getFilePath());
                                        } else {
                                            if (chatInfo.getTypeid() == 3) {
                                                MyDBServlet.saveMessageCacheInfo(chatInfo.getBbsid() == null ? chatInfo.getTouser() : chatInfo.getBbsid()
                                                        , chatInfo.getText(), chatInfo.getFilePath());
                                            } else {
                                                MyDBServlet.saveMessageCacheInfo(chatInfo.getBbsid() == null ? chatInfo.getTouser() : chatInfo.getBbsid()
                                                        , chatInfo.getText(), chatInfo.getUrl());
                                            }
                                        }
                                        Constant.map.clear();
                                        System.gc();
                                        break;
                                    case 1:
                                        // A recalled message becomes a typeid -1 notice with the
                                        // withdraw text and the current time before it is passed
                                        // to the open private or group adapter.
                                        chatInfo.setRealname("");
                                        chatInfo.setTypeid(-1);
                                        chatInfo.setRealtime(new Date());
                                        chatInfo.setAddtime(TimeUtil.getChatTime(new Date().getTime()));
                                        chatInfo.setText(getString(R.string.chat_message_withdraw_text));
                                        SimpleHUD.dismiss();

                                        if (chatInfo.getTouser() != null && !chatInfo.getTouser().equals("")) {//私人消息撤回
                                            FriendChatActivity.adapter.deleteMessage(chatInfo);

                                        } else {//群组消息撤回
                                            FragmentChat.messageAdapter.deleteMessage(chatInfo);
                                        }
                                        break;
                                    default:
                                        break;
                                }


                            } else {
                                assistTool.showToast(result.getString("errmsg"));
                                if (tag == 1) {
                                    SimpleHUD.dismiss();
                                    // A refused recall resets retracement to -1, so the message
                                    // again counts as not recalled.
                                    chatInfo.setRetracement(-1);
                                }
                                if (tag == 0) {
                                    chatInfo.setFinish(-1);
                                    chatInfo.save();
                                    updateListView(chatInfo);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that cannot be parsed fails a send the same way as a
                            // network error, while a recall only shows the network toast.
                            if (tag == 0) {
                                assistTool.showToast("回复失败，请重新回复", Toast.LENGTH_SHORT);
                                chatInfo.setFinish(-1);
                                chatInfo.save();
                                updateListView(chatInfo);
                            } else if (tag == 1) {
                                SimpleHUD.dismiss();
                                assistTool.showToast(R.string.network, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });

    }

    /**
     * 更新信息刷新
     *
     * @param falg        显示正在发送的进度
     * @param rrogressBar 滚动条进度
     * @param chatInfo    model
     */
    private void progressBar(boolean falg, int rrogressBar, ChatInfo chatInfo) {
        // With falg true and the bar visible, the progress is set. With falg false and the bar
        // visible, it is hidden. In every other case, where the bar is not shown, a ProgreEntity
        // with mid and the value, -1 for the finish call, is posted on EventBus for whichever view
        // now holds the message.
        if (chatInfo.getProgressBar() != null) {
            if (falg && chatInfo.getProgressBar().isShown()) {
                chatInfo.getProgressBar().setVisibility(View.VISIBLE);
                chatInfo.getProgressBar().setProgress(rrogressBar);
            } else {
                if (!falg && chatInfo.getProgressBar().isShown()) {
                    chatInfo.getProgressBar().setVisibility(View.GONE);
                } else {
                    ProgreEntity progreEntity = new ProgreEntity();
                    progreEntity.setId(chatInfo.getMid());
                    progreEntity.setProgress(rrogressBar);
                    EventBus.getDefault().post(progreEntity);
                }
            }
        }
    }

    /**
     * 刷新消息列表
     */
    private void updateListView(ChatInfo chatInfo) {
        //更新内容
        if (chatInfo.getBbsid() != null) {//群组消息
            // The group list is edited only while GroupChatActivity.messageid is non-empty and the
            // adapter exists. The first entry with the same id is removed, together with its
            // stored record, when finish is null, and replaced otherwise; if no id matches,
            // nothing changes.
            if (GroupChatActivity.messageid != null && !GroupChatActivity.messageid.equals("")) {
                if (FragmentChat.messageAdapter != null) {
                    int size = FragmentChat.messageAdapter.mMsgList.size();
                    for (int i = 0; i < size; i++) {
                        if (FragmentChat.messageAdapter.mMsgList.get(i).getId() != null) {
                            if (FragmentChat.messageAdapter.mMsgList.get(i).getId().equals(chatInfo.getId())) {
                                if (chatInfo.getFinish() == null) {
                                    FragmentChat.messageAdapter.mMsgList.remove(i);
                                    chatInfo.delete();
                                } else {
                                    FragmentChat.messageAdapter.mMsgList.set(i, chatInfo);
                                }
                                FragmentChat.messageAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        } else {//私人消息信息
            // Private messages follow the same rule, but only when touser is set and
            // FriendChatActivity has a non-empty messageid.
            if (chatInfo.getTouser() != null && FriendChatActivity.messageid != null && !FriendChatActivity.messageid.equals("")) {
                if (FriendChatActivity.adapter != null) {
                    int size = FriendChatActivity.adapter.mMsgList.size();
                    for (int i = 0; i < size; i++) {
                        if (FriendChatActivity.adapter.mMsgList.get(i).getId() != null) {
                            if (FriendChatActivity.adapter.mMsgList.get(i).getId().equals(chatInfo.getId())) {
                                if (chatInfo.getFinish() == null) {
                                    FriendChatActivity.adapter.mMsgList.remove(i);
                                    chatInfo.delete();
                                } else {
                                    FriendChatActivity.adapter.mMsgList.set(i, chatInfo);
                                }
                                FriendChatActivity.adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
}
