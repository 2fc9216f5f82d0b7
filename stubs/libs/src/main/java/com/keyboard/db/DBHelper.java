// Stands in for the emoticon keyboard's DBHelper: emoticon sets and their emoticons in SQLite.
package com.keyboard.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.bean.EmoticonSetBean;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	private static final String SETS = "emoticon_set";
	private static final String EMOTICONS = "emoticon";

	public DBHelper(Context context) {
		super(context, "emoticons.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + SETS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, line_count INTEGER,"
				+ " row_count INTEGER, icon_uri TEXT, item_padding INTEGER, vertical_spacing INTEGER, show_del INTEGER)");
		db.execSQL("CREATE TABLE " + EMOTICONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, set_id INTEGER,"
				+ " event_type INTEGER, icon_uri TEXT, content TEXT, face_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}

	/** Removes every set and emoticon. */
	public void celearData() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(EMOTICONS, null, null);
		db.delete(SETS, null, null);
	}

	public void insertEmoticonSet(EmoticonSetBean set) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues v = new ContentValues();
			v.put("name", set.getName());
			v.put("line_count", set.getLine());
			v.put("row_count", set.getRow());
			v.put("icon_uri", set.getIconUri());
			v.put("item_padding", set.getItemPadding());
			v.put("vertical_spacing", set.getVerticalSpacing());
			v.put("show_del", set.isShowDelBtn() ? 1 : 0);
			long setId = db.insert(SETS, null, v);
			for (EmoticonBean bean : set.getEmoticonList()) {
				ContentValues e = new ContentValues();
				e.put("set_id", setId);
				e.put("event_type", bean.getEventType());
				e.put("icon_uri", bean.getIconUri());
				e.put("content", bean.getContent());
				e.put("face_name", bean.getFaceName());
				db.insert(EMOTICONS, null, e);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<EmoticonSetBean> queryAllEmoticonSet() {
		ArrayList<EmoticonSetBean> sets = new ArrayList<EmoticonSetBean>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(SETS, new String[] { "_id", "name", "line_count", "row_count", "icon_uri", "item_padding",
				"vertical_spacing", "show_del" }, null, null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				EmoticonSetBean set = new EmoticonSetBean(c.getString(1), c.getInt(2), c.getInt(3));
				set.setIconUri(c.getString(4));
				set.setItemPadding(c.getInt(5));
				set.setVerticalSpacing(c.getInt(6));
				set.setShowDelBtn(c.getInt(7) != 0);
				set.setEmoticonList(queryEmoticons(db, c.getLong(0)));
				sets.add(set);
			}
		} finally {
			c.close();
		}
		return sets;
	}

	private static ArrayList<EmoticonBean> queryEmoticons(SQLiteDatabase db, long setId) {
		ArrayList<EmoticonBean> list = new ArrayList<EmoticonBean>();
		Cursor c = db.query(EMOTICONS, new String[] { "event_type", "icon_uri", "content", "face_name" }, "set_id=?",
				new String[] { String.valueOf(setId) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				list.add(new EmoticonBean(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), null));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The icon URI of the emoticon with this face name (faces use their tag, e.g. "[微笑]"), or null. */
	public String queryEmoticonBean1(String faceName) {
		if (faceName == null) {
			return null;
		}
		Cursor c = getReadableDatabase().query(EMOTICONS, new String[] { "icon_uri" }, "face_name=?",
				new String[] { faceName }, null, null, null, "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public void cleanup() {
		close();
	}
}
