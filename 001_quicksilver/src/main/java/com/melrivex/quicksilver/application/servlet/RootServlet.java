/*
 * Serves the context root either by rendering a page through a new PageServlet or by sending a
 * redirect. When a custom login page is enabled and its URL is not empty, a bare page name is
 * rendered and any other value is redirected to. Otherwise the built-in login page code is
 * rendered.
 */
package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.constant.QsParameter;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root servlet will be invoked when accessing the context root. It renders the default page of the
 * application.
 *
 * 上下文根 servlet，在访问上下文根时会被调用，用于显示页面。
 *
 */
public class RootServlet extends HttpServlet {

	private static final Logger logger = LoggerFactory.getLogger(RootServlet.class);

	private static final long serialVersionUID = 1L;

	private static final Pattern httpPattern = Pattern.compile("^http(s?)://", Pattern.CASE_INSENSITIVE);

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.trace("Open context root.");
		ActionContext ac = ActionContext.getThreadInstance();
		String url = QsParameter.getCustomLoginPageUrl();
		if (QsParameter.isCustomLoginPageEnabled() && !StringUtil.isEmpty(url)) {
			if (!httpPattern.matcher(url).find() && url.indexOf('/') == -1 && url.endsWith(".page")) { // NO SONAR
				ac.setPageCode(url.replaceAll(".page$", ""));
				new PageServlet().doGet(request, response);
			} else {
				response.sendRedirect(url);
			}
		} else {
			ac.setPageCode("Qs.OnlineUser.Login");
			new PageServlet().doGet(request, response);
		}
	}
}
