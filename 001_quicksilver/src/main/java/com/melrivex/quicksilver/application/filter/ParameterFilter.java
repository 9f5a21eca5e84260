/*
 * When a request carries _paramkey_, the filter loads the argument object stored under that UUID
 * through MiscHome. It then wraps the request in a JDK proxy whose parameter methods read a merged
 * map. The Interceptor builds this map once per request. Stored values go in first, each turned
 * into a string, and then the request's own parameters, which replace any stored key of the same
 * name. Requests without the key pass through untouched.
 */
package com.melrivex.quicksilver.application.filter;

import com.melrivex.common.advanced.aop.jdk.JdkProxyFactory;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.misc.MiscHome;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 参数传递过滤器，实现长URL的参数传递协议
 * <p>
 * 请求中带有参数[_paramkey_]时，把此参数的值作为数据库中的KEY去取出对应的实际参数值，并与请求中原有的参数合并作为最终的参数
 */
public class ParameterFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(ParameterFilter.class);

	private static final String paramName = "_paramkey_";

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		String key = req.getParameter(ParameterFilter.paramName);
		if (!StringUtil.isEmpty(key)) {
			ServiceContext sc = ServiceContext.getDefaultInstance();
			// A value that is not a UUID makes fromString throw IllegalArgumentException, which
			// leaves this filter before the chain runs.
			UUID uuid = UUID.fromString(key);
			JSONObject json = MiscHome.getService().getLongUrlArguments(sc, uuid);
			Interceptor interceptor = new Interceptor(req, json);
			// Later filters and the servlet see the proxy. Calls other than the four parameter
			// methods go on to the original request.
			req = (ServletRequest) JdkProxyFactory.create(req, interceptor);
		}
		chain.doFilter(req, res);
	}

	public static class Interceptor implements MethodInterceptor {

		private Map<String, String[]> parameterMap = new HashMap<String, String[]>();

		public Interceptor(ServletRequest requset, JSONObject json) {
			for (String key : json.keySet()) {
				// JSON null values are skipped, so such a key is absent unless the request itself
				// supplies it.
				if (!json.isNull(key)) {
					// Each value becomes a single string: the number 5 becomes "5", and a nested
					// object becomes its JSON text.
					String value = json.get(key).toString();
					parameterMap.put(key, new String[] { value });
					logger.trace("set parameter: {}={}", key, value);
				}
			}
			for (Map.Entry<String, String[]> entry : requset.getParameterMap().entrySet()) {
				String key = entry.getKey();
				if (parameterMap.containsKey(key)) {
					logger.warn("parameter duplicated: key={}", key);
				}
				// On a duplicate key the request's values win, and the warning is the only trace
				// that the stored value was replaced.
				parameterMap.put(key, entry.getValue());
			}
		}

		@Override
		public Object invoke(MethodInvocation invocation) throws Throwable {
			String methodName = invocation.getMethod().getName();
			if (methodName.equals("getParameterMap")) {
				return this.parameterMap;
			} else if (methodName.equals("getParameterNames")) {
				return Collections.enumeration(this.parameterMap.keySet());
			} else if (methodName.equals("getParameter")) {
				String name = (String) invocation.getArguments()[0];
				Object[] values = this.parameterMap.get(name);
				// Only the first value is returned, which matches the servlet contract for
				// multi-valued parameters.
				return values == null ? null : values[0];
			} else if (methodName.equals("getParameterValues")) {
				String name = (String) invocation.getArguments()[0];
				return this.parameterMap.get(name);
			}
			return invocation.proceed();
		}

	}

}
