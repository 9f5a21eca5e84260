/*
 * Builds a per-request ActionContext and publishes it as the thread instance before the rest of
 * the chain runs. The user comes from the session's online-user record, or else from HTTP Basic
 * credentials checked through UserHome. Multipart bodies are split into file items and form
 * fields; other requests take the page code from the path, a parameter or a header, and the
 * arguments from args, argsKey or the body. If any step fails, ApplicationUtil reports the error
 * in the format chosen by the .data, .file or page suffix. Upload temporary files are deleted once
 * the chain returns.
 */
package com.melrivex.quicksilver.application.filter;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.authorization.Authorization;
import com.melrivex.common.basic.http.authorization.AuthorizationParser;
import com.melrivex.common.basic.http.authorization.BasicAuthorization;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.misc.MiscHome;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.OnlineUserModel;
import com.melrivex.quicksilver.user.model.UserModel;
import com.melrivex.quicksilver.util.QsLogger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 上下文过滤器，作用是将http请求的参数转换为JsonObject，并保存到上下文类的参数种。有四个类型的请求：
 * 1. 从浏览器发出的Get请求，请求的是一个页面。此时，页面代码保存在url请求的参数pageCode中。这是参数中可能有一个args，也可能有一个argsKey
 * 2. 从浏览器发出的Get请求，请求的是一个File，可能用于显示、下载或打印。此时参数会有pageCode，也可能有args或argsKey
 * 3. 从浏览器发出的Get请求，请求的是一个数据。此时参数会有pageCode，可能有也可能没有args或argsKey。
 * 4. 从浏览器发出的Post请求，请求的是一个数据。此时参数会有pageCode，可能有也可能没有args。
 */
