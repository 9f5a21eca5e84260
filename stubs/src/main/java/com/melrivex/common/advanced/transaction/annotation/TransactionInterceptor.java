package com.melrivex.common.advanced.transaction.annotation;

import com.melrivex.common.advanced.transaction.TransactionHome;
import com.melrivex.common.advanced.transaction.TransactionState;
import com.melrivex.common.advanced.transaction.monitor.TransactionInfo;
import com.melrivex.common.advanced.transaction.monitor.TransactionListenerHome;
import com.melrivex.common.advanced.type.ExecutionListener;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * runs the intercepted method in a transaction by its propagation rule: a transaction it begins
 * is committed when the method returns and rolled back when it throws; nested calls join the
 * outer transaction<br>
 * Replacement of the maker's library, written for this project.
 */
public class TransactionInterceptor implements MethodInterceptor {
	public static final int REQUIRED = 0;
	public static final int SUPPORTS = 1;
	public static final int MANDATORY = 2;
	public static final int REQUIRES_NEW = 3;
	public static final int NOT_SUPPORTED = 4;
	public static final int NEVER = 5;
	public static final int NESTED = 6;

	/**
	 * the method that began the current thread's transaction
	 */
	private static final ThreadLocal<Method> owner = new ThreadLocal<Method>();

	private final Method method;
	private final int propagation;
	private final int isolation;

	/**
	 * an interceptor for the method with the propagation code (see Transaction), the isolation
	 * level (-1 for the default) and the timeout in seconds (-1 for none; not enforced)
	 */
	public TransactionInterceptor(Method method, int propagation, int isolation, int timeout) {
		this.method = method;
		this.propagation = propagation;
		this.isolation = isolation;
	}

	/**
	 * an interceptor for the method as its annotation says
	 */
	public TransactionInterceptor(Method method, Transaction annotation) {
		this(method, annotation.propagation(), annotation.isolation(), annotation.timeout());
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		boolean active = TransactionHome.isActive();
		switch (propagation) {
		case SUPPORTS:
			return invocation.proceed();
		case MANDATORY:
			if (!active) {
				throw new IllegalStateException("No transaction for " + method);
			}
			return invocation.proceed();
		case NEVER:
			if (active) {
				throw new IllegalStateException("Transaction not allowed for " + method);
			}
			return invocation.proceed();
		case NOT_SUPPORTED: {
			TransactionState suspended = TransactionHome.suspend();
			Method suspendedOwner = owner.get();
			try {
				return invocation.proceed();
			} finally {
				TransactionHome.resume(suspended);
				owner.set(suspendedOwner);
			}
		}
		case REQUIRES_NEW: {
			TransactionState suspended = TransactionHome.suspend();
			Method suspendedOwner = owner.get();
			try {
				return runInNewTransaction(invocation);
			} finally {
				TransactionHome.resume(suspended);
				owner.set(suspendedOwner);
			}
		}
		default:
			if (active) {
				return invocation.proceed();
			}
			try {
				return runInNewTransaction(invocation);
			} finally {
				owner.remove();
			}
		}
	}

	private Object runInNewTransaction(MethodInvocation invocation) throws Throwable {
		TransactionHome.begin();
		TransactionHome.setIsolation(isolation);
		owner.set(method);
		ExecutionListener<TransactionInfo> listener = TransactionListenerHome.getListener();
		long serial = listener == null ? 0 : listener.onBegin(new TransactionInfo(method));
		Object result;
		try {
			result = invocation.proceed();
		} catch (Throwable e) {
			TransactionHome.rollback();
			if (listener != null) {
				listener.onError(serial, e);
			}
			throw e;
		}
		try {
			TransactionHome.commit();
		} catch (RuntimeException e) {
			if (listener != null) {
				listener.onError(serial, e);
			}
			throw e;
		}
		if (listener != null) {
			listener.onSuccess(serial);
		}
		return result;
	}
}
