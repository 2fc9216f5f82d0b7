/*
 * Renders the settings screen and routes each row tap to the host through
 * actiontListener.onAction, passing a numeric code. It also clears local caches through an action
 * sheet. When the view is created, the fields are injected and initView attaches this fragment as
 * the click listener for every row. initView then fills the phone and email labels from
 * DataManger.doctor. The cache-clearing items delete paths recursively with DeleteFile, then send
 * media-scanner broadcasts so the system media library drops entries for removed files.
 */
package com.galnolia.fragment.set;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.entity.Doctor;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.view.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yixia.camera.VCamera;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;

public class FragmentSetMain extends HandledFragment implements View.OnClickListener {
	@ViewInject(R.id.my_set_update_pwd_next)
	RelativeLayout rlSetPwd;
	@ViewInject(R.id.my_data_phone_next)
	RelativeLayout rlSetPhone;
	@ViewInject(R.id.my_data_phone)
	public TextView dataPhone;
	@ViewInject(R.id.my_data_email)
	public TextView dataEamil;
	@ViewInject(R.id.my_set_clear_next)
	RelativeLayout clearFile;
	@ViewInject(R.id.my_data_eamil_next)
	RelativeLayout rlSetEmail;
	// 关于我们
	@ViewInject(R.id.my_set_about_next)
	RelativeLayout rlAboutUs;
	@ViewInject(R.id.my_set_msg_push)
	RelativeLayout rlPush;
	// 意见反馈
	@ViewInject(R.id.my_set_feedback_next)
	RelativeLayout rlFeedback;
	// 退出登录
	@ViewInject(R.id.my_set_btn_log_for)
	Button my_set_btn_log_for;
	// 头部返回
	@ViewInject(R.id.head_back)
	ImageButton head_back;
	View view;

	/**
	 * Starts false, so only the first back press after creation is intercepted.
	 */
	boolean hadIntercept;// 是否拦截过Back按钮

	/**
	 * Returns true to consume the first back press and false on every later one, letting the host
	 * handle it normally from the second press on.
	 */
	@Override
	public boolean onBackPressed() {
		if (!hadIntercept) {
			hadIntercept = true;
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.layout_my_set, null);
		// Injection fills every @ViewInject field from the inflated view, so it has to run before
		// initView, which dereferences those fields.
		ViewUtils.inject(this, view);
		MyUtils.initFragmentTitle(view, R.string.set, false);
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this fragment with the host as the selected one under index 0, the same code
		// its back button passes to onAction.
		mBackHandledInterface.setSelectedFragment(this, 0);
	}

