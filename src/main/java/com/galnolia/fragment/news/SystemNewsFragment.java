/*
 * Shows system messages from DataManger.newsSystem, marks unread ones with a red dot, and hands a
 * tapped row to the host under code 0. onCreateView injects the views and fills the list at once
 * from data already held. Pull-to-refresh asks the host for new data with (1, 0, null). initdata
 * is public so the list can be redrawn after new data arrives. Row taps are gated by isClick, so
 * only one tap gets through until the flag is set true again.
 */
package com.galnolia.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.NewsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartListView;

import info.wangchen.simplehud.SimpleHUD;

/**
 * 
 * @ClassName: SystemNewsFragment
 * @Description:系统消息主页
 *
 */
public class SystemNewsFragment extends HandledFragment implements View.OnClickListener{
	@ViewInject(R.id.heah_layout) private RelativeLayout headLayout;//头部控件
	@ViewInject(R.id.head_back) private ImageButton btnBack;//返回
	@ViewInject(R.id.head_title) private TextView tileText;///title
	@ViewInject(R.id.head_right) private Button btnRgiht;//编辑
	@ViewInject(R.id.regionList) private SmartListView list;
	
	@ViewInject(R.id.list_empty_toast) private TextView empty_msg;
	
	@ViewInject(R.id.scrollview) PullToRefreshScrollView scroll;
	public int position;
	private CommonAdapter<NewsEntity> adapter;
	View view;
	/**
	 * Cleared on the first row tap and never set back in this class. Further taps are ignored
	 * until something outside this class sets it to true.
	 */
	public boolean isClick = true;
	
	
	boolean hadIntercept;
	/**
	 * Flips hadIntercept but always returns true.
	 */
	public boolean onBackPressed() {
		if(hadIntercept){
			hadIntercept = false;
		}else{
			hadIntercept = true;
		}
		return true;
	}  
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Registers under code 0, matching the code used by this fragment's refresh, tap and back
		// actions.
		mBackHandledInterface.setSelectedFragment(this,0);
		view = inflater.inflate(R.layout.layout_list, null);
		ViewUtils.inject(this, view);
		initView();
		return view;
	}
	private void initView() {
		headLayout.setVisibility(View.VISIBLE);
		tileText.setText(R.string.sysyem_new);
		btnRgiht.setVisibility(View.GONE);
		btnBack.setOnClickListener(this);
		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				actiontListener.onAction(1, 0, null);
			}
		});
		// Runs during onCreateView, so the list is built from whatever DataManger.newsSystem holds
		// at that moment.
		initdata();
	}
	
	public void cancelRefresh(){
		scroll.onRefreshComplete();
	}
	
	public void initdata() {
		// Done first so that both the empty and the filled outcome end the HUD and the refresh
		// indicator.
		SimpleHUD.dismiss();
		cancelRefresh();
		//系统消息
		if (DataManger.newsSystem == null|| DataManger.newsSystem.isEmpty() || DataManger.newsSystem.size() <= 0) {
			list.setVisibility(View.GONE);
			empty_msg.setVisibility(View.VISIBLE);
			empty_msg.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
			empty_msg.setText(R.string.work_group_msg_empty);
		} else {
			list.setVisibility(View.VISIBLE);
			empty_msg.setVisibility(View.GONE);
			adapter=new CommonAdapter<NewsEntity>(getActivity(), DataManger.newsSystem, R.layout.layout_list_item2) {
				
				@Override
				public void convert(ViewHolder helper, NewsEntity item) {
					helper.setImageByUrl(R.id.my_list_item_left_hint, OSSService.getInstance().getImageUrl(item.getHeadurl()));
					helper.setText(R.id.my_list_item, item.getRealname());
					// Status 0 shows the red dot; any other status hides it explicitly.
					if (item.getStatus()==0) {
						helper.getView(R.id.redPoint).setVisibility(View.VISIBLE);
					}else {
						helper.getView(R.id.redPoint).setVisibility(View.GONE);	
					}
					// The row's second line is the message matter, passed through obj2String.
					helper.setText(R.id.my_item_text, MyUtils.obj2String(item.getMatter()));
					helper.setText(R.id.my_item_date, item.getAddtime());
				}
			};
			list.setAdapter(adapter);
			list.setFocusable(false);
			scroll.smoothToTop();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// The flag is cleared before the host is notified, so a second tap before it
					// is reset does nothing.
					if (isClick) {
						isClick = false;
						// The position is stored before notifying, so the host can read which
						// message was chosen from the fragment it receives.
						SystemNewsFragment.this.position = position;
						actiontListener.onAction(SystemNewsFragment.this, 0, true);
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.head_back://返回
			// Back sends the fragment with false under code 0, while a row tap sends it with true.
			actiontListener.onAction(this, 0, false);
			break;
		default:
			break;
		}
	}
}
