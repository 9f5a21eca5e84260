package com.melrivex.common.advanced.aop.cglib;

import com.melrivex.common.advanced.aop.InterceptorChainInvocation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.bytebuddy.implementation.bind.annotation.AllArguments;
import net.bytebuddy.implementation.bind.annotation.FieldValue;
import net.bytebuddy.implementation.bind.annotation.Origin;
import net.bytebuddy.implementation.bind.annotation.RuntimeType;
import net.bytebuddy.implementation.bind.annotation.SuperMethod;
import net.bytebuddy.implementation.bind.annotation.This;

import org.aopalliance.intercept.MethodInterceptor;

/**
 * where the generated proxy classes send every intercepted call; public only because the
 * generated classes call it<br>
 * Replacement of the maker's library, written for this project.
 */
public final class ProxyDispatcher {
	/**
	 * the name of the field of the generated class that holds the proxy's handler
	 */
	public static final String HANDLER_FIELD = "$$qsProxyHandler";

	private ProxyDispatcher() {
	}

	/**
	 * runs the call through the method's interceptors and then the target's own method; while the
	 * target constructor runs (no handler yet) the call goes straight to the target's method
	 */
	@RuntimeType
	public static Object intercept(@This Object proxy, @Origin Method method, @AllArguments Object[] args,
			@SuperMethod Method superMethod, @FieldValue(HANDLER_FIELD) ProxyHandler handler) throws Throwable {
		if (handler == null) {
			return invokeSuper(superMethod, proxy, args);
		}
		Method targetMethod = handler.getTargetMethod(method);
		MethodInterceptor[] interceptors = handler.getInterceptors(targetMethod);
		if (interceptors.length == 0) {
			return invokeSuper(superMethod, proxy, args);
		}
		return new InterceptorChainInvocation(proxy, targetMethod, args, interceptors) {
			@Override
			protected Object invokeTarget(Object[] arguments) throws Throwable {
				return invokeSuper(superMethod, proxy, arguments);
			}
		}.proceed();
	}

	private static Object invokeSuper(Method superMethod, Object proxy, Object[] args) throws Throwable {
		try {
			return superMethod.invoke(proxy, args);
		}
		catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
