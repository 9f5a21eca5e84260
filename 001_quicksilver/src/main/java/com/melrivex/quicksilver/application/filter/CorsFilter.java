package com.melrivex.quicksilver.application.filter;

import com.melrivex.common.basic.util.StringUtil;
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
 * Cross-origin filter: answers a request that carries an Origin header as the CORS mode
 * (system parameter QsCorsMode, edited by Misc.saveCorsConfig) says. AllowAll allows every
 * origin, AllowWhiteList only the origins of TsCorsOrigin, DenyAll none. An allowed origin is
 * echoed in Access-Control-Allow-Origin (with credentials); a preflight (OPTIONS) is answered
 * here, 200 when allowed and 403 when not. Requests without an Origin pass unchanged.
 */
public class CorsFilter implements Filter {

	@Override
	public void init(FilterConfig config) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) resp;
		String origin = request.getHeader("Origin");
		if (StringUtil.isEmpty(origin)) {
			chain.doFilter(req, resp);
			return;
		}
		boolean allowed = isAllowed(origin);
		if (allowed) {
			response.setHeader("Access-Control-Allow-Origin", origin);
			response.setHeader("Access-Control-Allow-Credentials", "true");
			response.addHeader("Vary", "Origin");
		}
		if ("OPTIONS".equals(request.getMethod()) && request.getHeader("Access-Control-Request-Method") != null) {
			if (allowed) {
				response.setHeader("Access-Control-Allow-Methods", "GET, POST, OPTIONS");
				String headers = request.getHeader("Access-Control-Request-Headers");
				if (!StringUtil.isEmpty(headers)) {
					response.setHeader("Access-Control-Allow-Headers", headers);
				}
				response.setStatus(HttpServletResponse.SC_OK);
			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
			return;
		}
		chain.doFilter(req, resp);
	}

	private boolean isAllowed(String origin) {
		String mode = QsParameter.getCorsMode();
		if (QsParameterValue.CORS_MODE_ALLOW_ALL.equals(mode)) {
			return true;
		}
		if (QsParameterValue.CORS_MODE_ALLOW_WHITE_LIST.equals(mode)) {
			return MiscHome.getDao().getCorsWhiteListSet(DaoContext.getDefaultInstance()).contains(origin);
		}
		return false;
	}

	@Override
	public void destroy() {
	}
}
