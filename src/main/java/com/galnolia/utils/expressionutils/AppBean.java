/*
 * Holder for one panel function: an id, the drawable name of its icon, and its label. AppsAdapter
 * uses the id as the item id and looks up the icon by name when drawing.
 */
package com.galnolia.utils.expressionutils;

/**
 * 聊天“+”面板中的一个功能项（拍照、视频、PC上传…）
 */
public class AppBean {
	private int id;
	/** 图标的 drawable 名称 */
	private String icon;
	private String funcName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}
}
