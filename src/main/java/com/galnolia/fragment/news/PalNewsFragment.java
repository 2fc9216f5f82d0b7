/*
 * Lists friend messages from DataManger.newsPalList with unread badges and opens a chat when a row
 * is tapped. Loading is driven from outside: onViewCreated wraps the scroll view in a
 * loading/retry manager that starts in the loading state. The host activity then calls initdata on
 * success or onFailure on error, and pull-to-refresh or the retry button ask the host to reload.
 * While registered on EventBus, MessageEntity events arrive on the main thread. They either bump a
 * listed row's badge in place or request a reload. Returning from the chat activity signals the
 * host through request code 100.
 */
package com.galnolia.fragment.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnolia.R;
import com.galnolia.activity.news.NewActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.NewsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.expressionutils.EmoticonsUtils;
import com.galnolia.utils.load.LoadingAndRetryManager;
import com.galnolia.utils.load.OnLoadingAndRetryListener;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.view.SmartListView;

import info.wangchen.simplehud.SimpleHUD;

import org.json.JSONException;

/**
 * 
 * @ClassName: PalNewsFragment
 * @Description: 好友消息主页
 *
 */
public class PalNewsFragment extends HandledFragment implements View.OnClickListener{
	@ViewInject(R.id.heah_layout) RelativeLayout head_title;//头部控件
	@ViewInject(R.id.head_back) ImageButton btnBack;//返回
	@ViewInject(R.id.head_title) TextView tileText;///title
	@ViewInject(R.id.head_right) Button btnRgiht;//编辑
	
	@ViewInject(R.id.palmsg_null) ImageView palmsg_null;// 无好友消息时的提示图

	@ViewInject(R.id.regionList) SmartListView list;
	@ViewInject(R.id.scrollview) PullToRefreshScrollView scroll;
	
	public int position;
	public CommonAdapter<NewsEntity> adapter;
	View view;
	
