/*
 * A screen for composing a group topic, either a new one or an edit of one loaded from the server,
 * as an ordered list of Record items: text, images, videos, voice clips and GIF emoticons. Each
 * add path advances the shared sort counter, builds a Record with a typeid and an isfinish state,
 * passes it to TopicAdapter, and posts a message to mHandler to scroll and refocus the input.
 * Transcoding results arrive by broadcast and are matched to their Record by sort. On submit,
 * commitTopic copies each Record's metadata into a BBSEntity and posts it as JSON. The intent
 * extra "isnew" picks the mode, which many later methods read through tag.
 */
package com.galnolia.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseActivity;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.AviGridActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.Multimedia.MediaRecorderActivity;
import com.galnolia.adapter.TopicAdapter;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.Record;
import com.galnolia.entity.TopicEntity;
import com.galnolia.entity.TopicRecord;
import com.galnolia.service.TopicUploadService;
import com.galnolia.utils.camera.BitmapHelper;
import com.galnolia.utils.camera.CameraIntentHelper;
import com.galnolia.utils.camera.CameraIntentHelperCallback;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.expressionutils.AppBean;
import com.galnolia.utils.expressionutils.AppsAdapter;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.expressionutils.ImMsgBean;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.utils.util.SoundUtil;
import com.galnolia.view.ActionSheetDialog;
import com.galnolia.view.ActionSheetDialog.OnSheetItemClickListener;
import com.galnolia.view.ActionSheetDialog.SheetItemColor;
import com.galnolia.view.CustomScrollView;
import com.galnolia.view.MyEditText;
import com.keyboard.XhsEmoticonsKeyBoardBar;
import com.keyboard.XhsEmoticonsKeyBoardBar.KeyBoardBarViewListener;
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
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.view.SmartListView;
import com.yixia.videoeditor.adapter.UtilityAdapter;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the header buttons, the expand arrow and the
 * earpiece/speaker toggle; onClick dispatches on view id.
 */
public class CreateTopicActivity extends BaseActivity implements OnClickListener {
	/**
	 * Action of the broadcast the receiver below listens for; the intent carries the transcoded
	 * file path and the sort of the record it belongs to.
	 */
	public static final String UPLOAD_RESULT = "com.geneqiao.CreateTopic.UPLOAD_RESULT";
	public BBSEntity bbs;
	public String teamid;
	public String bbsid;
	public boolean update;// 是否需要更新
	/**
	 * Mode from the "isnew" extra: 0 creates, 1 edits, and -1 when the extra is absent, in which
	 * case neither mode branch below runs.
	 */
	private Integer tag;
	/**
	 * Read only in create mode and forwarded to GroupChatActivity after a successful create.
	 */
	private Integer isAdamin;