	public void initView() {
		rlSetPwd.setOnClickListener(this);
		rlSetPhone.setOnClickListener(this);
		rlSetEmail.setOnClickListener(this);
		rlAboutUs.setOnClickListener(this);
		my_set_btn_log_for.setOnClickListener(this);
		head_back.setOnClickListener(this);
		rlPush.setOnClickListener(this);
		rlFeedback.setOnClickListener(this);
		clearFile.setOnClickListener(this);
		// When no doctor is loaded, both labels keep whatever text the layout gives them.
		Doctor doc = DataManger.doctor;
		if (doc != null) {
			if (!TextUtils.isEmpty(doc.getMobile())) {
				// A non-empty mobile is shown masked by MyUtils; an empty or null one shows the
				// unbound hint instead.
				dataPhone.setText(MyUtils.getHideTelString(doc.getMobile()));
			} else {
				dataPhone.setText(R.string.text_hint_unbind);
			}

			if (!TextUtils.isEmpty(doc.getEmail())) {
				dataEamil.setText(MyUtils.getHideEmailString(doc.getEmail()));
			} else {
				dataEamil.setText(R.string.text_hint_unbind);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Navigation rows call onAction with a plain number. For example, the password row sends
		// 1, which is the index FragmentUpdatePwd registers in its onResume. The push row sends 6,
		// which matches FragmentSetMsg.
		switch (v.getId()) {
		case R.id.head_back:
			actiontListener.onAction(this, 0, false);
			break;
		case R.id.my_set_msg_push:
			// 消息推送
			actiontListener.onAction(6, 0, true);
			break;
		case R.id.my_set_update_pwd_next:
			actiontListener.onAction(1, 0, true);
			break;
		case R.id.my_data_phone_next:
			actiontListener.onAction(2, 0, true);
			break;
		case R.id.my_data_eamil_next:
			actiontListener.onAction(3, 0, true);
			break;
		case R.id.my_set_about_next:
			actiontListener.onAction(4, 0, true);
			break;
		case R.id.my_set_feedback_next:
			actiontListener.onAction(5, 0, true);
			break;
		case R.id.my_set_clear_next:
			ClearFile();
			break;
		case R.id.my_set_btn_log_for:
			// Logout reuses the fragment overload of onAction with a null flag, unlike the back
			// button, which passes false with the same code 0.
			actiontListener.onAction(this, 0, null);
			break;
		}
	}

	/**
	 * Builds an action sheet with three items: pictures, videos and everything. Each item deletes
	 * a fixed set of paths and then rescans the storage roots.
	 */
	private void ClearFile() {
		ActionSheetDialog clearDialog = new ActionSheetDialog(getActivity())
				.builder();
		clearDialog.setTitle(getString(R.string.clear_cache_alert));
		clearDialog.addSheetItem(getString(R.string.clear_pic), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						
						// The deletions run inline inside this callback, between showing the
						// non-cancelable HUD and dismissing it. The completion toast is therefore
						// shown only after every path has been processed.
						SimpleHUD.showLoadingMessage(getActivity(), "清除中...", false);
						// 清除图片
						DeleteFile(SdCardUtil.SABEIMAGE);
						DeleteFile(SdCardUtil.bitmapPath);
						DeleteFile(SdCardUtil.FILECACHE);
						DeleteFile(SdCardUtil.QRTWO);
						DeleteFile(SdCardUtil.getDataPath() + "geneqiao"
								+ SdCardUtil.FILEIMAGE);
						DeleteFile(
								SdCardUtil.getDataPath() + "geneqiao/thumb/");
						DeleteFile(
								SdCardUtil.getDataPath() + "geneqiao/cache/");
						// Rescans both storage roots so the media library reflects files deleted
						// anywhere under them.
						updateURI(SdCardUtil.getSdPath());
						updateURI(SdCardUtil.getDataPath());
						SimpleHUD.dismiss();
						Toast.makeText(getActivity(), "清除完成",
								Toast.LENGTH_SHORT).show();
						
					}
				});
		clearDialog.addSheetItem(getString(R.string.clear_avi), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						
						SimpleHUD.showLoadingMessage(getActivity(), "清除中...", false);
						// 清除视频
						DeleteFile(SdCardUtil.VEDIOPATH);
						// Also removes the video cache directory reported by the VCamera library.
						DeleteFile(VCamera.getVideoCachePath());
						updateURI(SdCardUtil.getSdPath());
						updateURI(SdCardUtil.getDataPath());
						SimpleHUD.dismiss();
						Toast.makeText(getActivity(), "清除完成",
								Toast.LENGTH_SHORT).show();
					
					}
				});
		clearDialog.addSheetItem(getString(R.string.clear_all), ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
					
						SimpleHUD.showLoadingMessage(getActivity(), "清除中...", false);
						// 清除全部
						DeleteFile(SdCardUtil.SABEIMAGE);
						DeleteFile(SdCardUtil.bitmapPath);
						DeleteFile(SdCardUtil.VEDIOPATH);
						DeleteFile(SdCardUtil.DOWNLOADPATH);
						DeleteFile(SdCardUtil.QRTWO);
						DeleteFile(SdCardUtil.FILECACHE);
						// Besides the external paths, this option also empties the app's internal
						// cache directory.
						DeleteFile(getActivity().getCacheDir().getAbsolutePath());//清除内部缓存
						updateURI(SdCardUtil.getSdPath());
						updateURI(SdCardUtil.getDataPath());
						SimpleHUD.dismiss();
						Toast.makeText(getActivity(), "清除完成",
								Toast.LENGTH_SHORT).show();
						
					}
				});
		clearDialog.show();
	}

	/**
	 * 清除缓存目录
	 * 
	 * @param path
	 *            文件或目录路径
	 */

	public void DeleteFile(String path) {
		// Missing paths are ignored. A plain file is deleted without any broadcast.
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				if (file.isDirectory()) {
					File[] childFile = file.listFiles();
					// An empty directory, or one whose listing returns null, is deleted directly.
					// The early return skips the scanner broadcast.
					if (childFile == null || childFile.length == 0) {
						file.delete();
						return;
					}
					// Children are deleted depth-first so the directory is empty by the time its
					// own delete runs.
					for (File f : childFile) {
						DeleteFile(f.getAbsolutePath());
					}
					file.delete();
				}
				// 发广播，删除媒体库中的图片
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// Sent after the directory has been removed, so the scanner is told about a path
				// that no longer exists.
				Uri uri = Uri.fromFile(new File(file.getAbsolutePath()));
				intent.setData(uri);
				getActivity().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Sends a single media-scanner broadcast for the given path, whether or not anything under it
	 * changed.
	 */
	private void updateURI(String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(path));
		intent.setData(uri);
		getActivity().sendBroadcast(intent);
	}

}
