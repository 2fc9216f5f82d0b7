/*
 * Outgoing message payload, either a reply in a group topic or a message to a friend. Every field
 * has a setter and none has a getter, so the values leave only through whatever serializes the
 * object.
 */
package com.galnolia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 发送的消息：群回复或好友消息
 */
public class BBsMessageEntity implements Serializable {
	private String userid;
	/**
	 * bbsid and teamid place a group reply; fields that are not set stay null.
	 */
	private String bbsid;
	private String teamid;
	private String touser;
	private String friend;
	private String talkid;
	private String replyid;
	/**
	 * The boxed typeid, size and time stay null when not set, instead of 0.
	 */
	private Integer typeid;
	private String text;
	private Long size;
	private Integer time;
	/** @的成员 */
	private List<Doctor> callUser;

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public void setTeamid(String teamid) {
		this.teamid = teamid;
	}

	public void setTouser(String touser) {
		this.touser = touser;
	}

	public void setFriend(String friend) {
		this.friend = friend;
	}

	public void setTalkid(String talkid) {
		this.talkid = talkid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public void setTypeid(Integer typeid) {
		this.typeid = typeid;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	public void setCallUser(List<Doctor> callUser) {
		this.callUser = callUser;
	}
}
