// Part of the stand-in for SmartAndroid's sql ORM: a Model class's table (created on first use), its @Column fields and row mapping.
package com.tandong.sa.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tandong.sa.sql.annotation.Column;
import com.tandong.sa.sql.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
	private static final Map<Class<?>, TableInfo> CACHE = new HashMap<>();
	private final String name;
	private final List<Field> fields = new ArrayList<>();
	private final List<String> columns = new ArrayList<>();

	public static synchronized TableInfo of(Class<? extends Model> type) {
		TableInfo table = CACHE.get(type);
		if (table == null) {
			table = new TableInfo(type);
			CACHE.put(type, table);
		}
		return table;
	}

	static synchronized void clear() {
		CACHE.clear();
	}

	private TableInfo(Class<?> type) {
		Table table = type.getAnnotation(Table.class);
		name = table != null ? table.name() : type.getSimpleName();
		// Tables are made here on first use of each Model class, unlike ActiveAndroid, which
		// creates them all with the database; because of IF NOT EXISTS, a column added later never
		// reaches an existing table.
		StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		List<String> indexes = new ArrayList<>();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				Column column = f.getAnnotation(Column.class);
				if (column == null) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
				columns.add(column.name());
				// Every non-String field gets INTEGER here, unlike ActiveAndroid, which gives
				// Double and Float fields REAL.
				create.append(", ").append(column.name()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
				if (column.index()) {
					indexes.add("CREATE INDEX IF NOT EXISTS index_" + name + "_" + column.name() + " ON " + name + " (" + column.name() + ")");
				}
			}
		}
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		db.execSQL(create.append(')').toString());
		for (String index : indexes) {
			db.execSQL(index);
		}
	}

	public String getName() {
		return name;
	}

	ContentValues values(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (int i = 0; i < fields.size(); i++) {
				Object o = fields.get(i).get(model);
				String column = columns.get(i);
				if (o == null) {
					values.putNull(column);
				} else if (o instanceof Date) {
					values.put(column, ((Date) o).getTime());
				} else if (o instanceof Boolean) {
					values.put(column, (Boolean) o ? 1 : 0);
				} else if (o instanceof Number) {
					values.put(column, ((Number) o).longValue());
				} else {
					values.put(column, o.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** Reads every row of the cursor into new instances of type, then closes the cursor. */
	public <T extends Model> List<T> load(Class<T> type, Cursor cursor) {
		List<T> list = new ArrayList<>();
		try {
			while (cursor.moveToNext()) {
				// A new instance per row, unlike ActiveAndroid, which reuses its cached instance
				// for that Id.
				T model = type.newInstance();
				model.mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
				for (int i = 0; i < fields.size(); i++) {
					Field f = fields.get(i);
					int k = cursor.getColumnIndexOrThrow(columns.get(i));
					if (!cursor.isNull(k)) {
						f.set(model, read(cursor, k, f.getType()));
					} else if (!f.getType().isPrimitive()) {
						f.set(model, null);
					}
				}
				list.add(model);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	private static Object read(Cursor cursor, int k, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(k);
		}
		if (type == Date.class) {
			return new Date(cursor.getLong(k));
		}
		if (type == Boolean.class || type == boolean.class) {
			return cursor.getInt(k) != 0;
		}
		if (type == Integer.class || type == int.class) {
			return cursor.getInt(k);
		}
		return cursor.getLong(k);
	}
}
