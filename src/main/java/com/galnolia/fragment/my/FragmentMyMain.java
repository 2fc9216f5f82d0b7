/*
 * Shows and edits the logged-in doctor's profile. initData fills the views from the shared
 * DataManger.doctor, and taps either open dialogs or pass a numeric action code to actiontListener
 * to reach other screens. A new head image comes from the camera helper or a gallery activity, is
 * rotation-corrected, cropped square and compressed to 480 by 480. It is then uploaded to object
 * storage under a random key and only afterwards saved to the profile, with the handler bringing
 * upload results back to the thread that created it. Profile updates go through netWorkPost, whose
 * integer code picks the loading message and the success handling, with parameters passed through
 * the static Constant.map between request and reply.
 */
package com.galnolia.fragment.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galnolia.R;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.data.Shared;
import com.galnolia.entity.Doctor;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.camera.BitmapHelper;
import com.galnolia.utils.camera.CameraIntentHelper;
import com.galnolia.utils.camera.CameraIntentHelperCallback;
import com.galnolia.utils.crop.Crop;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.view.ActionSheetDialog;
import com.galnolia.view.ActionSheetDialog.OnSheetItemClickListener;
import com.galnolia.view.ActionSheetDialog.SheetItemColor;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyMain extends HandledFragment implements
		View.OnClickListener {
	@ViewInject(R.id.my_data_head_image)
	public CircleImg dataImage;
	@ViewInject(R.id.my__head_name)
	public TextView myDataName;
	@ViewInject(R.id.my_data_board)
	public TextView dataBoard;
	@ViewInject(R.id.my_data_hospital)
	public TextView dataHospital;
	@ViewInject(R.id.my_data_zhicheng)
	public TextView dataZhicheng;
	@ViewInject(R.id.my_data_teachjob)
	public TextView dataTeachjob;
	@ViewInject(R.id.my_data_keshi)
	public TextView dataKeshi;
	@ViewInject(R.id.head_back)
	public ImageButton btnBack;
	@ViewInject(R.id.head_right)
	public Button textSave;
	@ViewInject(R.id.head_title)
	public TextView texttile;
	@ViewInject(R.id.phone_kefu)
	private Button phoneKefu;
	/**
	 * The "tag" extra of the hosting activity's intent, -1 when absent; a value of 1 makes the
	 * right header button read "next" and makes its action pass true.
	 */
	public Integer integer;
	CameraIntentHelper mCameraIntentHelper;
	/**
	 * Rotation-corrected copy of the picked or captured image, produced by
	 * MyUtils.readPictureDegree.
	 */
	String matrixPath;
	/**
	 * Compressed file that is actually uploaded.
	 */
	String filepath;
	/**
	 * Crop output under SdCardUtil.SABEIMAGE, named by the current time in milliseconds, for
	 * example 1700000000000.jpg.
	 */
	String cropPath;
	boolean hadIntercept;
	View view;
	/**
	 * Created as a field initializer with the no-argument constructor, so it binds to the creating
	 * thread's looper; what 1 carries the uploaded object key and what 2 means the upload failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The rotated copy is deleted only when it is a different file from the original
				// path, so the user's own source image is kept.
				if (!matrixPath.equals(path)) {
					if (new File(matrixPath).exists()) {
						new File(matrixPath).delete();
					}
				}
				if (cropPath != null && new File(cropPath).exists()) {
					new File(cropPath).delete();
				}
				if (filepath != null) {
					if (new File(filepath).exists()) {
						new File(filepath).delete();
					}
				}
				// Temporary files are removed first; the profile is then updated with the object
				// key sent by the upload success callback.
				saveheadIamge(msg.obj.toString());

				break;
			case 2:
				// Closes the loading message that upLoading opened before the upload.
				SimpleHUD.dismiss();
				Toast.makeText(getActivity(), R.string.my_head_image_aff, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * The first back press sets hadIntercept and returns true; every later press returns false,
	 * because hadIntercept is not reset anywhere in this class.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isAvailably = false;
		if (hadIntercept) {
			isAvailably = false;
			return isAvailably;
		} else {
			hadIntercept = true;
			isAvailably = true;
		}
		return isAvailably;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {

		view = inflater.inflate(R.layout.layout_my_data, null);
		integer = getActivity().getIntent().getIntExtra("tag", -1);
		// Registers this fragment with mBackHandledInterface before the view is populated.
		show();
		// The annotated fields stay null until injection, so this must run before initView, which
		// dereferences them.
		ViewUtils.inject(this, view);// 注入视图和事件
		initView();
		return view;
	}

	public void show() {
		mBackHandledInterface.setSelectedFragment(this, 0);
	}

	public void initView() {
		phoneKefu.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		textSave.setOnClickListener(this);
		textSave.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		texttile.setText(R.string.my_data);
		if (integer != null && integer == 1) {
			textSave.setText(R.string.next);
		}
		// The helper is created here, before onActivityCreated and onSaveInstanceState use it,
		// because onCreateView runs earlier in the fragment lifecycle.
		setupCameraIntentHelper();
		initData();
	}

	private void setupCameraIntentHelper() {
		mCameraIntentHelper = new CameraIntentHelper(getActivity(),
				new CameraIntentHelperCallback() {
					@Override
					public void onPhotoUriFound(Date dateCameraIntentStarted,
							Uri photoUri, int rotateXDegrees) {
						// The crop result comes back to onActivityResult under Crop.REQUEST_CROP,
						// where it is compressed and uploaded.
						if (photoUri != null) {
							path = photoUri.getPath();// 根据相机获取到的图片路径
							matrixPath = MyUtils.readPictureDegree(path);// 按旋转角度处理后的图片路径
							File file = new File((SdCardUtil.SABEIMAGE));
							if (!file.exists()) {
								file.mkdirs();
							}
							cropPath = SdCardUtil.SABEIMAGE
									+ System.currentTimeMillis() + ".jpg";
							Uri source = Uri.fromFile(new File(matrixPath));
							Uri destination = Uri.fromFile(new File(cropPath));
							Crop.of(source, destination).asSquare()
									.start(getActivity(), FragmentMyMain.this);// 跳转到裁剪页面

						}

					}

					@Override
					public void deletePhotoWithUri(Uri photoUri) {// 删除相机拍摄的临时图片
						// Removes the camera's temporary capture once the helper is done with it.
						BitmapHelper.deleteImageWithUriIfExists(photoUri,
								getActivity());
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
	public void onSaveInstanceState(Bundle outState) {// 保存相机状态
		super.onSaveInstanceState(outState);
		mCameraIntentHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {// 恢复相机状态
		super.onActivityCreated(savedInstanceState);
		// savedInstanceState is null on a first creation and is passed to the helper unchanged.
		mCameraIntentHelper.onRestoreInstanceState(savedInstanceState);
	}

	private void initData() {
		Doctor data = DataManger.doctor;
		if (data != null) {
			// A head url of "1" is treated as having no image, so nothing is loaded and the
			// layout's default picture stays.
			if (data.getHeadurl() != null && !data.getHeadurl().equals("1")) {
				com.tandong.sa.zUImageLoader.core.ImageLoader.getInstance()
						.displayImage(
								OSSService.getInstance().getImageUrl(
										data.getHeadurl()), dataImage,
								MyUtils.getOptions());
			}
			if (data.getRealname() != null && !data.getRealname().isEmpty()) {
				myDataName.setText(data.getRealname() + "");
			}

			// When the certificate preference is not 1 the name arrow is shown and the name is
			// editable; when it is 1 the arrow is hidden and onBtnClick shows a toast instead.
			Long certificate = assistTool.getPreferenceLong("certificate");
			if (certificate != 1) {
				view.findViewById(R.id.data_name_next).setVisibility(View.VISIBLE);
			} else {
				view.findViewById(R.id.data_name_next).setVisibility(View.INVISIBLE);
			}
			// A null sex and 1 both show woman, 0 shows man, and any other value leaves the label
			// as the layout set it.
			if (data.getSex() == null) {
				dataBoard.setText(R.string.woman);
			} else if (data.getSex() == 1) {
				dataBoard.setText(R.string.woman);
			} else if (data.getSex() == 0) {
				dataBoard.setText(R.string.man);
			}
			if (data.getHospital() != null && !data.getHospital().isEmpty()) {
				dataHospital.setText(data.getHospital() + "");
			}
			if (data.getJob() != null && !data.getJob().isEmpty()) {
				dataZhicheng.setText(data.getJob() + "");
			}
			if (data.getTeachjob() != null && !data.getTeachjob().isEmpty()) {
				dataTeachjob.setText(data.getTeachjob() + "");
			}
			if (data.getDept() != null && !data.getDept().isEmpty()) {
				dataKeshi.setText(data.getDept());
			}
		} else {
			// An empty Doctor is stored so later reads such as the department click can call
			// DataManger.doctor without meeting null.
			DataManger.doctor = new Doctor();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:// 返回
			// Back always reports action 0 with false; the right button reports true only in the
			// next-step mode where integer is 1.
			actiontListener.onAction(this, 0, false);
			break;
		case R.id.head_right:// next
			if (integer != null && integer == 1) {
				actiontListener.onAction(this, 0, true);
			} else {
				actiontListener.onAction(this, 0, false);
			}
			break;
		case R.id.phone_kefu:
			showDialogPhone();
			break;
		}
	}

	@OnClick({ R.id.my_data_head_next, R.id.my_data_name_next,
			R.id.my_data_board_next, R.id.my_data_hospital_next,
			R.id.my_data_keshi_next, R.id.my_data_zhicheng_next,
			R.id.my_data_teach_next, R.id.my_data_idcard_next })
	public void onBtnClick(View view) {
		switch (view.getId()) {
		case R.id.my_data_head_next:// 头像
			showDialog();
			break;
		case R.id.my_data_name_next:// 姓名
			// Same certificate rule as in initData: only a value other than 1 opens the name
			// editor (action 2).
			Long certificate = assistTool.getPreferenceLong("certificate");

			if (certificate != 1) {
				actiontListener.onAction(this, 2, true);
			}else{
				assistTool.showToast(getString(R.string.upload_name_alert), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.my_data_board_next:// 性别选择
			showSexDialog();
			break;
		case R.id.my_data_hospital_next:// 医院选择
			actiontListener.onAction(FragmentMyMain.this, 6, true);
			break;
		case R.id.my_data_keshi_next:// 科室选择
			// The department screen needs a hospital already chosen; otherwise only a toast is
			// shown.
			if (DataManger.doctor.getHospital() != null
					&& !DataManger.doctor.getHospital().isEmpty()) {
				actiontListener.onAction(FragmentMyMain.this, 8, true);
			} else {
				assistTool.showToast(R.string.my_dept_toast, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.my_data_zhicheng_next:// 职称选择
			actiontListener.onAction(FragmentMyMain.this, 9, true);
			break;
		case R.id.my_data_teach_next:// 教职选择
			actiontListener.onAction(FragmentMyMain.this, 10, true);
			break;
		case R.id.my_data_idcard_next:// 身份证号
			actiontListener.onAction(FragmentMyMain.this, 5, true);
			break;
		}

	}

	private void showSexDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(getActivity())
				.builder();
		dialog.setTitle(getString(R.string.my_data_sex_dialog_hint));
		// With both cancel options off, the sheet closes only through one of its items.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.addSheetItem(getString(R.string.man), SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// Request code 3 shows the submit message, and on success the sex label is
						// set from the "value" entry of Constant.map.
						Constant.getParamter("sex", "0");
						netWorkPost("https://api.service.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN",
								Constant.getPatamterMap(), 3);
					}
				});
		dialog.addSheetItem(getString(R.string.woman), SheetItemColor.Blue,
				new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Constant.getParamter("sex", "1");
						netWorkPost("https://api.service.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN",
								Constant.getPatamterMap(), 3);
					}
				});
		dialog.show();
	}

	public void showDialog() {
		ActionSheetDialog dialog = new ActionSheetDialog(getActivity())
				.builder();
		dialog.setCancelable(false);
		dialog.setTitle(getString(R.string.my_data_image_title_hint));
		dialog.setCanceledOnTouchOutside(false);
		dialog.addSheetItem(getString(R.string.image_way_one),
				SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The captured photo comes back through the helper's onPhotoUriFound.
						mCameraIntentHelper.startCameraIntent();
					}
				});
		dialog.addSheetItem(getString(R.string.image_way_two),
				SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intent = new Intent(getActivity(),
								GridImageActivity.class);
						intent.putExtra("tag", 0);
						// Request code 1 is handled in onActivityResult, which reads the chosen
						// file from the "imagepath" extra.
						startActivityForResult(intent, 1);
					}
				});
		dialog.show();
	}

	/**
	 * Crops through the system crop intent at a 1:1 ratio into a 480 by 480 file at cropPath;
	 * request code 6 then compresses and uploads that file.
	 */
	private void startPhotoZoom(Uri uri) {
		File file = new File((SdCardUtil.SABEIMAGE));
		if (!file.exists()) {
			file.mkdirs();
		}
		cropPath = SdCardUtil.SABEIMAGE + System.currentTimeMillis() + ".jpg";
		File f = new File(cropPath);
		Uri imageUri = null;
		if (f != null) {
			imageUri = Uri.parse("file://" + cropPath);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", true);
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 480);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG
					.toString());
			intent.putExtra("noFaceDetection", false);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, 6);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Same pipeline as the camera path: rotate, create the crop folder, crop
					// square into a new timestamped cropPath.
					path = data.getStringExtra("imagepath");// 根据选择的图片路径
					matrixPath = MyUtils.readPictureDegree(path);// 按旋转角度处理后的图片路径
					File file = new File((SdCardUtil.SABEIMAGE));
					if (!file.exists()) {
						file.mkdirs();
					}
					cropPath = SdCardUtil.SABEIMAGE
							+ System.currentTimeMillis() + ".jpg";
					Uri source = Uri.fromFile(new File(matrixPath));// 根据源图片的路径
					Uri destination = Uri.fromFile(new File(cropPath));// 根据目的图片裁剪路径
					Crop.of(source, destination).asSquare()
							.start(getActivity(), this);// 跳转到裁剪页面
				}
			}

			break;
		case 6:
			filepath = MyUtils.compressPic(cropPath, 480, 480, false);// 对图片进行压缩
			upLoading(filepath);
			break;
		case 101:
			// Request code 101 reloads the views from DataManger.doctor after another editing
			// screen returns.
			initData();
			break;
		case Crop.REQUEST_CROP:
			if (resultCode == Activity.RESULT_OK) {
				// Compresses the crop output to 480 by 480; the compressed file, not the crop, is
				// uploaded and later deleted by the handler.
				filepath = MyUtils.compressPic(Crop.getOutput(data).getPath(),
						480, 480, false);// 对图片进行压缩
				upLoading(filepath);
			} else if (resultCode == Crop.RESULT_ERROR) {
				// A crop error shows the crop error's message; a cancelled crop does nothing.
				assistTool.showToast(Crop.getError(data).getMessage(),
						Toast.LENGTH_SHORT);
			}
			break;
		}
		// Runs for every request code, after the switch, so the camera helper can recognise and
		// handle its own result.
		mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
	}

	private void upLoading(String path) {
		// A null path or a file that does not exist ends in a toast and no upload.
		if (path != null && new File(path).exists()) {// 判断文件是否存在
			SimpleHUD.showLoadingMessage(getActivity(),
					getString(R.string.loading_update), true);
			// A random UUID with its hyphens removed gives 32 hex characters, plus ".jpg", as the
			// object key.
			final String name = UUID.randomUUID().toString()
					.replace("-", "");// 上传OSS服务器，文件名
			PutObjectRequest put = new PutObjectRequest(new OSSService()
					.getBucket(), name + ".jpg", path);// 上传OSS服务器所需要的参数
			ObjectMetadata metadata = new ObjectMetadata();
			// Attaches the storage service's upload callback configuration as a request header.
			metadata.setHeader("x-oss-callback", "ewogICAgImNhbGxiYWNrVXJsIjogInRlc3QuZ2VuZXFpYW8uY29tL2NsaWVudF9iL3YxLjQvdXBsb2FkZWQ/dG9rZW49NDE4YjRmNDE1MzZmYmIwYzgwZjZkMjk5MjBiZmM3ZjkiLAogICAgImNhbGxiYWNrSG9zdCI6ICJ0ZXN0LmdlbmVxaWFvLmNvbSIsCiAgICAiY2FsbGJhY2tCb2R5IjogIntidWNrZXQ6JHtidWNrZXR9LCBvc3NrZXk6JHtvYmplY3R9LG1kNTogJHtldGFnfSxzaXplOiR7c2l6ZX0sbWltZToke21pbWVUeXBlfSxoZWlnaHQ6JyR7aW1hZ2VJbmZvLmhlaWdodH0nLHdpZHRoOicke2ltYWdlSW5mby53aWR0aH0nLHBlcmZpeDonJHtpbWFnZUluZm8uZm9ybWF0fSd9IiwKICAgICJjYWxsYmFja0JvZHlUeXBlIjogImFwcGxpY2F0aW9uL2pzb24iCn0=");
			put.setMetadata(metadata);

			put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
				@Override
				public void onProgress(PutObjectRequest request,
						long currentSize, long totalSize) {
				}
			});

			// The callbacks do not touch views; they only post messages, so view work happens on
			// the handler's thread.
			OSSService.getInstance().getOSSClient(
					getActivity().getApplicationContext()).asyncPutObject(put,
					new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
						@Override
						public void onSuccess(PutObjectRequest request,
								PutObjectResult result) {
							Message message = Message.obtain();
							message.what = 1;
							message.obj = name + ".jpg";
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(PutObjectRequest request,
								ClientException clientExcepion,
								ServiceException serviceException) {
							handler.sendEmptyMessage(2);
						}
					});

		} else {
			Toast.makeText(getActivity(), getString(R.string.no_this_file),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void saveheadIamge(String mediaid) {
		// Clearing first keeps earlier entries out of this request; the "value" entry is read back
		// when the reply arrives.
		Constant.map.clear();
		Constant.map.put("userid", userid);
		Constant.map.put("field", "headurl");
		Constant.map.put("value", mediaid);
		// Code 0 shows no loading message, because the upload's message is still on screen.
		netWorkPost("https://api.service.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN",
				Constant.getPatamterMap(), 0);

	}

	private void netWorkPost(String url, RequestParams params,
			final Integer integer) {
		// Code 1 shows the load message, 0 shows none, and every other code, including the error
		// report 5, shows the submit message.
		if (integer == 1) {// 如果不是图片保存请求弹出动画效果
			SimpleHUD.showLoadingMessage(getActivity(),
					getString(R.string.loading_load), true);
		} else if (integer != 0) {// 图片不显示动画效果
			SimpleHUD.showLoadingMessage(getActivity(),
					getString(R.string.loading_submit), true);
		}
		TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				SimpleHUD.dismiss();
				// The error report's reply is ignored after closing the loading message, so a
				// failed report cannot trigger another report.
				if (integer == 5) return;// 错误报告的回复不作修改结果处理，失败也不再报告
				// JsonType.verifJson decides success; both branches first show an update toast.
				if (JsonType.verifJson(json)) {
					assistTool.showToast(getString(R.string.update)
							+ getString(R.string.succeed));
					try {
						JSONObject object = new JSONObject(json);
						// A reply without "isfull" throws JSONException, which is caught, and the
						// code-specific handling below still runs.
						Long isfull = Long
								.parseLong(object.getString("isfull"));
						Shared.setPerfect(getContext()
								.getApplicationContext(), isfull);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (integer) {
					case 0:
						// Relies on Constant.map still holding what saveheadIamge put in it; the
						// map is cleared only after the head image has been shown.
						DataManger.doctor.setHeadurl(Constant.map.get("value"));// 服务器确认后才更新本地头像
						com.tandong.sa.zUImageLoader.core.ImageLoader
								.getInstance().displayImage(
										OSSService.getInstance().getImageUrl(
												Constant.map.get("value")),
										dataImage, MyUtils.getOptions());
						Constant.map.clear();
						break;
					case 3:// 性别修改成功
						// "0" shows man and anything else shows woman.
						if (Constant.map.get("value").equals("0")) {
							dataBoard.setText("男");
						} else {
							dataBoard.setText("女");
						}

						break;
					}

				} else {
					assistTool.showToast(getString(R.string.update)
							+ getString(R.string.fail));
					try {
						JSONObject obj = new JSONObject(json);
						int errcode = obj.getInt("errcode");
						String errmsg = obj.getString("errmsg");
						Toast.makeText(getActivity(), errcode + "," + errmsg,
								Toast.LENGTH_SHORT).show();

						SystemInfo mobileInfo = new SystemInfo(getActivity());
						// The shared map is reused for the error report, which replaces the
						// parameters of the failed request.
						Constant.map.clear();
						Constant.map.put("errcode", errcode + "");
						Constant.map.put("errmsg", errmsg
								+ "安卓手机：" + mobileInfo.getDeviceName());
						// Sent with code 5, so its own reply is dropped early in onSuccess.
						netWorkPost("https://api.service.example/client_b/v1.0/error?token=YOUR_API_TOKEN",
								Constant.getPatamterMap(), 5);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A transport failure only closes the loading message and shows a network toast;
				// the views and DataManger.doctor stay as they were.
				SimpleHUD.dismiss();
				Toast.makeText(getActivity(), getString(R.string.network),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
