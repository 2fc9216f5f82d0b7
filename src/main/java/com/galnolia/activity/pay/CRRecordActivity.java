/*
 * Lists the current user's records, which the header title and the loading text refer to as
 * sign-up records, in a pull list with a clickable footer. onCreate inflates and injects the
 * views, hides the right header button and adds the footer once. onResume shows a blocking loading
 * indicator and fetches the records every time the screen returns to the foreground. A successful
 * fetch replaces the record list and builds a new adapter, and the adapter is handed a callback
 * that runs the same fetch again.
 */
package com.galnolia.activity.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.adapter.CRRecordAdapter;
import com.galnolia.entity.CRRecordEntity;
import com.galnolia.utils.interfaces.CRRecorIfc;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.json.reflect.TypeToken;
import com.yixia.camera.util.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 报名记录
public class CRRecordActivity extends BaseActivity {
	@ViewInject(R.id.lv_crr)
	private PullListView mPullListView;

	/**
	 * A new instance is created by every successful load, so no reference to it should be kept
	 * across loads.
	 */
	private CRRecordAdapter mCrRecordAdapter;

	@ViewInject(R.id.head_back)
	private ImageButton head_back;// 返回
	@ViewInject(R.id.head_title)
	private TextView head_title;// 标题
	@ViewInject(R.id.head_right)
	private Button head_right;

	/**
	 * This is null until the first successful fetch, and each later success replaces the whole
	 * list.
	 */
	private List<CRRecordEntity> crrList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_crrecord);
		ViewUtils.inject(this);
		// This registers the screen in the application's pay-activity group, the same call the
		// payment screen makes.
		IYiApplcation.getInstance().addPayActivity(this);
		mPullListView.setVisibility(View.VISIBLE);
		head_right.setVisibility(View.GONE);
		head_title.setText(R.string.crr_title);

		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CRRecordActivity.this.finish();
			}
		});
		// 添加关于我

		addAboutMe(mPullListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing false makes the indicator non-cancelable, so initData must dismiss it on both
		// the error and the response path, and it does.
		SimpleHUD.showLoadingMessage(this, getResources().getString(R.string.crr_loading), false);
		initData();
	}

	public void addAboutMe(PullListView lv){
		View view = LayoutInflater.from(this).inflate(R.layout.layout_about_me_tel,null);
		lv.addFooterView(view);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogPhone();
			}
		});
	}


	/**
	 * Because the adapter's refresh callback calls initData, and initData calls this method again
	 * on success, each refresh swaps in a fresh adapter over the new list.
	 */
	private void setAdapter() {
		mCrRecordAdapter = new CRRecordAdapter(CRRecordActivity.this, crrList);
		mPullListView.setAdapter(mCrRecordAdapter);
		refreshListView();
		mCrRecordAdapter.setmCrRecorIfc(new CRRecorIfc() {
			@Override
			public void refreshLV() {
				initData();
				// The indicator is dismissed right after initData starts its request, without
				// waiting for the result.
				SimpleHUD.dismiss();
			}
		});
	}

	private void refreshListView() {
		mCrRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * This sends a GET request with userid, which comes from the base class, and branches on the
	 * result. A result code of 0 parses the results array into crrList and rebuilds the adapter.
	 * An errcode of "1" hides the list. Any other errcode shows errmsg in a toast.
	 */
	private void initData() {
		OkHttpUtils.get().url("https://api.payapp.example/client_b/v1.5/mybill?token=YOUR_API_TOKEN&userid=" + userid).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				SimpleHUD.dismiss();
			}

			@Override
			public void onResponse(String response) {
				try {
					SimpleHUD.dismiss();
					// A response that is not JSON throws here, after the indicator is already
					// dismissed, and is only logged by the catch below.
					JSONObject obj = new JSONObject(response.toString());
					int resultCode = JsonType.verifJsonGetResult(response);
					if (resultCode == 0) {
						String json = DataUtls.getResults(response);
						Log.i("Sunmeng", json);
						crrList = Constant.GSON.fromJson(json, new TypeToken<List<CRRecordEntity>>() {
						}.getType());
						setAdapter();
					} else if (obj.getString("errcode").equals("1")) {
						mPullListView.setVisibility(View.GONE);
					} else {
						Toast.makeText(CRRecordActivity.this, obj.getString("errmsg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
