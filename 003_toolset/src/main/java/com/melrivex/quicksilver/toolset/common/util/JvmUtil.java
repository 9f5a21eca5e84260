/*
 * Appends JAR files from one directory to the system class loader's search path at run time by
 * calling URLClassLoader's protected addURL through reflection. This needs a system class loader
 * that is a URLClassLoader; otherwise the cast throws ClassCastException.
 */
package com.melrivex.quicksilver.toolset.common.util;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashSet;
import java.util.Set;

public class JvmUtil {
	public static void loadJars(String directory, String... excludes) throws Exception {
		loadJars(directory, false, excludes);
	}

	public static void loadJars(String directory, boolean showMessage, String... excludes) throws Exception {
		URLClassLoader classLoader = (URLClassLoader) ClassLoader.getSystemClassLoader();
		Method addMethod = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
		addMethod.setAccessible(true);
		Set<String> set = new HashSet<String>();
		for (String exclude : excludes) {
			set.add(exclude);
		}
		File dir = new File(directory);
		if (showMessage) {
			System.out.println("JAR directory: " + dir.getCanonicalPath());
		}
		for (File file : dir.listFiles()) {
			if (showMessage) {
				System.out.println("Loading JAR file: " + file.getName());
			}
			String fileName = file.getName();
			// Strips a version suffix and the extension before matching excludes: "lib-1.2.3.jar"
			// becomes "lib", so excluding "lib" skips any version of it.
			String truncName = fileName.replaceAll("(-[\\d\\.]+)?\\.jar", "");
			if (file.isFile() && fileName.endsWith(".jar") && !set.contains(truncName)) {
				addMethod.invoke(classLoader, file.toURI().toURL());
			}
		}
	}
}
