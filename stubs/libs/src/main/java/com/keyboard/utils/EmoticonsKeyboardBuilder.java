// Stands in for the emoticon keyboard's EmoticonsKeyboardBuilder: the emoticon sets a keyboard bar shows.
package com.keyboard.utils;

import com.keyboard.bean.EmoticonSetBean;

import java.util.ArrayList;

public class EmoticonsKeyboardBuilder {
	private final ArrayList<EmoticonSetBean> emoticonSetBeanList;

	private EmoticonsKeyboardBuilder(ArrayList<EmoticonSetBean> list) {
		emoticonSetBeanList = list;
	}

	public ArrayList<EmoticonSetBean> getEmoticonSetBeanList() {
		return emoticonSetBeanList;
	}

	public static class Builder {
		private ArrayList<EmoticonSetBean> list = new ArrayList<EmoticonSetBean>();

		public Builder setEmoticonSetBeanList(ArrayList<EmoticonSetBean> list) {
			this.list = list == null ? new ArrayList<EmoticonSetBean>() : list;
			return this;
		}

		public EmoticonsKeyboardBuilder build() {
			return new EmoticonsKeyboardBuilder(list);
		}
	}
}
