// Stand-in for SmartAndroid's sql.query.From (ActiveAndroid-style): WHERE/ORDER BY/LIMIT of a select or delete; values bound as parameters.
package com.tandong.sa.sql.query;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tandong.sa.sql.ActiveAndroid;
import com.tandong.sa.sql.Model;
import com.tandong.sa.sql.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class From {
	private final Class<? extends Model> type;
	private final boolean delete;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> args = new ArrayList<>();
	private String orderBy;
	private int limit = -1;
	private int offset = -1;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	private From clause(String op, String clause, Object[] values) {
		if (where.length() > 0) {
			where.append(op);
		}
		where.append('(').append(clause).append(')');
		Collections.addAll(args, values);
		return this;
	}

	public From where(String clause, Object... values) {
		return clause(" AND ", clause, values);
	}

	public From and(String clause, Object... values) {
		return clause(" AND ", clause, values);
	}

	public From or(String clause, Object... values) {
		return clause(" OR ", clause, values);
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public From limit(int limit) {
		this.limit = limit;
		return this;
	}

	public From offset(int offset) {
		this.offset = offset;
		return this;
	}

	private String whereSql() {
		return where.length() > 0 ? " WHERE " + where : "";
	}

	private String selectSql() {
		return "SELECT * FROM " + TableInfo.of(type).getName() + whereSql()
				+ (orderBy != null ? " ORDER BY " + orderBy : "")
				+ (limit >= 0 || offset >= 0 ? " LIMIT " + limit : "")
				+ (offset >= 0 ? " OFFSET " + offset : "");
	}

	private String[] stringArgs() {
		String[] s = new String[args.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = String.valueOf(args.get(i));
		}
		return s;
	}

	/** The matching rows; for a delete, removes them and returns null. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> execute() {
		TableInfo table = TableInfo.of(type);
		SQLiteDatabase db = ActiveAndroid.getDatabase();
		if (delete) {
			db.execSQL("DELETE FROM " + table.getName() + whereSql(), args.toArray());
			return null;
		}
		return table.load((Class<T>) type, db.rawQuery(selectSql(), stringArgs()));
	}

	public <T extends Model> T executeSingle() {
		List<T> list = limit(1).execute();
		return list.isEmpty() ? null : list.get(0);
	}

	public int count() {
		return (int) DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(), "SELECT COUNT(*) FROM (" + selectSql() + ")", stringArgs());
	}

	public boolean exists() {
		return DatabaseUtils.longForQuery(ActiveAndroid.getDatabase(), "SELECT EXISTS(" + selectSql() + ")", stringArgs()) != 0;
	}
}
