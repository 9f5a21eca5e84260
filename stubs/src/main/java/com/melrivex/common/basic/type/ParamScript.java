package com.melrivex.common.basic.type;

import com.melrivex.common.basic.text.TextIterator;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * JavaScript expression with ${name} parameters, such as ${AuditResult} == "Agree"; it is
 * compiled once (by Rhino) and evaluated with the parameter values in the order of
 * getParameterNames()<br>
 * Replacement of the maker's library, written for this project.
 */
public class ParamScript {
	private static final String VARIABLE_PREFIX = "__param";
	private static final String[] JAVA_ACCESS = { "Packages", "java", "javax", "org", "com", "edu", "net",
	    "getClass", "JavaAdapter", "JavaImporter" };
	private final String[] parameterNames;
	private final Script script;

	public ParamScript(String text) {
		List<String> names = new ArrayList<String>();
		TextIterator.Matcher placeholder = new TextIterator.Matcher("${", "}");
		TextIterator iterator = new TextIterator(text).addCapture(placeholder)
		    .addRetain(new TextIterator.Matcher("\"", "\"").addEscape("\\\"", 1))
		    .addRetain(new TextIterator.Matcher("'", "'").addEscape("\\'", 1));
		StringBuilder sb = new StringBuilder();
		while (iterator.find()) {
			String name = iterator.getMatchInner().trim();
			int index = names.indexOf(name);
			if (index < 0) {
				index = names.size();
				names.add(name);
			}
			sb.append(iterator.getBuffer()).append(VARIABLE_PREFIX).append(index);
		}
		sb.append(iterator.getBuffer());
		this.parameterNames = names.toArray(new String[names.size()]);
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			this.script = cx.compileString(sb.toString(), "ParamScript", 1, null);
		} finally {
			Context.exit();
		}
	}

	/**
	 * the distinct parameter names in the order of their first use
	 */
	public String[] getParameterNames() {
		return parameterNames.clone();
	}

	/**
	 * the value of the expression with the parameter values (in the order of getParameterNames()):
	 * a String, Boolean, Integer (a whole number), Double or Java object; undefined and null give
	 * null
	 */
	public Object eval(Object[] values) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			ScriptableObject scope = cx.initStandardObjects();
			// the expressions only compute: no access to Java packages
			for (String name : JAVA_ACCESS) {
				scope.delete(name);
			}
			for (int i = 0; i < parameterNames.length; i++) {
				Object value = values != null && i < values.length ? values[i] : null;
				ScriptableObject.putProperty(scope, VARIABLE_PREFIX + i, toJs(value, scope));
			}
			Object result = script.exec(cx, scope);
			if (result == null || result instanceof Undefined) {
				return null;
			}
			Object value = Context.jsToJava(result, Object.class);
			if (value instanceof Double) {
				double d = (Double)value;
				if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) <= Integer.MAX_VALUE) {
					return (int)d;
				}
			}
			return value;
		} finally {
			Context.exit();
		}
	}

	private static Object toJs(Object value, Scriptable scope) {
		if (value == null || value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number)value).doubleValue();
		}
		if (value instanceof java.util.UUID || value instanceof Character || value instanceof Enum) {
			return value.toString();
		}
		return Context.javaToJS(value, scope);
	}
}
