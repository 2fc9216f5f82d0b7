/*
 * Hosts the chat screen for one discussion topic: onCreate reads the topic entity and the admin
 * and favourite flags from the launching Intent, then initView attaches a FragmentChat, shows the
 * title with clickable links and sets up the favourite and menu buttons. Favouriting goes through
 * MyHttpUtils, and replies come back through postCallBack or getCallBack, routed by an integer
 * tag. The owner or an admin gets a popup menu that opens manage (request 995) or edit (request
 * 996) screens. onActivityResult handles their results and can schedule a rebuild in onResume.
 * onBack reports changes to the caller as result codes 200–203. messageid and isAdmin are static,
 * so they are shared with any other code that reads them.
 */
package com.galnolia.activity.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.TopicEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.chat.FragmentChat;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.net.MyHttpUtils.GetCallBack;
import com.galnolia.utils.net.MyHttpUtils.PostCallBack;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupChatActivity extends BaseTwoActivity implements OnClickListener, OnActiontListener, BackHandledInterface, PostCallBack, GetCallBack
{

	@ViewInject(R.id.head_back)
	ImageButton head_back;
	private FragmentManager fm;

	private FragmentChat mFragmentChat;

	@ViewInject(R.id.imgBtn_shoucang)
	public ImageButton imgBtn_shoucang;
	@ViewInject(R.id.imgBtn_reght_menu)
	public ImageButton imgBtn_reght_menu;

	@ViewInject(R.id.img_zhezhao)
	private ImageView img_zhezhao;

	@ViewInject(R.id.txt_title_content)
	TextView txt_title_content;

	TopicEntity topicEntity;

	/**
	 * -1 means the Intent carried no favourite state, so initView asks the server; 1 means
	 * favourited on entry. getCallBack overwrites it with the server's value.
	 */
	private Integer favour = -1;

	/**
	 * Holds the current topic's bbsid while this screen is active. It is cleared to "" in onBack
	 * and onDestroy and restored in onRestart.
	 */
	public static String messageid;

	public BBSEntity bbs;

	private BitmapInfo bitmapInfo;

	public static int isAdmin;

	String title;

	/**
	 * Snapshot of the top and elite flags at creation, compared against the possibly replaced bbs
	 * in onBack. Both are -1 until onCreate runs.
	 */
	Integer istop = -1, iselite = -1;

	/**
	 * Set when the edit screen returned a new title, so that onBack reports it with code 203.
	 */
	public boolean changeTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat_main);
		IYiApplcation.getInstance().addActivity(this);
		ViewUtils.inject(this);
		bitmapInfo = new BitmapInfo(this);
		// The Intent must carry a "bbs" extra; every later step dereferences bbs.
		bbs = (BBSEntity) getIntent().getSerializableExtra("bbs");
		istop = bbs.getIstop();
		iselite = bbs.getIselite();
		title = bbs.getTitle();
		isAdmin = getIntent().getIntExtra("isadmin", -1);
		favour = getIntent().getIntExtra("isfavour", -1);
		messageid = bbs.getBbsid();
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		initView();
	}

	@Override
	protected void onDestroy()
	{
		messageid = "";
		retriever = null;
		topicEntity = null;
		bitmapInfo = null;
		mFragmentChat = null;
		fm = null;
		istop = null;
		iselite = null;
		title = null;
		bbs = null;
		audioManager = null;
		super.onDestroy();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// The fragment's input is hidden on return to the screen, and messageid is restored
		// because onBack or onDestroy may have blanked it.
		mFragmentChat.hideInputManager();
		messageid = bbs.getBbsid();
	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		// Tapping the dim overlay only resets popuFlag and hides the overlay. The popup itself
		// closes through its outside-touch setting.
		img_zhezhao.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				popuFlag = false;
				img_zhezhao.setVisibility(View.GONE);
			}
		});
		imgBtn_shoucang.setClickable(false);
		imgBtn_reght_menu.setClickable(false);
		head_back.setOnClickListener(this);
		imgBtn_shoucang.setOnClickListener(this);
		imgBtn_reght_menu.setOnClickListener(this);
		fm = this.getSupportFragmentManager();
		mFragmentChat = new FragmentChat();
		mFragmentChat.setActiontListener(this);
		// initView also runs again from onResume after an edit, so this replace installs a fresh
		// FragmentChat in the container each time.
		fm.beginTransaction().replace(R.id.fram_chat_main, mFragmentChat).commitAllowingStateLoss();
		txt_title_content.setText(DataUtls.MatchUrl(title));
		txt_title_content.setMovementMethod(LinkMovementMethod.getInstance());
		// DataUtls.MatchUrl prepares the text, then this activity's MatchUrl attaches click
		// handlers to every URL found in the displayed string.
		MatchUrl(this, txt_title_content, txt_title_content.getText().toString());
		if (favour == -1)
		{
			// The reply arrives in getCallBack with tag 0, which sets topicFlag and the star icon.
			MyHttpUtils.getResult("https://api.clinic.example/client_b/v1.0/verify/favor?token=YOUR_API_TOKEN&userid="
					+ userid + "&bbsid=" + messageid, this, 0);
		} else if (favour == 1)
		{
			topicFlag = true;
			imgBtn_shoucang.setImageResource(R.drawable.favorite_p);
		}
		// Only the topic owner or an admin sees the menu button, which is what showPopupWindow
		// relies on to pick a layout.
		if (bbs.getUserid().equals(userid) || isAdmin > 0)
		{
			imgBtn_reght_menu.setVisibility(View.VISIBLE);
		}
	}

	PopupWindow popupWindow = null;
	/**
	 * Tracks whether the popup is open, so the menu button toggles between showing and dismissing
	 * it.
	 */
	boolean popuFlag = false;

	/** Menu layout depends on whether the user owns the topic and/or is an admin. */
	private void showPopupWindow(View v)
	{
		if (popuFlag)
		{
			popuFlag = false;
			img_zhezhao.setVisibility(View.GONE);
			popupWindow.dismiss();
		} else
		{
			popuFlag = true;
			img_zhezhao.setVisibility(View.VISIBLE);
			// The menu button is only made visible for the topic owner or an admin, so one of the
			// three branches below always sets a layout. Otherwise menuLayout would stay 0 and
			// inflating it would fail.
			int menuLayout = 0, manger = -1;
			if (bbs.getUserid().equals(userid) && isAdmin > 0)
			{
				manger = 2;
				menuLayout = R.layout.layout_chat_menu;
			} else if (bbs.getUserid().equals(userid) && isAdmin < 1)
			{
				manger = 1;
				menuLayout = R.layout.layout_chat_menu_update;
			} else if (!bbs.getUserid().equals(userid) && isAdmin > 0)
			{
				manger = 0;
				menuLayout = R.layout.layout_chat_menu_manager;
			}
			View contentView = LayoutInflater.from(this).inflate(menuLayout, null);
			setMenuClickListener(contentView, manger);
			popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
			popupWindow.setOutsideTouchable(true);
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// The popup was built with WRAP_CONTENT, so getWidth() returns -2 here. On a 1080px
			// display, xpos = 270 - (-2) = 272, and the popup is shifted 272px left of the button.
			int xpos = wm.getDefaultDisplay().getWidth() / 4 - popupWindow.getWidth();
			popupWindow.showAsDropDown(v, -xpos, 10);
		}
	}

	/**
	 * manger 0 wires only the manage row, 1 only the edit row, and 2 both, matching the three menu
	 * layouts chosen in showPopupWindow.
	 */
	private void setMenuClickListener(View contentView, int manger)
	{
		if (manger == 0)
		{
			setMangerTopic(contentView);
		} else if (manger == 1)
		{
			setUpdateTopic(contentView);
		} else if (manger == 2)
		{
			setMangerTopic(contentView);
			setUpdateTopic(contentView);
		}
	}

	private LinearLayout lin_htgl;

	/**
	 * Opens the manage screen with request 995. onActivityResult then either takes an updated
	 * entity (102) or closes this screen (103).
	 */
	private void setMangerTopic(View contentView)
	{
		lin_htgl = (LinearLayout) contentView.findViewById(R.id.lin_htgl);
		lin_htgl.setBackgroundResource(R.drawable.btn_white_selector);
		lin_htgl.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intentManger = new Intent(GroupChatActivity.this, DiscussMangerActivity.class);
				intentManger.putExtra("entity", bbs);
				GroupChatActivity.this.startActivityForResult(intentManger, 995);
				MyUtils.inActicity(GroupChatActivity.this);
				img_zhezhao.setVisibility(View.GONE);
				popupWindow.dismiss();
				popuFlag = false;
			}
		});
	}

	@ViewInject(R.id.fram_chat_main)
	private LinearLayout lin_updata_zhuti;

	/**
	 * The keyboard and the fragment's input panel are hidden before the edit screen opens with
	 * isnew 1. Its result comes back under request 996.
	 */
	@SuppressLint("NewApi")
	private void setUpdateTopic(View contentView)
	{
		lin_updata_zhuti = (LinearLayout) contentView.findViewById(R.id.lin_updata_zhuti);
		lin_updata_zhuti.setBackgroundResource(R.drawable.btn_white_selector);
		lin_updata_zhuti.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mFragmentChat.kv_bar.hideAutoView();
				Intent intent = new Intent(GroupChatActivity.this, CreateTopicActivity.class);
				intent.putExtra("bbsid", bbs.getBbsid());
				intent.putExtra("isnew", 1);
				intent.putExtra("teamid", bbs.getTeamid());
				GroupChatActivity.this.startActivityForResult(intent, 996);
				MyUtils.inActicity(GroupChatActivity.this);
				img_zhezhao.setVisibility(View.GONE);
				popupWindow.dismiss();
				popuFlag = false;
			}
		});
	}

	public int isAdmin()
	{
		return isAdmin;
	}

	private boolean topicFlag;

	/**
	 * Shows the file code returned by the server inside an instruction dialog. The dialog's only
	 * action dismisses it.
	 */
	private void pcResult(String result)
	{
		String title = "请登录示例医生版(PC)页面www.clinic.example,输入文件口令【" + result + "】上传文件";
		MyAlertDialog alertDialog = new MyAlertDialog(this, R.style.mystyle, title);
		alertDialog.show();
		alertDialog.setListener(new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
	}

	/**
	 * Constant.map is shared, so it is cleared before the parameters are filled. The status
	 * "accept" or "refuse" is sent, and the reply comes back to postCallBack with tag 1.
	 */
	private void shouCang(String value)
	{
		Constant.map.clear();
		Constant.map.put("bbsid", bbs.getBbsid());
		Constant.map.put("userid", userid);
		Constant.map.put("status", value);
		MyHttpUtils.postResult("https://api.clinic.example/client_b/v1.0/bbs/favor?token=YOUR_API_TOKEN", this, 1, Constant.getPatamterMap());
	}

	/**
	 * Only a null flag with action 0 is handled. It posts whatever parameters Constant.map
	 * currently holds to the file-sign endpoint, and postCallBack with tag 0 then shows the code.
	 */
	@Override
	public void onAction(Object result, Integer integer, Boolean falg)
	{
		if (falg == null)
		{
			switch (integer)
			{
			case 0:
				MyHttpUtils.postResult("https://api.clinic.example/client_b/v1.0/file/sign?token=YOUR_API_TOKEN", this, 0, Constant.getPatamterMap());
				break;
			default:
				break;
			}
		}
	}

	public boolean rebuildOnResume = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 995:
			// 102 replaces bbs with the edited entity, so onBack compares the new top and elite
			// flags against the originals.
			if (resultCode == 102)
			{
				bbs = (BBSEntity) data.getSerializableExtra("entity");
			} else if (resultCode == 103)
			{
				// 103 closes this screen at once and passes 201 to the caller.
				setResult(201);
				finish();
				MyUtils.outActicity(GroupChatActivity.this);
			}
			break;
		case 996:
			// The chat fragment is dropped here, and rebuildOnResume makes the next onResume rebuild the
			// view with the possibly edited title (results arrive after onRestart).
			fm.beginTransaction().remove(mFragmentChat).commitAllowingStateLoss();
			rebuildOnResume = true;
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null && data.getStringExtra("title") != null)
				{
					title = data.getStringExtra("title");
					changeTitle = true;
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// After the local handling, every attached fragment also receives the result, including
		// the chat fragment's own requests.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments)
		{
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	AudioManager audioManager = null;
	private MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	/**
	 * Volume keys always adjust the music stream, whatever stream is playing. Back runs onBack.
	 * Every key other than the two volume keys, including back, falls through to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBack();
		}
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			break;
		default:
			handled = false;
			break;
		}
		return handled || super.onKeyDown(keyCode, event);
	}

	/**
	 * Each setResult replaces the previous one, so when several apply the last wins: 202 over 200
	 * over 203. For example, a renamed topic that was also unfavourited returns only 202.
	 */
	@Override
	protected void onBack()
	{
		if (changeTitle)
		{
			Intent intent = new Intent();
			intent.putExtra("title", title);
			setResult(203, intent);
		}
		if (bbs != null && istop != -1 && iselite != -1 && (istop != bbs.getIstop() || iselite != bbs.getIselite()))
		{
			setResult(200, null);
		}
		// Favourited on entry (or as the server reported) but no longer favourited now.
		if (favour == 1 && !topicFlag)
		{
			setResult(202, null);
		}
		ImageLoader.getInstance().clearMemoryCache();
		// The fragment is removed before finish, and statics and references are cleared so the
		// shared messageid no longer points at this topic.
		fm.beginTransaction().remove(mFragmentChat).commitAllowingStateLoss();
		messageid = "";
		topicEntity = null;
		title = null;
		System.gc();
		finish();
		MyUtils.outActicity(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.head_back:
			onBack();
			break;
		case R.id.imgBtn_shoucang:
			// topicFlag decides the direction: not favourited sends "accept", favourited sends
			// "refuse".
			if (!topicFlag)
			{
				shouCang("accept");
			} else
			{
				shouCang("refuse");
			}
			break;
		case R.id.imgBtn_reght_menu:
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void setSelectedFragment(HandledFragment selectedFragment, Integer selected)
	{
	}

	/**
	 * Runs after onActivityResult, so a 996 result has already removed the fragment and set the
	 * new title before initView rebuilds the screen.
	 */
	@Override
	protected void onResume()
	{
		mFragmentChat.kv_bar.hideAutoView();
		if (rebuildOnResume)
		{
			rebuildOnResume = false;
			initView();
		}
		super.onResume();
	}

	@Override
	public void postCallBack(String jsonStr, int tag)
	{
		try
		{
			if (jsonStr != null)
			{
				if (JsonType.verifJson(jsonStr))
				{
					JSONObject result = new JSONObject(jsonStr);
					switch (tag)
					{
					case 0:
						pcResult(result.getString("no"));
						break;
					// The favourite state is flipped locally once the reply passes verifJson. No
					// field of the reply is read for this tag.
					case 1:
						if (topicFlag)
						{
							topicFlag = false;
							showToast("取消收藏成功", Toast.LENGTH_SHORT);
							imgBtn_shoucang.setImageResource(R.drawable.favorite);
						} else
						{
							topicFlag = true;
							showToast("收藏成功", Toast.LENGTH_SHORT);
							imgBtn_shoucang.setImageResource(R.drawable.favorite_p);
						}

						break;
					default:
						break;
					}
				} else
				{
					// A reply that fails verifJson only shows the failure toast. Favourite state
					// is left as it was.
					showToast(getString(R.string.request_post_fail));
				}
			} else
			{
				showToast(getString(R.string.network));
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(String jsonStr, int tag)
	{
		if (jsonStr != null)
		{
			// A result of 0 from verifJsonGetResult marks success. Any other value shows the
			// failure toast.
			if (JsonType.verifJsonGetResult(jsonStr) == 0)
			{
				switch (tag)
				{
				case 0:
					JSONObject result;
					try
					{
						result = new JSONObject(jsonStr);
						favour = result.getInt("favor");
						// A favor value other than 1 or 0 leaves topicFlag and the icon unchanged.
						if (favour == 1)
						{
							topicFlag = true;
							imgBtn_shoucang.setImageResource(R.drawable.favorite_p);
						} else if (favour == 0)
						{
							topicFlag = false;
							imgBtn_shoucang.setImageResource(R.drawable.favorite);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			} else
			{
				showToast(getString(R.string.request_get_fail));
			}
		} else
		{
			showToast(getString(R.string.network));
		}
	}

	public void MatchUrl(Activity context, TextView textView, String text)
	{
		String check = "(((http|ftp|https)://|www.))(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
		Pattern mpattern = Pattern.compile(check);
		Matcher mmatcher = mpattern.matcher(text);
		while (mmatcher.find())
		{
			Link link = new Link(mmatcher.group());
			link.setTextColor(context.getResources().getColor(R.color.skyblue));
			final StringBuilder string = new StringBuilder();
			if (!mmatcher.group().startsWith("http://") && !mmatcher.group().startsWith("https://"))
			{
				string.append("http://");
			}
			string.append(mmatcher.group());
			link.setOnClickListener(new Link.OnClickListener()
			{
				@Override
				public void onClick(String clickedText)
				{
					Intent intent = new Intent(context, ProtocolActibty.class);
					intent.putExtra("target", string.toString());
					intent.putExtra("backInteger", 3);
					context.startActivity(intent);
					MyUtils.inActicity(context);
				}
			});
			// Each match is applied to the same TextView with its own LinkBuilder pass.
			LinkBuilder.on(textView).addLink(link).build();
		}
	}
}
