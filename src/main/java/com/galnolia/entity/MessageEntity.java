/*
 * Event posted on EventBus in which the boxed action decides what the other fields mean. All
 * fields can be null, so subscribers check action before switching on it.
 */
package com.galnolia.entity;

import java.io.Serializable;

/**
 * EventBus 上传递的消息通知
 */
public class MessageEntity implements Serializable {
	/** 动作 */
	private Integer action;
	/**
	 * This is not always a user id: for action -11, FragmentGroup reads it as a group id.
	 */
	private String userid;
	private String text;
	/** 是否为更新 */
	private Boolean type;
	/** 列表位置 */
	private Integer postion;

	public Integer getAction() {
		return action;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Boolean getType() {
		return type;
	}

	public void setType(Boolean type) {
		this.type = type;
	}

	public Integer getPostion() {
		return postion;
	}

	public void setPostion(Integer postion) {
		this.postion = postion;
	}
}
