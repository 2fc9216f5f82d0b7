/*
 * Holder for the content and type of an emoticon message, filled through two setters.
 */
package com.galnolia.utils.expressionutils;

/**
 * 表情消息：内容为表情图片地址，类型 12 为动态表情
 */
public class ImMsgBean {
	private String content;
	private int msgType;

	public void setContent(String content) {
		this.content = content;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
}
