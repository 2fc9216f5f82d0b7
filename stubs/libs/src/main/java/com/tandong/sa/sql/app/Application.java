// Stand-in for SmartAndroid's sql.app.Application: an android.app.Application whose onCreate opens the ORM.
package com.tandong.sa.sql.app;

import com.tandong.sa.sql.ActiveAndroid;

public class Application extends android.app.Application {
	@Override
	public void onCreate() {
		super.onCreate();
		ActiveAndroid.initialize(this);
	}
}
