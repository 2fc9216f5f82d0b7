// Stands in for the emoticon keyboard's EmoticonSetBean: a named set shown in pages of line x row cells.
package com.keyboard.bean;

import java.util.ArrayList;

public class EmoticonSetBean {
	private final String name;
	private final int line;
	private final int row;
	private String iconUri;
	private int itemPadding;
	private int verticalSpacing;
	private boolean showDelBtn;
	private ArrayList<EmoticonBean> emoticonList = new ArrayList<EmoticonBean>();

	/** line: rows per page; row: cells per row. */
	public EmoticonSetBean(String name, int line, int row) {
		this.name = name;
		this.line = line;
		this.row = row;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public int getRow() {
		return row;
	}

	public String getIconUri() {
		return iconUri;
	}

	public void setIconUri(String iconUri) {
		this.iconUri = iconUri;
	}

	public int getItemPadding() {
		return itemPadding;
	}

	public void setItemPadding(int itemPadding) {
		this.itemPadding = itemPadding;
	}

	public int getVerticalSpacing() {
		return verticalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}

	/** Whether each page ends with a delete cell. */
	public boolean isShowDelBtn() {
		return showDelBtn;
	}

	public void setShowDelBtn(boolean showDelBtn) {
		this.showDelBtn = showDelBtn;
	}

	public ArrayList<EmoticonBean> getEmoticonList() {
		return emoticonList;
	}

	public void setEmoticonList(ArrayList<EmoticonBean> emoticonList) {
		this.emoticonList = emoticonList == null ? new ArrayList<EmoticonBean>() : emoticonList;
	}
}
