// Stand-in for SmartAndroid's sql.query.Update (ActiveAndroid-style): UPDATE table SET ... WHERE ..., values bound as parameters.
package com.tandong.sa.sql.query;

import com.tandong.sa.sql.ActiveAndroid;
import com.tandong.sa.sql.Model;
import com.tandong.sa.sql.TableInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Update {
	private final Class<? extends Model> type;
	private String set;
	private String where;
	private final List<Object> args = new ArrayList<>();

	public Update(Class<? extends Model> type) {
		this.type = type;
	}

	public Update set(String set, Object... values) {
		this.set = set;
		Collections.addAll(args, values);
		return this;
	}

	public Update where(String where, Object... values) {
		this.where = where;
		Collections.addAll(args, values);
		return this;
	}

	public void execute() {
		ActiveAndroid.getDatabase().execSQL("UPDATE " + TableInfo.of(type).getName() + " SET " + set
				+ (where != null ? " WHERE " + where : ""), args.toArray());
	}
}
