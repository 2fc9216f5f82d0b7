// Stand-in for SmartAndroid's sql.Model (ActiveAndroid-style): a row of its class's table, keyed by the column Id.
package com.tandong.sa.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	transient Long mId;

	public final Long getId() {
		return mId;
	}

	public final void save() {
		TableInfo table = TableInfo.of(getClass());
		ContentValues values = table.values(this);
		if (mId != null) {
			values.put("Id", mId);
		}
		mId = ActiveAndroid.getDatabase().insertWithOnConflict(table.getName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final void delete() {
		ActiveAndroid.getDatabase().delete(TableInfo.of(getClass()).getName(), "Id=?", new String[]{String.valueOf(mId)});
	}
}
