package com.melrivex.common.advanced.log;

import com.melrivex.common.advanced.log.log4j2.Log4j2LogProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/**
 * starts the logging back end of the application or tool<br>
 * Replacement of the maker's library, written for this project.
 */
public class LogHome {
	private static LogProvider provider;

	/**
	 * builds the provider of the class named (Log4j2LogProvider when empty) with the config file
	 * (null: the back end's default) and the arguments that the config file may use, and starts it
	 */
	public static void initialize(String providerClass, String configFile, Map<String, String> args) {
		LogProvider p;
		if (providerClass == null || providerClass.trim().isEmpty()) {
			p = new Log4j2LogProvider(configFile, args);
		}
		else {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				Class<?> cls = Class.forName(providerClass.trim(), true, loader != null ? loader : LogHome.class.getClassLoader());
				p = (LogProvider) cls.getConstructor(String.class, Map.class).newInstance(configFile, args);
			}
			catch (InvocationTargetException e) {
				throw new IllegalStateException("Cannot create log provider " + providerClass, e.getCause());
			}
			catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("Cannot create log provider " + providerClass, e);
			}
		}
		setLogProvider(p);
	}

	/**
	 * starts the provider; it takes the place of the one set before
	 */
	public static synchronized void setLogProvider(LogProvider logProvider) {
		provider = logProvider;
		logProvider.start();
	}
}
