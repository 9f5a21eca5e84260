/*
 * Checks each request before its servlet runs: unless the path bypasses the session or the call
 * came through the web service, the session's online user has its last access time refreshed,
 * which fails when the session has none. A path ending in ".jsp" is refused unless SpecialPath
 * lets it be reached directly. Any failure is answered by the handler matching the path's suffix
 * (".data", ".file", else a page) and the chain stops; otherwise the request goes on. The
 * web-service check reads the thread's ActionContext, which must already be set when this filter
 * runs.
 */
package com.melrivex.quicksilver.application.filter;

import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.SpecialPathHome;
import com.melrivex.quicksilver.user.OnlineUserHome;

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
 * 会话过滤器，在ContextFilter之后：除了SpecialPath中可绕过会话的路径和旧WebService调用，请求必须有在线用户，并刷新其最近访问时间；
 * JSP只有SpecialPath允许时才能直接访问。
 */
public class SessionFilter implements Filter {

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
		// The path as SpecialPath patterns name it: the servlet path without the leading "/".
		String path = request.getServletPath().replaceFirst("^/", "");
		try {
			ServiceContext sc = ServiceContext.getDefaultInstance();
			boolean bypass = SpecialPathHome.getService().isBypassSession(sc, path);
			if (!bypass && !ActionContext.getThreadInstance().isFromWebService()) {
				// Throws Qs.Auth.SessionInvalid when the session has no online user.
				OnlineUserHome.getService().refreshLastAccessTime(request.getSession());
			}
			// Checked even on bypass paths and web-service calls, so bypassing the session does
			// not by itself open a JSP.
			if (path.endsWith(".jsp") && !SpecialPathHome.getService().isJspDirectlyAccessible(sc, path)) {
				throw new BusinessException("Qs.Auth.CannotAccessJspDirectly");
			}
		} catch (Throwable e) {
			// Throwable is caught, so any failure, not just a BusinessException, is answered in
			// the format the path's suffix asks for.
			if (path.endsWith(".data")) {
				ApplicationUtil.handleDataException(request, response, e);
			} else if (path.endsWith(".file")) {
				ApplicationUtil.handleFileException(request, response, e);
			} else {
				ApplicationUtil.handlePageException(request, response, e);
			}
			return;
		}
		chain.doFilter(req, res);
	}

}
