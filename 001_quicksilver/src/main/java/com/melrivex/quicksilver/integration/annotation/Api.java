package com.melrivex.quicksilver.integration.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a unit's Api object as an open API call under /openapi. ApiService reads it
 * when the APIs are loaded. The method must be public, not static, take exactly one ApiContext
 * and return an ApiResult type (void for a full-powers API).
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Api {
	/**
	 * Path of the call. A path starting with "/" is taken from the root of /openapi; any other is
	 * put after the unit's code (unit "Qs.Attachment" and "upload" give "qs/attachment/upload").
	 * "*" and "?" are wildcards. Empty only on a declaration that extends its parent's.
	 */
	String path() default "";

	/**
	 * A full-powers API gets the raw request and response: no parsing, no token check, and it
	 * writes its own output.
	 */
	boolean isFullPowers() default false;

	/**
	 * Whether a valid token must come with the call ("tokenId" in the "_header_").
	 */
	boolean isTokenRequired() default true;

	/**
	 * Whether the call stays open when the unit's API is disabled.
	 */
	boolean isAlwaysEnabled() default false;

	/**
	 * Whether a declaration on an overriding method extends the one of the method it overrides
	 * (keeping its path, format and attributes) rather than replacing it.
	 */
	boolean isInherited() default true;

	/**
	 * Format of the request body; DEFAULT is read as JSON.
	 */
	ApiRequestFormat requestFormat() default ApiRequestFormat.DEFAULT;

	/**
	 * The arguments the call reads.
	 */
	ApiAttribute[] input() default {};

	/**
	 * The values the call answers with.
	 */
	ApiAttribute[] output() default {};
}
