package com.melrivex.common.advanced.aop.cglib;

import com.melrivex.common.advanced.aop.AnnotationInterceptors;
import com.melrivex.common.advanced.aop.DefaultInterceptorFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * what one class proxy knows: its name, the target class and the interceptors of each method,
 * worked out on the first call of the method<br>
 * Replacement of the maker's library, written for this project.
 */
public final class ProxyHandler {
	private static final MethodInterceptor[] NONE = new MethodInterceptor[0];

	private final String objectName;
	private final Class<?> targetClass;
	private final DefaultInterceptorFactory factory;
	private final Map<Method, MethodInterceptor[]> interceptors = new ConcurrentHashMap<Method, MethodInterceptor[]>();
	private final Map<Method, Method> targetMethods = new ConcurrentHashMap<Method, Method>();

	ProxyHandler(String objectName, Class<?> targetClass, DefaultInterceptorFactory factory) {
		this.objectName = objectName;
		this.targetClass = targetClass;
		this.factory = factory;
	}

	/**
	 * the target class's own public method for the called one: the most specific declaration,
	 * which carries the annotations that apply
	 */
	Method getTargetMethod(Method called) {
		return targetMethods.computeIfAbsent(called, m -> {
			try {
				return targetClass.getMethod(m.getName(), m.getParameterTypes());
			}
			catch (NoSuchMethodException e) {
				return m;
			}
		});
	}

	/**
	 * the interceptors of the method, outermost first: those of the factory, then those of the
	 * method's annotations
	 */
	MethodInterceptor[] getInterceptors(Method targetMethod) {
		return interceptors.computeIfAbsent(targetMethod, m -> {
			List<MethodInterceptor> list = new ArrayList<MethodInterceptor>();
			if (factory != null) {
				MethodInterceptor[] a = factory.getInterceptors(m, AnnotationInterceptors.getAnnotationClasses(m));
				if (a != null) {
					Collections.addAll(list, a);
				}
			}
			list.addAll(AnnotationInterceptors.getInterceptors(m));
			return list.isEmpty() ? NONE : list.toArray(NONE);
		});
	}

	@Override
	public String toString() {
		return "proxy " + objectName + " of " + targetClass.getName();
	}
}
