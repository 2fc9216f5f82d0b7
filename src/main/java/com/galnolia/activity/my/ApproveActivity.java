/*
 * Lets a doctor choose a certificate photo from the camera or the gallery, compresses it, uploads
 * it to the OSS bucket under a random name, then reports that name to the server as the
 * "certificate" field. Picking a photo sets filepath, matrixpath, compressPath and file. The
 * commit button uploads file. The OSS callbacks post message 1 (carrying the object name) or
 * message 2 to the handler. The handler deletes the temporary files and posts either the profile
 * update (tag 0) or an error report (tag 1) through the static Constant.map. postCallBack then
 * moves to ApppriveLoadfActivty after a successful tag 0 update.
 */
package com.galnolia.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.data.OSSService;
import com.galnolia.utils.camera.BitmapHelper;
import com.galnolia.utils.camera.CameraIntentHelper;
import com.galnolia.utils.camera.CameraIntentHelperCallback;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.ActionSheetDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.system.SystemInfo;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

/**
 * PostCallBack receives the server replies for tag 0 (profile update) and tag 1 (error report).
 */
public class ApproveActivity extends BaseActivity implements View.OnClickListener,
		MyHttpUtils.PostCallBack {
	@ViewInject(R.id.my_set_add_photos)
	private ImageView btnImage;
	@ViewInject(R.id.commit_rezheng_phone)
	private Button btnCommit;

	/**
	 * Created in setupCameraIntentHelper. State saving, state restoring and activity results must
	 * be forwarded to it for camera capture to work.
	 */
	CameraIntentHelper mCameraIntentHelper;
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there. This lets the OSS callbacks do their toast and network follow-up on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// file is the compressed copy that was uploaded, so it is removed once the upload
				// finishes.
				if (file.exists()) {
					file.delete();
				}
				// When matrixpath equals filepath it is the user's own picture and is kept; only a
				// separate matrixpath file is deleted.
				if (!matrixpath.equals(filepath)) {
					File rotatedFile = new File(matrixpath);
					if (rotatedFile.exists()) {
						rotatedFile.delete();
					}
				}
				Constant.map.clear();
				Constant.map.put("userid", userid);
				Constant.map.put("field", "certificate");
				// The value is the OSS object name from message 1, so the server records where the
				// certificate image is stored.
				Constant.map.put("value", msg.obj.toString());
				MyHttpUtils.postResult("https://api.clinic.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN",
						ApproveActivity.this, 0,
						Constant.getPatamterMap());
				break;
			case 2:
				if (file.exists()) {
					file.delete();
				}
				if (!matrixpath.equals(filepath)) {
					File rotatedFile = new File(matrixpath);
					if (rotatedFile.exists()) {
						rotatedFile.delete();
					}
				}
				// 上传失败
				SimpleHUD.dismiss();
				showToast(getString(R.string.upload) + getString(R.string.fail), Toast.LENGTH_SHORT);
				Constant.map.clear();
				// On failure an error report with errcode 600 and the device name is sent under
				// tag 1. postCallBack takes no further action for that tag.
				Constant.map.put("errcode", "600");
				Constant.map
						.put("errmsg",
								"图片上传失败，安卓手机："
										+ mobileInfo.getDeviceName());
				MyHttpUtils.postResult("https://api.clinic.example/client_b/v1.0/error?token=YOUR_API_TOKEN",
						ApproveActivity.this, 1,
						Constant.getPatamterMap());
				break;
			}
		}
	};
	SystemInfo mobileInfo;
	/**
	 * filepath is the picked image, matrixpath is the path readPictureDegree returns for it, and
	 * compressPath is the output of compressPic for matrixpath. The file field points at
	 * compressPath.
	 */
	String filepath, matrixpath,compressPath;
	BitmapInfo bitmapInfo;
	Button btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IYiApplcation.getInstance().addActivity(this);
		setContentView(R.layout.layout_my_data_renzheng);
		ViewUtils.inject(this);
		mobileInfo = new SystemInfo(this);
		findViewById(R.id.head_back).setOnClickListener(this);
		// The header's right button is not used on this screen and is hidden.
		btnSave = (Button) findViewById(R.id.head_right);
		btnSave.setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_title))
				.setText(R.string.text_title_status);
		btnImage.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		setupCameraIntentHelper();
		bitmapInfo = new BitmapInfo(ApproveActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			MyUtils.outActicity(this);
			break;
		case R.id.my_set_add_photos:
			showDialog();
			break;
		case R.id.commit_rezheng_phone:
			// Uploading needs a picked photo whose compressed file still exists; otherwise a hint
			// toast is shown.
			if (file != null && file.exists()) {
				SimpleHUD.showLoadingMessage(this,
						getString(R.string.loading_uploading), true);
				upLoading(file.getPath());
			} else {
				showToast(R.string.my_renzheng_save_hint);
			}
			break;
		}
	}

	// 保存图片方式选择对话框
	public void showDialog() {
		// The sheet cannot be cancelled by back or by an outside tap, so the user must choose an
		// item.
		ActionSheetDialog dialog = new ActionSheetDialog(ApproveActivity.this)
				.builder();
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.my_data_image_title_hint));
		dialog.setCanceledOnTouchOutside(false);
		dialog.addSheetItem(getString(R.string.image_way_one),
				ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// 拍照
						if (mCameraIntentHelper != null) {
							mCameraIntentHelper.startCameraIntent();
						}
					}
				});
		dialog.addSheetItem(getString(R.string.image_way_two),
				ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// 从相册
						Intent intent = new Intent(ApproveActivity.this,
								GridImageActivity.class);
						intent.putExtra("tag", 0);
						// Request code 1 is the one handled in onActivityResult, which reads the
						// "imagepath" extra.
						startActivityForResult(intent, 1);
					}
				});
		dialog.show();
	}

	private void setupCameraIntentHelper() {
		mCameraIntentHelper = new CameraIntentHelper(this,
				new CameraIntentHelperCallback() {
					@Override
					public void onPhotoUriFound(Date dateCameraIntentStarted,
												Uri photoUri, int rotateXDegrees) {
						Bitmap photo = BitmapHelper.readBitmap(
								ApproveActivity.this, photoUri);
						// If the bitmap cannot be read, the previous selection stays. The preview
						// is shrunk to 480 with the camera's rotation applied, while the upload
						// file is compressed separately to 480×480.
						if (photo != null) {
							photo = BitmapHelper.shrinkBitmap(photo,
									480,
									rotateXDegrees);
							// 压缩图片
							filepath = photoUri.getPath();
							matrixpath = MyUtils.readPictureDegree(filepath);
							compressPath = MyUtils.compressPic(matrixpath, 480,480, false);
							file = new File(compressPath);
							btnImage.setImageBitmap(photo);
						}
					}

					@Override
					public void deletePhotoWithUri(Uri photoUri) {
						BitmapHelper.deleteImageWithUriIfExists(photoUri,
								ApproveActivity.this);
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

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Lets the camera helper keep its pending capture state across activity recreation; the
		// restore call below reads it back.
		mCameraIntentHelper.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCameraIntentHelper.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The gallery result replaces any earlier selection. The preview is loaded from the
		// compressed file through getBitmapZoom with 200.0.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					filepath = data.getStringExtra("imagepath");
					matrixpath = MyUtils.readPictureDegree(filepath);
					compressPath = MyUtils.compressPic(matrixpath, 480,480,false);
					file = new File(compressPath);
					btnImage.setImageBitmap(bitmapInfo.getBitmapZoom(compressPath, 200.0));
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed to the camera helper, so camera captures reach
		// onPhotoUriFound.
		mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片到OSS
	 * 
	 * @param imagePath
	 */
	private void upLoading(String imagePath) {
		try {
			// A random UUID with its hyphens removed leaves 32 hex characters. It serves as the
			// object key and is later sent as the certificate value.
			final String fileName = UUID.randomUUID().toString()
					.replace("-", "");
			PutObjectRequest put = new PutObjectRequest(new OSSService()
					.getBucket(), fileName, imagePath);
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentType("jpg");
			// Computing the MD5 reads the file at imagePath, which is where the
			// FileNotFoundException and IOException below can come from.
			metadata.setContentMD5(BinaryUtil.calculateBase64Md5(imagePath));
			put.setMetadata(metadata);
			// 设置上传的回调函数
			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request,
						long currentSize, long totalSize) {
				}
			});
			OSSService.getInstance()
					.getOSSClient(getApplicationContext())
					.asyncPutObject(put,
					new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
						@Override
						public void onSuccess(PutObjectRequest request,
								PutObjectResult result) {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = fileName;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(PutObjectRequest request,
								ClientException clientExcepion,
								ServiceException serviceException) {
							// 上传失败
							handler.sendEmptyMessage(2);
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file shows a toast but leaves the loading HUD open. Other IO errors are
			// only logged.
			Toast.makeText(this, R.string.record_camera_import_image_faild, Toast.LENGTH_SHORT)
					.show();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			System.gc();
			MyUtils.outActicity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void postCallBack(String jsonStr, int tag) {
		// The HUD is dismissed for every reply, even though tag 1 arrives after the handler
		// already dismissed it.
		SimpleHUD.dismiss();
		if (jsonStr != null) {
			if (JsonType.verifJson(jsonStr)) {
				switch (tag) {
				case 0:
					showToast(R.string.my_data_renzhenf_toast2, Toast.LENGTH_SHORT);
					// On a successful update the compressed file and any separate matrixpath copy
					// are removed before leaving for the pending-verification screen.
					if (new File(compressPath).exists()) {
						new File(compressPath).delete();
					}
					if (!matrixpath.equals(filepath)) {
						if (new File(matrixpath).exists()) {
							new File(matrixpath).delete();
						}
					}
					MyUtils.intentActivity(this, ApppriveLoadfActivty.class);
					finish();
					MyUtils.inActicity(this);
					break;
				}
			}
		} else {
			showToast(R.string.network, Toast.LENGTH_SHORT);
		}
	}
}
