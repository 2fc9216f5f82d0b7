/*
 * Builder for a crop request. of puts the source in the intent data and the destination under
 * EXTRA_OUTPUT, asSquare adds a 1:1 aspect, and start sends the intent to CropImageActivity from a
 * Fragment. getOutput and getError read those extras back from the result intent.
 */
package com.galnolia.utils.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

/**
 * 图片裁剪：Crop.of(源, 目标).asSquare().start(...)，结果以 REQUEST_CROP 回到 onActivityResult，
 * 成功时用 getOutput 取裁剪后的图片，失败时 resultCode 为 RESULT_ERROR，用 getError 取原因
 */
public class Crop {

	public static final int REQUEST_CROP = 6709;
	/**
	 * Result code CropImageActivity sets when reading or writing the image fails.
	 */
	public static final int RESULT_ERROR = 404;

	/**
	 * Package-private keys shared with CropImageActivity.
	 */
	static final String EXTRA_ASPECT_X = "aspect_x";
	static final String EXTRA_ASPECT_Y = "aspect_y";
	static final String EXTRA_ERROR = "error";

	private final Intent cropIntent = new Intent();

	private Crop(Uri source, Uri destination) {
		cropIntent.setData(source);
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	/**
	 * 裁剪为正方形
	 */
	public Crop asSquare() {
		// Without these extras, CropImageActivity uses the source's own width and height, which
		// keeps the whole image.
		cropIntent.putExtra(EXTRA_ASPECT_X, 1);
		cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
		return this;
	}

	/**
	 * 从Fragment打开裁剪，结果回到该Fragment
	 */
	public void start(Context context, Fragment fragment) {
		cropIntent.setClass(context, CropImageActivity.class);
		fragment.startActivityForResult(cropIntent, REQUEST_CROP);
	}

	public static Uri getOutput(Intent result) {
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}
}
