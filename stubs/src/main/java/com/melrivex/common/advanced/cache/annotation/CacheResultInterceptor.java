package com.melrivex.common.advanced.cache.annotation;

import com.melrivex.common.advanced.cache.Cache;
import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.ThreadCache;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * applies {@link CacheResult} to one method: returns the cached result for the call's key, or
 * runs the method and caches a non-null result. The class proxies build it for each method that
 * carries the annotation.<br>
 * Replacement of the maker's library, written for this project.
 */
public class CacheResultInterceptor implements MethodInterceptor {
	private final Method method;
	private final String region;
	private final boolean threadLevel;
	private final CacheKeyTemplate key;

	/**
	 * the interceptor of the method with its annotation
	 */
	public CacheResultInterceptor(Method method, CacheResult annotation) {
		this.method = method;
		this.threadLevel = annotation.isThreadLevel();
		this.region = annotation.region();
		if (!threadLevel && region.isEmpty()) {
			throw new IllegalArgumentException("@CacheResult without region on " + method);
		}
		this.key = new CacheKeyTemplate(annotation.key());
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		String k = key.evaluate(invocation.getThis(), invocation.getArguments());
		if (threadLevel) {
			Object value = ThreadCache.get(k);
			if (value == null) {
				value = invocation.proceed();
				if (value != null) {
					ThreadCache.put(k, value);
				}
			}
			return value;
		}
		Cache cache = CacheHome.getCache(region);
		Object value = cache.get(k);
		if (value == null) {
			value = invocation.proceed();
			if (value != null) {
				cache.put(k, value);
			}
		}
		return value;
	}

	@Override
	public String toString() {
		return "@CacheResult(" + (threadLevel ? "thread" : region) + ", " + key + ") of " + method;
	}
}
