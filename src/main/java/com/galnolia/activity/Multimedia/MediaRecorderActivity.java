/*
 * Records one video with the platform camera and MediaRecorder, toggled by a single button. The
 * camera opens in onResume, and preview starts once both the camera and the surface exist,
 * whichever comes last. startRecord unlocks the camera and hands it to a recorder while a Runnable
 * updates an mm:ss timer every second; stopRecord returns result 200 with the file path or 201,
 * and release frees recorder then camera. Leaving the activity stops any recording and releases
 * both.
 */
package com.galnolia.activity.Multimedia;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.utils.util.MyUtils;
import com.yixia.camera.VCamera;

import java.io.File;

/**
 * 录制视频：点一下开始，再点一下结束
 * 录好后返回200，"output"为视频文件（在VCamera的视频缓存目录）；录制失败返回201
 */
public class MediaRecorderActivity extends BaseTwoActivity implements SurfaceHolder.Callback, View.OnClickListener {
	private SurfaceHolder holder;
	/**
	 * Set by the surface callbacks; together with a non-null camera it decides when preview can
	 * start.
	 */
	private boolean surfaceReady;
	private Camera camera;
	private MediaRecorder recorder;
	private String output;
	private TextView recordTime;
	private Button recordBtn;
	private long startTime;
	private Handler handler = new Handler();
	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Uses a clock unaffected by wall-clock changes; 125 seconds shows as 02:05.
			long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
			recordTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_media_recorder);
		recordTime = (TextView) findViewById(R.id.record_time);
		recordBtn = (Button) findViewById(R.id.record_btn);
		recordBtn.setOnClickListener(this);
		findViewById(R.id.record_back).setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.record_preview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			// Rotates the preview 90 degrees, matching the orientation hint given to the recorder.
			camera.setDisplayOrientation(90);
			if (surfaceReady) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast(R.string.n_camera_fail, Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	protected void onPause() {
		// A recording in progress is stopped first, which also sets the result and finishes the
		// activity.
		if (recorder != null) {
			stopRecord();
		}
		release();
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceReady = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record_btn:
				// The recorder field doubles as the recording state: null means idle.
				if (recorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
				break;
			case R.id.record_back:
				finish();
				MyUtils.outActicity(this);
				break;
			default:
				break;
		}
	}

	private void startRecord() {
		// Without an open camera the tap does nothing.
		if (camera == null) {
			return;
		}
		File dir = new File(VCamera.getVideoCachePath());
		dir.mkdirs();
		// The file is named after the current time in milliseconds, so each recording gets a new
		// file in the cache directory.
		output = new File(dir, System.currentTimeMillis() + ".mp4").getPath();
		try {
			// MediaRecorder can only use the camera after it is unlocked. The setters follow the
			// order the platform requires: sources, output format, encoders and output file, then
			// prepare and start.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 640x480 video at 1 Mbit/s (1024 × 1024 bits per second).
			recorder.setVideoSize(640, 480);
			recorder.setVideoEncodingBitRate(1024 * 1024);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOrientationHint(90);
			recorder.setOutputFile(output);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			release();
			setResult(201);
			finish();
			return;
		}
		startTime = SystemClock.elapsedRealtime();
		handler.post(tick);
		recordBtn.setText(R.string.n_record_stop);
	}

	private void stopRecord() {
		// The timer is stopped before the recorder so no tick runs after release.
		handler.removeCallbacks(tick);
		boolean recorded = true;
		try {
			// Any RuntimeException from stop marks the take as failed; the partial file is deleted
			// and result 201 is returned.
			recorder.stop();
		} catch (RuntimeException e) {
			// 录制时间太短，没有数据
			recorded = false;
			new File(output).delete();
		}
		release();
		if (recorded) {
			setResult(200, new Intent().putExtra("output", output));
		} else {
			setResult(201);
		}
		finish();
		MyUtils.outActicity(this);
	}

	private void release() {
		if (recorder != null) {
			// The recorder is released before the camera because it was using it.
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
