// Stands in for the emoticon keyboard's EmoticonBean: one emoticon (event type, icon URI, text tag, face name).
package com.keyboard.bean;

public class EmoticonBean {
	private final long eventType;
	private final String iconUri;
	private final String content;
	private final String faceName;

	/** The last argument (a message URI in the original) is not used here. */
	public EmoticonBean(long eventType, String iconUri, String content, String faceName, String msgUri) {
		this.eventType = eventType;
		this.iconUri = iconUri;
		this.content = content;
		this.faceName = faceName;
	}

	public long getEventType() {
		return eventType;
	}

	public String getIconUri() {
		return iconUri;
	}

	/** The text put into the edit field, e.g. "[微笑]". */
	public String getContent() {
		return content;
	}

	public String getFaceName() {
		return faceName;
	}
}
