// Stand-in for SmartAndroid's sql.ActiveAndroid (ActiveAndroid-style ORM): opens the app's SQLite database, runs transactions.
package com.tandong.sa.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {
	private static Context sContext;
	private static SQLiteDatabase sDb;

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		if (sDb != null && sContext == context) {
			return;
		}
		dispose();
		sContext = context;
		sDb = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized void dispose() {
		TableInfo.clear();
		if (sDb != null) {
			try {
				sDb.close();
			} catch (RuntimeException e) {
				// the connection may already be gone (e.g. a test host that reset its databases)
			}
		}
		sDb = null;
		sContext = null;
	}

	public static SQLiteDatabase getDatabase() {
		return sDb;
	}

	public static void beginTransaction() {
		sDb.beginTransaction();
	}

	public static void setTransactionSuccessful() {
		sDb.setTransactionSuccessful();
	}

	public static void endTransaction() {
		sDb.endTransaction();
	}
}
