package com.melrivex.common.advanced.transaction.monitor;

import com.melrivex.common.advanced.type.ExecutionInfo;

import java.lang.reflect.Method;

/**
 * one transaction: the method that began it<br>
 * Replacement of the maker's library, written for this project.
 */
public class TransactionInfo implements ExecutionInfo {
	private final Method method;

	public TransactionInfo(Method method) {
		this.method = method;
	}

	/**
	 * the method that began the transaction
	 */
	public Method getMethod() {
		return method;
	}

	/**
	 * the class and name of the method
	 */
	@Override
	public String getCode() {
		return method == null ? "" : method.getDeclaringClass().getName() + "." + method.getName();
	}

	@Override
	public String toString() {
		return "transaction=" + getCode();
	}
}
