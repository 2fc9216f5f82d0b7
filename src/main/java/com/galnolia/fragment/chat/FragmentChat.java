/*
 * Runs a group discussion chat screen hosted by GroupChatActivity. It loads a thread's replies
 * from the server and the local database into a pull-to-refresh list. It also turns text,
 * emoticons, photos, videos, voice clips and PC file requests from the emoticon keyboard bar into
 * ChatInfo messages. Text, emoticon, photo, video and voice messages go through
 * sendMessageAdapter, which stamps sender and thread fields, saves the message, appends it to the
 * adapter and posts it on EventBus. Server pages arrive in getCallBack: tag 0 is the first page
 * and tag 1 an older page asked for by pull-to-refresh, and both feed initListData. The list view,
 * adapter and @-mention list are static, so every instance shares them; onDestroyView unregisters
 * from the bus and nulls the adapter.
 */
package com.galnolia.fragment.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.AviGridActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.Multimedia.MediaRecorderActivity;
import com.galnolia.activity.group.GroupAtMemberActivity;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.adapter.GroupChatAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.ProgreEntity;
import com.galnolia.entity.TopicEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.service.MessageService;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.camera.BitmapHelper;
import com.galnolia.utils.camera.CameraIntentHelper;
import com.galnolia.utils.camera.CameraIntentHelperCallback;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.expressionutils.AppBean;
import com.galnolia.utils.expressionutils.AppsAdapter;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.expressionutils.ImMsgBean;
import com.galnolia.utils.interfaces.MyAtWhoListener;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.interfaces.OnResultListener;
import com.galnolia.utils.load.LoadingAndRetryManager;
import com.galnolia.utils.load.OnLoadingAndRetryListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.utils.util.SoundUtil;
import com.galnolia.utils.util.TimeUtil;
import com.galnolia.view.ActionSheetDialog;
import com.galnolia.view.PullListView;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.bean.EmoticonBean;
import com.keyboard.view.EmoticonsToolBarView;
import com.keyboard.view.I.IView;
import com.keyboard.view.I.OnMyKeyListner;
import com.keyboard.view.I.VoiceOnTouch;
import com.keyboard.voice.I.ListenVoiceBtn;
import com.keyboard.voice.I.StopVoicePlayingAnim;
import com.keyboard.voice.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.tools.AssistTool;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 消息列表展示frg
 */
