package com.telsarix.enginesdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ItemIndex{
	/**
	 * The index defaults to 0 and is kept at runtime for reflection.
	 */
	public int index() default 0;
}
