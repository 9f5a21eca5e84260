package com.melrivex.common.advanced.aop.cglib;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.modifier.Visibility;
import net.bytebuddy.dynamic.loading.ClassInjector;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodDelegation;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * builds class proxies: an instance of a generated subclass of the target class whose public and
 * protected methods run through the interceptors that the arguments' interceptor factory and the methods'
 * annotations give. The subclass is generated with ByteBuddy, which needs no --add-opens on Java
 * 17; one subclass is generated per target class and shared by its proxies.<br>
 * Replacement of the maker's library, written for this project.
 */
public class CglibProxyFactory {
	private static final Map<Class<?>, Class<?>> proxyClasses = new ConcurrentHashMap<Class<?>, Class<?>>();

	/**
	 * a new proxy built from the arguments; the target constructor that the arguments name is run
	 */
	public static <T> T create(CglibProxyFactoryArguments<T> args) {
		Class<? extends T> targetClass = args.getTargetClass();
		if (targetClass == null) {
			throw new IllegalArgumentException("No target class for proxy " + args.getObjectName());
		}
		@SuppressWarnings("unchecked")
		Class<? extends T> proxyClass = (Class<? extends T>) proxyClasses.computeIfAbsent(targetClass, CglibProxyFactory::generate);
		try {
			Constructor<? extends T> constructor = proxyClass.getConstructor(args.getConstructorParameterTypes());
			T proxy = constructor.newInstance(args.getConstructorArguments().toArray());
			ProxyHandler handler = new ProxyHandler(args.getObjectName(), targetClass, args.getDefaultInterceptorFactory());
			proxyClass.getField(ProxyDispatcher.HANDLER_FIELD).set(proxy, handler);
			return proxy;
		}
		catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new IllegalStateException("Cannot create proxy " + args.getObjectName() + " of " + targetClass.getName(), cause);
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create proxy " + args.getObjectName() + " of " + targetClass.getName(), e);
		}
	}

	private static Class<?> generate(Class<?> targetClass) {
		ClassLoader loader = targetClass.getClassLoader();
		ClassLoadingStrategy<ClassLoader> strategy = ClassInjector.UsingReflection.isAvailable()
				? ClassLoadingStrategy.Default.INJECTION : ClassLoadingStrategy.Default.WRAPPER;
		return new ByteBuddy()
				.subclass(targetClass)
				.name(targetClass.getName() + "$$QsProxy")
				.defineField(ProxyDispatcher.HANDLER_FIELD, ProxyHandler.class, Visibility.PUBLIC)
				.method(ElementMatchers.isPublic().or(ElementMatchers.isProtected())
						.and(ElementMatchers.not(ElementMatchers.isStatic()))
						.and(ElementMatchers.not(ElementMatchers.isFinal()))
						.and(ElementMatchers.not(ElementMatchers.isAbstract()))
						.and(ElementMatchers.not(ElementMatchers.isDeclaredBy(Object.class))))
				.intercept(MethodDelegation.to(ProxyDispatcher.class))
				.make()
				.load(loader, strategy)
				.getLoaded();
	}
}
