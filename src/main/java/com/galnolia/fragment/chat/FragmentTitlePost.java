/*
 * Shows one topic post of a group chat: a header with the poster's avatar, name and time, and a
 * list of replies below it. When the view is created it reads the bbs id from the hosting
 * GroupChatActivity and starts an OkHttp GET. On a successful response it parses a TopicEntity,
 * posts it on the EventBus, and fills the header and list through loadView. A caller can later
 * pass another TopicEntity to changeTopicDate, which refills the same header and the existing
 * reply list in place. onDestroyView cancels the request and releases the adapter and the entity.
 */
package com.galnolia.fragment.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.adapter.ChatTopicAdapter;
import com.galnolia.data.OSSService;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.TopicEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.view.SmartListView;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class FragmentTitlePost extends HandledFragment {

	private View view;
	@ViewInject(R.id.img_ct)
	private CircleImg img_ct;
	@ViewInject(R.id.txt_ct_name)
	private TextView txt_ct_name;
	@ViewInject(R.id.txt_ct_time)
	private TextView txt_ct_time;
	@ViewInject(R.id.chat_title_listview)
	private SmartListView chat_title_listview;
    /**
     * Backing list for the reply adapter. The response handler replaces it, and changeTopicDate
     * clears and refills it.
     */
    private List<ChatInfo> lists = new ArrayList<>();
    ChatTopicAdapter mChatTopicAdapter;
    private String bbsId;
    /**
     * Starts as an empty entity, so the avatar click listener has an object to read before the
     * response arrives.
     */
    private TopicEntity topicEntity = new TopicEntity();
    /**
     * 此Fragment中没有小页面返回
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_chat_title_post, null);
		// Injection must run before initData and initClick, because both of them use the injected
		// views.
		ViewUtils.inject(this, view);
		// The host activity must be a GroupChatActivity whose bbs is already set, or this cast or
		// call fails.
		bbsId = ((GroupChatActivity)getActivity()).bbs.getBbsid();
		initData();
		initClick();
		return view;
	}

	private void initClick() {
		img_ct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getActivity(),DoctorInfoActivity.class);
				// Reads topicEntity when the click happens, so it opens the poster who is
				// currently shown.
				in.putExtra("userid", topicEntity.getUserid());
				startActivity(in);
			}
		});
	}
	
	public void initData() {
		String url = "https://api.medgroup.example/client_b/v1.3/topic?token=YOUR_API_TOKEN&bbsid=" + bbsId;
		httpRequest(url,3);
	}
	public void loadView() {
		// The adapter is built once, over whatever lists references at that moment; later calls
		// reuse it.
		if(mChatTopicAdapter == null){
        	mChatTopicAdapter = new ChatTopicAdapter(getActivity(), lists);	
        }
		ImageLoader.getInstance().displayImage(
				OSSService.getInstance().getImageUrl(topicEntity.getHeadurl()), img_ct);
		txt_ct_name.setText(topicEntity.getRealname());
		txt_ct_time.setText(topicEntity.getAddtime());
		chat_title_listview.setAdapter(mChatTopicAdapter);
		
	}
	boolean topicChanged = false;
	Context context;
	
	/**
	 * A null entity is ignored. Otherwise the header is redrawn and the replies are copied in,
	 * which expects loadView to have created mChatTopicAdapter already.
	 */
	public void changeTopicDate(TopicEntity topicEntity, Context context) {
		if(topicEntity != null) {
			//如果有值修改值
			topicChanged = true;
			this.topicEntity = topicEntity;
			   this.context = context;
				ImageLoader.getInstance().displayImage(
						OSSService.getInstance().getImageUrl(topicEntity.getHeadurl()), img_ct);
				txt_ct_name.setText(topicEntity.getRealname());
				txt_ct_time.setText(topicEntity.getAddtime());
				// Clears and refills the same list object rather than replacing it, because the
				// adapter holds that object; notifyDataSetChanged then shows the new rows.
				lists.clear();
				lists.addAll(topicEntity.getReplyList());
				mChatTopicAdapter.notifyDataSetChanged();
		}
		
	}
	
	private void httpRequest(String url,final Integer requestType) {
        MyUtils.println(url);
        
        OkHttpUtils
                .get()
                .url(url).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        // Only a result of 0 is handled; a result of 1 and any other value leave
                        // the view unchanged.
                        if (JsonType.verifJsonGetResult(response) == 0) {
                            String result = DataUtls.getResults(response);
                            MyUtils.println(result);
                            // Overwrites the field that the avatar click listener and
                            // changeTopicDate share.
                            topicEntity = Constant.GSON.fromJson(result, TopicEntity.class);
                            // When the fragment is no longer attached (getActivity() is null),
                            // nothing is posted and no views are touched.
                            if(getActivity() != null && topicEntity != null){
                            	EventBus.getDefault().post(topicEntity);
                            	// Takes the response's reply list; loadView builds the adapter
                            	// over it if no adapter exists yet.
                            	lists = topicEntity.getReplyList();
                            	if(FragmentTitlePost.this != null) {
                            		loadView();	
                            	}
                            }
                        } else if (JsonType.verifJsonGetResult(response) == 1) {
                        }
                    }
                });
    }
	@Override
	public void onDestroyView() {
		//取消网络请求
		String url = "https://api.medgroup.example/client_b/v1.3/topic?token=YOUR_API_TOKEN&bbsid=" + bbsId;
		OkHttpUtils
		.get()
		.url(url).build().cancel();
		//置空所有对象
		if(mChatTopicAdapter != null) {
			// The adapter's own teardown runs before the field is cleared.
			mChatTopicAdapter.onDestroy();
		}
		this.topicEntity = null;
		this.mChatTopicAdapter = null;
		super.onDestroyView();
	}
}
