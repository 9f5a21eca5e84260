package com.melrivex.common.advanced.cache.annotation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * a parsed key template of {@link CacheResult}: literal text and &lt;...&gt; parts that take
 * values from the arguments or from the called object<br>
 * Replacement of the maker's library, written for this project.
 */
public class CacheKeyTemplate {
	private static final Map<String, Method> getters = new ConcurrentHashMap<String, Method>();

	private final String template;
	/** literal strings and Part objects, in order */
	private final List<Object> pieces = new ArrayList<Object>();

	/**
	 * parses the template; throws IllegalArgumentException for a malformed part
	 */
	public CacheKeyTemplate(String template) {
		this.template = template;
		int pos = 0;
		while (pos < template.length()) {
			int start = template.indexOf('<', pos);
			if (start < 0) {
				pieces.add(template.substring(pos));
				break;
			}
			int end = template.indexOf('>', start);
			if (end < 0) {
				throw new IllegalArgumentException("Unclosed '<' in cache key " + template);
			}
			if (start > pos) {
				pieces.add(template.substring(pos, start));
			}
			pieces.add(new Part(template, template.substring(start + 1, end)));
			pos = end + 1;
		}
	}

	/**
	 * the key for a call of a method of target with the arguments
	 */
	public String evaluate(Object target, Object[] args) {
		StringBuilder sb = new StringBuilder();
		for (Object piece : pieces) {
			if (piece instanceof Part) {
				sb.append(((Part) piece).evaluate(target, args));
			}
			else {
				sb.append((String) piece);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return template;
	}

	private static class Part {
		/** argument index, or -1 for the called object */
		private final int index;
		private final String[] calls;
		private final String template;

		Part(String template, String text) {
			this.template = template;
			String[] names = text.trim().split("\\.");
			if (names[0].equals("this")) {
				index = -1;
			}
			else {
				try {
					index = Integer.parseInt(names[0]);
				}
				catch (NumberFormatException e) {
					throw new IllegalArgumentException("Bad part <" + text + "> in cache key " + template);
				}
			}
			calls = new String[names.length - 1];
			for (int i = 1; i < names.length; i++) {
				String call = names[i].trim();
				if (!call.endsWith("()")) {
					throw new IllegalArgumentException("Bad part <" + text + "> in cache key " + template);
				}
				calls[i - 1] = call.substring(0, call.length() - 2);
			}
		}

		String evaluate(Object target, Object[] args) {
			Object value;
			if (index < 0) {
				value = target;
			}
			else if (args != null && index < args.length) {
				value = args[index];
			}
			else {
				throw new IllegalArgumentException("Cache key " + template + " names argument " + index + " of a call with "
						+ (args == null ? 0 : args.length));
			}
			for (String call : calls) {
				if (value == null) {
					break;
				}
				value = invoke(value, call);
			}
			return String.valueOf(value);
		}

		private Object invoke(Object value, String name) {
			Class<?> cls = value.getClass();
			Method m = getters.computeIfAbsent(cls.getName() + "#" + name, k -> {
				try {
					Method found = cls.getMethod(name);
					found.trySetAccessible();
					return found;
				}
				catch (NoSuchMethodException e) {
					throw new IllegalArgumentException("No method " + name + "() of " + cls.getName() + " for cache key " + template);
				}
			});
			try {
				return m.invoke(value);
			}
			catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new IllegalStateException(cause);
			}
			catch (IllegalAccessException e) {
				throw new IllegalStateException("Cannot call " + m + " for cache key " + template, e);
			}
		}
	}
}
