// Stand-in for SmartAndroid's sql.annotation.Column (ActiveAndroid-style): maps a Model field to a column.
package com.tandong.sa.sql.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name();

	boolean index() default false;
}
