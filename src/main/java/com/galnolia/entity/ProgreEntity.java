/*
 * Carries an id, a path, an int progress and a boolean result; each setter returns this, so calls
 * chain, as in new ProgreEntity().setId(a).setProgress(50).setResult(true).
 */
package com.galnolia.entity;

public class ProgreEntity {
	private String id;
	private String path;
	/**
	 * No range is enforced, so any int value is kept as given.
	 */
	private int progress;
	private boolean result;

	public boolean isResult() {
		return result;
	}

	public ProgreEntity setResult(boolean result) {
		this.result = result;
		return this;
	}

	public String getPath() {
		return path;
	}

	public ProgreEntity setPath(String path) {
		this.path = path;
		return this;
	}

	public String getId() {
		return id;
	}

	public ProgreEntity setId(String id) {
		this.id = id;
		return this;
	}

	public int getProgress() {
		return progress;
	}

	public ProgreEntity setProgress(int progress) {
		this.progress = progress;
		return this;
	}

}
