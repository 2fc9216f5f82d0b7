package com.galnolia.utils.expressionutils;

import android.content.Context;
import android.util.Xml;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 读取解压后的表情包描述文件，格式：
 * &lt;EmoticonSet name="" line="" row=""&gt;&lt;Emoticon eventType="" file="" tag=""/&gt;...&lt;/EmoticonSet&gt;
 * file 为同目录下的图片文件名，tag 为发送的表情名
 */
public class XmlUtil {

	/** 描述文件所在目录，表情图片与它放在一起 */
	private String dir;

	/**
	 * The context is not kept.
	 */
	public XmlUtil(Context context) {
	}

	public InputStream getXmlFromSD(String path) {
		File file = new File(path);
		dir = file.getParent();
		try {
			return new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file returns null, but dir has already been set from the path.
			return null;
		}
	}

	public EmoticonSetBean ParserXml(InputStream in) {
		EmoticonSetBean setBean = null;
		ArrayList<EmoticonBean> emoticons = new ArrayList<>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("EmoticonSet".equals(parser.getName())) {
					setBean = new EmoticonSetBean(parser.getAttributeValue(null, "name"),
							Integer.parseInt(parser.getAttributeValue(null, "line")),
							Integer.parseInt(parser.getAttributeValue(null, "row")));
				} else if ("Emoticon".equals(parser.getName())) {
					String tag = parser.getAttributeValue(null, "tag");
					emoticons.add(new EmoticonBean(Long.parseLong(parser.getAttributeValue(null, "eventType")),
							"file://" + dir + "/" + parser.getAttributeValue(null, "file"), tag, tag, ""));
				}
			}
			in.close();
		} catch (Exception e) {
			// Any parse or number error is only printed. Emoticons read so far are kept, and the
			// result is null if no EmoticonSet tag was reached.
			e.printStackTrace();
		}
		if (setBean != null) {
			// The list is attached only after parsing, so Emoticon tags may come before or after
			// the EmoticonSet tag.
			setBean.setEmoticonList(emoticons);
		}
		return setBean;
	}
}
