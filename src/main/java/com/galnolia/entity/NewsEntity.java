/*
 * Message record whose identity, for equals and hashCode, is the sender's userid rather than
 * msgid. status and num are the only fields that can be set.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * 系统消息、好友消息
 */
public class NewsEntity implements Serializable {
	private String msgid;
	private String userid;
	private String realname;
	private String headurl;
	private String hospital;
	private String dept;
	private String addtime;
	private String text;
	private String matter;
	private Integer typeid;
	/** 0未读 1已读 */
	private Integer status;
	/** 未读数 */
	private Integer num;

	public String getMsgid() {
		return msgid;
	}

	public String getUserid() {
		return userid;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeadurl() {
		return headurl;
	}

	public String getHospital() {
		return hospital;
	}

	public String getDept() {
		return dept;
	}

	public String getAddtime() {
		return addtime;
	}

	public String getText() {
		return text;
	}

	public String getMatter() {
		return matter;
	}

	public Integer getTypeid() {
		return typeid;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

	/**
	 * 与用户id或另一条消息比较：发消息的是同一个人即相等
	 */
	@Override
	public boolean equals(Object o) {
		// Reduces another NewsEntity to its userid, so equals matches either a message or a bare
		// String id; a message from "7" equals both the String "7" and any other message from "7".
		if (o instanceof NewsEntity) {
			o = ((NewsEntity) o).userid;
		}
		// When userid is null, the result is false for every argument.
		return userid != null && userid.equals(o);
	}

	@Override
	public int hashCode() {
		// The hash uses only userid, which is also the hash of the matching String; a null userid
		// hashes to 0.
		return userid == null ? 0 : userid.hashCode();
	}
}
