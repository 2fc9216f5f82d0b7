/*
 * Runs a one-to-one chat screen for the friend whose id arrives in the "friendid" extra. It loads
 * history over HTTP, merges it with locally stored messages, and sends text, emoticon, voice,
 * photo and video messages, plus a file code for PC upload. The first page flows from getCallBack
 * tag 1 into initListData(false). Pull-to-refresh goes onRefresh → mHandler message 0 → a tag 2
 * request keyed by the oldest loaded talk id → initListData(true). Outgoing items all pass through
 * sendMessageAdapter, which fills sender fields, appends, saves and posts on EventBus; incoming
 * items arrive through onEvent and upload progress through onEventMainThread.
 */
package com.galnolia.activity.pal;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.AviGridActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.Multimedia.MediaRecorderActivity;
import com.galnolia.adapter.FrendsChatAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.ProgreEntity;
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
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.interfaces.OnResultListener;
import com.galnolia.utils.load.LoadingAndRetryManager;
import com.galnolia.utils.load.OnLoadingAndRetryListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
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
import com.keyboard.view.I.VoiceOnTouch;
import com.keyboard.voice.I.ListenVoiceBtn;
import com.keyboard.voice.I.StopVoicePlayingAnim;
import com.keyboard.voice.MediaManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.zhy.http.okhttp.OkHttpUtils;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Msg页面
 */
