/*
 * Activity with no UI of its own. It reads the source image, cuts a centred region with the
 * requested aspect and writes it as JPEG to the output Uri. It then finishes at once with
 * RESULT_OK, or with Crop.RESULT_ERROR carrying the IOException.
 */
package com.galnolia.utils.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.galnolia.utils.camera.BitmapHelper;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪页面：按 Crop 给出的宽高比从图片中间裁出最大区域，写入目标 Uri 后返回
 */
public class CropImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			Bitmap source = BitmapHelper.readBitmap(this, intent.getData());
			if (source == null) {
				throw new IOException("无法读取图片：" + intent.getData());
			}
			int aspectX = intent.getIntExtra(Crop.EXTRA_ASPECT_X, source.getWidth());
			int aspectY = intent.getIntExtra(Crop.EXTRA_ASPECT_Y, source.getHeight());
			int width = source.getWidth();
			// Height is first derived from the full width; if it exceeds the image, height is
			// capped and width derived instead. For 800x600 at 1:1, height 800 > 600, so a 600x600
			// region is taken from x=100, y=0.
			int height = width * aspectY / aspectX;
			if (height > source.getHeight()) {
				height = source.getHeight();
				width = height * aspectX / aspectY;
			}
			Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
					(source.getHeight() - height) / 2, width, height);
			OutputStream out = getContentResolver().openOutputStream(output);
			// The output is always JPEG at quality 90, whatever the source format.
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		} catch (IOException e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}
}
