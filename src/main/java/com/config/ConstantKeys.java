/*
 * Shared constants for the image picker and album screens: a changeable limit of nine selectable
 * images, intent extra keys, and handler and display-type codes.
 */
package com.config;

public class ConstantKeys {
	public static int MAX_SELECT_IMAGE_COUNT = 9; // 最多选择图片的个数

	// 是否是相册页进入的结果类别
	public static final int ABLUM_DISPLAY_TYPE_SINGLE = 1; // 单选
	// 图片详情跳转
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	public static final String EXTRA_ALBUM_NAME = "name";

	public static final int HANDLER_CANCEL_SELECTED = 25;
	public static final int ALBUM_PREVIEW_BACK = 3;
	public static final int ALBUM_IMAGE_GRIDVIEW_DISPLAYTYPE_SINGLE = 1;

}
