/*
 * Builds ACTION_VIEW intents that ask another app to open a local file or a web address with a
 * given MIME type. The per-type methods only choose the MIME string; all of them end in the same
 * intent builder.
 */
package com.galnolia.utils.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 按文件类型生成用其他应用打开文件的 Intent
 */
public class FileIntentUtil {

	private static Intent getViewIntent(Uri uri, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// NEW_TASK lets the intent be started from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}

	private static Intent getFileIntent(String path, String type) {
		return getViewIntent(Uri.fromFile(new File(path)), type);
	}

	public static Intent getImageFileIntent(String path) {
		return getFileIntent(path, "image/*");
	}

	public static Intent getAudioFileIntent(String path) {
		return getFileIntent(path, "audio/*");
	}

	public static Intent getVideoFileIntent(String path) {
		return getFileIntent(path, "video/*");
	}

	/**
	 * isFile 为 true 时 path 是本地文件路径，否则是网络地址
	 */
	public static Intent getTextFileIntent(String path, boolean isFile) {
		// A web address is parsed as is, while a local path goes through Uri.fromFile, which
		// builds a file URI from the path.
		return isFile ? getFileIntent(path, "text/plain") : getViewIntent(Uri.parse(path), "text/plain");
	}

	public static Intent getPdfFileIntent(String path) {
		return getFileIntent(path, "application/pdf");
	}

	public static Intent getExcelFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-excel");
	}

	public static Intent getPptFileIntent(String path) {
		return getFileIntent(path, "application/vnd.ms-powerpoint");
	}

	public static Intent getWordFileIntent(String path) {
		return getFileIntent(path, "application/msword");
	}
}
