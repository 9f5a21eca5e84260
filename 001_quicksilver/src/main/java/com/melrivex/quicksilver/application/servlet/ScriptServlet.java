package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.servlet.type.ActionMethod;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.registry.Registry;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet processes the get/post request against a normal action method of action class which
 * returns a {@linkplain ScriptResult}. <br/>
 * It creates an ActionContext instance filled with the "args" request parameter.<br/>
 * If the return type of the invoked action method is not {@linkplain ScriptResult}, the invocation
 * fails and the error is handled as a script exception.<br/>
 * 
 */
public class ScriptServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET requests are handled exactly like POST.
		doPost(request, response);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			String path = request.getServletPath();
			// The method name is the last path segment without its suffix, e.g. "/a/b/list.script"
			// gives "list". A path without '.' makes substring throw, which ends in the script
			// exception handler below.
			String methodName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
			ActionMethod am = Registry.getActionMethod(methodName);
			// The return type must be exactly ScriptResult; a subclass return type is rejected
			// too.
			if (am.getMethod().getReturnType() != ScriptResult.class) {
				throw new PlainSystemException(
						"Invalid invocation: cannot call this method through '.script' suffix.");
			}
			ActionContext ac = new ActionContext();
			// "args" is optional; without it the context carries no arguments.
			if (request.getParameter("args") != null) {
				ac.setArguments(RequestUtil.getJsonObject(request, "args"));
			}

			ScriptResult result = (ScriptResult) ReflectUtil.invoke(am.getMethod(), am.getAction(),
					new Object[] { ac });

			// The ETag is checked first, so a matching If-None-Match returns 304 before
			// Last-Modified is looked at. A null ETag throws here and is handled as a script
			// exception.
			String eTag = result.getETag();
			if (eTag.equals(request.getHeader("If-None-Match"))) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			response.setHeader("ETag", eTag);

			long lastModified = result.getLastModified();
			// getDateHeader returns -1 when the header is absent, so without it the body is always
			// sent unless lastModified is negative.
			if (lastModified <= request.getDateHeader("If-Modified-Since")) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			response.setDateHeader("Last-Modified", lastModified);

			response.setContentType(result.getContentType());
			String dispatchUrl = result.getDispatchUrl();
			// With no dispatch URL the text is written directly; otherwise the target reads the
			// result from the "result" request attribute.
			if (StringUtil.isEmpty(dispatchUrl)) {
				ApplicationUtil.write(response, result.getText());

			} else {
				request.setAttribute("result", result);
				request.getRequestDispatcher(dispatchUrl).forward(request, response);
			}
		} catch (Throwable e) { // NO SONAR
			ApplicationUtil.handleScriptException(request, response, e);
		}
	}
}
