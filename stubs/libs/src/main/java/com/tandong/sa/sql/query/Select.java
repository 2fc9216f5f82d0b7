// Stand-in for SmartAndroid's sql.query.Select (ActiveAndroid-style): starts a SELECT * query.
package com.tandong.sa.sql.query;

import com.tandong.sa.sql.Model;

public class Select {
	public Select all() {
		return this;
	}

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
