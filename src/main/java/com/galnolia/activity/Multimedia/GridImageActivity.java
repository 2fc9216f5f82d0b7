/*
 * Lets the user pick one image from the device's media store and returns its path. onCreate shows
 * a searching message and starts a background thread that fills images from a query, then posts to
 * mHandle, whose handler runs initView on the main thread to show either the empty message or the
 * grid. Tapping a cell returns that path under "imagepath" with RESULT_OK and closes the activity.
 */
package com.galnolia.activity.Multimedia;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从手机相册选择图片，选中的图片路径以"imagepath"返回（RESULT_OK）
 */
public class GridImageActivity extends BaseTwoActivity {
	@ViewInject(R.id.avi_gride)
	private SmartGridView image_gride;
	@ViewInject(R.id.head_right)
	private Button head_right;
	@ViewInject(R.id.head_title)
	private TextView head_title;
	@ViewInject(R.id.head_back)
	private ImageButton head_back;
	@ViewInject(R.id.list_empty_toast)
	TextView list_empty;

	/**
	 * Filled by the loader thread; the grid reads it only after the handler message arrives.
	 */
	private List<String> images = new ArrayList<String>();

	/**
	 * Created on the main thread, so its messages, and therefore initView, run there; the message
	 * contents are ignored.
	 */
	Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			initView();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_work_group_select_avi);
		ViewUtils.inject(this);
		head_title.setText(R.string.n_image_select);
		head_right.setVisibility(View.GONE);
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				MyUtils.outActicity(GridImageActivity.this);
			}
		});
		list_empty.setText(R.string.n_image_searching);
		list_empty.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				loadImages();
				// Sent even when the query gave no cursor, so the searching message is replaced in
				// that case too.
				mHandle.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * 按添加时间倒序取手机中的图片
	 */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// No cursor leaves images empty, which initView reports as no images.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Paths that are null or point at deleted files are skipped.
			if (path != null && new File(path).exists()) {
				images.add(path);
			}
		}
		cursor.close();
	}

	private void initView() {
		if (images.isEmpty()) {
			list_empty.setText(R.string.n_image_null);
			return;
		}
		list_empty.setVisibility(View.GONE);
		image_gride.setAdapter(new CommonAdapter<String>(this, images, R.layout.layout_item_gride) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setImageByUrl(R.id.item_gride_image, "file://" + item);
			}
		});
		image_gride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes images directly because the adapter shows that same list in
				// order.
				data.putExtra("imagepath", images.get(position));
				setResult(RESULT_OK, data);
				finish();
				MyUtils.outActicity(GridImageActivity.this);
			}
		});
	}
}
