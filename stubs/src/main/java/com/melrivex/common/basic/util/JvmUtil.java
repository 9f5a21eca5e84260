package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * helpers for the running JVM<br>
 * Replacement of the maker's library, written for this project.
 */
public class JvmUtil {
	private static final Logger logger = LoggerFactory.getLogger(JvmUtil.class);
	/** the class loader made by loadJars when it could not add to an existing one */
	private static volatile ClassLoader jarLoader;

	/**
	 * makes the classes of the jars in the directory loadable: they are added to the thread's
	 * context class loader if it offers a way outside the JDK (Jetty's addClassPath, or an addURL
	 * method as other web application class loaders have); otherwise a new class loader over the
	 * jars, with the context class loader as parent, becomes the thread's context class loader and
	 * is searched by ReflectUtil.getClass. Returns the class loader that loads them.
	 */
	public static ClassLoader loadJars(String directory) {
		File[] jars = new File(directory).listFiles((dir, name) -> name.toLowerCase().endsWith(".jar"));
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = JvmUtil.class.getClassLoader();
		}
		if (jars == null || jars.length == 0) {
			return loader;
		}
		Arrays.sort(jars);
		List<URL> urls = new ArrayList<URL>();
		for (File jar : jars) {
			try {
				urls.add(jar.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, jar.getPath());
			}
		}
		Method addClassPath = findPublicMethod(loader.getClass(), "addClassPath", String.class);
		if (addClassPath != null) {
			try {
				for (File jar : jars) {
					addClassPath.invoke(loader, jar.getAbsolutePath());
				}
				logger.info("{} jars of {} added to the class path of the class loader", jars.length, directory);
				return loader;
			} catch (ReflectiveOperationException | RuntimeException e) {
				logger.warn("cannot add jars to the class path of the class loader", e);
			}
		}
		Method addUrl = findAddUrl(loader.getClass());
		if (addUrl != null) {
			try {
				for (URL url : urls) {
					addUrl.invoke(loader, url);
				}
				logger.info("{} jars of {} added to the class loader", urls.size(), directory);
				return loader;
			} catch (ReflectiveOperationException | RuntimeException e) {
				logger.warn("cannot add jars to the class loader, using a child class loader", e);
			}
		}
		URLClassLoader child = new URLClassLoader(urls.toArray(new URL[urls.size()]), loader);
		Thread.currentThread().setContextClassLoader(child);
		jarLoader = child;
		logger.info("{} jars of {} loaded by a child class loader", urls.size(), directory);
		return child;
	}

	/**
	 * the class loader that loadJars made over the jars, or null if it added them to an existing
	 * class loader
	 */
	static ClassLoader getJarLoader() {
		return jarLoader;
	}

	private static Method findPublicMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
		if (cls.getModule().isNamed()) {
			return null;
		}
		try {
			return cls.getMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Method findAddUrl(Class<?> cls) {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			if (c.getModule().isNamed()) {
				return null;
			}
			try {
				Method method = c.getDeclaredMethod("addURL", URL.class);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// try the superclass
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}
}
