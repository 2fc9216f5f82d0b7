/*
 * Full-screen swipe viewer for a list of chat images. The caller passes the list under IMAGESNAME
 * and the start index under IMAGEPOSTION. Each page is an ImageView created on demand whose source
 * goes through ImageShowActivity.imageUri, and tapping any page closes the viewer with a zoom-out
 * transition. A text indicator shows the current page as position/total.
 */
package com.galnolia.activity.Multimedia;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import java.util.List;

/**
 * 左右滑动查看聊天中的图片：IMAGESNAME为图片列表（OSS对象key或file://地址），IMAGEPOSTION为起始位置
 */
public class ImagePagerActivity extends BaseTwoActivity {
	public static final String IMAGESNAME = "image_urls";
	public static final String IMAGEPOSTION = "image_index";

	private List<String> images;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_image_pager);
		images = getIntent().getStringArrayListExtra(IMAGESNAME);
		indicator = (TextView) findViewById(R.id.image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing list extra gives zero pages rather than failing.
				return images == null ? 0 : images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				ImageLoader.getInstance().displayImage(ImageShowActivity.imageUri(images.get(position)), image, MyUtils.getOptions());
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.alphain, R.anim.zoomout);
					}
				});
				// The view must be added to the container here; destroyItem removes that same view
				// when the pager drops the page.
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The indicator is set directly so it is right for the start page, including page 0, which
		// is already current and raises no page change.
		int position = getIntent().getIntExtra(IMAGEPOSTION, 0);
		pager.setCurrentItem(position);
		showIndicator(position);
	}

	private void showIndicator(int position) {
		// Shows a 1-based page number: index 2 of 5 images reads 3/5.
		indicator.setText((position + 1) + "/" + (images == null ? 0 : images.size()));
	}
}