	@ViewInject(R.id.head_back)
	private ImageButton btn_back;
	@ViewInject(R.id.head_right)
	private Button btn_right;
	@ViewInject(R.id.head_title)
	private TextView txt_title;
	@ViewInject(R.id.topic_list)
	private SmartListView topic_listview;
	@ViewInject(R.id.show_bootom)
	private ImageView show_bootom;
	@ViewInject(R.id.creattopicScroll)
	private CustomScrollView creatScroll;
	@ViewInject(R.id.topic_title)
	private MyEditText topic_title;
	@ViewInject(R.id.kv_bar_create)
	XhsEmoticonsKeyBoardBar kv_bar;
  	@ViewInject(R.id.image_btn_voice)
  	private ImageButton image_btn_voice;
	View view;
	private String title;
	/**
	 * Sort number of the last added record. It starts at -1 so the first record gets 0, and
	 * initData resets it to reply count minus one. With 3 loaded replies it becomes 2, so the next
	 * added record gets 3.
	 */
	private int sort = -1;
	private TopicAdapter topicAdapter;
	private TopicEntity topicEntity;
	private CameraIntentHelper mCameraIntentHelper;
	private Bitmap bitmap;
	/**
	 * Request code used to open the created topic; whatever comes back under it finishes this
	 * screen with RESULT_OK.
	 */
	private static final int CREATE_OK = 6;
	BitmapInfo bitmapInfo;
	private SoundUtil mSoundUtil;
   AudioManager audioManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_group_create_topic);
		ViewUtils.inject(this);

		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// unregister call fails.
		registerReceiver();
		kv_bar.setBooleanTribu(false);
		teamid = getIntent().getStringExtra("teamid");
		tag = getIntent().getIntExtra("isnew", -1);
		bitmapInfo = new BitmapInfo(this);
		initKeyBoard();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// In create mode the bottom keyboard border starts hidden; tapping show_bootom reveals it
		// in onClick.
		if (tag == 0) {
			isAdamin = getIntent().getIntExtra("isadmin", -1);
			kv_bar.lin_keboard_border.setVisibility(View.GONE);
		} else if (tag == 1) {
			bbsid = getIntent().getStringExtra("bbsid");
			
		}
		// The earpiece/speaker button is shown or hidden as SoundUtil reports through this
		// listener.
		mSoundUtil = SoundUtil.getInstance();
		// 获取系统音频控制权
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		image_btn_voice.setOnClickListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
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
		// Called when a voice recording ends; each clip becomes a typeid 3 record holding its
		// rounded duration and size.
		kv_bar.setmVoiceOnTouch(new VoiceOnTouch() {
			@Override
			public void getVoiceTimeAndPath(float voiceTime, String path) {
				try {
					
					if(show_bootom.getVisibility()==View.VISIBLE){
						show_bootom.setVisibility(View.GONE);
					}
					// The counter advances before the existence check, so a missing file still
					// uses up a sort number.
					sort++;
					Record record = new Record();
					record.setTypeid(3);
					record.setSort(sort);
					File file = new File(path);
					if(file.exists()){
						FileInputStream fis = new FileInputStream(file);
						// The size is stored in KiB by integer division, so a 5000-byte clip is
						// recorded as 4.
						long size = fis.available();
						record.setSize(size/1024);
						record.setPath(path);
					
					// Rounds the float duration to whole seconds: 2.5 becomes 3 and 2.4 becomes 2.
					int time = Math.round(voiceTime);
					record.setTime(time);
					// Locally added media start at isfinish 0, while text, emoticons and loaded
					// replies are created with 2.
					record.setIsfinish(0);
					topicAdapter.addItem(record);
					// Message 1 scrolls to the end, refocuses the input and also hides the
					// keyboard bar's panel.
					mHandler.sendEmptyMessage(1);
				}else{
					showToast(getString(R.string.no_this_file));
				}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			});
		kv_bar.djBtn.setmStopVoicePlayingAnim(new StopVoicePlayingAnim() {
			@Override
			public void setVoicePlayingAnim() {
				// 关闭上次语音动画
				if (mSoundUtil.SAVE_BEFORE_VOICE_IMAGE != null
						&& mSoundUtil.SAVE_BEFORE_VOICE_STATE != -1
						&& mSoundUtil.SAVE_BEFORE_VOICE_STATE == 3) {
					image_btn_voice.setVisibility(View.GONE);
					ChatInfo c = new ChatInfo();
					c.setComMeg(true);
					mSoundUtil.stopTopVoiceAnim(mSoundUtil.SAVE_BEFORE_VOICE_IMAGE, c);
				}
			}
		});

		initClickListener();
		setupCameraIntentHelper();
	}

	/**
	 * Finds the first record whose sort equals videoorder, then sets its size in KiB, its path and
	 * isfinish 0, and refreshes the list. It returns after that record. If no sort matches,
	 * nothing changes; -1 never matches because every record gets a sort of 0 or more.
	 */
	private void handleResult(String path, int videoorder) {
     if(topicAdapter.topiclist!=null){
		for (int i = 0; i < topicAdapter.topiclist.size(); i++) {
			if (videoorder == topicAdapter.topiclist.get(i).getSort()) {
				try {
					// A null path becomes an empty-path File, which does not exist, so a failed
					// transcode ends in the "no such file" toast.
					File file = new File(path == null ? "" : path);// 转码失败时 path 为 null
					if(file.exists()){
					// The stream is opened only so a missing file throws FileNotFoundException;
					// the size itself comes from length().
					new FileInputStream(file);
					long size = file.length();

					topicAdapter.topiclist.get(i).setSize(size / 1024);
					topicAdapter.topiclist.get(i).setIsfinish(0);
					topicAdapter.topiclist.get(i).setPath(path);
					topicAdapter.notifyDataSetChanged();
				}else{
					showToast(getString(R.string.no_this_file));
				}
					
					return;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				}

			}
		}
	}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPLOAD_RESULT);
		registerReceiver(uploadImgReceiver, filter);

	}

	/**
	 * Receives transcoding results for videos; a missing sort extra defaults to -1, which
	 * handleResult never matches.
	 */
	private BroadcastReceiver uploadImgReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent img_intent) {
			if (UPLOAD_RESULT.equals(img_intent.getAction())) {
				String path = img_intent
						.getStringExtra(TopicUploadService.EXTRA_VIDEO_PATH);
				int sort = img_intent.getIntExtra(TopicUploadService.EXTRA_VIDEO_SORT,
						-1);
				handleResult(path, sort);
			}
		}
	};

	/**
	 * Releases the sound helper, the adapter and the receiver registered in onCreate before the
	 * base class tears down.
	 */
	protected void onDestroy() {
		audioManager = null;
		topic_listview.removeAllViewsInLayout();
		kv_bar.removeAllViewsInLayout();
		kv_bar.removeAllViews();
		
		mSoundUtil.release();
		topicAdapter.onDestroy();
		unregisterReceiver(uploadImgReceiver);
		super.onDestroy();
	};

	// 初始化底部键盘布局
	private void initKeyBoard() {
		// Builds the bottom bar: emoticon pages, a fixed delete button, and an apps grid whose
		// entries open the picture and video pickers.
		kv_bar.setBuilder(EmoticonsUtils.getBuilder(CreateTopicActivity.this));

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toolBtnView = inflater.inflate(R.layout.view_toolbtn_right_simple,
				null);
		toolBtnView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				kv_bar.del();
			}
		});
		kv_bar.addFixedView(toolBtnView, true);
		View view = inflater.inflate(R.layout.view_apps, null);
		kv_bar.add(view);
		GridView gv_apps = (GridView) view.findViewById(R.id.gv_apps);
		ArrayList<AppBean> mAppBeanList = new ArrayList<AppBean>();
		String[] funcArray = getResources().getStringArray(
				R.array.apps_func);
		String[] funcIconArray = getResources().getStringArray(
				R.array.apps_func_icon);

		// The loop stops one short of the array length, so the last apps_func entry is never
		// shown. With 3 entries, only positions 0 and 1 appear. funcIconArray must be at least as
		// long as the entries used.
		for (int i = 0; i < funcArray.length-1; i++) {
			AppBean bean = new AppBean();
			bean.setId(i);
			bean.setIcon(funcIconArray[i]);
			bean.setFuncName(funcArray[i]);
			mAppBeanList.add(bean);
		}
		AppsAdapter adapter = new AppsAdapter(CreateTopicActivity.this,
				mAppBeanList);
		gv_apps.setAdapter(adapter);
		gv_apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions follow the apps_func array order: 0 opens the picture sheet and 1
				// opens the video sheet; other positions do nothing.
				switch (position) {
				case 0:
					showPicDialog();
					kv_bar.hideAutoView();
					break;
				case 1:
					showVideoDialog();
					kv_bar.hideAutoView();
					break;
				}

			}
		});
		kv_bar.getEmoticonsToolBarView().addOnToolBarItemClickListener(
				new EmoticonsToolBarView.OnToolBarItemClickListener() {
					@Override
					public void onToolBarItemClick(int position) {
						// Toolbar items 3 to 5 switch the bar to the matching page; other
						// positions are ignored here.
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
			public void onItemClick(EmoticonBean bean) {
				// Only emoticons with event type 2 become topic content, stored as typeid 5
				// records whose image field holds the face name.
				if (bean.getEventType() == 2L) {
					if(show_bootom.getVisibility()==View.VISIBLE){
						show_bootom.setVisibility(View.GONE);
					}
					sort++;
					ImMsgBean im = new ImMsgBean();
					im.setContent(bean.getIconUri());
					im.setMsgType(12);
					Record record = new Record();
					record.setTypeid(5);
					record.setImage(bean.getFaceName());
					record.setSort(sort);
					record.setIsfinish(2);
					topicAdapter.addItem(record);
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onItemDisplay(EmoticonBean bean) {

			}

			@Override
			public void onPageChangeTo(int position) {

			}
		});
		kv_bar.setOnKeyBoardBarViewListener(new KeyBoardBarViewListener() {
			@Override
			public void OnKeyBoardStateChange(int state, int height) {

			}
			@Override
			public void OnSendBtnClick(String msg) {
				// Empty text is rejected with a toast; non-empty text is added as a record and the
				// input is cleared.
				if (!TextUtils.isEmpty(msg)) {
					sendText(msg);
					kv_bar.clearEditText();
				} else {
					showToast(R.string.work_group_create_theme_null, Toast.LENGTH_SHORT);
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

	// 初始化拍照回调
	private void setupCameraIntentHelper() {

		// Receives the camera result: the photo is compressed, sized and added as a typeid 1
		// record, and the other callbacks take no action.
		mCameraIntentHelper = new CameraIntentHelper(this,
				new CameraIntentHelperCallback() {

					@Override
					public void onPhotoUriFound(Date dateCameraIntentStarted,
							Uri photoUri, int rotateXDegrees) {
						if (photoUri != null) {
							try {
								String dataPath = photoUri.getPath();
								String path = MyUtils.readPictureDegree(dataPath);
								// Compresses the image to fit 720 by 720. The compressed file is
								// what gets sized and stored as the path, while the filename comes
								// from the uncompressed path.
								String comPath = MyUtils.compressPic(path,
										720,
										720, false);
								File file = new File(comPath);
								if (file.exists()) {
									FileInputStream fis = new FileInputStream(file);
									long size = fis.available();
								if(show_bootom.getVisibility()==View.VISIBLE){
									show_bootom.setVisibility(View.GONE);
								}
								sort++;
								Record record = new Record();
								record.setTypeid(1);
								record.setSort(sort);
								String filename = path.substring(path.lastIndexOf("/") + 1);
								record.setFilename(filename);
								record.setSize(size/1024);
								record.setPath(comPath);
								record.setIsfinish(0);
								topicAdapter.addItem(record);
								mHandler.sendEmptyMessage(1);
								// Asks the media scanner to index the uncompressed photo so it
								// appears in the gallery.
								updateURI(path);
								} else {
									showToast(CreateTopicActivity.this.getString(R.string.no_this_file));
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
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

					@Override
					public void deletePhotoWithUri(Uri photoUri) {
						BitmapHelper.deleteImageWithUriIfExists(photoUri,
								CreateTopicActivity.this);

					}
				});

	}

	/**
	 * Creates the adapter and sets the mode's title. Create mode wires the header listeners at
	 * once. Edit mode defers setClick to initData, so the header buttons stay inert until the
	 * topic has loaded; the hardware back key still works through onKeyDown.
	 */
	private void initClickListener() {
		btn_right.setText(R.string.submit);
		topicAdapter = new TopicAdapter(this, topic_listview, null);
		topic_listview.setAdapter(topicAdapter);
		if (tag == 0) {// 创建帖子
			txt_title.setText(R.string.work_group_add_bbs);
			setClick();
			topic_title.setFocusable(true);
			topic_title.setFocusableInTouchMode(true);
			topic_title.requestFocus();
		} else if (tag == 1) {// 修改帖子
			txt_title.setText(R.string.work_group_change_bbs);
			kv_bar.hideAutoView();
			// Edit mode fetches the existing topic; initData fills the screen when the response
			// arrives.
			netWorkGet("https://api.topics.example/client_b/v1.3/topic?token=YOUR_API_TOKEN&bbsid="
					+ bbsid);
		}
		// Returns false so the list still handles the touch normally after the bar's panels are
		// hidden.
		topic_listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				kv_bar.hideAutoView();
				kv_bar.setVoiceGroupHide();
				return false;
			}
		});
		creatScroll.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				kv_bar.hideAutoView();
				return false;
			}
		});

	}

	/**
	 * Wires the header buttons, the expand arrow and the focus handling that keeps the title field
	 * and the keyboard bar's panel from being shown together.
	 */
	private void setClick() {
		btn_right.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		show_bootom.setOnClickListener(this);
		topic_title.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The hide is repeated in a posted Runnable so it also takes effect after the
					// current event has been processed.
					kv_bar.mAutoHeightLayoutView.setVisibility(LinearLayout.GONE);
					kv_bar.post(new Runnable() {

						@Override
						public void run() {
							if (kv_bar.mAutoHeightLayoutView != null) {
								kv_bar.mAutoHeightLayoutView.setVisibility(LinearLayout.GONE);
							}
						}
					});
					topic_title.setFocusable(true);
					topic_title.setFocusableInTouchMode(true);
				} else {
					// Losing focus makes the title unfocusable; the touch listener below makes it
					// focusable again on the next tap.
					topic_title.setFocusable(false);
					topic_title.setFocusableInTouchMode(false);
				}

			}
		});
		topic_title.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!topic_title.isFocused()) {
					topic_title.setFocusable(true);
					topic_title.setFocusableInTouchMode(true);
				} else {
					kv_bar.mAutoHeightLayoutView.setVisibility(LinearLayout.GONE);
					kv_bar.post(new Runnable() {
						@Override
						public void run() {
							if (kv_bar.mAutoHeightLayoutView != null) {
								kv_bar.mAutoHeightLayoutView.setVisibility(LinearLayout.GONE);
							}
						}
					});

				}
				return false;
			}
		});
		kv_bar.et_chat.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!kv_bar.et_chat.isFocused()) {
					kv_bar.et_chat.setFocusable(true);
					kv_bar.et_chat.setFocusableInTouchMode(true);
				}
				// Selects the position just past the last record to bring the end of the list into
				// view before the input takes focus.
				if (topicAdapter.getTopiclist() != null
						&& topicAdapter.getTopiclist().size() > 0) {
					topic_listview
							.setSelection(topicAdapter.getTopiclist().size());
				}
				mHandler.sendEmptyMessage(0);
				return false;
			}
		});
	}

	// 发送文本消息
	private void sendText(String msg) {
		if(show_bootom.getVisibility()==View.VISIBLE){
			show_bootom.setVisibility(View.GONE);
			topic_listview.setVisibility(View.VISIBLE);
		}
		sort++;
		Record record = new Record();
		record.setImage(msg);
		record.setSort(sort);
		record.setTypeid(0);
		record.setIsfinish(2);
		topicAdapter.addItem(record);
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Turns the loaded replies into records. Each record's sort is its index and its isfinish is
	 * 2. Field mapping depends on type: for video, the reply text goes into both path and image
	 * and the url becomes the thumbnail.
	 */
	private void initData(TopicEntity topicEntity) {
		topic_title.setText(topicEntity.getTitle());
		List<Record> recordList = new ArrayList<Record>();
		for (int i = 0; i < topicEntity.getReplyList().size(); i++) {
			ChatInfo chat = topicEntity.getReplyList().get(i);
			Record record = new Record();
			record.setSort(i);
			record.setTypeid(chat.getTypeid());
			record.setIsfinish(2);
			if (chat.getTypeid() == ChatInfo.MESSAGE_TYPE_TEXT) {
				record.setImage(chat.getText());
			} else if (chat.getTypeid() == ChatInfo.MESSAGE_TYPE_IMG) {
				record.setSize(chat.getSize());
				record.setImage(chat.getText());
				record.setPath(chat.getUrl());
			} else if (chat.getTypeid() == ChatInfo.MESSAGE_TYPE_DIVEO) {
				record.setSize(chat.getSize());
				record.setPath(chat.getText());
				record.setImage(chat.getText());
				record.setThumbPath(chat.getUrl());
				record.setTime(chat.getTime());
			} else if (chat.getTypeid() == ChatInfo.MESSAGE_TYPE_RECORD) {
				record.setImage(chat.getText());
				record.setPath(chat.getUrl());
				record.setTime(chat.getTime());
			} else if (chat.getTypeid() == ChatInfo.MESSAGE_TYPE_GIFEMO) {
				record.setImage(chat.getText());			
			}
			recordList.add(record);
		}
		// With an empty reply list, sort stays at -1 and the list stays in its current visibility.
		if(topicEntity.getReplyList().size()>0){
			sort =(topicEntity.getReplyList().size()-1);
			topicAdapter.addAll(recordList);
			 topic_listview.setSelection(0);
			topic_listview.setVisibility(View.VISIBLE);
			
			if(show_bootom.getVisibility()==View.VISIBLE){
				show_bootom.setVisibility(View.GONE);
				topic_listview.setVisibility(View.VISIBLE);
			}
		}
		
		// Header listeners are wired only now in edit mode, after the loaded content is in place.
		setClick();
		hideSoftKeyboard(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_UP:
			// 调高音量 AudioManager.FLAG_PLAY_SOUND 交互时调节音量提示音,
			// AudioManager.FLAG_SHOW_UI 显示UI界面
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 调低音量
			audioManager
					.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * False means speaker output (MODE_NORMAL, also set in onCreate) and true means earpiece
	 * output (MODE_IN_COMMUNICATION); each tap flips it.
	 */
	private boolean isChecked = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_btn_voice:
			isChecked = !isChecked;
			image_btn_voice.setVisibility(View.VISIBLE);
			if (isChecked) {
				Toast.makeText(this, "当前使用听筒播放语音", Toast.LENGTH_LONG).show();
				image_btn_voice
						.setBackgroundResource(R.drawable.btn_receiver_selector);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				Toast.makeText(this, "当前使用扬声器播放语音", Toast.LENGTH_LONG).show();
				image_btn_voice
						.setBackgroundResource(R.drawable.btn_speaker_selector);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			break;
		case R.id.head_back:// 返回键
			back();
			break;
		case R.id.head_right:// 提交
			hideSoftKeyboard(v);
			kv_bar.hideAutoView();
			commitTopic();
			break;
		case R.id.show_bootom:// 展开底部输入栏
			kv_bar.lin_keboard_border.setVisibility(View.VISIBLE);
			kv_bar.et_chat.setFocusable(true);
			kv_bar.et_chat.setFocusableInTouchMode(true);
			// Simulates a tap on the bar's multimedia button to open its panel, then focuses the
			// input.
			kv_bar.onClick(kv_bar.btn_multimedia);
			kv_bar.et_chat.requestFocus();
			break;

		default:
			break;
		}

	}

	/**
	 * Any title text or any record leads to the confirmation dialog; otherwise the screen closes
	 * with its exit transition.
	 */
	private void back() {
		hideSoftKeyboard(view);
		title = topic_title.getText().toString().trim();
		if (!title.equals("") || (topicAdapter.getTopiclist() != null && topicAdapter.getTopiclist().size()>0)) {
			showCancelDialog();
		}else{
			if(topicAdapter.getTopiclist() != null &&  topicAdapter.getTopiclist().size()>0){
				for (int i = 0; i < topicAdapter.getTopiclist().size(); i++) {
					if(topicAdapter.getTopiclist().get(i).getIsfinish()!=null && topicAdapter.getTopiclist().get(i).getIsfinish() == -1){
						UtilityAdapter.FFmpegKill("");
					}
					if (topicAdapter.getTopiclist().get(i) != null
							&& topicAdapter.getTopiclist().get(i)
									.getIsfinish() == 1) {
						if (topicAdapter.getTopiclist().get(i).getTask() != null) {
							topicAdapter.getTopiclist().get(i).getTask()
									.cancel();
						}
					}
				}
			}
			finish();
			MyUtils.outActicity(CreateTopicActivity.this);
		}
	}

	/**
	 * Only button 1 leaves the screen. Before finishing, it kills FFmpeg work for records at
	 * isfinish -1, passing each record's sort as a string, and cancels the task of records at 1.
	 * Any other button only dismisses the dialog.
	 */
	private void showCancelDialog() {
		String alertText = null;
		if (tag == 0) {
			alertText = getString(R.string.issave_topic);
		} else if (tag == 1) {
			alertText = getString(R.string.nochange_topic);
		}
		MyAlertDialog dialog = new MyAlertDialog(this, R.style.mystyle,
				alertText);
		dialog.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					if(topicAdapter.getTopiclist() != null &&  topicAdapter.getTopiclist().size()>0){
						for (int i = 0; i < topicAdapter.getTopiclist().size(); i++) {
							if(topicAdapter.getTopiclist().get(i).getIsfinish()!=null && topicAdapter.getTopiclist().get(i).getIsfinish() == -1){
								UtilityAdapter.FFmpegKill(topicAdapter.getTopiclist().get(i).getSort()+"");
							}
							if (topicAdapter.getTopiclist().get(i) != null
									&& topicAdapter.getTopiclist().get(i)
											.getIsfinish() == 1) {
								if (topicAdapter.getTopiclist().get(i).getTask() != null) {
									topicAdapter.getTopiclist().get(i)
											.getTask().cancel();
								}
							}
						}
					}
					finish();
					MyUtils.outActicity(CreateTopicActivity.this);
				}
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	/**
	 * Shooting a new video is refused while any video record is at isfinish -1 or -2; picking from
	 * the album has no such check.
	 */
	private void showVideoDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setTitle(getString(R.string.group_add_avi));
		dialog.addSheetItem(getString(R.string.shoot), SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						boolean hasPress=false;
						if(topicAdapter.topiclist!=null && topicAdapter.topiclist.size()>0){
							for(int i=0;i<topicAdapter.topiclist.size();i++){
								Record r =topicAdapter.topiclist.get(i);
								if(r.getTypeid() == 2){
									if(r.getIsfinish() == -2||r.getIsfinish() == -1){
										hasPress=true;
									}
								}
							}
						}
					if(hasPress){
					showToast(getString(R.string.pressing_not_take));	
					}else{
						Intent intent = new Intent(CreateTopicActivity.this,
								MediaRecorderActivity.class);
						startActivityForResult(intent, Constant.TAKE_VIDEO);
						
					}
						
						
					}
				});
		dialog.addSheetItem(getString(R.string.work_group_topic_avi), SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(CreateTopicActivity.this,
								AviGridActivity.class);
						startActivityForResult(intent, Constant.SELECT_VIDEO);
						MyUtils.inActicity(CreateTopicActivity.this);
					}
				});
		dialog.show();
	}

	private void showPicDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(this).builder();
		dialog.setTitle(getString(R.string.group_add_pic));
		dialog.addSheetItem(getString(R.string.image_way_one), SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						mCameraIntentHelper.startCameraIntent();
					}
				});
		dialog.addSheetItem(getString(R.string.image_way_two), SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(CreateTopicActivity.this,
								GridImageActivity.class);
						intent.putExtra("tag", 0);
						intent.putExtra("num", 5);
						startActivityForResult(intent, Constant.ALBUM_BACK_DATA);
						MyUtils.inActicity(CreateTopicActivity.this);
					}
				});
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		assistTool.hideSoftKeyboard(view);
		mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constant.TAKE_VIDEO:
			// The recorder signals success with result code 200 and puts the recorded file under
			// the "output" extra.
			boolean isHaveResult = resultCode == 200 & data != null;
			if (isHaveResult) {// 录制视频返回
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(data.getExtras().getString(
							"output"));
					// The info JSON supplies the file path and duration; the duration is parsed as
					// a double and truncated, so "12.9" becomes 12 seconds.
					String videoinfo = UtilityAdapter.FFmpegVideoGetInfo(data.getExtras()
							.getString("output"));
					JSONObject obj = new JSONObject(videoinfo);
					String path = obj.getString("file");
					String timeStr = obj.getString("duration");
					int time = (int) Double.parseDouble(timeStr);
					File file = new File(path);
					if(file.exists()){
					long size = new File(path).length();

					 // The first frame gets a centred play icon and is saved as a JPEG named by a
					 // dashless UUID. The record is added only if that thumbnail file exists.
					 bitmap = retriever.getFrameAtTime();
					 bitmap = setbitmap(bitmap);
					 String filepath = SdCardUtil.bitmapPath;
					 String filename = UUID.randomUUID().toString().replace("-", "");
					 bitmapInfo.saveBitmap(bitmap, filepath,filename,"jpg");
					 File fileimage= new File(filepath+filename+".jpg");
					 if(fileimage.exists()){
					 if(show_bootom.getVisibility()==View.VISIBLE){
							show_bootom.setVisibility(View.GONE);
							topic_listview.setVisibility(View.VISIBLE);
					 }
					sort++;

					Record record = new Record();
					record.setTypeid(2);
					record.setSize(size/1024);
					record.setTime(time);
					record.setPath(path);
					String videoFilename = path.substring(path.lastIndexOf("/") + 1);
					record.setFilename(videoFilename);
					record.setThumbPath(filepath+filename+".jpg");
					record.setSort(sort);
					record.setIsfinish(0);
					topicAdapter.addItem(record);
					
					 // The bitmap is recycled once the thumbnail is saved; the field is not read
					 // again until the next video replaces it.
					 bitmap.recycle();
					
					mHandler.sendEmptyMessage(1);
					updateURI(path);
					 }else{
						 showToast(getString(R.string.make_thumb_fail));
						 bitmap.recycle();
					 }
				}else{
					showToast(getString(R.string.no_this_file));
				}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case Constant.ALBUM_BACK_DATA:// 多选图片
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("imagepath");
				if (path != null) {
					String comPath = null;
					// The extension is compared without regard to case, so ".GIF" files also skip
					// compression and keep their animation.
					if(path.substring(path.lastIndexOf(".")).equalsIgnoreCase(".gif")){
						comPath = path;
					}else{
					String dataPath = MyUtils.readPictureDegree(path);
						comPath = MyUtils.compressPic(dataPath,
								720,
								720,false);
					}
					File file = new File(comPath);
					if (file.exists()) {
						long size = file.length();
					
					if(show_bootom.getVisibility()==View.VISIBLE){
						show_bootom.setVisibility(View.GONE);
						topic_listview.setVisibility(View.VISIBLE);
					}
					sort++;
					Record record = new Record();
					record.setTypeid(1);
					record.setSort(sort);
					String filename = path.substring(path.lastIndexOf("/") + 1);
					record.setFilename(filename);
					record.setPath(comPath);
					record.setSize(size/1024);
					record.setIsfinish(0);
					topicAdapter.addItem(record);
					mHandler.sendEmptyMessage(1);
					} else {
						showToast(getString(R.string.no_this_file));
					}
				}
			}
			break;
		// Album videos are added with isfinish -2 and no size. The duration comes from the "time"
		// extra and defaults to 0.
		case Constant.SELECT_VIDEO:// 多选视频
			if (resultCode == 200 & data != null) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				String aviPath = data.getStringExtra("avipaths");
				int time = data.getIntExtra("time", 0);
				retriever.setDataSource(data.getStringExtra("avipaths"));
				 bitmap = retriever.getFrameAtTime();
				 bitmap = setbitmap(bitmap);
				 String path = SdCardUtil.bitmapPath;
				 String filename = UUID.randomUUID().toString().replace("-", "");
				 bitmapInfo.saveBitmap(bitmap, path,filename,"jpg");
				 File fileimage= new File(path+filename+".jpg");
				 if(fileimage.exists()){
				 if(show_bootom.getVisibility()==View.VISIBLE){
						show_bootom.setVisibility(View.GONE);
						topic_listview.setVisibility(View.VISIBLE);
				 }
				sort++;
				Record record = new Record();
				record.setPath(aviPath);
				record.setTypeid(2);
				String videoFilename = aviPath.substring(aviPath.lastIndexOf("/") + 1);
				record.setFilename(videoFilename);
				
				
				record.setTime(time);
				record.setThumbPath(path+filename+".jpg");
				record.setSort(sort);
				record.setIsfinish(-2);
				topicAdapter.addItem(record);
				bitmap.recycle();
				mHandler.sendEmptyMessage(1);
			}else{
				showToast(getString(R.string.make_thumb_fail));
				bitmap.recycle();
			}
			}
			break;
		// Reached when GroupChatActivity returns, whatever its result code; this screen then
		// closes with RESULT_OK.
		case CREATE_OK:// 保存成功
			setResult(RESULT_OK);
			finish();
			MyUtils.outActicity(CreateTopicActivity.this);
			break;

		default:
			break;
		}

	}
	
	/**
	 * Both messages scroll the container by the list's height and focus the chat input; message 1
	 * also hides the bar's panel.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 滚动到列表底部并让输入框获取焦点
			
			
			switch (msg.what) {
			case 0:
				creatScroll.scrollTo(0, topic_listview.getHeight());
				kv_bar.et_chat.setFocusable(true);
				kv_bar.et_chat.setFocusableInTouchMode(true);
				kv_bar.et_chat.requestFocus();
				break;
			case 1:
				creatScroll.scrollTo(0, topic_listview.getHeight());
				kv_bar.et_chat.setFocusable(true);
				kv_bar.et_chat.setFocusableInTouchMode(true);
				kv_bar.et_chat.requestFocus();
				kv_bar.hideAutoView();
				break;
			
				
			default:
				break;
			}
		}
	};

	// 设置bitmap的中间图片
	private Bitmap setbitmap(Bitmap original) {
		Bitmap watermark = BitmapFactory.decodeResource(getResources(),
				R.drawable.video_play);
		Bitmap result = Bitmap.createBitmap(original.getWidth(),
				original.getHeight(), original.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		canvas.drawBitmap(watermark, original.getWidth() / 2
				- watermark.getWidth() / 2, original.getHeight() / 2
				- watermark.getHeight() / 2, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;

	}

	// 使新增加的图片显示到手机相册中
	private void updateURI(String path) {
		// Asks the media scanner to index the file so it appears in the gallery.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	// 提交话题
	private void commitTopic() {
		bbs = new BBSEntity();
		title = topic_title.getText().toString().trim();
		if (title.equals("")) {
			showToast(getString(R.string.work_groups_title_null, 0));
		} else {
			if(topicAdapter.isupload){
				showToast(getString(R.string.work_group_topic_loading, 0));	
			}else{
			// Setting bbsid makes the same request update the existing topic instead of creating
			// one.
			if (tag == 1) {// 表示修改当前的
				bbs.setBbsid(bbsid);
			}
			bbs.setTitle(title);
			bbs.setUserid(userid);
			bbs.setTeamid(teamid);
			List<TopicRecord> list = new ArrayList<TopicRecord>();
			List<Record> queslist = topicAdapter.getTopiclist();
			if (queslist != null && queslist.size() > 0) {
				for (int i = 0; i < queslist.size(); i++) {
					Record r = queslist.get(i);
					if(r.getIsfinish()==3){
						if(!sendFail){
							alertDialog();
							return;
						}
						continue;
					}
					Record record = new Record();
					if(r.getTypeid()==1){
						record.setFilename(r.getFilename());
						record.setSize(r.getSize());
					}else if(r.getTypeid()==2){
						record.setFilename(r.getFilename());
						record.setTime(r.getTime());
						record.setSize(r.getSize());
					}else if(r.getTypeid()==3){
						record.setTime(r.getTime());
						record.setSize(r.getSize());
					}
					record.setImage(queslist.get(i).getImage());
					record.setSort(queslist.get(i).getSort());
					record.setTypeid(queslist.get(i).getTypeid());
					list.add(record);
				}
				// picList is set only when there is at least one record; an empty topic posts just
				// the title, user and team.
				bbs.setPicList(list);
			}
			netWorkPost("https://api.topics.example/client_b/v1.0/bbs/add?token=YOUR_API_TOKEN",
					Constant.getRequest(Constant.GSON.toJson(bbs)));
		}
		
	
	}}
	@Override
	protected void onPause() {
		super.onPause();
		MediaManager.pause();
		image_btn_voice.setVisibility(View.GONE);
	}

	/**
	 * True only during the re-entrant commitTopic call made from the dialog, so each new submit
	 * asks again.
	 */
	private boolean sendFail;// 确认后仍然提交，跳过上传失败的文件

	private void alertDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this, R.style.mystyle,
				getString(R.string.topic_file_hasfail_send));
		dialog.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 1) {
					// The flag is cleared right after the synchronous call returns, so it covers
					// only that one submission.
					sendFail = true;
					commitTopic();
					sendFail = false;
				}
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	/**
	 * Shows a blocking progress HUD, then posts the topic. In create mode a successful post opens
	 * the new topic, notifies listeners and deletes local copies. In edit mode it returns the new
	 * title only if the title changed.
	 */
	@SuppressWarnings("deprecation")
	private void netWorkPost(String url, RequestParams params) {
		SimpleHUD.showLoadingMessage(CreateTopicActivity.this,
				getString(R.string.loading_submit), false);
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SimpleHUD.dismiss();
				showToast(getString(R.string.network));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				SimpleHUD.dismiss();
				try {
					if (JsonType.verifJson(json)) {
						JSONObject jobj=new JSONObject(json);
						
						if (tag == 0) {
							// The new id comes from the response; reply, top and elite counters
							// start at 0 for the freshly created topic.
							bbs.setBbsid(jobj.getString("bbsid"));
							bbs.setIstop(0);
							bbs.setIselite(0);
							bbs.setReply(0);
							List<Record> list = topicAdapter.getTopiclist();
							Intent intent = new Intent(CreateTopicActivity.this,
									GroupChatActivity.class);
							intent.putExtra("bbs", bbs);
							intent.putExtra("isfavour", 0);
							intent.putExtra("isadmin", isAdamin);
							startActivityForResult(intent, CREATE_OK);
							MyUtils.inActicity(CreateTopicActivity.this);
							// 更新数据
							MessageEntity msg = new MessageEntity();
							// Broadcasts action -10 on the event bus so subscribers can refresh
							// their data.
							msg.setAction(-10);
							EventBus.getDefault().post(msg);	
							
							// 成功的话直接删除
							if(list!=null){
							for (int i = 0; i < list.size(); i++) {
								// Deletes the compressed image files and video thumbnails after
								// the submission succeeds; the video files themselves are left in
								// place.
								if (list.get(i).getTypeid() == 1) {
									File f = new File(list.get(i).getPath());
									if (f.exists()) {
										f.delete();
									}
								} else if (list.get(i).getTypeid() == 2) {
									File f = new File(list.get(i).getThumbPath());
									if (f.exists()) {
										f.delete();
									}
								}
							}
							}
						}else if(tag == 1){
							// The title extra is included only when the title differs from the
							// loaded one, so the caller can update its display.
							if(!topicEntity.getTitle().equals(title)){
								Intent intent = new Intent();
								intent.putExtra("title", title);
								setResult(RESULT_OK, intent);
							}else{
								setResult(RESULT_OK);
							}
							
							finish();
							MyUtils.outActicity(CreateTopicActivity.this);
						}
					} else {
						showToast(new JSONObject(json).getString("errmsg"));
						// This error code additionally closes the screen with result code 201
						// after showing the server's message.
						if (new JSONObject(json).getInt("errcode") == 999073) {
							setResult(201);
							finish();
							MyUtils.outActicity(CreateTopicActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 修改帖子
	@SuppressWarnings("deprecation")
	private void netWorkGet(String url) {
		SimpleHUD.showLoadingMessage(CreateTopicActivity.this,
				getString(R.string.loading_load), true);
		TwitterRestClient.get(url, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				SimpleHUD.dismiss();
				showToast(getString(R.string.network), Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				try {
					SimpleHUD.dismiss();
					if (JsonType.verifJsonGetResult(json) == 0) {
						String result = DataUtls.getResults(json);
						topicEntity = Constant.GSON.fromJson(result,
								TopicEntity.class);
						initData(topicEntity);
					} else {
						showToast(new JSONObject(json).getString("errmsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