public class FragmentChat extends HandledFragment implements MyHttpUtils.GetCallBack, PullListView.OnRefreshListener,
        OnResultListener, View.OnClickListener {
    /**
     * Static and bound by ViewUtils.inject in onCreateView, so each newly created view replaces
     * the one every instance and outside reader sees.
     */
    @ViewInject(R.id.dl_chat_listView)
    public static PullListView mMsgListView;
    /**
     * Created in initView and set to null in onDestroyView; the handler, progress events and
     * initListData check it for null before use.
     */
    public static GroupChatAdapter messageAdapter;
    /**
     * Every mention put in the edit box is recorded here, with its "@" text and user id; a
     * repeated user is still appended but flagged with setIsRepetition(true); each text message
     * carries this list.
     */
    public static List<AtWhoEntity> atWhoListIs = new ArrayList<AtWhoEntity>();
    private View view;
    private FragmentManager fm;
    /**
     * Child fragment holding the topic's header post; ManageFragment shows or hides it, and its
     * visibility decides whether reaching the top of the list starts an automatic refresh.
     */
    public FragmentTitlePost mFragmentTitlePost;
    private BitmapInfo bitmapInfo;
    /**
     * Needs every activity result passed to it, which the last line of onActivityResult does for
     * all request codes.
     */
    public CameraIntentHelper mCameraIntentHelper;
    @ViewInject(R.id.kv_bar)
    public XhsEmoticonsKeyBoardBar kv_bar;
    @ViewInject(R.id.root)
    RelativeLayout root;
    /**
     * Shown or hidden by SoundUtil's ListenVoiceBtn callback, hidden again in onPause and when a
     * playing voice animation is stopped.
     */
    @ViewInject(R.id.image_btn_voice)//启用听筒播放语音按钮
    private ImageButton image_btn_voice;
    /**
     * 加载缓存动画
     */
    public LoadingAndRetryManager mLoadingAndRetryManager;
    /**
     * 帖子回复数
     */
    private Integer topicNum;
    /**
     * 删除@内容的记录
     */
    private int deletNum = 0;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_chat_list, null);
        // Must run before any annotated field is touched; it binds mMsgListView, kv_bar, root and
        // image_btn_voice from the inflated layout.
        ViewUtils.inject(this, view);

        // Registration lets the onEvent and onEventMainThread methods receive TopicEntity,
        // ChatInfo, AtWhoEntity and ProgreEntity posts until onDestroyView unregisters.
        EventBus.getDefault().register(this);
        bitmapInfo = new BitmapInfo(getActivity());//创建bitmap工具类
        mSoundUtil = SoundUtil.getInstance();
        // SoundUtil reports whether the earpiece switch should be offered, and this callback maps
        // true to VISIBLE and false to GONE.
        mSoundUtil.setmListenVoiceBtn(new ListenVoiceBtn() {
            @Override
            public void setListenVoiceBtn(boolean flag) {
                if (flag) {
                    image_btn_voice.setVisibility(View.VISIBLE);
                } else {
                    image_btn_voice.setVisibility(View.GONE);
                }
            }
        });
        //声音管理器
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Playback starts on the loudspeaker; onClick switches to MODE_IN_COMMUNICATION for the
        // earpiece and back.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initView relies on the fields injected in onCreateView, so it runs only once the view
        // exists.
        initView();
    }

    private void initView() {
        // The keyboard is configured first, because the delete, mention and text watchers set up
        // at the end attach to kv_bar and its edit box.
        initKeyBoard();
        image_btn_voice.setOnClickListener(this);//设置听筒播放监听
        // The input border stays hidden until the first server page parses successfully;
        // getCallBack tag 0 makes it visible.
        kv_bar.lin_keboard_border.setVisibility(View.GONE);
        //初始化适配器
        messageAdapter = new GroupChatAdapter(this, true, mlist);
        // The adapter is backed by mlist and reports messages back through onResult.
        messageAdapter.setResultListener(this);
        //群组head
        mFragmentTitlePost = new FragmentTitlePost();
        fm = getChildFragmentManager();
        viewHand = LayoutInflater.from(getActivity()).inflate(R.layout.fragmenrt_main, null);
        // commitAllowingStateLoss lets the header fragment be added even if the host's state was
        // already saved.
        fm.beginTransaction().add(R.id.fragmentMain, mFragmentTitlePost).commitAllowingStateLoss();
        //添加复用标题column
        mMsgListView.addPullHeaderView();//下拉刷新Header
        // viewHand joins the list as a header row, so header rows come before message rows in list
        // positions.
        mMsgListView.addHeaderView(viewHand);

        // Any touch on the list collapses the emoticon panel and the recording panel; returning
        // false leaves scrolling and item clicks to the list.
        mMsgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                kv_bar.hideAutoView();//隐藏内容编辑view
                kv_bar.setVoiceGroupHide();//隐藏录音view
                return false;
            }
        });
        // The loading overlay covers the screen before the first request; onSuccess swaps it for
        // content and onFailure for the retry page.
        loadIng();
        //拍照
        setupCameraIntentHelper();
        // iniData sends the first-page request and installs the scroll listener that drives
        // automatic older-page loading.
        iniData();
        initDeletLisener();
        initAtListener();
        initGetat();
    }

    //删除@内容
    public void initDeletLisener() {
        // On the key-up of DEL, a mention ending at the cursor is removed whole. Example: a
        // recorded entry "@Ann " and text "hi @Ann" with the cursor at 7 (its trailing space
        // already deleted); subContent is "hi @Ann", index 3, atConetent becomes "@Ann ", which
        // matches, so delete(3, 7) leaves "hi ".
        kv_bar.setMyKeyListner(new OnMyKeyListner() {
            @Override
            public void onkey(View view, int keyCode, KeyEvent keyEvent) {
                if (KeyEvent.KEYCODE_DEL == keyCode && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    String msgContent = kv_bar.et_chat.getText().toString();//得到当前内容
                    int postion = kv_bar.et_chat.getSelectionStart();//得到光标位置
                    // The cursor must lie after the first "@", which guarantees an "@" before it,
                    // so lastIndexOf below is never -1 and substring gets a valid start.
                    if (postion > 0 && msgContent.contains("@") && postion > msgContent.indexOf("@")) {
                        String subContent = msgContent.substring(0, postion);
                        int index = subContent.lastIndexOf("@");//得到最后一个@字符位置
                        // The trailing space is added back because recorded mentions end with one,
                        // while the key-up arrives after that space was already removed.
                        String atConetent = subContent.substring(index, postion)
                                + " ";//从最后一个@开始截取到光标位置
                        // deletNum stops the loop after one deletion, since atWhoListIs can hold
                        // the same mention several times and a second delete would cut text that
                        // is no longer the mention.
                        deletNum = 0;//声明删除记录
                        for (int i = 0; i < atWhoListIs.size(); i++) {
                            if (atConetent.equals(atWhoListIs.get(i).getAtWho())
                                    && deletNum == 0) {
                                deletNum++;
                                kv_bar.et_chat.getEditableText().delete(index, postion);//删除@的字段
                            }
                        }
                    }
                }
            }
        });
    }

    //接口@帮助类
    public void initAtListener() {
        // Mentions chosen from the message list arrive here; a user already present is flagged as
        // a repeat, but the entry is still appended and its text inserted at the cursor.
        messageAdapter.setAtWhoListener(new MyAtWhoListener() {
            @Override
            public void atWhoListener(AtWhoEntity atWhoEntity) {
                for (int i = 0; i < atWhoListIs.size(); i++) {
                    if (atWhoEntity.getAtUserId().equals(atWhoListIs.get(i).getAtUserId())) {
                        atWhoEntity.setIsRepetition(true);//true 重复无需添加
                    }
                }
                // The insert below reads the last list entry, which is the one appended here.
                atWhoListIs.add(atWhoEntity);
                //在编辑框光标位置添加@内容
                kv_bar.et_chat.getText()
                        .insert(kv_bar.et_chat.getSelectionStart(),
                                atWhoListIs.get(atWhoListIs.size() - 1).getAtWho());
            }
        });
    }

    public void initGetat() {
        // Watches the edit box to open the member picker when an "@" is typed and to reset the
        // cursor once the box is blank.
        kv_bar.et_chat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count,
                    int after) {

            }

            // 输入@时打开群成员界面
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The character just before the cursor is checked; with the cursor at 0 there is
                // none, so nothing happens.
                int postion = kv_bar.et_chat.getSelectionStart() - 1;//当前位置前一个；
                if (postion >= 0) {
                    char ch = charSequence.charAt(postion);
                    String charText = ch + "";
                    // A net gain of exactly one character means a single typed or pasted "@";
                    // inserting a longer mention text changes the count by more and does not
                    // reopen the picker.
                    if ((count - before) == 1 && charText.equals("@")) {
                        Intent intent = new Intent(getActivity(), GroupAtMemberActivity.class);
                        // The picker gets the team id of the host's bbs under the key "bbs", so
                        // the host must be a GroupChatActivity with bbs set.
                        intent.putExtra("bbs", ((GroupChatActivity) getActivity()).bbs.getTeamid());
                        startActivity(intent);//打开获取群成员界面
                    }
                }
            }

            //内容为空时光标归零
            @Override
            public void afterTextChanged(Editable editable) {
                // When only whitespace remains the cursor goes back to 0.
                if (editable.toString().trim().equals("")) {
                    kv_bar.et_chat.setSelection(0);
                }
            }
        });
    }

    private void setupCameraIntentHelper() {
        // Only a found photo or a delete request leads to action; the remaining callbacks return
        // without doing anything.
        mCameraIntentHelper = new CameraIntentHelper(getActivity(), new CameraIntentHelperCallback() {

            @Override
            public void logException(Exception e) {
            }

            @Override
            public void onSdCardNotMounted() {
            }

            @Override
            public void onCouldNotTakePhoto() {
            }

            @Override
            public void onPhotoUriNotFound() {
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {
                if (null != photoUri) {
                    // The media scanner broadcast lets the gallery index the new photo file.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                    Uri uri = Uri.fromFile(new File(photoUri.getPath()));

                    intent.setData(uri);

                    getActivity().sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了，
                    // readPictureDegree takes the photo path and returns the path that becomes the
                    // message's file.
                    String filepath = MyUtils.readPictureDegree(photoUri.getPath());
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setFilePath(filepath);
                    // Type 1 is an image message; the shared retriever and bitmapInfo are passed
                    // but used only for video.
                    sendMessageAdapter(chatInfo, 1, retriever, bitmapInfo);
                }
            }

            @Override
            public void deletePhotoWithUri(Uri photoUri) {
                // Removes the photo behind the given Uri if it exists, using BitmapHelper.
                BitmapHelper.deleteImageWithUriIfExists(photoUri, getActivity());
            }
        });
    }

    /**
     * 初始化下方键盘
     */
    public void initKeyBoard() {
        // 配置keyboard
        kv_bar.setBuilder(EmoticonsUtils.getBuilder(getActivity()));
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // The right-hand tool button is a delete key that calls kv_bar.del().
        View toolBtnView = inflater.inflate(R.layout.view_toolbtn_right_simple, null);
        toolBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kv_bar.del();
            }
        });
        kv_bar.addFixedView(toolBtnView, true);//添加删除键

        // 增加"+"号添加事件等
        // 增加多媒体布局
        View view = inflater.inflate(R.layout.view_apps, null);
        // The "+" panel is a grid built from two parallel string arrays; apps_func_icon must have
        // at least as many entries as apps_func, or the loop indexes past its end.
        kv_bar.add(view);//添加一个多媒体view
        GridView gv_apps = (GridView) view.findViewById(R.id.gv_apps);
        ArrayList<AppBean> mAppBeanList = new ArrayList<AppBean>();
        String[] funcArray = getResources().getStringArray(R.array.apps_func);
        String[] funcIconArray = getResources().getStringArray(R.array.apps_func_icon);
        for (int i = 0; i < funcArray.length; i++) {
            AppBean bean = new AppBean();
            bean.setId(i);
            bean.setIcon(funcIconArray[i]);
            bean.setFuncName(funcArray[i]);
            mAppBeanList.add(bean);//添加多媒体实体集合
        }
        AppsAdapter adapter = new AppsAdapter(getActivity(), mAppBeanList);
        gv_apps.setAdapter(adapter);
        gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the apps_func order: 0 opens the photo action sheet, 1 the
                // video sheet and 2 starts the PC upload flow; the last showDialog argument picks
                // which sheet.
                switch (position) {
                    case 0://图片事件
                        showDialog(-1, R.string.image_way_one, R.string.image_way_two, 0);
                        kv_bar.hideAutoView();
                        break;
                    case 1://摄像事件
                        showDialog(-1, R.string.record_camera_import_video1,
                                R.string.record_camera_import_video_choose, 1);
                        kv_bar.hideAutoView();
                        break;
                    case 2://PC上传文件事件
                        // pcFileLoad fills Constant.map and hands off to actiontListener; the
                        // resulting code is later shown by pcResult.
                        pcFileLoad(actiontListener);
                        break;
                }
            }
        });

        kv_bar.getEmoticonsToolBarView()
                .addOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
                    @Override
                    public void onToolBarItemClick(int position) {
                        // Only toolbar positions 3, 4 and 5 switch the panel page; other positions
                        // are ignored.
                        if (position == 3) {
                            kv_bar.show(3);
                        } else if (position == 4) {
                            kv_bar.show(4);
                        } else if (position == 5) {
                            kv_bar.show(5);
                        }
                    }
                });

        // 设置表情监听
        kv_bar.getEmoticonsPageView().addIViewListener(new IView() {

            @Override
            public void onItemClick(EmoticonBean bean) {
                // Event type 2 marks a face; its name is sent as the text of a type 5 message,
                // which needs neither retriever nor bitmapInfo.
                if (bean.getEventType() == 2L)//判断表情
                {

                    ImMsgBean imMsgBean = new ImMsgBean();
                    imMsgBean.setContent(bean.getIconUri());
                    imMsgBean.setMsgType(12);//表情消息

                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setText(bean.getFaceName());
                    //处理聊天部分
                    sendMessageAdapter(chatInfo, 5, null, null);
                }
            }

            @Override
            public void onItemDisplay(EmoticonBean bean) {

            }

            @Override
            public void onPageChangeTo(int position) {

            }
        });

        // 设置底部菜单监听
        kv_bar.setOnKeyBoardBarViewListener(new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
            @Override
            public void OnKeyBoardStateChange(int state, int h) {
            }

            @Override
            public void OnSendBtnClick(String msg) {
                // Empty input is not sent and the box is cleared only after a send.
                if (!TextUtils.isEmpty(msg)) {
                    sendText(msg);//文本消息
                    kv_bar.clearEditText();
                }
            }

            @Override
            public void OnVideoBtnClick() {
            }

            @Override
            public void OnMultimediaBtnClick() {
            }
        });

        // Enables the discussion-group layout in the keyboard bar.
        kv_bar.setBooleanTribu(true);//设置是否需要讨论组布局

        kv_bar.setmVoiceOnTouch(new VoiceOnTouch() {
            @Override
            public void getVoiceTimeAndPath(float seconds, String filePath) {
                // A finished recording becomes a type 3 message; seconds are rounded, so 2.6 s is
                // stored as 3.
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setFilePath(filePath);
                chatInfo.setTime(Math.round(seconds));
                sendMessageAdapter(chatInfo, 3, retriever, bitmapInfo);
            }
        });
        //监听点击消息停止播放动画
        kv_bar.djBtn.setmStopVoicePlayingAnim(new StopVoicePlayingAnim() {
            // When another message is tapped, the previous voice animation is stopped: state 1 is
            // an incoming message (comMeg true), state 2 an own one (comMeg false), and -1 or a
            // null image means nothing is playing.
            @Override
            public void setVoicePlayingAnim() {
                /**
                 * 当点击别的消息的时候停止之前正在播放的语音动画
                 */
                if (mSoundUtil.SAVE_BEFORE_VOICE_IMAGE != null
                        && mSoundUtil.SAVE_BEFORE_VOICE_STATE != -1) {
                    if (mSoundUtil.SAVE_BEFORE_VOICE_STATE == 1) {
                        ChatInfo voiceInfo = new ChatInfo();
                        voiceInfo.setComMeg(true);
                        mSoundUtil.stopVoiceAnim(mSoundUtil.SAVE_BEFORE_VOICE_IMAGE, voiceInfo);
                    } else if (mSoundUtil.SAVE_BEFORE_VOICE_STATE == 2) {
                        ChatInfo voiceInfo = new ChatInfo();
                        voiceInfo.setComMeg(false);
                        mSoundUtil.stopVoiceAnim(mSoundUtil.SAVE_BEFORE_VOICE_IMAGE, voiceInfo);
                    }
                    image_btn_voice.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Request code 100 is the video picker, 998 the image picker and 999 the recorder, all started
     * through the host activity in showDialog; result code 200 marks success for video.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100://返回视频路径
                // The picker returns the path under "avipaths" and the length under "time",
                // defaulting to 0.
                if (data != null && 200 == resultCode) {
                    String path = data.getStringExtra("avipaths");
                    //数据库创建新对象
                    int time = data.getIntExtra("time", 0);
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setFilePath(path);//视频地址
                    chatInfo.setTime(time);//视频时长
                    //处理适配器
                    sendMessageAdapter(chatInfo, 2, retriever, bitmapInfo);
                }
                break;
            case 998://返回图片路径
                // The image picker result is used whenever data carries "imagepath", whatever the
                // result code.
                if (data != null) {
                    String imagepath = data.getStringExtra("imagepath");
                    if (imagepath != null) {
                        ChatInfo chatInfo = new ChatInfo();
                        imagepath = MyUtils.readPictureDegree(imagepath);
                        chatInfo.setFilePath(imagepath);
                        sendMessageAdapter(chatInfo, 1, retriever, bitmapInfo);
                    }
                }
                break;
            case 999://录制视频结果
                if (data != null && 200 == resultCode) {
                    try {
                        // FFmpegVideoGetInfo returns JSON text for the recorded output; getString
                        // throws JSONException when "file" or "duration" is missing, which the
                        // catch below logs.
                        String videoinfo = UtilityAdapter
                                .FFmpegVideoGetInfo(data.getExtras().getString("output"));//获取视频路径
                        JSONObject obj = new JSONObject(videoinfo);
                        String path = obj.getString("file");
                        if (path == null) {
                            assistTool.showToast(getString(R.string.video_record_fail));
                            return;
                        }
                        String timeStr = obj.getString("duration");//获取视频时长
                        // Duration is truncated, not rounded: "12.8" becomes 12 seconds.
                        int time = (int) Double.parseDouble(timeStr);

                        //封装对象，添加数据库，和适配器
                        ChatInfo chatInfo = new ChatInfo();
                        chatInfo.setFilePath(path);
                        chatInfo.setTime(time);
                        sendMessageAdapter(chatInfo, 2, retriever, bitmapInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 201) {
                    // Result code 201 from the recorder reports a failed transcode with a short
                    // toast.
                    assistTool.showToast(R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT);
                }
                break;
        }

        // Every result is also passed to the camera helper, which picks out its own camera
        // requests.
        mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 隐藏输入框焦点和键盘布局
     */
    public void hideInputManager() {
        // Removes focus from the edit box and collapses the panels; onSuccess makes it focusable
        // again.
        if (null != kv_bar) {
            kv_bar.findViewById(R.id.et_chat).setFocusable(false);
            kv_bar.findViewById(R.id.et_chat).setFocusableInTouchMode(false);
            kv_bar.hideAutoView();
        }
    }

    private void sendText(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            String newMessgae = null;
            try {
                // Text is encoded with MyUtils.gbkEn before storing; an
                // UnsupportedEncodingException sends nothing and shows a toast.
                newMessgae = MyUtils.gbkEn(msg);
                ChatInfo chatInfo = new ChatInfo();
                chatInfo.setText(newMessgae);
                // The mention list is passed as the varargs entry that sendMessageAdapter reads
                // for type 0.
                sendMessageAdapter(chatInfo, 0, retriever, bitmapInfo, atWhoListIs);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                assistTool.showToast("文本异常", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onResult(Object result) {
        // The adapter hands back a ChatInfo, which is stamped as unsent with the current time and
        // appended to the end of the list.
        ChatInfo chatInfo = (ChatInfo) result;
        chatInfo.setFinish(0);//0未发送成功，1消息发送成功
        chatInfo.setAddtime(TimeUtil.getHourAndMin(System.currentTimeMillis()));//实时时间
        chatInfo.setRealtime(new Date());
        // mMsgList is read through the GroupChatAdapter class, so it is a static list shared with
        // the adapter instance.
        GroupChatAdapter.mMsgList.add(chatInfo);
        // The entry appended and chatInfo are the same object, so both lines set one position:
        // with 5 rows before the add it becomes 4.
        GroupChatAdapter.mMsgList.get(GroupChatAdapter.mMsgList.size() - 1)
                .setPosition(GroupChatAdapter.mMsgList.size() - 1);
        chatInfo.setPosition(GroupChatAdapter.mMsgList.size() - 1);//当前位置
        // Saved locally before the bus post so the stored row exists when listeners react.
        chatInfo.save();
        messageAdapter.notifyDataSetChanged();
        mMsgListView.setSelection(messageAdapter.getCount() - 1);
        // The post also reaches this fragment's onEvent(ChatInfo), where a message with comMeg
        // false and typeid other than 4 is filtered out.
        EventBus.getDefault().post(chatInfo);

    }

    public void onEvent(TopicEntity topicNumber) {
        if (topicNumber != null) {
            // More than 20 replies enables pull-to-refresh and hides the header post; 20 or fewer
            // shows it and leaves refresh unset. Example: 25 replies enables refresh, 20 does not.
            topicNum = topicNumber.getReply();
            if (topicNum > 20) {
                mMsgListView.setOnRefreshListener(FragmentChat.this);
                ManageFragment(false);//隐藏标题帖子
            } else {
                ManageFragment(true);//开启标题帖子
            }
        }
    }

    @Override
    public void getCallBack(String jsonStr, int tag) {
        // A null response shows the retry page; a result code of 0 is parsed by tag, and 1
        // rebuilds the first page from local data or shows retry for a refresh.
        if (jsonStr != null) {
            if (JsonType.verifJsonGetResult(jsonStr) == 0) {
                String resuls = "";
                switch (tag) {
                    case 0://初始获取数据
                        resuls = DataUtls.getResults(jsonStr);
                        // The first page is parsed into infos and merged with local messages by
                        // initListData(false).
                        infos = Constant.GSON.fromJson(resuls, new TypeToken<List<ChatInfo>>() {
                        }.getType());
                        initListData(false);
                        kv_bar.lin_keboard_border.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        //刷新完成缩回
                        mMsgListView.refreshComplete();
                        // The older page goes into xialaInfos; after initListData(true) both
                        // temporary lists are cleared.
                        resuls = DataUtls.getResults(jsonStr);
                        xialaInfos = Constant.GSON.fromJson(resuls, new TypeToken<List<ChatInfo>>() {
                        }.getType());
                        if (!xialaInfos.isEmpty() && xialaInfos.size() > 0) {
                            initListData(true);
                            xialaInfos.clear();
                            infos.clear();
                        } else {
                            // An empty older page means nothing remains before the oldest row, so
                            // the header post is shown and the list jumps to the top.
                            ManageFragment(true);
                            mMsgListView.setStackFromBottom(false);
                            mMsgListView.setSelection(0);
                        }
                        break;
                }
            } else if (JsonType.verifJsonGetResult(jsonStr) == 1) {
                switch (tag) {
                    case 0:
                        // With result 1 on the first load the list is still built, from mlist and
                        // the database.
                        initListData(false);
                        break;
                    default:
                        onFailure();
                        break;
                }
            }
        } else {
            onFailure();
        }
    }

    /**
     * 帖子
     */
    View viewHand;
    /**
     * Created when the fragment is constructed, so it runs on that thread's looper; what 0 comes
     * from onRefresh's background thread and performs the older-page request here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (messageAdapter != null) {
                switch (msg.what) {
                    case 0:
                        // With no loaded rows there is no oldest reply to page from, so the
                        // refresh header just collapses.
                        if (messageAdapter != null && messageAdapter.getCount() > 0) {
                            GroupChatActivity chatActivity = (GroupChatActivity) getActivity();
                            // lastreply is the repid of adapter item 0, the oldest loaded row, and
                            // the reply is handled under tag 1.
                            MyHttpUtils.getResult("https://api.clinic.example/client_b/v1.3/replylist?token=YOUR_API_TOKEN&bbsid="
                                    + chatActivity.messageid + "&lastreply="
                                    + messageAdapter.getItem(0).getRepid(), FragmentChat.this , 1);
                        } else {
                            mMsgListView.refreshComplete();
                        }
                        break;
                }
            }
        }
    };

    /**
     * infos holds the latest server page, mlist backs the adapter, xialaInfos holds an older page,
     * and messageType is the key passed to MyDBServlet.queryList.
     */
    private List<ChatInfo> infos = new ArrayList<>();
    private List<ChatInfo> mlist = new ArrayList<>();
    private List<ChatInfo> xialaInfos = new ArrayList<>();
    private String messageType = "bbsid";

    public void iniData() {
        //初始化加载聊天消息
        GroupChatActivity chatActivity = (GroupChatActivity) getActivity();
        // The first request sends lastreply 0 and tag 0.
        MyHttpUtils.getResult("https://api.clinic.example/client_b/v1.3/replylist?token=YOUR_API_TOKEN&bbsid="
                + chatActivity.messageid + "&lastreply=" + 0, FragmentChat.this, 0);
        // When scrolling stops at position 0 while the header post is hidden, an older page is
        // loaded without a pull; both callbacks then hand the event to mMsgListView's own
        // handlers.
        mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //此时state为滑动停止
                        if (mMsgListView.getFirstVisiblePosition() == 0
                                && !mFragmentTitlePost.isVisible()) {
                            mMsgListView.performRefresh();//重写获取下拉刷新数据
                        }
                        break;
                }
                mMsgListView.doOnScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                mMsgListView.doOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * flag true adds an older page from xialaInfos; false builds the first screen from infos and
     * the database. Rows whose userid equals the signed-in userid get comMeg false, marking them
     * as own.
     */
    private void initListData(Boolean flag) {
        int size = 0;
        if (null != messageAdapter) {
            if (flag) {
                infos.clear();
                //下拉加载的消息倒序加入
                size = xialaInfos.size();
                // Entries are copied in reverse, so a page [c, b, a] is added as [a, b, c].
                for (int i = xialaInfos.size() - 1; i >= 0; i--) {
                    if (xialaInfos.get(i).getUserid().equals(userid)) {
                        xialaInfos.get(i).setComMeg(false);
                    }
                    infos.add(xialaInfos.get(i));
                }
                messageAdapter.addupDateMsgByList(infos);//追加下拉加载的消息
            } else if (infos != null && infos.size() > 0) {//显示服务器最新数据
                // The first page is also reversed into mlist before local rows are appended.
                for (int i = infos.size() - 1; i >= 0; i--) {
                    if (infos.get(i).getUserid().equals(userid)) {
                        infos.get(i).setComMeg(false);
                    }
                    mlist.add(infos.get(i));
                }
            }
            if (flag) {//下拉刷新后定位
                // A page shorter than 20 rows is treated as the last, so the header post is shown
                // again.
                if (this != null && xialaInfos.size() < 20) {
                    ManageFragment(true);//显示标题帖子
                }
                //判断空间的滚动条显示
                mMsgListView.setStackFromBottom(false);
                // Selecting the count of added rows keeps the view near the row the user was
                // reading before the page was inserted above it.
                mMsgListView.setSelection(size);//定位到新加载数据末尾
            } else {
                //从数据库加载消息
                List<ChatInfo> lists = new ArrayList<ChatInfo>();
                GroupChatActivity activity = (GroupChatActivity) getActivity();
                // Locally stored messages for this thread are appended after the server rows.
                lists = MyDBServlet
                        .queryList(messageType, activity.messageid);
                if (lists != null) {
                    mlist.addAll(lists);
                }

                if (messageAdapter != null) {
                    // Assigns the static list, so from here GroupChatAdapter.mMsgList and mlist
                    // are the same list.
                    messageAdapter.mMsgList = mlist;
                    mMsgListView.setAdapter(messageAdapter);
                    //判断空间的滚动条显示
                    if (messageAdapter.getCount() > 3) {
                        // More than 3 rows stack from the bottom; fewer are scrolled to the end
                        // instead.
                        mMsgListView.setStackFromBottom(true);//从底部堆叠显示
                    } else {
                        mMsgListView.setSelection(mMsgListView
                                .getCount());//滚动到底部
                    }
                    // After 100 ms, when the list has laid out, it scrolls to the end and
                    // onSuccess removes the loading overlay.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMsgListView.setSelection(mMsgListView.getCount());
                            onSuccess();
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * true shows the header post, false hides it; commitAllowingStateLoss lets this run even after
     * the host saved its state.
     */
    public void ManageFragment(boolean isAddHead) {
        if (isAddHead) {
            fm = getChildFragmentManager();
            fm.beginTransaction().show(mFragmentTitlePost).commitAllowingStateLoss();
        } else {
            fm = getChildFragmentManager();
            fm.beginTransaction().hide(mFragmentTitlePost).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        //取消本页面的网络请求
        OkHttpUtils.getInstance().cancelTag(this);
        // Unregistering before the adapter is nulled means no later ChatInfo event reaches
        // getObtainMessage, which uses messageAdapter without a null check.
        EventBus.getDefault().unregister(this);
        Glide.with(this).onDestroy();
        Glide.with(this).onLowMemory();
        //清除下拉刷新
        mMsgListView.removePullHeaderView();
        //移除头部视图
        mMsgListView.removeHeaderView(viewHand);
        // The adapter frees its bitmaps before the static reference is cleared.
        if (messageAdapter != null) {
            messageAdapter.onDestroy();//释放bitmap内存
        }
        messageAdapter = null;
        if (null != onRefreshThread) {
            mHandler.removeCallbacks(onRefreshThread);
        }
        mSoundUtil.release();
        // Routing is put back to the loudspeaker so the earpiece mode does not outlive the screen.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager = null;
        mSoundUtil = null;
        fm = null;
        super.onDestroyView();
    }

    Thread onRefreshThread;

    /**
     * Pull-to-refresh waits 500 ms on a background thread, then sends what 0 so mHandler makes the
     * request on its own thread.
     */
    @Override
    public void onRefresh() {// 下拉刷新
        onRefreshThread = new Thread() {
            @Override
            public void run() {
                try {
                    if (mHandler != null) {
                        sleep(500);
                        Message msg = mHandler.obtainMessage(0);
                        mHandler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        onRefreshThread.start();
    }

    /**
     * 加载等待动画
     */
    private void loadIng() {
        // A new manager wraps root, and its retry view is wired through setRetryEvent.
        mLoadingAndRetryManager = LoadingAndRetryManager.generate(root, new
                OnLoadingAndRetryListener() {
                    /** 设置重试等事件，请求服务器 */

                    @Override
                    public void setRetryEvent(View retryView) {
                        FragmentChat.this.setRetryEvent(retryView);
                    }
                });
        mLoadingAndRetryManager.showLoading();
    }

    /**
     * 加载刷新页面
     */
    protected void setRetryEvent(View retryView) {
        // The page_iv icon on the retry page starts the reload.
        retryView.findViewById(R.id.page_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadIng makes a new manager and shows loading again before the data is requested
                // once more; the rows shown so far are dropped, as the first page brings them again.
                mLoadingAndRetryManager.showLoading();//点击重试重载
                loadIng();//隐藏重试页面
                mlist.clear();
                iniData();//重新请求服务器数据
            }
        });
    }

    /**
     * 加载更新失败反馈
     */
    private void onFailure() {
        // While loading fails, the host's favourite and menu buttons stay disabled; the activity
        // check skips this when the fragment is detached.
        if (getActivity() != null) {
            ((GroupChatActivity) getActivity()).imgBtn_shoucang.setClickable(false);
            ((GroupChatActivity) getActivity()).imgBtn_reght_menu.setClickable(false);
        }
        mLoadingAndRetryManager.showRetry();

    }

    /**
     * 加载更新成功反馈
     */
    private void onSuccess() {
        // Re-enables the host buttons, makes the edit box focusable and focused, then shows the
        // content.
        if (getActivity() != null) {
            ((GroupChatActivity) getActivity()).imgBtn_shoucang.setClickable(true);
            ((GroupChatActivity) getActivity()).imgBtn_reght_menu.setClickable(true);
        }
        kv_bar.findViewById(R.id.et_chat).setFocusable(true);
        kv_bar.findViewById(R.id.et_chat).setFocusableInTouchMode(true);
        kv_bar.findViewById(R.id.et_chat).requestFocus();
        kv_bar.hideAutoView();
        mLoadingAndRetryManager.showContent();
    }

    /**
     * Upload progress touches views, so it is delivered on the main thread; the row whose mid
     * matches gets its bar shown and updated and the loop returns.
     */
    public void onEventMainThread(ProgreEntity obj) {
        if (messageAdapter != null) {
            for (ChatInfo msg : messageAdapter.mMsgList) {
                if (obj.getId().equals(msg.getMid())) {
                    msg.getProgressBar().setVisibility(View.VISIBLE);
                    msg.getProgressBar().setProgress(obj.getProgress());
                    return;
                } else if (msg.getProgressBar() != null && msg.getProgressBar().isShown()) {
                    msg.getProgressBar().setVisibility(View.GONE);
                }
            }
        }
    }

    public void onEvent(ChatInfo obj) {
        // Only messages with a thread id and a nonzero retracement value are shown here.
        if ((obj.getBbsid() != null) && obj.getRetracement() != 0) {
            // Messages posted by this fragment have comMeg false, so they pass only when typeid is
            // 4, and isWhoSend must be false as well.
            if (obj.getComMeg() || obj.getTypeid() == 4) {//判断是否不是自己的消息
                if (obj.isWhoSend() == false) {//来自推送
                    getObtainMessage(obj);
                }
            }
        }
    }

    //    接收@对象实体
    public void onEvent(AtWhoEntity atWhoEntity) {
        if (atWhoEntity.isAction() == false) {//判斷是不是添加@方法使用
            // The typed "@" is already in the box, so only the name is inserted; the stored copy
            // gets the "@" so the delete handler, which cuts from the last "@", can match it.
            kv_bar.et_chat.getText().insert(kv_bar.et_chat.getSelectionStart(), atWhoEntity.getAtWho());//在光标位置插入@内容
            String atWho = "@" + atWhoEntity.getAtWho();
            atWhoEntity.setAtWho(atWho);
            //标记重复@的成员
            for (int i = 0; i < atWhoListIs.size(); i++) {
                if (atWhoEntity.getAtUserId().equals(atWhoListIs.get(i).getAtUserId())) {
                    atWhoEntity.setIsRepetition(true);//true 重复无需添加
                }
            }
            // A repeat user is flagged above but still recorded.
            atWhoListIs.add(atWhoEntity);
        }
    }

    private void getObtainMessage(ChatInfo chatInfo) {
        messageAdapter.upDateMsg(chatInfo);
        // Scrolls to the newest row after the adapter adds the pushed message.
        mMsgListView.setSelection(messageAdapter.getCount() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_btn_voice://听筒播放
                // Each tap flips isChecked: true routes voice to the earpiece via
                // MODE_IN_COMMUNICATION and sets the receiver icon, false returns to MODE_NORMAL
                // and the speaker icon.
                isChecked = !isChecked;
                if (isChecked) {
                    Toast.makeText(getActivity(), "当前使用听筒播放语音", Toast.LENGTH_LONG).show();
                    image_btn_voice.setBackgroundResource(R.drawable.btn_receiver_selector);
                    //打开听筒
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                } else {
                    Toast.makeText(getActivity(), "当前使用扬声器播放语音", Toast.LENGTH_LONG).show();
                    image_btn_voice.setBackgroundResource(R.drawable.btn_speaker_selector);
                    //关闭听筒
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取视频帧的媒体类
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    /**
     * Set in onCreateView and set to null in onDestroyView after routing is restored.
     */
    AudioManager audioManager = null;
    /**
     * 声音工具类
     */
    private SoundUtil mSoundUtil;

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment pauses voice playback and hides the earpiece switch.
        MediaManager.pause();
        image_btn_voice.setVisibility(View.GONE);// 隐藏听筒切换按钮
    }

    /**
     * 设置视频封面用
     */
    public Bitmap setbitmap(Bitmap bitmap, BitmapInfo bitmapInfo) {
        // The video overlay drawable sets the cover size: the frame is scaled to it, the overlay
        // drawn on top, and the result scaled to 120x90 dp, which is 240x180 px at density 2.
        Bitmap otherBitmap = BitmapFactory
                .decodeResource(getActivity().getResources(), R.drawable.group_dhk_video);
        bitmap = bitmapInfo.getBitmapZoom(bitmap, otherBitmap.getWidth(), otherBitmap.getHeight());
        Bitmap bmpWithBorder = Bitmap
                .createBitmap(otherBitmap.getWidth(), otherBitmap.getHeight(),
                        otherBitmap.getConfig());
        Canvas canvas = new Canvas(bmpWithBorder);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(otherBitmap, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmap = bitmapInfo.getBitmapZoom(bmpWithBorder,
                AssistTool.dip2px(getActivity(), 120),
                AssistTool.dip2px(getActivity(), 90));
        return bitmap;
    }

    /**
     * @param requestCode   请求码（未使用）
     * @param firstitemRes  第一个按钮文字
     * @param secondItemRes 第二个按钮文字
     * @param isChoiceWho   选择哪个状态
     */
    public void showDialog(int requestCode, int firstitemRes, int secondItemRes,
            final int isChoiceWho) {
        // isChoiceWho 0 is the photo sheet (camera, or gallery with code 998); 1 is the video
        // sheet (recorder with code 999, or video picker with code 100). Results go to the host
        // activity.
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
        dialog.setTitle(getActivity().getString(R.string.my_data_image_title_hint));
        dialog.addSheetItem(getActivity().getString(firstitemRes), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isChoiceWho == 0) {
                            mCameraIntentHelper.startCameraIntent();//调用系统相机
                        } else if (isChoiceWho == 1) {//摄像
                            // While MessageService.pressNum is above 0 the recorder is not opened
                            // and a toast is shown instead.
                            if (MessageService.pressNum > 0) {//判断是否正在点击
                                assistTool
                                        .showToast(getString(R.string.pressing_not_take), Toast.LENGTH_SHORT);
                            } else {
                                Intent intent = new Intent(getActivity(), MediaRecorderActivity.class);
                                getActivity().startActivityForResult(intent, 999);
                            }
                        }
                    }
                });
        dialog.addSheetItem(getActivity().getString(secondItemRes),
                ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isChoiceWho == 0) {
                            Intent intent = new Intent(getActivity(), GridImageActivity.class);
                            intent.putExtra("tag", 0);//打开图片浏览
                            // MyUtils.inActicity is called after each picker starts, for the host
                            // activity.
                            getActivity().startActivityForResult(intent, 998);
                            MyUtils.inActicity(getActivity());
                        } else if (isChoiceWho == 1) {
                            Intent intent = new Intent(getActivity(), AviGridActivity.class);
                            intent.putExtra("type", 1);//打开视频浏览
                            GroupChatActivity chatActivity = (GroupChatActivity) getActivity();
                            intent.putExtra("messageid", chatActivity.messageid);
                            getActivity().startActivityForResult(intent, 100);
                            MyUtils.inActicity(getActivity());
                        }
                    }
                });
        // The sheet can only be closed by choosing an item, not by back or an outside touch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Earpiece mode flag toggled by onClick; false means loudspeaker.
     */
    private boolean isChecked = false;

    /**
     * 聊天管理类
     */
    public void sendMessageAdapter(ChatInfo chat, Integer type, MediaMetadataRetriever retriever,
            BitmapInfo bitmapInfo, List<AtWhoEntity>... atWhoList) {
        // Types: 0 text, 1 image, 2 video, 3 voice, 4 file, 5 emoticon. Type 0 callers must pass
        // the mention list as the first varargs entry, or reading atWhoList[0] throws.
        chat.setTypeid(type);//消息类型
        chat.setRealname(DataManger.doctor.getRealname());
        chat.setAddtime(TimeUtil.getHourAndMin(System.currentTimeMillis()));//实时时间
        chat.setHeadurl(DataManger.doctor.getHeadurl());

        // A random mid lets onEventMainThread match upload progress events to this row.
        chat.setMid(UUID.randomUUID().toString());
        chat.setComMeg(false);//false 自己发送的消息
        chat.setFinish(0);//0未完成 1完成
        chat.setRealtime(new Date());//用于聊天消息分隔

        // Thread and team ids come from the host, so it must be a GroupChatActivity with messageid
        // and bbs set.
        GroupChatActivity chatActivity = (GroupChatActivity) getActivity();
        chat.setBbsid(chatActivity.messageid);//当前讨论组id
        chat.setTeamid(((GroupChatActivity) getActivity()).bbs.getTeamid());
        chat.setUserid(userid);
        if (type == 0) {
            chat.setAtWhoEntityList(atWhoList[0]);//获取集合全部对象
            chat.setText(chat.getText());
        } else if (type == 1) {
            chat.setFilePath(chat.getFilePath());//上传图片本地地址
            chat.setUrl(chat.getFilePath());
            // The lowercased path only has to contain ".gif" for the path to be copied into the
            // text as well.
            if (chat.getFilePath().toLowerCase().lastIndexOf(".gif") != -1) {
                chat.setText(chat.getFilePath());//上传图片本地地址
            }
        } else if (type == 2) {
            retriever.setDataSource(chat.getFilePath());
            // Takes a frame from the video file as the cover image.
            Bitmap bitmap = retriever.getFrameAtTime();
            bitmap = setbitmap(bitmap, bitmapInfo);
            String savePath = SdCardUtil.bitmapPath;
            // The cover is saved as a PNG under SdCardUtil.bitmapPath, named by a UUID with its
            // dashes removed, and that path becomes the message url.
            String fileName = UUID.randomUUID().toString().replace("-", "");
            bitmapInfo.saveBitmap(bitmap, savePath, fileName);
            savePath = savePath + fileName + ".png";

            chat.setFilePath(chat.getFilePath());//上传视频本地地址
            chat.setUrl(savePath);
            chat.setTime(chat.getTime());
            // The cover is recycled once saved, as only its file path is kept.
            bitmap.recycle();
        } else if (type == 3) {
            chat.setText((chat.getFilePath()));//上传音频本地地址
            chat.setFilePath((chat.getFilePath()));//上传音频本地地址
            chat.setTime(chat.getTime());
        } else if (type == 4) {
            File file = new File(chat.getFilePath());
            chat.setFilePath((chat.getFilePath()));//上传文件本地地址
            chat.setFilename(file.getName());
            // Size in KB by integer division: 1500 bytes gives 1.
            chat.setSize(file.length() / 1024);//文件大小
        } else if (type == 5) {
            chat.setText((chat.getText()));
        }
        // Saved before being shown, then appended to the adapter.
        chat.save();
        messageAdapter.upDateMsg(chat);
        // The last row is taken as the message just added by upDateMsg; its index becomes its
        // position and it is posted on EventBus.
        int lastIndex = GroupChatAdapter.mMsgList.size() - 1;
        GroupChatAdapter.mMsgList.get(lastIndex).setPosition(lastIndex);
        mMsgListView.setSelection(mMsgListView.getCount());
        EventBus.getDefault().post(GroupChatAdapter.mMsgList.get(lastIndex));
    }


    /**
     * 获取上传文件标识
     */
    public void pcFileLoad(OnActiontListener actiontListener) {
        // Constant.map is cleared first so no earlier keys go along with target, userid and typeid
        // "0".
        Constant.map.clear();
        GroupChatActivity chatActivity = (GroupChatActivity) getActivity();
        Constant.map.put("target", chatActivity.messageid);
        Constant.map.put("userid", userid);
        Constant.map.put("typeid", "0");//普通聊天消息
        // The listener gets this fragment and action 0; the code it yields comes back through
        // pcResult.
        actiontListener.onAction(this, 0 , null);
    }

    /**
     * 文件处理
     */
    public void pcResult(String result) {
        // Shows the PC upload code inside the prompt text in a dialog that the button only
        // dismisses.
        String title =
                "请登录示例应用医生版(PC)页面www.clinic.example,输入文件口令【" + result + "】上传文件";
        MyAlertDialog alertDialog = new MyAlertDialog(getActivity(), R.style.mystyle, title);
        alertDialog.show();
        alertDialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
