package com.melrivex.quicksilver.integration.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One argument or result value of an open API call, listed in {@link Api#input()} and
 * {@link Api#output()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ApiAttribute {
	/**
	 * Name of the value in the request or result, e.g. "tokenId".
	 */
	String name();

	/**
	 * Type of the value, e.g. "string" or "uuid".
	 */
	String type() default "string";

	/**
	 * Whether the value must be present.
	 */
	boolean required() default false;
}
