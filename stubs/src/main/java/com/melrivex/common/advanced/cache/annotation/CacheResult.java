package com.melrivex.common.advanced.cache.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * caches the method's result under a key built from its arguments, in a cache region
 * (CacheHome) or for the current thread only (ThreadCache). Applied by the class proxies
 * (aop.cglib.CglibProxyFactory) through {@link CacheResultInterceptor}; a null result is not
 * cached.<br>
 * In the key, "&lt;n&gt;" stands for the n-th argument, "&lt;n.getX()&gt;" for what getX() of
 * the n-th argument returns and "&lt;this.getX()&gt;" for what getX() of the object returns;
 * calls may be chained. E.g. "item/&lt;0.getLanguage()&gt;/&lt;1&gt;".<br>
 * Replacement of the maker's library, written for this project.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CacheResult {
	/**
	 * the cache region, for results cached beyond the thread
	 */
	String region() default "";

	/**
	 * the key template
	 */
	String key();

	/**
	 * whether the result is cached for the current thread only
	 */
	boolean isThreadLevel() default false;
}
