/*
 * Application subclass that, on process start, sets up the camera SDK, the image loader, the
 * database, crash reporting, the loading-page layouts, a shared Gson and the HTTP client, and
 * creates the app's storage directories. It also keeps two activity lists that callers fill
 * through addActivity and addPayActivity. exit, exitPay and exit(Activity) finish the listed
 * activities, and removeActivity drops an activity from both lists. getInstance hands out a lazily
 * created static instance, and contrastSystemVersionCode checks the OS release string.
 */
package com.galnolia;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.galnolia.utils.load.LoadingAndRetryManager;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.CrashHandler;
import com.galnolia.utils.util.SdCardUtil;
import com.tandong.sa.json.GsonBuilder;
import com.tandong.sa.sql.ActiveAndroid;
import com.tandong.sa.sql.app.Application;
import com.tandong.sa.zUImageLoader.cache.disc.impl.UnlimitedDiscCache;
import com.tandong.sa.zUImageLoader.cache.disc.naming.Md5FileNameGenerator;
import com.tandong.sa.zUImageLoader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.tandong.sa.zUImageLoader.core.ImageLoaderConfiguration;
import com.tandong.sa.zUImageLoader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.yixia.camera.VCamera;
import com.yixia.camera.util.DeviceUtils;
import com.yixia.camera.util.Log;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class IYiApplcation extends Application {
	private static IYiApplcation instance;
	public IYiApplcation() {
	}

	/**
	 * Activities that exit() and exit(Activity) finish; duplicates are allowed, and removeActivity
	 * clears them.
	 */
	private List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Activities closed by exitPay(); cleared together with the main list in removeActivity.
	 */
	private List<Activity> payActivity = new ArrayList<Activity>();

	/**
	 * OS release string, read once when the class loads; only contrastSystemVersionCode parses it.
	 */
	public static final String SYSTEM_VERSION_CODE = Build.VERSION.RELEASE;

	@Override
	public void onCreate() {
		super.onCreate();
		// The camera cache path must be set before VCamera.initialize, which runs at the end of
		// initCamera().
		initCamera();
		initImageLoader(this);
		ActiveAndroid.initialize(this);
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
		LoadingAndRetryManager.BASE_RETRY_LAYOUT_ID = R.layout.loadpage_error;
		LoadingAndRetryManager.BASE_LOADING_LAYOUT_ID = R.layout.loadpage_loading;
		LoadingAndRetryManager.BASE_EMPTY_LAYOUT_ID = R.layout.loadpage_error;
		// One shared Gson that reads and writes every Date field with the pattern "yyyy-MM-dd
		// HH:mm:ss".
		Constant.GSON = new GsonBuilder()
				.setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create();
		Constant.map = new HashMap<>();
		OkHttpUtils.getInstance().getOkHttpClient();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		// Each path is created with its parents if missing; FILECACHE already exists here because
		// initImageLoader made it earlier.
		initFileDir(SdCardUtil.DOWNLOADPATH);
		initFileDir(SdCardUtil.VEDIOPATH);
		initFileDir(SdCardUtil.bitmapPath);
		initFileDir(SdCardUtil.SABEIMAGE);
		initFileDir(SdCardUtil.logFile);
		initFileDir(SdCardUtil.QRTWO);
		initFileDir(SdCardUtil.FILECACHE);
	}

	public static IYiApplcation getInstance() {
		// Created on the first call; later calls return the same object.
		if (instance == null) {
			instance = new IYiApplcation();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void addPayActivity(Activity activity) {
		payActivity.add(activity);
	}

	// 页面销毁时移出列表（同一页面可能加入多次）
	public void removeActivity(Activity activity) {
		// The pay list is cleared in the same call, so callers need only this one method.
		activities.removeAll(Collections.singleton(activity));
		payActivity.removeAll(Collections.singleton(activity));
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose();
	}

	public void exit() {
		// 退出应用时关闭所有打开的页面
		Iterator<Activity> it = activities.iterator();
		// finish() only schedules each close; System.exit(0) then ends the process without waiting
		// for their onDestroy callbacks.
		while (it.hasNext()) {
			it.next().finish();
		}
		System.exit(0);
	}

	public void exitPay() {
		// 关闭所有支付相关页面
		Iterator<Activity> it = payActivity.iterator();
		// finish() does not run onDestroy inside this loop, so removeActivity cannot change the
		// list while it is being iterated.
		while (it.hasNext()) {
			it.next().finish();
			// Logs the whole pay list once per finished activity.
			Log.i("PayExit", payActivity + "------");
		}

	}

	// 例外某一类Activity不关闭
	public void exit(Activity noActivity) {
		// Activities are matched by class name, so every instance of noActivity's class stays
		// open. Destroyed activities leave the list through removeActivity.
		Iterator<Activity> it = activities.iterator();
		// The class-name test below keeps noActivity itself and every other instance of its class
		// open.
		while (it.hasNext()) {
			Activity next = it.next();
			if (!noActivity.getClass().getName()
					.equals(next.getClass().getName())) {
				next.finish();
			}
		}
	}


	/**
	 * 创建存放目录
	 * @param path
	 */
	private void initFileDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 初始化图片加载器
	 */
	public void initImageLoader(Context context) {
		// Made here too, since onCreate creates the directories only after this call.
		File cacheDir = new File(SdCardUtil.FILECACHE);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		// Limits: decoded images at most 480x800 in memory, 3 loader threads, one cached size per
		// image, 2 MB (2 * 1024 * 1024 = 2,097,152 bytes) of memory cache, a 50 MB disk cache and
		// 1000 files; LIFO serves the most recent request first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(1000) // 缓存的文件数量
				// 自定义缓存路径
				.discCache(new UnlimitedDiscCache(cacheDir)).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	private void initCamera() {
		//适配中兴手机相机
		File f = new File(SdCardUtil.getSdPath()+"/geneqiao/video/");
		// On devices DeviceUtils.isZte() matches, a missing folder is swapped to the same path
		// under "/sdcard-ext/": a path "/sdcard/geneqiao/video" would become
		// "/sdcard-ext/geneqiao/video", and a path without "/sdcard/" stays unchanged.
		if (DeviceUtils.isZte()) {
			if (f.exists())
				VCamera.setVideoCachePath(f.getPath());
			else
				VCamera.setVideoCachePath(f.getPath().replace("/sdcard/", "/sdcard-ext/"));
		} else {
			VCamera.setVideoCachePath(f.getPath());
		}
		// 开启log输出
		VCamera.setDebugMode(true);
		// 初始化拍摄SDK
		VCamera.initialize(this);
	}

	/**
	 * 判断系统版本
	 */
	public static boolean  contrastSystemVersionCode(){
		// Only the first character is parsed: "4.4.2" gives 4 and true, "5.0" gives 5 and false,
		// and "12" gives 1 and false; a release that does not start with a digit throws
		// NumberFormatException.
		int fastCode= Integer.parseInt(SYSTEM_VERSION_CODE.substring(0, 1));
		return fastCode<5&&fastCode>=4;
	}

}
