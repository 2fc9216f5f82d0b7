/*
 * Builds the storage paths once when the class loads from the external storage root, each ending
 * in a slash so file names can be appended directly. Most paths sit under one app folder;
 * DOWNLOADPATH uses a separate folder next to it.
 */
package com.galnolia.utils.util;

import android.os.Environment;

/**
 * 存储目录。各目录在 IYiApplcation 启动时创建
 */
public class SdCardUtil {

	/**
	 * Declared first because the fields below are built from it in declaration order.
	 */
	private static final String ROOT = getSdPath() + "geneqiao/";
	/** 下载目录名，拼在应用目录后 */
	public static final String DOWNLOAD = "/download/";
	/** 图片目录名，拼在应用目录后 */
	public static final String FILEIMAGE = "/image/";
	/** 安装包等下载文件 */
	public static final String DOWNLOADPATH = getSdPath() + "sampleapp" + DOWNLOAD;
	/** 视频 */
	public static final String VEDIOPATH = ROOT + "video/";
	/** 缩略图、压缩图 */
	public static final String bitmapPath = ROOT + "thumb/";
	/** 拍照、裁剪等保存的图片 */
	public static final String SABEIMAGE = ROOT + "image/";
	/** 崩溃日志 */
	public static final String logFile = ROOT + "log/";
	/** 二维码 */
	public static final String QRTWO = ROOT + "qrcode/";
	/** 图片加载缓存 */
	public static final String FILECACHE = ROOT + "cache/";

	/**
	 * SD卡根目录，以 / 结尾
	 */
	public static String getSdPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	/**
	 * 手机内部存储根目录，以 / 结尾
	 */
	public static String getDataPath() {
		return Environment.getDataDirectory().getAbsolutePath() + "/";
	}
}
