/*
 * Adds CORS response headers to requests whose Origin passes isAllowed, echoing that origin with
 * credentials allowed, and answers preflight requests itself instead of passing them down the
 * chain. isAllowed reads the CORS mode parameter on every request: allow-all admits any origin,
 * white-list admits only origins in the DAO's white-list set, and any other mode admits none.
 * Requests with no Origin header or a refused one go down the chain with no CORS headers added.
 */
package com.melrivex.quicksilver.application.filter;

import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsParameterValue;
import com.melrivex.quicksilver.misc.MiscHome;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 跨域过滤器：按参数QsCorsMode（AllowAll、AllowWhiteList、DenyAll）和白名单TsCorsOrigin，允许其他来源的浏览器访问，
 * 允许时回应CORS头并直接答复预检请求。
 */
public class CorsFilter implements Filter {

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		String origin = request.getHeader("Origin");
		if (origin != null && isAllowed(origin)) {
			// The request's own origin is echoed rather than "*", since browsers refuse "*" when
			// credentials are allowed.
			response.setHeader("Access-Control-Allow-Origin", origin);
			response.setHeader("Access-Control-Allow-Credentials", "true");
			// Tells caches that the answer differs by Origin, so one origin's headers are not
			// served to another.
			response.addHeader("Vary", "Origin");
			String method = request.getHeader("Access-Control-Request-Method");
			// Only an OPTIONS request carrying Access-Control-Request-Method counts as a
			// preflight; a plain OPTIONS request continues down the chain.
			if ("OPTIONS".equals(request.getMethod()) && method != null) {
				// A preflight: answered here, it reaches no servlet.
				response.setHeader("Access-Control-Allow-Methods", method);
				String headers = request.getHeader("Access-Control-Request-Headers");
				if (headers != null) {
					response.setHeader("Access-Control-Allow-Headers", headers);
				}
				return;
			}
		}
		chain.doFilter(req, res);
	}

	private static boolean isAllowed(String origin) {
		String mode = QsParameter.getCorsMode();
		if (QsParameterValue.CORS_MODE_ALLOW_ALL.equals(mode)) {
			return true;
		}
		return QsParameterValue.CORS_MODE_ALLOW_WHITE_LIST.equals(mode)
				&& MiscHome.getDao().getCorsWhiteListSet(DaoContext.getDefaultInstance()).contains(origin);
	}

}
