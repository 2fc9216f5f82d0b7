// Stand-in for SmartAndroid's bitmap.BitmapInfo: scales bitmaps and saves them as dir+name+"."+ext.
package com.tandong.sa.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapInfo {
	public BitmapInfo(Context context) {
	}

	public Bitmap getBitmapZoom(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Decodes the file so that its longer side is at most maxSide pixels. */
	public Bitmap getBitmapZoom(String path, double maxSide) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int side = Math.max(o.outWidth, o.outHeight);
		o.inJustDecodeBounds = false;
		o.inSampleSize = 1;
		while (side / (o.inSampleSize * 2) >= maxSide) {
			o.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, o);
		if (bitmap == null) {
			return null;
		}
		double scale = maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		return getBitmapZoom(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)));
	}

	public void saveBitmap(Bitmap bitmap, String dir, String name) {
		saveBitmap(bitmap, dir, name, "png");
	}

	public void saveBitmap(Bitmap bitmap, String dir, String name, String ext) {
		new File(dir).mkdirs();
		Bitmap.CompressFormat format = ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try (FileOutputStream out = new FileOutputStream(dir + name + "." + ext)) {
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
