// Stands in for link_builder's Link (com.klinker.android.link_builder): a piece of text to make clickable.
package com.klinker.android.link_builder;

public class Link {

	public interface OnClickListener {
		void onClick(String clickedText);
	}

	final String text;
	int textColor;
	OnClickListener clickListener;

	public Link(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
}