public class ContextFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(ContextFilter.class);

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
		String path = request.getServletPath();
		// Declared outside both try blocks, so the final cleanup can still reach its file items.
		ActionContext ac = new ActionContext();
		try {
			ac.setRequest(request);
			ac.setResponse(response);
			OnlineUserModel onlineUser = OnlineUserHome.getService().getItem(request.getSession());
			if (onlineUser != null) {
				ac.setUserId(onlineUser.getUserId());
				ac.setLanguage(onlineUser.getLanguage());
				QsLogger.logThreadMessage("{}/{}", ac.getUserId(), onlineUser.getUserName());
			} else {
				// Only a Basic result sets a user here. Any other parse result leaves the user id
				// unset.
				Authorization authorization = AuthorizationParser.parse(request.getHeader("Authorization"));
				if (authorization instanceof BasicAuthorization) {
					logger.warn("The old WebService mechanism is deprecated, use API instead. path={}", path);
					BasicAuthorization auth = (BasicAuthorization) authorization;
					// The user is looked up by name and password. A null result throws on the next
					// line and is reported through the catch below.
					UserModel user = UserHome.getService().getItem(null, auth.getUserName(), auth.getPassword());
					ac.setUserId(user.getId());
					ac.setFromWebService(true);
					QsLogger.logThreadMessage("{}/{}", ac.getUserId(), user.getName());
				}
				// Callers without a session record, Basic ones included, get their language from
				// the cookie or headers.
				ac.setLanguage(getLangugae(request));
			}
			String contentType = request.getContentType();
			// Multipart requests skip the steps below, because parseForUpload reads pageCode and
			// args from form fields instead.
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseForUpload(request, ac);
			} else {
				// The page code comes from the .page path first, then the pageCode parameter, then
				// the Qs-PageCode header.
				if (path.endsWith(".page")) {
					// For /app/orderList.page this keeps orderList: the text after the last slash,
					// minus the five characters of .page.
					ac.setPageCode(path.substring(path.lastIndexOf("/") + 1, path.length() - 5));
				} else if (request.getParameter("pageCode") != null) {
					ac.setPageCode(request.getParameter("pageCode"));
				} else if (request.getHeader("Qs-PageCode") != null) {
					ac.setPageCode(request.getHeader("Qs-PageCode"));
				}
				// Arguments are read only for .page, .data and .file paths. The order is: args
				// first, then the stored value under argsKey, then the raw body.
				if (path.endsWith(".page") || path.endsWith(".data") || path.endsWith(".file")) {
					if (request.getParameter("args") != null) {
						ac.setArguments(RequestUtil.getJsonObject(req, "args"));
					} else if (request.getParameter("argsKey") != null) {
						UUID key = RequestUtil.getUuid(request, "argsKey");
						JSONObject args = MiscHome.getService().getLongUrlArguments(ac.getServiceContext(), key);
						ac.setArguments(args);
					} else if (request.getContentLength() > 0) {
						// The body is cast to JSONObject, so a body holding a JSON array fails
						// here and goes to the error handler.
						String content = IOUtils.toString(request.getReader()).trim();
						ac.setArguments((JSONObject) JsonUtil.parse(content));
					}
				}
			}
			// The context is published only after every step has succeeded. On failure the chain
			// is never entered.
			ActionContext.setThreadInstance(ac);
		} catch (Throwable e) {
			// The error format follows the suffix of the last path segment. .data and .file have
			// their own handlers, and everything else is treated as a page.
			String page = path.substring(path.lastIndexOf("/") + 1);
			if (page.endsWith(".data")) {
				ApplicationUtil.handleDataException(request, response, e);
			} else if (page.endsWith(".file")) {
				ApplicationUtil.handleFileException(request, response, e);
			} else {
				ApplicationUtil.handlePageException(request, response, e);
			}
			return;
		}
		try {
			chain.doFilter(req, res);
		} finally {
			// This runs even when a later filter or servlet throws, so upload temporary files do
			// not outlive the request. A failed delete is logged and the loop goes on.
			for (FileItem fileItem : ac.getFileItems()) {
				try {
					fileItem.delete();
				} catch (Exception e) {
					logger.error("cannot delete temporary file for upload.", e);
				}
			}
		}
	}

	/**
	 * A Language cookie wins if LanguageHome accepts its code. Next, each Accept-Language entry is
	 * tried lowercased, so en-US is checked as en-us. If none is accepted, the result is en-us.
	 */
	public static String getLangugae(HttpServletRequest request) {
		Cookie[] cooikes = request.getCookies();
		if (cooikes != null) {
			for (Cookie cookie : cooikes) {
				String key = cookie.getName();
				String value = cookie.getValue();
				if (key.equals("Language") && LanguageHome.getDao().isValidCode(value)) {
					return value;
				}
			}
		}
		for (String language : RequestUtil.getAcceptLanguages(request)) {
			language = language.toLowerCase();
			if (LanguageHome.getDao().isValidCode(language)) {
				return language;
			}
		}
		return "en-us";
	}

	private void parseForUpload(HttpServletRequest request, ActionContext ac) {
		try {
			String tempDirectory = TempFileUtil.getTempDirectoryForToday();
			// Items up to 10 * 1024 * 1024 = 10485760 bytes stay in memory, and larger ones are
			// written to today's temporary directory.
			DiskFileItemFactory factory = new DiskFileItemFactory(10 * 1024 * 1024, new File(tempDirectory));
			ServletFileUpload upload = new ServletFileUpload(factory);
			// Each file is capped at the configured attachment limit. Going over it raises a
			// FileUploadException, which is mapped to Qs.File.Upload below.
			upload.setFileSizeMax(QsParameter.getAttachmentSizeLimitByte());
			for (FileItem item : upload.parseRequest(request)) {
				if (!item.isFormField()) {
					// Non-field items are kept on the context for the action, and doFilter deletes
					// them after the chain. If args or pageCode appears more than once, the last
					// one wins.
					ac.addFileItem(item);
				} else if (item.getFieldName().equals("args")) {
					String s = item.getString().trim();
					// A value starting with % is treated as URL-encoded JSON and decoded as UTF-8
					// first. Plain JSON starts with { and is used as it is.
					if (s.startsWith("%")) {
						s = URLDecoder.decode(s, "UTF-8");
					}
					ac.setArguments(new JSONObject(s));
				} else if (item.getFieldName().equals("pageCode")) {
					ac.setPageCode(item.getString());
				}
			}
		} catch (FileUploadException e) {
			throw new SystemException("Qs.File.Upload", e);
		} catch (JSONException e) {
			throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e);
		} catch (UnsupportedEncodingException e) {
			throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, e);
		}
	}

}
