/*
 * Launches the system camera with a prepared output file and turns the returned result into
 * callback calls. startCameraIntent creates a timestamped file under SdCardUtil.SABEIMAGE and
 * keeps its Uri and start time. The host must forward onActivityResult and both instance-state
 * methods, since the activity can be recreated while the camera is open and the Uri would
 * otherwise be lost.
 */
package com.galnolia.utils.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.galnolia.utils.util.SdCardUtil;

import java.io.File;
import java.util.Date;

/**
 * 调用系统相机拍照：照片写入 SdCardUtil.SABEIMAGE 下的文件，结果经页面的 onActivityResult 转给本类，
 * 再通过 CameraIntentHelperCallback 回调
 */
public class CameraIntentHelper {

	/** 拍照的请求码 */
	private static final int REQUEST_CAMERA = 7001;

	/**
	 * Bundle keys for the pending capture's start time and output Uri.
	 */
	private static final String KEY_DATE = "camera_intent_date";
	private static final String KEY_URI = "camera_intent_uri";

	private final Activity mActivity;
	private final CameraIntentHelperCallback mCallback;
	private Date dateCameraIntentStarted;
	private Uri photoUri;

	public CameraIntentHelper(Activity activity, CameraIntentHelperCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	/**
	 * 打开相机
	 */
	public void startCameraIntent() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mCallback.onSdCardNotMounted();
			return;
		}
		try {
			File dir = new File(SdCardUtil.SABEIMAGE);
			dir.mkdirs();
			dateCameraIntentStarted = new Date();
			// The millisecond start time names the file; onPhotoUriFound receives the same Date.
			photoUri = Uri.fromFile(new File(dir, "IMG_" + dateCameraIntentStarted.getTime() + ".jpg"));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			// Started from the activity, so only that activity's onActivityResult receives
			// REQUEST_CAMERA.
			mActivity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			mCallback.logException(e);
			mCallback.onCouldNotTakePhoto();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (dateCameraIntentStarted != null) {
			outState.putString(KEY_DATE, DateParser.dateToString(dateCameraIntentStarted));
		}
		if (photoUri != null) {
			outState.putString(KEY_URI, photoUri.toString());
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null) return;
		if (savedInstanceState.containsKey(KEY_DATE)) {
			dateCameraIntentStarted = DateParser.stringToDate(savedInstanceState.getString(KEY_DATE));
		}
		if (savedInstanceState.containsKey(KEY_URI)) {
			photoUri = Uri.parse(savedInstanceState.getString(KEY_URI));
		}
	}

	/**
	 * 页面收到的结果都转到这里，只处理拍照的请求码
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK alone is not enough. The photo counts as found only if the output file has
			// nonzero length (File.length gives 0 for a missing file), and the rotation is read
			// from the same path.
			if (photoUri != null && new File(photoUri.getPath()).length() > 0) {
				mCallback.onPhotoUriFound(dateCameraIntentStarted, photoUri, BitmapHelper.readRotation(photoUri.getPath()));
			} else {
				mCallback.onPhotoUriNotFound();
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// On cancel, the prepared Uri goes to deletePhotoWithUri; it is null if no capture was
			// started or restored.
			mCallback.deletePhotoWithUri(photoUri);
			mCallback.onCanceled();
		} else {
			// Any other result code counts as a failed capture.
			mCallback.onCouldNotTakePhoto();
		}
	}
}
