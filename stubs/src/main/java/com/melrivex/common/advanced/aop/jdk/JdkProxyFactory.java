package com.melrivex.common.advanced.aop.jdk;

import com.melrivex.common.advanced.aop.InterceptorChainInvocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * builds interface proxies (java.lang.reflect.Proxy) of an object: the proxy has every interface
 * of the object's class and its superclasses, and each call runs through the interceptors and then
 * on the object<br>
 * Replacement of the maker's library, written for this project.
 */
public class JdkProxyFactory {

	/**
	 * a proxy of the target with all its interfaces, whose calls run through the interceptors,
	 * outermost first
	 */
	public static Object create(Object target, MethodInterceptor... interceptors) {
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			collectInterfaces(c, interfaces);
		}
		MethodInterceptor[] chain = interceptors == null ? new MethodInterceptor[0] : interceptors.clone();
		ClassLoader loader = target.getClass().getClassLoader();
		if (loader == null) {
			loader = Thread.currentThread().getContextClassLoader();
		}
		return Proxy.newProxyInstance(loader, interfaces.toArray(new Class<?>[0]), (proxy, method, args) -> {
			return new InterceptorChainInvocation(proxy, method, args, chain) {
				@Override
				protected Object invokeTarget(Object[] arguments) throws Throwable {
					try {
						if (!method.canAccess(target)) {
							method.setAccessible(true);
						}
						return method.invoke(target, arguments);
					}
					catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
			}.proceed();
		});
	}

	private static void collectInterfaces(Class<?> c, Set<Class<?>> interfaces) {
		for (Class<?> i : c.getInterfaces()) {
			if (interfaces.add(i)) {
				collectInterfaces(i, interfaces);
			}
		}
	}
}
