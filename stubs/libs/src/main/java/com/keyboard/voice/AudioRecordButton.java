// Stands in for the emoticon keyboard's hold-to-talk button: records with MediaRecorder while pressed and gives the
// length in seconds and the file on release; sliding up off the button cancels.
package com.keyboard.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.keyboard.view.I.VoiceOnTouch;
import com.keyboard.voice.I.StopVoicePlayingAnim;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioRecordButton extends Button {
	private static final String IDLE = "按住 说话";
	private StopVoicePlayingAnim stopVoicePlayingAnim;
	private VoiceOnTouch voiceOnTouch;
	private MediaRecorder recorder;
	private FileOutputStream out;
	private File file;
	private boolean cancel;

	public AudioRecordButton(Context context) {
		super(context);
		setText(IDLE);
	}

	public void setmStopVoicePlayingAnim(StopVoicePlayingAnim stopVoicePlayingAnim) {
		this.stopVoicePlayingAnim = stopVoicePlayingAnim;
	}

	public void setVoiceOnTouch(VoiceOnTouch voiceOnTouch) {
		this.voiceOnTouch = voiceOnTouch;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			start();
			break;
		case MotionEvent.ACTION_MOVE:
			if (file != null) {
				cancel = event.getY() < -getHeight() / 2f;
				setText(cancel ? "松开手指，取消发送" : "松开 结束");
			}
			break;
		case MotionEvent.ACTION_UP:
			finish(!cancel, (event.getEventTime() - event.getDownTime()) / 1000f);
			break;
		case MotionEvent.ACTION_CANCEL:
			finish(false, 0);
			break;
		default:
			break;
		}
		return true;
	}

	private void start() {
		if (MediaManager.isPlaying()) {
			MediaManager.pause();
		}
		if (stopVoicePlayingAnim != null) {
			stopVoicePlayingAnim.setVoicePlayingAnim();
		}
		cancel = false;
		File dir = new File(getContext().getFilesDir(), "voice");
		dir.mkdirs();
		file = new File(dir, System.currentTimeMillis() + ".amr");
		try {
			out = new FileOutputStream(file);
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(out.getFD());
			recorder.prepare();
			recorder.start();
			setText("松开 结束");
		} catch (IOException | RuntimeException e) {
			stopRecorder();
			file.delete();
			file = null;
			Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
		}
	}

	private void finish(boolean send, float seconds) {
		if (file == null) {
			return;
		}
		boolean recorded = stopRecorder();
		setText(IDLE);
		if (send && recorded && seconds < 1) {
			Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
		} else if (send && recorded && voiceOnTouch != null) {
			voiceOnTouch.getVoiceTimeAndPath(seconds, file.getPath());
			file = null;
			return;
		}
		file.delete();
		file = null;
	}

	/** Returns false when the recorder had nothing usable. */
	private boolean stopRecorder() {
		boolean ok = recorder != null;
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				ok = false;
			}
			recorder.release();
			recorder = null;
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException ignored) {
				// the recording is already on disk
			}
			out = null;
		}
		return ok;
	}
}
