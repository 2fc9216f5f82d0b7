// Stand-in for SmartAndroid's sql.annotation.Table (ActiveAndroid-style): names a Model's table.
package com.tandong.sa.sql.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	String name();
}
