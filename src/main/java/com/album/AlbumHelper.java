/*
 * Reads the device's video media store into a cached list of AviEntity, newest modified first,
 * behind one shared instance. getHelper creates that instance from the application context, and
 * getAviList either returns the cached list or rebuilds it from a fresh query; both methods are
 * synchronized.
 */
package com.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bean.AviEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机媒体库中的视频，最新的在前
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	private final ContentResolver resolver;
	private List<AviEntity> aviList;

	private AlbumHelper(Context context) {
		// Keeping the application context's resolver, not the caller's, stops the shared instance
		// from holding on to an Activity.
		resolver = context.getApplicationContext().getContentResolver();
	}

	public static synchronized AlbumHelper getHelper(Context context) {
		if (instance == null) {
			instance = new AlbumHelper(context);
		}
		return instance;
	}

	/**
	 * 视频列表；refresh 为 false 时沿用上次读取的结果
	 */
	public synchronized List<AviEntity> getAviList(boolean refresh) {
		// A list from an earlier call is reused unless refresh is true; the first call always
		// builds one.
		if (aviList != null && !refresh) {
			return aviList;
		}
		// A new list is assigned rather than clearing the old one, so a list handed out earlier
		// keeps its contents.
		aviList = new ArrayList<AviEntity>();
		Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
						MediaStore.Video.Media.DURATION }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose path is null or whose file no longer exists are skipped.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				AviEntity entity = new AviEntity();
				entity.setPath(path);
				// SIZE is in bytes and DURATION in milliseconds, so 2,097,152 becomes 2048 KB and
				// 65,400 becomes 65 seconds, with integer division dropping the remainder.
				entity.setBytes(cursor.getLong(1) / 1024);
				entity.setTime((int) (cursor.getLong(2) / 1000));
				aviList.add(entity);
			}
			cursor.close();
		}
		return aviList;
	}
}
