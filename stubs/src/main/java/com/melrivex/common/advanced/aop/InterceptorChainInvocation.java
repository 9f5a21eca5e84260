package com.melrivex.common.advanced.aop;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * one call of a proxied method running through its interceptors: each proceed() hands on to the
 * next interceptor, the last one to the target<br>
 * Replacement of the maker's library, written for this project.
 */
public abstract class InterceptorChainInvocation implements MethodInvocation {
	private final Object proxy;
	private final Method method;
	private final Object[] arguments;
	private final MethodInterceptor[] interceptors;
	private int index = 0;

	/**
	 * a call of the method on the proxy with the arguments, through the interceptors
	 */
	protected InterceptorChainInvocation(Object proxy, Method method, Object[] arguments, MethodInterceptor[] interceptors) {
		this.proxy = proxy;
		this.method = method;
		this.arguments = arguments == null ? new Object[0] : arguments;
		this.interceptors = interceptors == null ? new MethodInterceptor[0] : interceptors;
	}

	/**
	 * runs the target's own method with the (possibly changed) arguments
	 */
	protected abstract Object invokeTarget(Object[] args) throws Throwable;

	@Override
	public Object proceed() throws Throwable {
		if (index < interceptors.length) {
			MethodInterceptor interceptor = interceptors[index++];
			try {
				return interceptor.invoke(this);
			}
			finally {
				index--;
			}
		}
		return invokeTarget(arguments);
	}

	@Override
	public Method getMethod() {
		return method;
	}

	@Override
	public Object[] getArguments() {
		return arguments;
	}

	@Override
	public Object getThis() {
		return proxy;
	}

	@Override
	public AccessibleObject getStaticPart() {
		return method;
	}
}
