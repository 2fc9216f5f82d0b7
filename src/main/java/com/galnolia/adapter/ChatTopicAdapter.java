/*
 * Renders a topic's chat items as list rows of five kinds, chosen by each item's typeid: text with
 * emoticons and clickable links, image, video thumbnail, voice clip and GIF emoticon.
 * getItemViewType returns that typeid, so ListView recycles rows only among items of the same
 * kind. That lets getView build a ViewHolder holding just that kind's views once, then bind the
 * item on every call. Image and video taps open viewer activities, and voice taps play through the
 * shared SoundUtil, preferring a locally cached file found through MyDBServlet. The context must
 * be an Activity, and the host should call onDestroy to release the database helper and sound
 * player.
 */
package com.galnolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.ImageShowActivity;
import com.galnolia.activity.Multimedia.VideoActivity;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.data.OSSService;
import com.galnolia.entity.ChatInfo;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SoundUtil;
import com.galnolia.utils.util.TimeUtil;
import com.keyboard.db.DBHelper;
import com.keyboard.voice.MediaManager;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.view.GifTextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatTopicAdapter extends BaseAdapter {
	private List<ChatInfo> topiclist;
	Context context;
	private SoundUtil mSoundUtil;
	/**
	 * Voice bubble width bounds in pixels, set in the constructor to 50% and 15% of the screen
	 * width.
	 */
	private int mMaxItemWith;// 语音按钮最大宽度
	private int mMinItemWith;// 语音按钮最小宽度
	/**
	 * Used only to look up GIF emoticon URLs in getView; cleaned up in onDestroy.
	 */
	DBHelper dbHelper;
	LayoutInflater layoutInflater;
	/**
	 * Releases the database helper and the SoundUtil instance; call it once the list is no longer
	 * shown.
	 */
	public void onDestroy(){
		if (dbHelper!=null){
			dbHelper.cleanup();
		}
		if (mSoundUtil!=null){
			mSoundUtil.release();
		}
	}
	public ChatTopicAdapter(Context context, List<ChatInfo> topiclist) {
		this.context = context;
		this.topiclist = topiclist;
		DisplayMetrics outMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(outMetrics);

		// Example: on a screen 1080 pixels wide, the maximum is 540 and the minimum is 162.
		mMaxItemWith = (int) (outMetrics.widthPixels * 0.50f);
		mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
		mSoundUtil=SoundUtil.getInstance();
		layoutInflater=LayoutInflater.from(context);
		dbHelper=new DBHelper(context);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of throwing.
		return topiclist==null?0:topiclist.size();
	}

	@Override
	public Object getItem(int i) {
		return topiclist.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	/**
	 * ListView requires every getItemViewType result to lie between 0 and getViewTypeCount() - 1,
	 * so each typeid must fall between 0 and 5.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	@Override
	public int getItemViewType(int position) {
		return topiclist.get(position).getTypeid();
	}
	/**
	 * Inflates the layout matching the item's typeid with the parent given but not attached, so
	 * the layout's own size parameters are kept. An unrecognised typeid returns null.
	 */
	private  View createViewByType(ChatInfo chatInfo,ViewGroup viewGroup) {
		View view = null;
		switch (chatInfo.getTypeid()) {
			case ChatInfo.MESSAGE_TYPE_TEXT:
				view = layoutInflater.inflate(R.layout.layout_topic_item_text, viewGroup,false);
				break;
			case ChatInfo.MESSAGE_TYPE_IMG:
				view = layoutInflater.inflate(R.layout.layout_topic_item_image, viewGroup,false);
				break;
			case ChatInfo.MESSAGE_TYPE_DIVEO:
				view = layoutInflater.inflate(R.layout.layout_topic_item_video, viewGroup, false);
				break;
			case ChatInfo.MESSAGE_TYPE_RECORD:
				view = layoutInflater.inflate(R.layout.zf_create_top_mine_audio_message_item, viewGroup, false);
				break;
			case ChatInfo.MESSAGE_TYPE_GIFEMO:
				view = layoutInflater.inflate(R.layout.layout_topic_item_gif, viewGroup, false);
				break;
			default:
				break;
		}

		return view;
	}
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final ChatInfo item = topiclist.get(position);
		final int type = item.getTypeid();
		final ViewHolder holder;
		// Only a freshly inflated row gets a holder filled by its kind's init method, and the
		// fields for other kinds stay null. Rows are recycled per view type, so a reused view's
		// tag already holds the fields this item's kind needs.
		if (view == null){
			holder = new ViewHolder();
			view= createViewByType(item,viewGroup);
			if (item.getTypeid()==ChatInfo.MESSAGE_TYPE_TEXT){
				initTextViewHolder(holder,view);
			}else if (item.getTypeid()==ChatInfo.MESSAGE_TYPE_IMG){
				initImageViewHolder(holder,view);

			}else if (item.getTypeid()==ChatInfo.MESSAGE_TYPE_DIVEO){
				initVideoViewHolder(holder, view);
			}else if (item.getTypeid()==ChatInfo.MESSAGE_TYPE_RECORD){
				initAudioViewHolder(holder, view);
			}else if (item.getTypeid()==ChatInfo.MESSAGE_TYPE_GIFEMO){
				initGifViewHolder(holder, view);
			}
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}

		switch (type){
			// Emoticon codes are turned into images in the text after DataUtls.MatchUrl has
			// processed it. MatchUrl then attaches clickable links found in the raw text, and the
			// cast requires the context to be an Activity.
			case ChatInfo.MESSAGE_TYPE_TEXT:
				/**
				 * 解析文字中表情图片
				 */
				holder.topic_text.setText(EmoticonsUtils.convertExpression(context,holder.topic_text,DataUtls.MatchUrl(item.getText())));
				//解析文字中链接
				MatchUrl((Activity)context,holder.topic_text,item.getText());
				break;
			case ChatInfo.MESSAGE_TYPE_IMG:
				holder.topic_image.setVisibility(View.VISIBLE);
				// A fixed processing suffix is appended to the URL built by OSSService for
				// display. The raw image key is kept as the view's tag, so a click opens
				// ImageShowActivity with that key rather than the suffixed URL.
				ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(item.getText()) + "@720w_720h_50q.jpg", holder.topic_image,
						MyUtils.getOptions());
				holder.topic_image.setTag(item.getText());
				holder.topic_image.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String path = v.getTag().toString();
						Intent intent = new Intent(context, ImageShowActivity.class);
						intent.putExtra("mediaid", path);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.zoomin, R.anim.alphaout);
					}
				});
				break;
			case ChatInfo.MESSAGE_TYPE_DIVEO:
				// The thumbnail comes from the item's url, while playback below uses its text as
				// the media id.
				ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(item.getUrl()), holder.topic_video, MyUtils.getOptions());
				holder.topic_video_size.setText(MyUtils.formetFileSize(item.getSize()));
				holder.topic_video_time.setText(TimeUtil.formetVideoTime(item.getTime()));
				//圆形进度条
				holder.ll_progress_video.setVisibility(View.GONE);
				// The whole ChatInfo is stored as the tag, so the click reads whichever item the
				// view shows when tapped.
				holder.topic_video.setTag(item);
				holder.topic_video.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ChatInfo chatinfo = (ChatInfo) v.getTag();
						String localPath = MyDBServlet.getCache(chatinfo.getBbsid(),chatinfo.getText());
						// 开启视频播放界面
						Intent intent = new Intent(context, VideoActivity.class);
						// A cached local file for this bbsid and text is passed with typeid 1.
						// Otherwise the remote text key is passed with typeid 0, plus the bbsid as
						// chatid.
						if (localPath != null) {
							intent.putExtra("mediaid", localPath);
							intent.putExtra("typeid", 1);
						} else {
							intent.putExtra("mediaid", chatinfo.getText());
							intent.putExtra("typeid", 0);
							intent.putExtra("chatid", chatinfo.getBbsid());
						}
						context.startActivity(intent);
						MyUtils.inActicity((Activity) context);

					}
				});
				break;
			case ChatInfo.MESSAGE_TYPE_RECORD:
				ViewGroup.LayoutParams lParams = holder.re_voice_send
						.getLayoutParams();
				// The width grows linearly from the minimum by mMaxItemWith / 90 per unit of
				// getTime(). Example: with a maximum of 540 and a minimum of 162, a time of 30
				// gives 162 + 6 × 30 = 342 pixels, and a time of 90 gives 702.
				lParams.width = (int) (mMinItemWith + mMaxItemWith / 90f
						* item.getTime().intValue());
				holder.re_voice_send.setLayoutParams(lParams);
				// This temporary ChatInfo carries only this item's repid and comMeg = true into
				// the animation calls.
				ChatInfo tempChatInfo=new ChatInfo();
				tempChatInfo.setRepid(item.getRepid());
				tempChatInfo.setComMeg(true);
				// Replacing a null UNIQUE_IMG_ID with an empty string lets the equals checks below
				// run without a null receiver.
				if (mSoundUtil.UNIQUE_IMG_ID==null)mSoundUtil.UNIQUE_IMG_ID = "";
				// The animation starts only when this row's repid is the one SoundUtil tracks and
				// audio is playing. It stops only when neither holds, and the two mixed cases
				// leave the image unchanged.
				if(mSoundUtil.UNIQUE_IMG_ID.equals(item.getRepid())
						&& MediaManager.isPlaying()){
					mSoundUtil.startTopVoiceAnim(holder.img_voice_anim,tempChatInfo);

				}else if(!mSoundUtil.UNIQUE_IMG_ID.equals(item.getRepid())
						&& !MediaManager.isPlaying()){
					mSoundUtil.stopTopVoiceAnim(holder.img_voice_anim,tempChatInfo);

				}
				holder.txt_create_top_voice_time.setText(SoundUtil
						.convertVoiceTime(item.getTime()));
				// This list always hides the delete button and the upload-failure area of the
				// shared audio layout.
				holder.delete_voice.setVisibility(View.GONE);
				holder.ll_upload_fail_voice.setVisibility(View.GONE);

			holder.re_voice_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 播放录音,修改播放状态
					MyUtils.println("test");
					// A cached local file is preferred. The boolean passed to playRecorder is true
					// for that local path and false when the remote url is played instead.
					String localPath = MyDBServlet.getCache(item.getBbsid(), item.getText());
					if (localPath!=null){
						MyUtils.println("test local");
						SoundUtil.getInstance().playRecorder(context,localPath, item.getBbsid(),holder.img_voice_anim, true,item.getText());
					}else {
						MyUtils.println("test url");
						SoundUtil.getInstance().playRecorder(context,item.getUrl(), item.getBbsid(),holder.img_voice_anim, false,item.getText());
					}

				}
			});
				break;
			case ChatInfo.MESSAGE_TYPE_GIFEMO:
				if (dbHelper!=null){
					// The GIF URL is looked up in the emoticon database by the item's text. Glide
					// loads it as an animated GIF with a stub placeholder, and nothing is loaded
					// when no URL is found.
					String  url=dbHelper.queryEmoticonBean1(item.getText());
					if (url!=null){
						Glide.with(context)
								.load(url)
								.asGif()
								.placeholder(R.drawable.ic_stub)
								.crossFade()
								.into(holder.gifview);
					}
				}

				break;
			default:
				break;
		}

		return view;
	}

	private void initGifViewHolder(ViewHolder holder, View view) {
		holder.gifview = (ImageView) view.findViewById(R.id.topic_item_gif);
	}

	private void initAudioViewHolder(ViewHolder holder, View view) {
		holder.re_voice_send = (RelativeLayout) view.findViewById(R.id.re_voice_send);
		holder.img_voice_anim = (ImageView) view.findViewById(R.id.img_voice_anim);
		holder.ll_upload_fail_voice = (RelativeLayout) view.findViewById(R.id.ll_upload_fail_voice);
		holder.txt_create_top_voice_time = (TextView) view.findViewById(R.id.txt_create_top_voice_time);
		holder.delete_voice = (ImageButton) view.findViewById(R.id.topic_delete_audio);
		holder.upload_voice_again = (TextView) view.findViewById(R.id.upload_voice_again);
	}

	private void initVideoViewHolder(ViewHolder holder, View view) {
		holder.topic_video = (ImageView) view.findViewById(R.id.topic_video);
		holder.topic_video_size = (TextView) view.findViewById(R.id.topic_video_size);
		holder.topic_video_time = (TextView) view.findViewById(R.id.topic_video_time);
		holder.ll_progress_video = (LinearLayout) view.findViewById(R.id.ll_progress_video);
	}

	private void initTextViewHolder(ViewHolder holder, View view) {
		holder.topic_text = (GifTextView) view.findViewById(R.id.topic_text);
	}

	private void initImageViewHolder(ViewHolder holder, View view) {
		holder.topic_image = (ImageView) view.findViewById(R.id.topic_image);
		holder.topic_image_size = (TextView) view.findViewById(R.id.topic_image_size);
	}

	class ViewHolder {
		GifTextView topic_text;
		ImageView topic_image;
		LinearLayout ll_progress_video;
		TextView topic_image_size;
		TextView topic_video_time;
		TextView topic_video_size;
		ImageView topic_video;
		RelativeLayout re_voice_send;
		ImageView img_voice_anim;
		RelativeLayout ll_upload_fail_voice;
		TextView txt_create_top_voice_time;
		ImageButton delete_voice;
		TextView upload_voice_again;
		ImageView gifview;
	}

	public void MatchUrl(final Activity context, TextView textView, String text){
		String check ="(((http|ftp|https)://|www.))(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
		Pattern mpattern =Pattern.compile(check);
		Matcher mmatcher = mpattern.matcher(text);
		 while (mmatcher.find()){
			 Link link = new Link(mmatcher.group());
			link.setTextColor(context.getResources().getColor(R.color.skyblue));
			 // A new builder for each match, so each link's listener captures its own target.
			 final StringBuilder stringBuilder=new StringBuilder();
			 if((!mmatcher.group().startsWith("http://"))&&(!mmatcher.group().startsWith("https://"))){
				 stringBuilder.append("http://");
			 }
			 stringBuilder.append(mmatcher.group());

			 link.setOnClickListener(new Link.OnClickListener() {
				 @Override
				 public void onClick(String clickedText) {

					 Intent intent=new Intent(context, ProtocolActibty.class);
					 intent.putExtra("target", stringBuilder.toString());
					 intent.putExtra("backInteger", 3);
					 context.startActivity(intent);
					 MyUtils.inActicity(context);
				 }
			 });
			 // LinkBuilder is applied once per match, each time adding only that match's link to
			 // textView.
			 LinkBuilder.on(textView)
					 .addLink(link)
					 .build();
		 }

	}

	}
