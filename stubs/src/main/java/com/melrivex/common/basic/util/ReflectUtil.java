package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.SystemException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * reflection helpers; classes are loaded by the thread's context class loader (or this class's,
 * or the one JvmUtil.loadJars made), a failure to find or call throws SystemException
 * (UNEXPECTED), and an exception thrown by the called code itself is passed on unchecked (see
 * ExceptionUtil.getRuntimeException)<br>
 * Replacement of the maker's library, written for this project.
 */
public class ReflectUtil {
	private static SystemException failure(Throwable e, Object what) {
		return new SystemException(BasicExceptionCode.UNEXPECTED, e, String.valueOf(what));
	}

	/**
	 * the class of the name
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> getClass(String className) {
		String name = className.trim();
		ClassNotFoundException notFound = null;
		for (ClassLoader loader : new ClassLoader[] { Thread.currentThread().getContextClassLoader(),
		    ReflectUtil.class.getClassLoader(), JvmUtil.getJarLoader() }) {
			if (loader != null) {
				try {
					return (Class<T>)Class.forName(name, true, loader);
				} catch (ClassNotFoundException e) {
					notFound = notFound == null ? e : notFound;
				}
			}
		}
		throw failure(notFound, className);
	}

	/**
	 * a new instance of the class by its no-argument constructor
	 */
	public static <T> T newInstance(Class<T> cls) {
		return newInstance(getConstructor(cls));
	}

	/**
	 * a new instance of the named class by its no-argument constructor
	 */
	public static <T> T newInstance(String className) {
		return newInstance(ReflectUtil.<T>getClass(className));
	}

	/**
	 * a new instance of the named class by its no-argument constructor, checked to be of the type
	 */
	public static <T> T newInstance(Class<T> type, String className) {
		Class<?> cls = getClass(className);
		if (!type.isAssignableFrom(cls)) {
			throw failure(new ClassCastException(className + " is not a " + type.getName()), className);
		}
		return type.cast(newInstance(cls));
	}

	/**
	 * a new instance of the class by its constructor of the parameter types
	 */
	public static <T> T newInstance(Class<T> cls, Class<?>[] parameterTypes, Object... args) {
		return newInstance(getConstructor(cls, parameterTypes), args);
	}

	/**
	 * a new instance of the named class by its constructor of the parameter types
	 */
	public static <T> T newInstance(String className, Class<?>[] parameterTypes, Object... args) {
		return newInstance(ReflectUtil.<T>getClass(className), parameterTypes, args);
	}

	/**
	 * a new instance by the constructor with the arguments
	 */
	public static <T> T newInstance(Constructor<T> constructor, Object... args) {
		try {
			constructor.setAccessible(true);
			return constructor.newInstance(args);
		} catch (InvocationTargetException e) {
			throw ExceptionUtil.getRuntimeException(e.getCause());
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw failure(e, constructor);
		}
	}

	/**
	 * the constructor of the class with exactly the parameter types (public or not)
	 */
	public static <T> Constructor<T> getConstructor(Class<T> cls, Class<?>... parameterTypes) {
		try {
			return cls.getDeclaredConstructor(parameterTypes);
		} catch (NoSuchMethodException e) {
			throw failure(e, cls.getName());
		}
	}

	/**
	 * the method of the class (public, inherited, or declared by the class or a superclass) with
	 * exactly the parameter types
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
		try {
			return cls.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
				try {
					Method method = c.getDeclaredMethod(name, parameterTypes);
					method.setAccessible(true);
					return method;
				} catch (NoSuchMethodException e2) {
					// try the superclass
				}
			}
			throw failure(e, cls.getName() + "." + name);
		}
	}

	/**
	 * the method of the class of the name whose parameters accept arguments of the given types
	 * (for instance a parameter of an interface that the argument's class implements); an exact
	 * match is preferred
	 */
	public static Method getGeneralMethod(Class<?> cls, String name, Class<?>[] argumentTypes) {
		try {
			return cls.getMethod(name, argumentTypes);
		} catch (NoSuchMethodException e) {
			for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (method.getName().equals(name) && accepts(method.getParameterTypes(), argumentTypes)) {
						method.setAccessible(true);
						return method;
					}
				}
			}
			throw failure(e, cls.getName() + "." + name);
		}
	}

	private static boolean accepts(Class<?>[] parameterTypes, Class<?>[] argumentTypes) {
		if (parameterTypes.length != argumentTypes.length) {
			return false;
		}
		for (int i = 0; i < parameterTypes.length; i++) {
			if (argumentTypes[i] != null && !wrap(parameterTypes[i]).isAssignableFrom(wrap(argumentTypes[i]))) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) {
			return Integer.class;
		}
		if (c == long.class) {
			return Long.class;
		}
		if (c == boolean.class) {
			return Boolean.class;
		}
		if (c == double.class) {
			return Double.class;
		}
		if (c == float.class) {
			return Float.class;
		}
		if (c == short.class) {
			return Short.class;
		}
		if (c == byte.class) {
			return Byte.class;
		}
		if (c == char.class) {
			return Character.class;
		}
		return Void.class;
	}

	/**
	 * calls the method on the target (ignored for a static method) with the arguments and returns
	 * its result
	 */
	public static Object invoke(Method method, Object target, Object... args) {
		try {
			method.setAccessible(true);
			return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
		} catch (InvocationTargetException e) {
			throw ExceptionUtil.getRuntimeException(e.getCause());
		} catch (IllegalAccessException | IllegalArgumentException e) {
			throw failure(e, method);
		}
	}

	/**
	 * calls the object's method of the name that takes no arguments and returns its result
	 */
	public static Object invoke(Object target, String methodName) {
		return invoke(getMethod(target.getClass(), methodName), target);
	}

	/**
	 * calls the method that the target names, "package.Class.method" (or "package.Class#method"),
	 * with the arguments: a static method directly, otherwise on a new instance of the class made
	 * by its no-argument constructor; returns the method's result
	 */
	public static Object invoke(String target, Class<?>[] parameterTypes, Object... args) {
		String text = target.trim();
		int index = text.indexOf('#');
		if (index < 0) {
			index = text.lastIndexOf('.');
		}
		if (index < 0) {
			throw failure(new IllegalArgumentException("no method in " + target), target);
		}
		Class<?> cls = getClass(text.substring(0, index));
		Method method = getGeneralMethod(cls, text.substring(index + 1), parameterTypes);
		Object instance = Modifier.isStatic(method.getModifiers()) ? null : newInstance(cls);
		return invoke(method, instance, args);
	}

	/**
	 * text of the object with the values of its fields (its class's and its superclasses', static
	 * ones left out), such as "Message{id=1, name=a}"
	 */
	public static String toString(Object object) {
		if (object == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('{');
		boolean first = true;
		for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				Object value;
				try {
					field.setAccessible(true);
					value = field.get(object);
				} catch (RuntimeException | IllegalAccessException e) {
					value = "?";
				}
				sb.append(first ? "" : ", ").append(field.getName()).append('=').append(value);
				first = false;
			}
		}
		return sb.append('}').toString();
	}
}
