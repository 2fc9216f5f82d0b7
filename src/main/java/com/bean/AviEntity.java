/*
 * Plain data holder for one video on the device: file path, size in KB, duration in seconds, and a
 * selected flag that starts false; AlbumHelper fills the first three.
 */
package com.bean;

/**
 * 手机中的一个视频
 */
public class AviEntity {
	private String path;
	/** 文件大小，单位KB */
	private long bytes;
	/** 时长，单位秒 */
	private int time;
	private boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
