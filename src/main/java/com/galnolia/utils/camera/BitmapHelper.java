/*
 * Static helpers for photo files. readBitmap decodes an image from a Uri at reduced size, and
 * readRotation reads the EXIF angle from a file path. shrinkBitmap scales and rotates in one
 * matrix, and deleteImageWithUriIfExists removes a file or a content entry.
 */
package com.galnolia.utils.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照图片的读取、缩小旋转与删除
 */
public class BitmapHelper {

	/** 读取时的最大边长，避免整张大图进内存 */
	private static final int READ_MAX_SIZE = 1024;

	/**
	 * 按 Uri 读取图片（按比例采样）；读不到时返回 null
	 */
	public static Bitmap readBitmap(Context context, Uri uri) {
		ContentResolver resolver = context.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size. The stream is then reopened, because that
			// pass has already consumed it.
			options.inJustDecodeBounds = true;
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample doubles while half the longest side still reaches 1024. For a 4000px
			// side, 4000/2=2000 gives sample 2, then 4000/4=1000 stops, so about 2000px is
			// decoded. Sides under 2048 keep sample 1.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= READ_MAX_SIZE) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 缩小到最长边不超过 maxSize，并旋转 rotateDegrees 度
	 */
	public static Bitmap shrinkBitmap(Bitmap bitmap, int maxSize, int rotateDegrees) {
		// The scale is capped at 1, so images are never enlarged. For example, 2000x1500 with
		// maxSize 800 gives 0.4 (800x600), then the rotation is applied.
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotateDegrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 照片的拍摄方向（需顺时针旋转的角度）
	 */
	public static int readRotation(String path) {
		try {
			// Flipped or transposed orientations, a missing tag and an unreadable file all give 0.
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 删除 Uri 指向的图片（本地文件或媒体库中的记录）
	 */
	public static void deleteImageWithUriIfExists(Uri uri, Context context) {
		if (uri == null) {
			return;
		}
		// Schemes other than file and content are ignored, and a file that does not exist is
		// simply skipped.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			File file = new File(uri.getPath());
			if (file.exists()) {
				file.delete();
			}
		} else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			context.getContentResolver().delete(uri, null, null);
		}
	}
}
