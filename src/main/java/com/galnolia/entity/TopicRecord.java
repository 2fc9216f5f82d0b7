/*
 * One piece of topic content, whose kind is chosen by typeid. image holds either the text or an
 * OSS key. path, thumbPath, size and time describe the media file, local or remote, and isfinish
 * records its upload state.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * 话题中的一段内容：文字、图片、视频、语音、动态表情
 */
public class TopicRecord implements Serializable {
	/** 0文字 1图片 2视频 3语音 5动态表情 */
	private Integer typeid;
	/** 顺序 */
	private Integer sort;
	/** 文字内容或OSS对象key */
	private String image;
	/**
	 * A separate field from image; it has a getter but no setter.
	 */
	private String text;
	/** 本地路径或网络地址 */
	private String path;
	/** 视频缩略图 */
	private String thumbPath;
	private String filename;
	private String fileid;
	/** 大小（KB） */
	private Long size;
	/** 时长（秒） */
	private Integer time;
	/** 上传状态 */
	private Integer isfinish;

	public Integer getTypeid() {
		return typeid;
	}

	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}

	/**
	 * The position of the piece within its topic. It is boxed and null until set, so any code that
	 * orders pieces by it must handle null.
	 */
	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	/**
	 * The upload state as a boxed code, which stays null until it is set.
	 */
	public Integer getIsfinish() {
		return isfinish;
	}

	public void setIsfinish(Integer isfinish) {
		this.isfinish = isfinish;
	}
}
