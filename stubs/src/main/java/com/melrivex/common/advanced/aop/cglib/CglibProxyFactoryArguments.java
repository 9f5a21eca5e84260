package com.melrivex.common.advanced.aop.cglib;

import com.melrivex.common.advanced.aop.DefaultInterceptorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * what a class proxy is built from: the target class, the constructor to call and its arguments,
 * the factory of the methods' interceptors and a name for the proxied object<br>
 * Replacement of the maker's library, written for this project.
 */
public class CglibProxyFactoryArguments<T> {
	private String objectName;
	private Class<? extends T> targetClass;
	private Class<?>[] constructorParameterTypes = new Class<?>[0];
	private final List<Object> constructorArguments = new ArrayList<Object>();
	private DefaultInterceptorFactory defaultInterceptorFactory;

	/**
	 * the name of the proxied object, used in logs and in the proxy's toString
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * sets the name of the proxied object
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * the class that the proxy extends
	 */
	public Class<? extends T> getTargetClass() {
		return targetClass;
	}

	/**
	 * sets the class that the proxy extends
	 */
	@SuppressWarnings("unchecked")
	public void setTargetClass(Class<?> targetClass) {
		this.targetClass = (Class<? extends T>)targetClass;
	}

	/**
	 * the parameter types of the target constructor to call; empty for the no-argument one
	 */
	public Class<?>[] getConstructorParameterTypes() {
		return constructorParameterTypes;
	}

	/**
	 * sets the parameter types of the target constructor to call
	 */
	public void setConstructorParameterTypes(Class<?>[] constructorParameterTypes) {
		this.constructorParameterTypes = constructorParameterTypes == null ? new Class<?>[0] : constructorParameterTypes;
	}

	/**
	 * the constructor arguments added so far, in order
	 */
	public List<Object> getConstructorArguments() {
		return Collections.unmodifiableList(constructorArguments);
	}

	/**
	 * appends constructor arguments after those added before
	 */
	public void addConstructorArguments(Object[] args) {
		if (args != null) {
			Collections.addAll(constructorArguments, args);
		}
	}

	/**
	 * the factory that gives each method its interceptors
	 */
	public DefaultInterceptorFactory getDefaultInterceptorFactory() {
		return defaultInterceptorFactory;
	}

	/**
	 * sets the factory that gives each method its interceptors
	 */
	public void setDefaultInterceptorFactory(DefaultInterceptorFactory defaultInterceptorFactory) {
		this.defaultInterceptorFactory = defaultInterceptorFactory;
	}
}
