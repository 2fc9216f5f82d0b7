/*
 * Manages one forum topic passed as the "entity" extra: the user can pin it (istop), mark it elite
 * (iselite), or delete it with a reason. Each action fills the shared Constant.map and posts it as
 * JSON with request type 0, 1 or 2. A verified response updates bbs and its toggle. A network
 * failure or a rejected response resets the toggle to bbs's stored flag, and a rejected response
 * is also reported to an error endpoint as type 3. On leaving, result 101 means no flag changed,
 * 102 carries the updated bbs, and 103 follows a deletion.
 */
package com.galnolia.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.entity.BBSEntity;
import com.galnolia.utils.dialog.ChangeEditFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;

import info.wangchen.simplehud.SimpleHUD;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussMangerActivity extends BaseTwoActivity implements View.OnClickListener{
	/**
	 * This is read only for the device name added to error reports.
	 */
	SystemInfo mobileInfo;
    private BBSEntity bbs;
    /**
     * istop and iselite are snapshots of the entity's flags at open; leaving compares bbs against
     * them to pick result 101 or 102.
     */
    private Integer istop;
    private Integer iselite;
    @ViewInject(R.id.work_groups_top_togg)
    private ToggleButton top_togg;
    @ViewInject(R.id.work_groups_elite_togg)
    private ToggleButton elite_togg;
    @ViewInject(R.id.head_back)
    private ImageButton head_back;
    @ViewInject(R.id.btn_delete_topic)
    private Button delete_topic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_work_groups_gambit_manger);	
		MyUtils.initTitle(this, R.string.work_group_topic_manager, false);
		ViewUtils.inject(this);	
		mobileInfo = new SystemInfo(this);
		// The "entity" extra is required, because its flags are read right away.
		bbs=(BBSEntity) getIntent().getSerializableExtra("entity");
		istop=bbs.getIstop();
		iselite=bbs.getIselite();
		initData();
		initClick();
	}
	
	private void initClick() {
		head_back.setOnClickListener(this);
		delete_topic.setOnClickListener(this);
		top_togg.setOnClickListener(this);
		elite_togg.setOnClickListener(this);
	}

	private void initData() {
		// Only a flag of 1 checks its toggle; any other value leaves the layout's default state.
		if(bbs.getIstop()==1){
			top_togg.setChecked(true);
		}
		if(bbs.getIselite()==1){
			elite_togg.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.head_back:
			// For example, pinning and then unpinning before leaving gives 101, because bbs's
			// istop is back to its opening value.
			if(istop==bbs.getIstop()&&iselite==bbs.getIselite()){
				setResult(101);
			}else{
				Intent intent = new Intent();
				intent.putExtra("entity", bbs);
				setResult(102,intent);
			}
			finish();
			MyUtils.outActicity(DiscussMangerActivity.this);
			break;
		case R.id.work_groups_top_togg:
			// Constant.map is shared static state. netWorkPost keeps the "istop" it sends for the
			// success handler, so a later request may clear the map before the response arrives.
			Constant.map.clear();
			Constant.map.put("userid", userid);
			Constant.map.put("bbsid", bbs.getBbsid());
			// The value sent is the opposite of bbs's stored flag, not read from the toggle. The
			// tap has already flipped the toggle, success confirms it, and failure sets it back.
			if(bbs.getIstop()==0){
				Constant.map.put("istop", "1");
			}else{
				Constant.map.put("istop", "0");
			}
			netWorkPost("https://api.groupsvc.example/client_b/v1.0/bbs/top?token=YOUR_API_TOKEN", Constant.getRequest(Constant.GSON.toJson(Constant.map)), 0);
			break;
		case R.id.work_groups_elite_togg:
			Constant.map.clear();
			Constant.map.put("userid", userid);
			Constant.map.put("bbsid", bbs.getBbsid());
			if(bbs.getIselite()==0){
				Constant.map.put("iselite", "1");
			}else{
				Constant.map.put("iselite", "0");
			}
			netWorkPost("https://api.groupsvc.example/client_b/v1.0/bbs/elite?token=YOUR_API_TOKEN", Constant.getRequest(Constant.GSON.toJson(Constant.map)), 1);
			break;
		case R.id.btn_delete_topic:
			showDeleteDialog();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 展示删帖理由
	 */
	private void showDeleteDialog(){
		// The dialog prompts for a deletion reason of at least six characters, and that minimum is
		// checked when the user confirms.
		ChangeEditFragment changeEditFragment=new ChangeEditFragment(DiscussMangerActivity.this,"请填写删帖原因", "", "请描述删除该话题原因，不少于6个字", 0);
		changeEditFragment.setListener(new ChangeEditFragment.OnClickListener() {
			
			@Override
			public void onClick(ChangeEditFragment dialog,Boolean flag, String text) {
				if(flag){
					// A reason that is too short leaves the dialog open, because dismiss is called
					// only after a valid post.
					if(text.length()<6){
						Toast.makeText(DiscussMangerActivity.this, getString(R.string.work_groups_topic_delete_hint), Toast.LENGTH_SHORT).show();
					}else{
						Constant.map.clear();
						Constant.map.put("userid", userid);
						Constant.map.put("bbsid", bbs.getBbsid());
						Constant.map.put("reason",text);
						netWorkPost("https://api.groupsvc.example/client_b/v1.0/bbs/del?token=YOUR_API_TOKEN", Constant.getRequest(Constant.GSON.toJson(Constant.map)), 2);
						dialog.dismiss();
					}
				}
			}
		});
		changeEditFragment.show();
		
	}
	
	private void netWorkPost(String url, RequestParams params, final Integer requestType) {
		SimpleHUD.showLoadingMessage(this,
				getString(R.string.loading_submit), true);
		// Both flags are read now, before the map can change. For a delete or an error report, the
		// map has no such keys, so both are null and only requests 0 and 1 parse them.
		final String top = Constant.map.get("istop"), elite = Constant.map.get("iselite");
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						SimpleHUD.dismiss();
						if (JsonType.verifJson(json)) {
							switch (requestType) {
							case 0://置顶
								// Reads the requested value as it was sent, not from the
								// response.
								int istop=Integer.parseInt(top);
								bbs.setIstop(istop);
								if(istop==1){
									showToast(R.string.work_team_set_top_sucess, Toast.LENGTH_SHORT);
									top_togg.setChecked(true);
								}else if(istop==0){
									showToast(R.string.work_team_set_top_cancel, Toast.LENGTH_SHORT);
									top_togg.setChecked(false);
								}
								break;
							case 1://精华
								// The same reasoning as the pin case applies: the value sent, not
								// the response, becomes the new iselite.
								int iselite=Integer.parseInt(elite);
								 bbs.setIselite(iselite);
								if(iselite==1){
									showToast(R.string.work_team_set_elite_sucess, Toast.LENGTH_SHORT);
									elite_togg.setChecked(true);
								}else if(iselite==0){
									showToast(R.string.work_team_set_elite_cancel, Toast.LENGTH_SHORT);
									elite_togg.setChecked(false);
								}
								break;
							case 2://删帖
								showToast(R.string.work_team_set_delete_sucess, Toast.LENGTH_SHORT);
								// A result of 103 tells the caller the topic was deleted, so no
								// updated entity is returned.
								setResult(103);
								finish();
								MyUtils.outActicity(DiscussMangerActivity.this);
								break;
							}
							
						}else{
							try {
								switch (requestType) {
								case 0://置顶失败和精华失败操作回退
									// A rejected pin or elite request sets the toggle back to
									// bbs's flag, which has not changed.
									top_togg.setChecked(bbs.getIstop() != 0);
									break;
								case 1://精华
									elite_togg.setChecked(bbs.getIselite()!= 0);
									break;
								}
								// If the error body lacks errcode or errmsg, a JSONException skips
								// both the toast and the error report.
								int errcode=new JSONObject(json).getInt("errcode");
								String errmsg=new JSONObject(json).getString("errmsg");
								showToast(errcode+errmsg, Toast.LENGTH_SHORT);
								// The map is reused to build the error report, which replaces the
								// request's own fields.
								Constant.map.clear();
								Constant.map.put("errcode", errcode+"");
								// Reports the server error, tagged with the device name, to the
								// error endpoint. It uses request type 3, which no switch case
								// handles; a rejected report is not reported again.
								Constant.map.put("errmsg", errmsg+"安卓手机："+mobileInfo.getDeviceName());
								if(requestType!=3){
									netWorkPost("https://api.groupsvc.example/client_b/v1.0/error?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 3);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						SimpleHUD.dismiss();
						showToast(R.string.network, Toast.LENGTH_SHORT);
						// On a network failure, only the pin and elite toggles need resetting; a
						// delete or an error report has no toggle to reset.
						switch (requestType) {
						case 0://置顶失败和精华失败操作回退
							top_togg.setChecked(bbs.getIstop() != 0);
							break;
						case 1://精华
							elite_togg.setChecked(bbs.getIselite()!= 0);
							break;
						}
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key gives the same 101 or 102 result as the title bar's back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(istop==bbs.getIstop()&&iselite==bbs.getIselite()){
				setResult(101);
			}else{
				Intent intent = new Intent();
				intent.putExtra("entity", bbs);
				setResult(102,intent);
			}
			finish();
			MyUtils.outActicity(DiscussMangerActivity.this);
		}
		return false;
	}
	
	
}
