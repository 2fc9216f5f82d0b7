/*
 * Read-only, serializable topic detail holding the author, title, time and reply count. The
 * content is an ordered list of ChatInfo items in replyList, and every field has only a getter.
 */
package com.galnolia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 话题（帖子）详情
 */
public class TopicEntity implements Serializable {
	private String userid;
	private String realname;
	private String headurl;
	private String title;
	private String addtime;
	/** 回复数 */
	private Integer reply;
	/** 帖子内容 */
	private List<ChatInfo> replyList;

	public String getUserid() {
		return userid;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeadurl() {
		return headurl;
	}

	public String getTitle() {
		return title;
	}

	public String getAddtime() {
		return addtime;
	}

	public Integer getReply() {
		return reply;
	}

	public List<ChatInfo> getReplyList() {
		return replyList;
	}
}
