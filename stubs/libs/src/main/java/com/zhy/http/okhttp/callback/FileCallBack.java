// Stand-in for okhttputils 2.x FileCallBack: writes the body to destDir/destName, reporting progress (0..1) on the main thread.
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;

public abstract class FileCallBack extends Callback<File> {
	private final String destDir;
	private final String destName;

	public FileCallBack(String destDir, String destName) {
		this.destDir = destDir;
		this.destName = destName;
	}

	public void inProgress(float progress) {
	}

	@Override
	public File parse(Response response) throws Exception {
		File dir = new File(destDir);
		dir.mkdirs();
		File file = new File(dir, destName);
		final long total = response.body().contentLength();
		long sum = 0;
		byte[] buf = new byte[8192];
		try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				sum += n;
				if (total > 0) {
					final float progress = sum * 1f / total;
					OkHttpUtils.runOnMain(new Runnable() {
						@Override
						public void run() {
							inProgress(progress);
						}
					});
				}
			}
		}
		return file;
	}
}
