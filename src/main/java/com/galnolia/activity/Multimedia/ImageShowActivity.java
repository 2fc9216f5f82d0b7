/*
 * Shows one image full screen and closes on tap. The "mediaid" extra is turned into a loadable
 * address by imageUri, which ImagePagerActivity also uses.
 */
package com.galnolia.activity.Multimedia;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.data.OSSService;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

/**
 * 查看一张大图："mediaid"为OSS对象key、网络地址或file://本地地址，点击关闭
 */
public class ImageShowActivity extends BaseTwoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_image_show);
		ImageView image = (ImageView) findViewById(R.id.image_show);
		String mediaid = getIntent().getStringExtra("mediaid");
		ImageLoader.getInstance().displayImage(imageUri(mediaid), image, MyUtils.getOptions());
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.alphain, R.anim.zoomout);
			}
		});
	}

	/**
	 * 本地地址原样使用，其余交给OSS转为访问地址
	 */
	static String imageUri(String mediaid) {
		return mediaid != null && mediaid.startsWith("file://") ? mediaid : OSSService.getInstance().getImageUrl(mediaid);
	}
}