public class FriendChatActivity extends BaseTwoActivity implements
		View.OnClickListener, OnResultListener, View.OnTouchListener,
		PullListView.OnRefreshListener, MyHttpUtils.GetCallBack,
		MyHttpUtils.PostCallBack {
	@ViewInject(R.id.kv_bar)
	XhsEmoticonsKeyBoardBar kv_bar;
	@ViewInject(R.id.head_right)
	private Button head_right;
	/**
	 * Friend id of the open conversation, used as the friend query parameter and as touser on
	 * outgoing messages; static, so it is shared by every instance and reset to empty in
	 * onDestroy.
	 */
	public static String messageid = "";
	/**
	 * Static adapter recreated by each initMessage call and nulled in onDestroy, which is why
	 * mHandler and onEventMainThread check it for null before use.
	 */
	public static FrendsChatAdapter adapter;
	@ViewInject(R.id.head_back)
	ImageButton head_back;
	@ViewInject(R.id.head_title)
	private TextView textTitle;
	@ViewInject(R.id.msg_listView)
	public static PullListView mMsgListView;
	@ViewInject(R.id.root)
	RelativeLayout root;
	public CameraIntentHelper mCameraIntentHelper;
	@ViewInject(R.id.image_btn_voice)
	private ImageButton image_btn_voice;
	/**
	 * Shared voice playback helper; it toggles image_btn_voice through the listener set in
	 * onCreate and is released in onDestroy.
	 */
	private SoundUtil mSoundUtil;
	private final int TAKE_PICTURE = 0;
	private final int RESULT_LOAD_IMAGE = 1;
	private BitmapInfo bitmapInfo;
	/**
	 * Reused for every video message to pull the cover frame in sendMessageAdapter.
	 */
	private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	/**
	 * infos holds the first server page (or the reversed refresh page), mlist backs the adapter,
	 * xialaInfos holds older rows from pull-to-refresh, and lists holds rows read from the local
	 * database.
	 */
	private List<ChatInfo> infos = new ArrayList<ChatInfo>();
	private List<ChatInfo> mlist = new ArrayList<ChatInfo>();
	private List<ChatInfo> xialaInfos = new ArrayList<ChatInfo>();
	private List<ChatInfo> lists = new ArrayList<ChatInfo>();
	AudioManager audioManager = null;
	/**
	 * Runs on the main thread; message 0 is sent by the onRefresh thread after its 500 ms delay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (adapter != null) {
				switch (msg.what) {
				case 0:
					if (adapter != null && adapter.getCount() > 0) {
						// Requests messages older than the first loaded row by passing its talid
						// as lasttalk; for example, if the top row has talid 340 the server is
						// asked for talk before 340, and the reply arrives in getCallBack with tag
						// 2.
						MyHttpUtils
								.getResult(
										"https://api.chatapp.example/client_b/v1.0/friend/talk?token=YOUR_API_TOKEN"
												+ "&userid=" + userid
												+ "&lasttalk="
												+ adapter.getItem(0).getTalid()
												+ "&friend=" + messageid,
										FriendChatActivity.this, 2);
					} else {
						// Nothing is loaded yet, so there is no oldest id to page from; the pull
						// header is just closed.
						mMsgListView.refreshComplete();
					}
					break;
				}
			}
		}
	};
	Thread onRefreshThread;
	private SoftReference<Bundle> reference;
	LoadingAndRetryManager mLoadingAndRetryManager;

	@Override
	protected void onDestroy() {
		// Teardown runs before super.onDestroy so the listeners and network calls tagged with this
		// activity stop before the fields they use are nulled.
		EventBus.getDefault().unregister(this);
		// 取消所有网络连接
		OkHttpUtils.getInstance().cancelTag(this);
		mMsgListView.removePullHeaderView();
		adapter.onDestroy();
		adapter = null;
		mMsgListView = null;
		messageid = "";
		// The voice button may have switched the audio mode to MODE_IN_COMMUNICATION for earpiece
		// playback; restoring MODE_NORMAL keeps that mode from outliving the screen.
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager = null;
		mSoundUtil.release();
		mSoundUtil = null;
		assistTool = null;
		infos = null;
		mlist = null;
		xialaInfos = null;
		lists = null;
		mCameraIntentHelper = null;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears Glide's memory caches when the user comes back to this screen.
		Glide.with(this).onLowMemory();
	}

	@Override
	protected void onResume() {
		kv_bar.hideAutoView();
		super.onResume();
	}

	@Override
	public void onBack() {
		// Leaves through the back key or head_back: stops EventBus delivery, drops image caches
		// and the pending refresh callback, then finishes.
		EventBus.getDefault().unregister(this);
		Glide.with(this).onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		if (null != onRefreshThread) {
			mHandler.removeCallbacks(onRefreshThread);
		}
		mMsgListView.removeAllViewsInLayout();
		this.finish();
		MyUtils.outActicity(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_group_chat_main);
		ViewUtils.inject(this);
		// Registration makes onEvent and onEventMainThread receive ChatInfo and ProgreEntity
		// posts; it is undone in onBack and onDestroy.
		EventBus.getDefault().register(this);
		bitmapInfo = new BitmapInfo(this);
		reference = new SoftReference<>(new Bundle());
		messageid = getIntent().getStringExtra("friendid");
		mSoundUtil = SoundUtil.getInstance();
		setupCameraIntentHelper();
		// Keeps the screen on while the chat is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		image_btn_voice.setOnClickListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		// SoundUtil shows the speaker/earpiece button only while it reports a voice being played.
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
		// Called last because it uses the injected views, the camera helper, the audio manager and
		// messageid set above.
		initView();
	}

	/**
	 * Wraps the list in a LoadingAndRetryManager and shows its loading view; onSuccess switches it
	 * to content and onFailure to the retry view.
	 */
	private void loadIng() {
		mLoadingAndRetryManager = LoadingAndRetryManager.generate(mMsgListView,
				new OnLoadingAndRetryListener() {

					@Override
					public void setRetryEvent(android.view.View retryView) {
						FriendChatActivity.this.setRetryEvent(retryView);
					}
				});
		mLoadingAndRetryManager.showLoading();
	}

	/**
	 * The retry image builds a fresh manager and repeats the first-page request, so the whole
	 * first load runs again.
	 */
	protected void setRetryEvent(View retryView) {
		retryView.findViewById(R.id.page_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLoadingAndRetryManager.showLoading();
						loadIng();
						initMessage();
					}
				});
	}

	private void onFailure() {
		mLoadingAndRetryManager.showRetry();
	}

	/**
	 * False means speaker playback (MODE_NORMAL), true means earpiece playback
	 * (MODE_IN_COMMUNICATION); flipped by image_btn_voice.
	 */
	private boolean isChecked = false;

	@SuppressWarnings("deprecation")
	private void setupCameraIntentHelper() {
		mCameraIntentHelper = new CameraIntentHelper(this,
				new CameraIntentHelperCallback() {
					@Override
					public void onPhotoUriFound(Date dateCameraIntentStarted,
							Uri photoUri, int rotateXDegrees) {
						if (photoUri != null) {
							// Asks the media scanner to index the new photo file so it appears in
							// the gallery.
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							Uri uri = Uri.fromFile(new File(photoUri.getPath()));
							intent.setData(uri);
							FriendChatActivity.this.sendBroadcast(intent);
							// The path returned by MyUtils.readPictureDegree, not the raw camera
							// path, is what gets sent.
							String filepath = MyUtils
									.readPictureDegree(photoUri.getPath());
							ChatInfo chatInfo = new ChatInfo();
							chatInfo.setFilePath(filepath);
							sendMessageAdapter(chatInfo, 1);
						}
					}

					@Override
					public void deletePhotoWithUri(Uri photoUri) {
						BitmapHelper.deleteImageWithUriIfExists(photoUri,
								FriendChatActivity.this);
					}

					@Override
					public void onSdCardNotMounted() {
					}

					@Override
					public void onCanceled() {
					}

					@Override
					public void onCouldNotTakePhoto() {
					}

					@Override
					public void onPhotoUriNotFound() {
					}

					@Override
					public void logException(Exception e) {
					}
				});
	}

	/**
	 * The keyboard border stays hidden from initView until history has loaded and the list is
	 * shown.
	 */
	private void onSuccess() {
		mLoadingAndRetryManager.showContent();
		kv_bar.findViewById(R.id.lin_keboard_border).setVisibility(View.VISIBLE);
	}

	/**
	 * Sets up the keyboard bar callbacks, the title, the first history request and the apps grid;
	 * loadIng runs before initMessage so the loading view shows while the request is in flight.
	 */
	public void initView() {
		kv_bar.setBooleanTribu(false);
		kv_bar.findViewById(R.id.lin_keboard_border).setVisibility(View.GONE);
		kv_bar.setmVoiceOnTouch(new VoiceOnTouch() {
			@Override
			public void getVoiceTimeAndPath(float seconds, String filePath) {
				Log.i("ChatDebug", "FriendChatActivity：录音结束");
				ChatInfo chatInfo = new ChatInfo();
				chatInfo.setFilePath(filePath);
				// Recording length is rounded to whole seconds, so 2.6 s is stored as 3 and 2.4 s
				// as 2, then sent as a type 3 voice message.
				chatInfo.setTime(Math.round(seconds));
				sendMessageAdapter(chatInfo, 3);
			}
		});
		// 改变接收状态动画
		kv_bar.djBtn.setmStopVoicePlayingAnim(
				new StopVoicePlayingAnim() {
					@Override
					public void setVoicePlayingAnim() {
						// A null image or state -1 means no voice is marked as playing; state 1
						// stops the animation as a received message and state 2 as a sent one,
						// then the route button is hidden.
						if (mSoundUtil.SAVE_BEFORE_VOICE_IMAGE != null
								&& mSoundUtil.SAVE_BEFORE_VOICE_STATE != -1) {
							if (mSoundUtil.SAVE_BEFORE_VOICE_STATE == 1) {
								ChatInfo voiceChat = new ChatInfo();
								voiceChat.setComMeg(true);
								mSoundUtil.stopVoiceAnim(
										mSoundUtil.SAVE_BEFORE_VOICE_IMAGE,
										voiceChat);
							} else if (mSoundUtil.SAVE_BEFORE_VOICE_STATE == 2) {
								ChatInfo voiceChat = new ChatInfo();
								voiceChat.setComMeg(false);
								mSoundUtil.stopVoiceAnim(
										mSoundUtil.SAVE_BEFORE_VOICE_IMAGE,
										voiceChat);
							}
							image_btn_voice.setVisibility(View.GONE);
						}
					}
				});
		head_right.setVisibility(View.GONE);
		textTitle.setText(getIntent().getStringExtra("name"));
		loadIng();
		initMessage();
		setClickListener();
		kv_bar.setBuilder(EmoticonsUtils.getBuilder(this));
		// 表情盘keyboard
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fixed delete button on the emoticon pager that removes the last input from the text box.
		View toolBtnView = inflater.inflate(R.layout.view_toolbtn_right_simple,
				null);
		toolBtnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kv_bar.del();
			}
		});
		kv_bar.addFixedView(toolBtnView, true);
		View view = inflater.inflate(R.layout.view_apps, null);
		kv_bar.add(view);
		GridView gv_apps = (GridView) view.findViewById(R.id.gv_apps);
		ArrayList<AppBean> mAppBeanList = new ArrayList<>();
		// The two arrays are paired by index, so apps_func_icon must have at least as many entries
		// as apps_func.
		String[] funcArray = getResources().getStringArray(R.array.apps_func);
		String[] funcIconArray = getResources().getStringArray(
				R.array.apps_func_icon);

		for (int i = 0; i < funcArray.length; i++) {
			AppBean bean = new AppBean();
			bean.setId(i);
			bean.setIcon(funcIconArray[i]);
			bean.setFuncName(funcArray[i]);
			mAppBeanList.add(bean);
		}
		AppsAdapter appsAdapter = new AppsAdapter(this, mAppBeanList);
		gv_apps.setAdapter(appsAdapter);
		gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Grid positions 0, 1 and 2 open the photo sheet, the video sheet and the PC
				// upload request; the last argument of showDialog picks which pair of actions the
				// sheet runs.
				switch (position) {
				case 0: // 拍照
					showDialog(0, R.string.image_way_one,
							R.string.image_way_two, 0);
					kv_bar.hideAutoView();
					break;
				case 1:// 视频
					showDialog(0, R.string.record_camera_import_video1,
							R.string.record_camera_import_video_choose, 1);
					kv_bar.hideAutoView();
					break;
				case 2:// PC上传
					pcFileLoad(null);
					break;
				default:
					break;
				}
			}
		});
		kv_bar.getEmoticonsToolBarView().addOnToolBarItemClickListener(
				new EmoticonsToolBarView.OnToolBarItemClickListener() {
					@Override
					public void onToolBarItemClick(int position) {
						// Only toolbar positions 3 to 5 switch the visible page; other positions
						// are ignored here.
						if (position == 3) {
							kv_bar.show(3);
						} else if (position == 4) {
							kv_bar.show(4);
						} else if (position == 5) {
							kv_bar.show(5);
						}
					}
				});
		kv_bar.getEmoticonsPageView().addIViewListener(new IView() {
			@Override
			public void onItemDisplay(EmoticonBean bean) {
			}

			@Override
			public void onItemClick(EmoticonBean bean) {
				// Only emoticons with event type 2 are sent, as type 5 messages whose text is the
				// face name.
				if (bean.getEventType() == 2L) {
					ImMsgBean msgBean = new ImMsgBean();
					msgBean.setContent(bean.getIconUri());
					msgBean.setMsgType(12);
					ChatInfo chatInfo = new ChatInfo();
					chatInfo.setText(bean.getFaceName());
					sendMessageAdapter(chatInfo, 5);
				}
			}

			@Override
			public void onPageChangeTo(int position) {
			}
		});
		kv_bar.setOnKeyBoardBarViewListener(new XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener() {
			@Override
			public void OnKeyBoardStateChange(int state, int height) {
			}

			@Override
			public void OnSendBtnClick(String msg) {
				// Empty input is ignored; otherwise the text is sent and the box cleared.
				if (!TextUtils.isEmpty(msg)) {
					sendText(msg);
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
	}

	/**
	 * 各种点击事件
	 */
	private void setClickListener() {
		// The list's own touch listener (onTouch) closes the keyboard panels when the user touches
		// the messages.
		mMsgListView.setOnRefreshListener(this);
		mMsgListView.setOnTouchListener(this);
		head_back.setOnClickListener(this);
		// listview 滑动事件
		mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView,
											 int scrollState) {
				mMsgListView.doOnScrollStateChanged(absListView, scrollState);
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断是否处于Listview顶端，是的话执行刷新操作
					if (mMsgListView.getFirstVisiblePosition() == 0) {
						mMsgListView.performRefresh();
					} else {
						mMsgListView.removePullHeaderView();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				mMsgListView.doOnScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
	}

	/**
	 * 初始化聊天
	 */
	private void initMessage() {
		// Each call builds a new adapter over mlist and asks for the newest page with lasttalk=0;
		// the reply comes back with tag 1.
		adapter = new FrendsChatAdapter(FriendChatActivity.this, false, mlist);
		adapter.setResultListener(this);
		MyHttpUtils.getResult("https://api.chatapp.example/client_b/v1.0/friend/talk?token=YOUR_API_TOKEN"
				+ "&userid=" + userid + "&lasttalk=0&friend=" + messageid, FriendChatActivity.this, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs onBack and then still reaches the switch below, which passes it to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBack();
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys adjust the music stream directly and are consumed by returning true.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.msg_listView:
			kv_bar.hideAutoView();
			kv_bar.setVoiceGroupHide();
			break;
		default:
			break;
		}
		// Returning false lets the list go on handling the touch, so scrolling still works after
		// the panels close.
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_btn_voice:
			// Each tap flips the route and shows a toast naming it; for example, the first tap
			// selects the earpiece.
			isChecked = !isChecked;
			image_btn_voice.setVisibility(View.VISIBLE);
			if (isChecked) {
				Toast.makeText(this, "当前使用听筒播放语音", Toast.LENGTH_LONG).show();
				image_btn_voice.setBackgroundResource(R.drawable.btn_receiver_selector);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				Toast.makeText(this, "当前使用扬声器播放语音", Toast.LENGTH_LONG).show();
				image_btn_voice.setBackgroundResource(R.drawable.btn_speaker_selector);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			break;
		case R.id.head_back:
			hideSoftKeyboard(view);
			onBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Description: 发送文本类型
	 */
	private void sendText(String text) {
		if (!TextUtils.isEmpty(text)) {
			try {
				// Text goes through MyUtils.gbkEn before sending; an encoding error shows a toast
				// and sends nothing.
				String newMessgae = MyUtils.gbkEn(text);
				ChatInfo chatInfo = new ChatInfo();
				chatInfo.setText(newMessgae);
				sendMessageAdapter(chatInfo, 0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				showToast("文本异常", Toast.LENGTH_SHORT);
			}
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onResult(Object result) {
		ChatInfo chatInfo = ((ChatInfo) result);
		chatInfo.setFinish(0);
		chatInfo.setAddtime(TimeUtil.getHourAndMin(System.currentTimeMillis()));
		chatInfo.setRealtime(new Date());
		adapter.mMsgList.add(chatInfo);
		adapter.mMsgList.get(adapter.mMsgList.size() - 1).setPosition(
				adapter.mMsgList.size() - 1);
		chatInfo.setPosition(adapter.mMsgList.size() - 1);
		adapter.notifyDataSetChanged();
		mMsgListView.setSelection(adapter.getCount() - 1);
		EventBus.getDefault().post(chatInfo);
	}

	/**
	 * 更新消息队列
	 */
	private void getObtainMessage(ChatInfo chatInfo) {
		// Adds one received message through the adapter and scrolls to the bottom.
		adapter.upDateMsg(chatInfo);
		mMsgListView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// The thread only waits 500 ms and then posts message 0, so the HTTP request itself is
		// made from the main thread in mHandler.
		onRefreshThread = new Thread() {
			@Override
			public void run() {
				try {
					this.sleep(500);
					Message msg = mHandler.obtainMessage(0);
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		onRefreshThread.start();
	}

	/**
	 * Rows from the server are walked from last to first, so a page [c, b, a] becomes [a, b, c];
	 * rows whose userid matches the current user are marked as outgoing (comMeg false).
	 */
	private void initListData(Boolean flag) {
		int size = 0;
		if (flag) {
			infos.clear();
			size = xialaInfos.size();
			for (int i = xialaInfos.size() - 1; i >= 0; i--) {
				if (xialaInfos.get(i).getUserid().equals(userid)) {
					xialaInfos.get(i).setComMeg(false);
				}
				infos.add(xialaInfos.get(i));
			}
			// Refresh path: hands the older rows to the adapter, then selects index size, the
			// count just added; for example, 20 older rows select row 20.
			adapter.addupDateMsgByList(infos);
			xialaInfos.clear();
		} else {
			if (infos != null && infos.size() > 0) {
				for (int i = infos.size() - 1; i >= 0; i--) {
					if (infos.get(i).getUserid().equals(userid)) {
						infos.get(i).setComMeg(false);
					}
					mlist.add(infos.get(i));
				}
			}
			infos.clear();
		}
		if (flag) {
			adapter.notifyDataSetChanged();
			mMsgListView.setSelection(size);
			mMsgListView.refreshComplete();
		} else {
			lists.clear();
			// Initial path: rows stored locally for this friend are appended after the server
			// rows; the query may return null.
			lists = MyDBServlet.queryLists(messageid, userid);
			if (lists != null) {
				mlist.addAll(lists);
			}
			if (adapter != null) {
				adapter.mMsgList = mlist;
				mMsgListView.setAdapter(adapter);
				int count = adapter.getCount();
				// With more than 7 rows the list stacks from the bottom; with fewer it selects the
				// last row, e.g. 5 rows select index 4.
				if (count > 7) {
					mMsgListView.setStackFromBottom(true);
				} else {
					mMsgListView.setSelection(count - 1);
				}
				onSuccess();
			}
		}
	}

	//监控进度
	public void onEventMainThread(ProgreEntity obj) {
		if (adapter != null) {
			for (ChatInfo e : adapter.mMsgList) {
				if (obj.getId().equals(e.getMid())) {
					e.getProgressBar().setVisibility(View.VISIBLE);
					e.getProgressBar().setProgress(obj.getProgress());
					return;
				} else {
					if (e.getProgressBar() != null && e.getProgressBar().isShown()) {
						e.getProgressBar().setVisibility(View.GONE);
					}
				}
			}
		} else {
			return;
		}
	}

	// 添加聊天信息
	public void onEvent(ChatInfo obj) {
		// A posted message is shown only if it has a touser, a non-zero retracement flag, is
		// incoming or type 4, and isWhoSend is false.
		if (obj.getTouser() != null && obj.getRetracement() != 0) {
			if ((obj.getComMeg() || obj.getTypeid() == 4) && !obj.isWhoSend()) {
				getObtainMessage(obj);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 相册 图片
			case RESULT_LOAD_IMAGE:
				if (data != null) {
					String imagePath = data.getStringExtra("imagepath");
					if (imagePath != null) {
						String filepath = MyUtils.readPictureDegree(imagePath);
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.setFilePath(filepath);
						sendMessageAdapter(chatInfo, 1);
					}
				}
				break;
			case 3:// 发送视频
				if (data != null && 200 == resultCode) {
					try {
						// FFmpeg reports the video as JSON; its "file" field becomes the path and
						// "duration" is truncated to whole seconds, so "12.7" gives 12.
						String videoinfo = UtilityAdapter
								.FFmpegVideoGetInfo(data.getExtras().getString(
										"output"));
						JSONObject obj = new JSONObject(videoinfo);
						String path = obj.getString("file");
						String timeStr = obj.getString("duration");
						// 取字符串转double再转整数
						int time = (int) Double.parseDouble(timeStr);
						ChatInfo chatInfo = new ChatInfo();
						chatInfo.setFilePath(path);
						chatInfo.setTime(time);
						sendMessageAdapter(chatInfo, 2);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (resultCode == 201) {
					showToast(R.string.record_video_transcoding_faild,
							Toast.LENGTH_SHORT);
				}
				break;
			case 5:// 选择AVI格式视频
				if (data != null && 200 == resultCode) {
					String path = data.getStringExtra("avipaths");
					int time = data.getIntExtra("time", 0);
					ChatInfo chatInfo = new ChatInfo();
					chatInfo.setFilePath(path);
					chatInfo.setTime(time);
					sendMessageAdapter(chatInfo, 2);
				}
				break;
			default:
				break;
		}
		// The camera helper sees every result and handles its own request code.
		mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses any playing voice and hides the route button when the screen goes to the
		// background.
		MediaManager.pause();
		image_btn_voice.setVisibility(View.GONE);
	}

	@Override
	public void postCallBack(String jsonStr, int tag) {
		if (jsonStr != null) {
			// 网络有返回数据
			try {
				if (JsonType.verifJson(jsonStr)) {
					JSONObject result = new JSONObject(jsonStr);
					pcResult(result.getString("no"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Constant.map.clear();
			System.gc();
			SimpleHUD.dismiss();
		} else {
			// 网络没有返回网络数据
			Constant.map.clear();
			SimpleHUD.dismiss();
		}
	}

	@Override
	public void getCallBack(String jsonStr, int tag) {
		if (jsonStr != null) {
			if (JsonType.verifJsonGetResult(jsonStr).intValue() == 0) {
				// 网络请求返回数据
				switch (tag) {
					case 1:
						infos = Constant.GSON.fromJson(jsonStr,
								new TypeToken<List<ChatInfo>>() {
								}.getType());
						initListData(false);
						break;
					case 2:
						xialaInfos = Constant.GSON.fromJson(jsonStr,
								new TypeToken<List<ChatInfo>>() {
								}.getType());
						if (!xialaInfos.isEmpty() && xialaInfos.size() > 0) {
							initListData(true);
							mMsgListView.refreshComplete();
						}
						break;
					default:
						break;
				}
			} else if (JsonType.verifJsonGetResult(jsonStr).intValue() == 1) {
				// 网络请求返回空
				switch (tag) {
					case 1:
						// An empty first page still runs initListData(false), so locally stored
						// rows are shown and the loading view closes.
						initListData(false);
						break;
					case 2:
						mMsgListView.refreshComplete();
						break;
					default:
						onFailure();
						break;
				}
			}
		} else {
			switch (tag) {
				case 2:
					mMsgListView.refreshComplete();
					break;
				default:
					// 网络请求返回空
					onFailure();
					break;
			}
		}
	}


	/**
	 * Scales the video frame to the size of the group_dhk_video drawable, draws that drawable over
	 * it, and scales the result to 120 by 90 dp for the cover.
	 */
	public Bitmap setbitmap(Bitmap frame, BitmapInfo bitmapInfo) {
		Bitmap overlay = BitmapFactory.decodeResource(getResources(),
				R.drawable.group_dhk_video);
		Bitmap scaledFrame = bitmapInfo.getBitmapZoom(frame,
				overlay.getWidth(), overlay.getHeight());
		Bitmap combined = Bitmap.createBitmap(overlay.getWidth(),
				overlay.getHeight(), overlay.getConfig());
		Canvas canvas = new Canvas(combined);
		canvas.drawBitmap(scaledFrame, 0, 0, null);
		canvas.drawBitmap(overlay, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bitmapInfo.getBitmapZoom(combined, dip2px(this, 120),
				dip2px(this, 90));
	}

	/**
	 * 底部弹窗popupWindow
	 */
	public void showDialog(int flag, int firstItemRes, int secondItemRes,
						   final int isChoiceWho) {
		// Bottom sheet whose two items depend on isChoiceWho: 0 means camera or gallery, 1 means
		// recorder or AVI picker.
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setTitle(getString(R.string.my_data_image_title_hint));
		dialog.addSheetItem(getString(firstItemRes), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						if (isChoiceWho == 0) {
							mCameraIntentHelper.startCameraIntent();
						} else if (isChoiceWho == 1) {
							// While MessageService.pressNum is above zero the recorder is not
							// opened and a toast is shown instead.
							if(MessageService.pressNum > 0){
								assistTool.showToast(getString(R.string.pressing_not_take), Toast.LENGTH_SHORT);
							}else {
								Intent intent = new Intent(FriendChatActivity.this,
										MediaRecorderActivity.class);
								startActivityForResult(intent, 3);
							}
						}
					}
				});
		dialog.addSheetItem(getString(secondItemRes), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						if (isChoiceWho == 0) {
							Intent intent = new Intent(FriendChatActivity.this,
									GridImageActivity.class);
							intent.putExtra("tag", 0);
							startActivityForResult(intent, RESULT_LOAD_IMAGE);
							MyUtils.inActicity(FriendChatActivity.this);
						} else if (isChoiceWho == 1) {
							Intent intent = new Intent(FriendChatActivity.this,
									AviGridActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("messageid", messageid);
							startActivityForResult(intent, 5);
							MyUtils.inActicity(FriendChatActivity.this);
						}
					}
				});
		// The sheet can only be closed by choosing one of its items.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 发送消息(Text,Image,Video,File)
	 *
	 * @param atWhoList
	 *            @ 人的实体类
	 */
	@SuppressWarnings("static-access")
	public void sendMessageAdapter(ChatInfo chat, Integer type,
			List<AtWhoEntity>... atWhoList) {
		chat.setTypeid(type);
		chat.setRealname(DataManger.doctor.getRealname());
		chat.setAddtime(TimeUtil.getHourAndMin(System.currentTimeMillis()));
		chat.setHeadurl(DataManger.doctor.getHeadurl());
		chat.setMid(UUID.randomUUID().toString());
		chat.setComMeg(false);
		chat.setFinish(0);
		chat.setRealtime(new Date());
		chat.setTouser(messageid);
		chat.setUserid(DataManger.doctor.getUserid());
		chat.setUserid(userid);
		if (type == 0) {
			chat.setText(chat.getText());
		} else if (type == 1) {
			chat.setFilePath(chat.getFilePath());
			chat.setUrl(chat.getFilePath());
			// Any path containing ".gif", in any letter case, is also stored as the message text.
			if (chat.getFilePath().toLowerCase().lastIndexOf(".gif") != -1) {
				chat.setText(chat.getFilePath());
			}
		} else if (type == 2) {
			// The first frame becomes a cover PNG saved under SdCardUtil.bitmapPath with a
			// 32-character hex name, and url points to that cover instead of the video.
			retriever.setDataSource(chat.getFilePath());
			Bitmap bitmap = retriever.getFrameAtTime();
			bitmap = setbitmap(bitmap, bitmapInfo);
			String coverPath = SdCardUtil.bitmapPath;
			String fileName = UUID.randomUUID().toString().replace("-", "");
			bitmapInfo.saveBitmap(bitmap, coverPath, fileName);
			coverPath = coverPath + fileName + ".png";
			chat.setFilePath(chat.getFilePath());
			chat.setUrl(coverPath);
			chat.setTime(chat.getTime());
			bitmap.recycle();
		} else if (type == 3) {
			chat.setText(chat.getFilePath());
			chat.setFilePath(chat.getFilePath());
			chat.setTime(chat.getTime());
		} else if (type == 4) {
			File file = new File(chat.getFilePath());
			chat.setFilePath(chat.getFilePath());
			chat.setFilename(file.getName());
			// Size is stored in whole kilobytes by integer division, so 2047 bytes gives 1.
			chat.setSize(file.length() / 1024);
		}  else if (type == 5) {
			chat.setText(chat.getText());
		}
		// After the adapter adds the message, its position is set to the last index, the list
		// jumps to the end, the record is saved and the same item is posted on EventBus.
		adapter.upDateMsg(chat);
		int lastIndex = adapter.mMsgList.size() - 1;
		adapter.mMsgList.get(lastIndex).setPosition(lastIndex);
		mMsgListView.setSelection(mMsgListView.getCount());
		chat.save();
		EventBus.getDefault().post(adapter.mMsgList.get(lastIndex));
	}

	// region pc上传文件
	public void pcFileLoad(final OnActiontListener actiontListener) {
		// Fills the shared Constant.map with target, userid and typeid "1", then posts it; the
		// reply arrives in postCallBack with tag 0.
		Constant.map.clear();
		Constant.map.put("target", messageid);
		Constant.map.put("userid", userid);
		Constant.map.put("typeid", "1");
		MyHttpUtils
				.postResult("https://api.chatapp.example/client_b/v1.0/file/sign?token=YOUR_API_TOKEN",
						FriendChatActivity.this, 0, Constant.getPatamterMap());
	}

	public void pcResult(String result) {
		// Shows the code returned by the server in a dialog telling the user to enter it on the PC
		// page to upload a file.
		String title = "请登录示例医生版(PC)页面www.chatapp.example,输入文件口令【" + result
				+ "】上传文件";
		MyAlertDialog alertDialog = new MyAlertDialog(
				FriendChatActivity.this, R.style.mystyle, title);
		alertDialog.show();
		alertDialog.setListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	// endregion
}