	boolean hadIntercept;
	/**
	 * Flips hadIntercept on each call but always returns true, so the flag never changes the
	 * result.
	 */
	public boolean onBackPressed() {
		if(hadIntercept){
			hadIntercept = false;
		}else{
			hadIntercept = true;
		}
		return true;
	}  
	public PalNewsFragment() {
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Registers under code 1, the same code every action of this fragment is sent with.
		mBackHandledInterface.setSelectedFragment(this,1);
		view = inflater.inflate(R.layout.layout_list, null);
		ViewUtils.inject(this, view);
		// Unregistered in onDestroy, not onDestroyView, so events can arrive while the view is
		// being recreated; a recreated view finds it still registered.
		if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
		initView();
		return view;
	}
	/**
	 * Created in onViewCreated, so updateList, onFailure and onSuccess can only be used once the
	 * view exists.
	 */
	LoadingAndRetryManager mLoadingAndRetryManager;//进度条和ERROR页面
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading, retry and content states replace the scroll area. The click wiring inside the
		// retry layout is supplied by setRetryEvent.
		mLoadingAndRetryManager = LoadingAndRetryManager.generate(scroll, new OnLoadingAndRetryListener() {
			
			// 设置重新获取数据相关事件(仅需设置layout内部控件相关事件,不需要处理显示/隐藏)
			@Override
			public void setRetryEvent(View retryView) {
				PalNewsFragment.this.setRetryEvent(retryView);
			}
		});
		mLoadingAndRetryManager.showLoading();
	}
	
	protected void setRetryEvent(View retryView) {
		// Only the page_iv view in the retry layout starts a reload; showing and hiding the layout
		// is left to the manager.
		retryView.findViewById(R.id.page_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateList();
			}
		});
	}
	
	public void updateList(){
		// Casts the host to NewActivity, so the fragment only works inside that activity. The
		// reload it starts is expected to end in initdata or onFailure.
		mLoadingAndRetryManager.showLoading();
		((NewActivity)getActivity()).initFragemnt();
	}
	
	public void onFailure(){
		mLoadingAndRetryManager.showRetry();
	}
	public void onSuccess(){
		mLoadingAndRetryManager.showContent();
	}
	public void cancelRefresh(){
		scroll.onRefreshComplete();
	}

	private void initView() {
		head_title.setVisibility(View.VISIBLE);
		tileText.setText("好友消息");
		btnRgiht.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The same (1, 1, null) action is sent when a message arrives from a sender who is
				// not in the list.
				actiontListener.onAction(1, 1, null);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Paired with the registration in onCreateView; after this, no more events are delivered
		// to the fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	public void onEventMainThread(MessageEntity json) throws JSONException {
		if (json.getAction()!=null) {
			// Only action 4 is handled. Other actions, and a null action, are ignored.
			switch (json.getAction()) {
			case 4:
				boolean hasMsg=false;//是否是老朋友发来的消息
				for (int i = 0; i < DataManger.newsPalList.size(); i++) {
					if(DataManger.newsPalList.get(i).equals(json.getUserid())){
						hasMsg=true;
						// oldnum is the count before this message, and the badge shows oldnum+1
						// capped at "99+". For example, oldnum 0 shows "1" and makes the badge
						// visible, 98 shows "99", and 99 shows "99+".
						Integer oldnum=DataManger.newsPalList.get(i).getNum();
						
						DataManger.newsPalList.get(i).setNum(oldnum+1);
						if (oldnum==0) {
							((TextView)list.getChildAt(i)
									.findViewById(R.id.list_add_news_num))
									.setText("1");
							list.getChildAt(i).findViewById(R.id.list_add_news_num).setVisibility(View.VISIBLE);
						}else if (oldnum>98) {
							((TextView)list.getChildAt(i)
									.findViewById(R.id.list_add_news_num))
									.setText("99+");
						}else {
							((TextView)list.getChildAt(i)
									.findViewById(R.id.list_add_news_num))
									.setText((oldnum+1)+"");	
						}
					}
				}
				if (!hasMsg) {//新朋友的消息 通知更新
					actiontListener.onAction(1, 1, null);
				}
				break;

			default:
				break;
			}	
		}
		
	}
	
	public void initdata(){
		// Runs before the empty check, so both outcomes leave the loading view, the HUD and the
		// pull-to-refresh indicator dismissed.
		onSuccess();
		SimpleHUD.dismiss();
		cancelRefresh();
		// Missing or empty data hides the list and shows the placeholder image. An existing
		// adapter is notified so it drops its old rows.
		if (DataManger.newsPalList==null||DataManger.newsPalList.isEmpty()||DataManger.newsPalList.size()<=0) {
			if (adapter!=null) {
				DataManger.newsPalList.clear();
				adapter.notifyDataSetChanged();
			}
			list.setVisibility(View.GONE);
			palmsg_null.setVisibility(View.VISIBLE);
			palmsg_null.setImageResource(R.drawable.pal_msg_null);
			return;
		}
		palmsg_null.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		// A new adapter is built on every call, over the shared newsPalList.
		adapter=new CommonAdapter<NewsEntity>(getActivity(),DataManger.newsPalList, R.layout.layout_list_item2_news) {
			
			@Override
			public void convert(ViewHolder helper, NewsEntity item) {
				helper.setImageByUrl(R.id.my_list_item_left_hint, OSSService.getInstance().getImageUrl(item.getHeadurl()));
				// Row title joins real name, hospital and department with dashes; the two object
				// fields go through obj2String.
				helper.setText(R.id.my_list_item, item.getRealname()+"—"+MyUtils.obj2String(item.getHospital())+"—"+MyUtils.obj2String(item.getDept()));
				helper.setText(R.id.my_item_date, item.getAddtime());
				// Typeid 0 is plain text with emoticon codes converted. Any other typeid is used
				// as an index into DataManger.newstype for a fixed label.
				if (item.getTypeid()==0) {
					TextView text = (TextView) helper.getView(R.id.my_item_text);
					text.setText(EmoticonsUtils.convertExpression(mContext, text,item.getText())); // 表情转化
				}else {
					helper.setText(R.id.my_item_text, DataManger.newstype[item.getTypeid()]);
				}
				// The badge is hidden for 0 or less. Above 99 it shows "99+", otherwise the exact
				// count.
				if (item.getNum()>0) {
					helper.getView(R.id.list_add_news_num).setVisibility(View.VISIBLE);
					if (item.getNum()>99) {
						helper.setText(R.id.list_add_news_num, "99+");
					}else {
						helper.setText(R.id.list_add_news_num, item.getNum()+"");	
					}
				}else {
					helper.getView(R.id.list_add_news_num).setVisibility(View.GONE);
				}
			}
		};
		list.setAdapter(adapter);
		list.setFocusable(false);
		scroll.smoothToTop();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped row for toTalk, which reads newsPalList at this index.
				PalNewsFragment.this.position=position;
				toTalk();
			}
		});
	}

	/**
	 * 跳转聊天界面
	 */
	public void toTalk() {
		Intent intent = new Intent(getActivity(), FriendChatActivity.class);
		intent.putExtra("friendid", DataManger.newsPalList.get(position).getUserid());
		NewsEntity doctor = DataManger.newsPalList.get(position);
		// The chat title is built the same way as the row title, with "-" as the separator.
		intent.putExtra("name",doctor.getRealname()+ "-"+ MyUtils.obj2String(doctor.getHospital())+ "-"+ MyUtils.obj2String(doctor.getDept()));
		// Request code 100 is matched in onActivityResult.
		startActivityForResult(intent, 100);
		MyUtils.inActicity(getActivity());
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back://返回
			actiontListener.onAction(this, 1, false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				// Any return from request 100, whatever its resultCode, sends (0, 1, true) to the
				// host.
				actiontListener.onAction(0, 1, true);
				break;
			default:
				break;
		}
	}
}
