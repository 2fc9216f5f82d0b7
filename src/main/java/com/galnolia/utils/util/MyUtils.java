/*
 * Shared helpers used across screens: starting activities with a backInteger extra and slide
 * transitions, swapping support fragments in a container, title and status bar setup,
 * keyboard-aware scrolling, image rotation and compression into SdCardUtil folders, text masking
 * and formatting, and system queries for network, processes and the top activity. Two static
 * fields keep state between calls: the last click time for double-click filtering and the cached
 * image display options. seekheight must be set before showSeekactivty runs, since the slide
 * distance reads it.
 */
package com.galnolia.utils.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.activity.SeekActivty;
import com.galnolia.utils.camera.BitmapHelper;
import com.tandong.sa.zUImageLoader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 公共工具：页面跳转与切换动画、标题栏、图片处理、字符串处理、进程与网络判断
 */
public class MyUtils {

	/** 搜索框上移的高度（px），由 MainActivity 按 50dp 设置 */
	public static int seekheight;

	/**
	 * Shared by every caller, so taps on different buttons within 500 ms also count as a double
	 * click.
	 */
	private static long lastClickTime;

	/**
	 * Built on the first getOptions call and reused afterwards.
	 */
	private static DisplayImageOptions options;

	/**
	 * 打开页面
	 */
	public static void intentActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	/**
	 * 打开页面，backInteger 告诉目标页面从哪里来、显示哪一块
	 */
	public static void intentActivity(Activity activity, Class<?> cls, int backInteger) {
		Intent intent = new Intent(activity, cls);
		// The target reads the value back under the same "backInteger" key.
		intent.putExtra("backInteger", backInteger);
		activity.startActivity(intent);
	}

	/**
	 * 进入页面的动画：从右侧滑入
	 */
	public static void inActicity(Activity activity) {
		activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	/**
	 * 退出页面的动画：向右侧滑出
	 */
	public static void outActicity(Activity activity) {
		activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * 隐藏当前Fragment，显示下一个（第一次显示时添加到容器中）
	 */
	public static void showFragment3(Fragment hide, Fragment show, FragmentActivity activity, int containerId) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
		transaction.hide(hide);
		// A fragment already added is only shown again; adding it a second time to the container
		// would create a duplicate entry.
		if (show.isAdded()) {
			transaction.show(show);
		} else {
			transaction.add(containerId, show);
		}
		// Allows the commit even after the activity has saved its state, at the cost that this
		// change can be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 返回上一个Fragment：移除当前的，显示上一个
	 */
	public static void BackFragment3(Fragment current, Fragment back, FragmentActivity activity) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		// The current fragment is removed, not hidden, so it is destroyed, and back must still be
		// added for show to take effect.
		transaction.remove(current);
		transaction.show(back);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 整个页面上移 seekheight 后打开搜索页（requestCode 100），返回时由页面自己移回
	 */
	public static void showSeekactivty(final Activity activity, View root, View onclick, final int backInteger,
			final String text) {
		// Slides the root up by seekheight pixels; with seekheight still 0 the root does not move.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -seekheight);
		animation.setDuration(500);
		// Keeps the root drawn at the shifted position after the animation, until the calling page
		// moves it back.
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The search page opens only after the 500 ms slide ends; the caller must handle
			// request code 100 in onActivityResult.
			public void onAnimationEnd(Animation animation) {
				Intent intent = new Intent(activity, SeekActivty.class);
				intent.putExtra("backInteger", backInteger);
				intent.putExtra("text", text);
				activity.startActivityForResult(intent, 100);
				activity.overridePendingTransition(R.anim.animationa, R.anim.animationb);
			}
		});
		root.startAnimation(animation);
	}

	/**
	 * 标题栏：标题文字，右侧按钮是否显示
	 */
	public static void initTitle(Activity activity, int titleId, boolean showRight) {
		initFragmentTitle(activity.getWindow().getDecorView(), titleId, showRight);
	}

