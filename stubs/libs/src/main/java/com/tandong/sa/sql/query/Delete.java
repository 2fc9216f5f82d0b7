// Stand-in for SmartAndroid's sql.query.Delete (ActiveAndroid-style): starts a DELETE query.
package com.tandong.sa.sql.query;

import com.tandong.sa.sql.Model;

public class Delete {
	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
