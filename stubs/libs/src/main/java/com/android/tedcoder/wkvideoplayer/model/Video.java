// Stand-in for SuperVideoPlayer's Video model: a named video at a path or URL.
package com.android.tedcoder.wkvideoplayer.model;

public class Video {
	private String videoName;
	private String path;

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
