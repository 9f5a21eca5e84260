package com.melrivex.common.advanced.aop;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * interceptors that a method's annotations bring: for an annotation A, the class named A's name +
 * "Interceptor" (e.g. cache.annotation.CacheResult gives cache.annotation.CacheResultInterceptor)
 * built with its public constructor (Method, A); annotations without such a class bring none<br>
 * Replacement of the maker's library, written for this project.
 */
public class AnnotationInterceptors {
	private static final Logger logger = LoggerFactory.getLogger(AnnotationInterceptors.class);

	/**
	 * the classes of the annotations on the method
	 */
	public static Set<Class<?>> getAnnotationClasses(Method method) {
		Set<Class<?>> set = new LinkedHashSet<Class<?>>();
		for (Annotation a : method.getAnnotations()) {
			set.add(a.annotationType());
		}
		return set;
	}

	/**
	 * the interceptors that the annotations on the method bring, in the order of the annotations
	 */
	public static List<MethodInterceptor> getInterceptors(Method method) {
		List<MethodInterceptor> list = new ArrayList<MethodInterceptor>();
		for (Annotation a : method.getAnnotations()) {
			MethodInterceptor interceptor = create(method, a);
			if (interceptor != null) {
				list.add(interceptor);
			}
		}
		return list;
	}

	private static MethodInterceptor create(Method method, Annotation annotation) {
		Class<? extends Annotation> type = annotation.annotationType();
		Class<?> cls;
		try {
			cls = Class.forName(type.getName() + "Interceptor", true, type.getClassLoader());
		}
		catch (ClassNotFoundException e) {
			return null;
		}
		if (!MethodInterceptor.class.isAssignableFrom(cls)) {
			return null;
		}
		Constructor<?> constructor;
		try {
			constructor = cls.getConstructor(Method.class, type);
		}
		catch (NoSuchMethodException e) {
			logger.warn("{} has no public constructor ({}, {}), annotation {} on {} is not applied",
					cls.getName(), Method.class.getSimpleName(), type.getSimpleName(), type.getSimpleName(), method);
			return null;
		}
		try {
			return (MethodInterceptor) constructor.newInstance(method, annotation);
		}
		catch (InvocationTargetException e) {
			throw new IllegalStateException("Cannot create " + cls.getName() + " for " + method, e.getCause());
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + cls.getName() + " for " + method, e);
		}
	}
}