	/**
	 * The view must contain head_title and head_right, otherwise findViewById returns null and
	 * this throws.
	 */
	public static void initFragmentTitle(View view, int titleId, boolean showRight) {
		((TextView) view.findViewById(R.id.head_title)).setText(titleId);
		view.findViewById(R.id.head_right).setVisibility(showRight ? View.VISIBLE : View.GONE);
	}

	/**
	 * 状态栏着色，与标题栏一致
	 */
	public static void setStatusBarHeight(Activity activity) {
		// Below API 21 nothing changes, because setStatusBarColor does not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.deep_blue));
		}
	}

	/**
	 * 软键盘弹出时把整个布局上移，使 scrollToView 露出来
	 */
	public static void controlKeyboardLayout(final View root, final View scrollToView) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				// Pixels of the root view hidden below the visible frame; more than 100 is taken
				// to mean the soft keyboard is open.
				int invisibleHeight = root.getRootView().getHeight() - rect.bottom;
				if (invisibleHeight > 100) {
					int[] location = new int[2];
					scrollToView.getLocationInWindow(location);
					// Example: visible bottom 1200 and the view's bottom at 1350 in the window
					// gives 150, added to the current scroll.
					int scrollHeight = location[1] + scrollToView.getHeight() - rect.bottom;
					if (scrollHeight > 0) {
						root.scrollTo(0, root.getScrollY() + scrollHeight);
					}
				} else {
					// Keyboard closed, so the whole layout scrolls back to the top.
					root.scrollTo(0, 0);
				}
			}
		});
	}

	/**
	 * 32位小写MD5
	 */
	public static String get32MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
				// leading zeros, so 16 bytes always give 32 characters.
				builder.append(String.format("%02x", b & 0xff));
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Java platforms are required to support both MD5 and UTF-8, so this is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 输入框中含表情符号时提示并返回 true
	 */
	public static boolean isEmojicon(Context context, EditText editText) {
		String text = editText.getText().toString();
		// Steps by code point, so a surrogate pair counts as one character.
		for (int i = 0; i < text.length(); ) {
			int codePoint = text.codePointAt(i);
			// Any character above U+FFFF, or one in U+2600 to U+27BF, counts as an emoji.
			if (Character.isSupplementaryCodePoint(codePoint)
					|| (codePoint >= 0x2600 && codePoint <= 0x27BF)) {
				Toast.makeText(context, R.string.u_emoji_unsupported, Toast.LENGTH_SHORT).show();
				return true;
			}
			i += Character.charCount(codePoint);
		}
		return false;
	}

	/**
	 * 网络是否连接
	 */
	public static boolean isConn(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 当前版本号（versionName）
	 */
	public static String getVersionCode(Context context) {
		try {
			// Also written into each crash log; an unknown package returns an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 空值显示为空字符串
	 */
	public static String obj2String(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	public static void println(String msg) {
		Log.i("galnolia", msg);
	}

	/**
	 * 图片加载参数：加载中、无地址、失败都显示默认图，内存与磁盘缓存
	 */
	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// RGB_565 uses 2 bytes per pixel instead of 4, with no transparency.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_stub)
					.showImageForEmptyUri(R.drawable.ic_stub)
					.showImageOnFail(R.drawable.ic_stub)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	/**
	 * 按拍摄方向把图片转正。需要旋转时另存一份并返回新路径，否则返回原路径
	 */
	public static String readPictureDegree(String path) {
		// The angle comes from BitmapHelper.readRotation; 0 returns the original path without
		// decoding the image.
		int degree = BitmapHelper.readRotation(path);
		if (degree == 0) {
			return path;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The rotated copy goes to SABEIMAGE at full quality; the original file is kept, and a
		// failed save falls back to it.
		String newPath = saveJpeg(rotated, SdCardUtil.SABEIMAGE, 100);
		return newPath == null ? path : newPath;
	}

	/**
	 * 压缩图片到 maxWidth*maxHeight 以内，返回压缩后文件的路径；delSource 为 true 时删除原图
	 */
	public static String compressPic(String path, int maxWidth, int maxHeight, boolean delSource) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only decode reads the size without allocating pixels; a file that is not a
		// readable image leaves the size at 0 or below and is returned unchanged.
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return path;
		}
		int sample = 1;
		// Example: 4000x3000 with a 1000x1000 limit stops at sample 2, since 3000/4 is under 1000.
		while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return path;
		}
		// Continuing the example: the 2000x1500 decode gets scale min(0.5, 0.667) = 0.5 and
		// becomes 1000x750; images already inside the limit keep their size.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		String newPath = saveJpeg(bitmap, SdCardUtil.bitmapPath, 80);
		if (newPath == null) {
			return path;
		}
		// The source is deleted only after the compressed copy has been saved.
		if (delSource) {
			new File(path).delete();
		}
		return newPath;
	}

	private static String saveJpeg(Bitmap bitmap, String dir, int quality) {
		new File(dir).mkdirs();
		// A random UUID without dashes gives a 32-character name, so saves do not overwrite each
		// other.
		File file = new File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// Callers treat null as a failed save and fall back to the original path.
			return null;
		}
	}

	/**
	 * 文本消息编码：只转义 URLDecoder 会改变的 '%' 和 '+'，其余原样保留（表情标记仍可解析）；
	 * 复制、@ 匹配时用 URLDecoder(UTF-8) 解回原文
	 */
	public static String gbkEn(String text) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Example: "50%+1" becomes "50%25%2B1", which URLDecoder turns back into the same
			// text.
			if (c == '%' || c == '+') {
				builder.append(URLEncoder.encode(String.valueOf(c), "UTF-8"));
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * 是否网络地址
	 */
	public static boolean isHttp(String path) {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	/**
	 * 文件大小（KB）转为显示文字
	 */
	public static String formetFileSize(Long sizeKb) {
		long kb = sizeKb == null ? 0 : sizeKb;
		// Example: 500 gives "500KB", 1536 gives "1.50MB", and null counts as 0.
		if (kb < 1024) {
			return kb + "KB";
		} else if (kb < 1024 * 1024) {
			return String.format("%.2fMB", kb / 1024.0);
		}
		return String.format("%.2fGB", kb / (1024.0 * 1024.0));
	}

	/**
	 * 文件夹名用的日期
	 */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	/**
	 * 手机号中间四位隐藏
	 */
	public static String getHideTelString(String phone) {
		// Example: "13812345678" becomes "138****5678"; the four characters at indexes 3 to 6 are
		// replaced.
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 邮箱@前只显示首字符
	 */
	public static String getHideEmailString(String email) {
		int at = email.indexOf('@');
		if (at <= 1) {
			return email;
		}
		return email.charAt(0) + "****" + email.substring(at);
	}

	/**
	 * 指定进程是否在运行
	 */
	public static boolean isProessRunning(Context context, String processName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// The process name must match exactly.
				if (info.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 指定页面是否在前台（任务栈顶）
	 */
	public static boolean isActivityRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked, and the stored name is fully qualified, so className must
		// be the full class name.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& className.equals(tasks.get(0).topActivity.getClassName());
	}

	/**
	 * 文字 start 到 end 部分可点击
	 */
	public static SpannableString getClickableSpan(final View.OnClickListener listener, String text, int start,
			int end) {
		SpannableString spannable = new SpannableString(text);
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The TextView needs a movement method such as LinkMovementMethod for this click
				// to fire.
				listener.onClick(widget);
			}
		}, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * 文字 start 到 end 部分着色
	 */
	public static SpannableStringBuilder setTextViewColor(String text, int start, int end, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// start and end must lie inside text, otherwise setSpan throws.
		builder.setSpan(new ForegroundColorSpan(color), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * 500毫秒内的重复点击
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// The time is stored on every call, so a steady run of taps each under 500 ms apart keeps
		// returning true.
		boolean fast = time - lastClickTime < 500;
		lastClickTime = time;
		return fast;
	}
}
