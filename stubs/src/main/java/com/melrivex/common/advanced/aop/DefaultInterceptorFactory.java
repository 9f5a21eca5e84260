package com.melrivex.common.advanced.aop;

import java.lang.reflect.Method;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * gives a proxy the interceptors of each method, besides those that the method's annotations
 * bring (see {@link AnnotationInterceptors})<br>
 * Replacement of the maker's library, written for this project.
 */
public interface DefaultInterceptorFactory {
	/**
	 * the interceptors of the method, outermost first; annotationClasses are the classes of the
	 * annotations on the method
	 */
	MethodInterceptor[] getInterceptors(Method method, Set<Class<?>> annotationClasses);
}
