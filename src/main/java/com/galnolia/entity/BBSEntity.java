/*
 * Serializable model of one topic in a work group, holding its ids, author, title, time, counters
 * and flags. realname, headurl and addtime have getters only, while picList has only a setter. The
 * counters and flags are boxed Integers, so each is null when unset rather than 0.
 */
package com.galnolia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 群话题
 */
public class BBSEntity implements Serializable {
	private String bbsid;
	private String teamid;
	private String userid;
	private String realname;
	private String headurl;
	private String title;
	private String addtime;
	/** 回复数 */
	private Integer reply;
	/** 未读数 */
	private Integer num;
	/** 是否置顶 */
	private Integer istop;
	/** 是否精华 */
	private Integer iselite;
	/**
	 * Media items of the topic. This field can be set here but has no getter.
	 */
	private List<TopicRecord> picList;

	public String getBbsid() {
		return bbsid;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public String getTeamid() {
		return teamid;
	}

	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public Integer getReply() {
		return reply;
	}

	public void setReply(Integer reply) {
		this.reply = reply;
	}

	/**
	 * Unread count, which is null when absent; callers that unbox it must check for null first.
	 */
	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	public Integer getIstop() {
		return istop;
	}

	public void setIstop(Integer istop) {
		this.istop = istop;
	}

	public Integer getIselite() {
		return iselite;
	}

	public void setIselite(Integer iselite) {
		this.iselite = iselite;
	}

	public void setPicList(List<TopicRecord> picList) {
		this.picList = picList;
	}
}
