/*
 * Handles page requests for the page already set on the thread's action context. The page's
 * configured action method, if any, is invoked and returns a PageResult; otherwise an empty one is
 * used. The result is then rendered one of three ways, in priority order: raw HTML with a base tag
 * added, a redirect, or a forward. Before a forward, setCommonResults fills in client values,
 * scripts, load handlers, the title and toolbar JSON, and the forward goes to the result's path or
 * else the page URL. Any failure goes to the shared page exception handler.
 */
package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.servlet.type.ActionMethod;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.PageResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.ScriptHome;
import com.melrivex.quicksilver.page.ToolItemHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.registry.Registry;

import java.io.IOException;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面请求的控制器入口，调用页面配置的动作方法，并输出html、重定向或转发到页面模板
 * 
 */
public class PageServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/* 
	 * 分发GET请求到doPost函数中去
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * 处理主控制器请求
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			ActionContext ac=ActionContext.getThreadInstance();
			PageResult result=null;
			// The method name comes from the page configuration, not the URL. An empty name means
			// the page template is shown with no action call.
			String methodName=ac.getPage().getActionMethodName();
			if(!StringUtil.isEmpty(methodName)) {
				ActionMethod am=Registry.getActionMethod(methodName);
				result=(PageResult)ReflectUtil.invoke(am.getMethod(), am.getAction(), new Object[] {ac});
			}
			if(result==null) {
				result=new PageResult();
			}
			// HTML output takes priority over a redirect, and a redirect takes priority over
			// forwarding to a template.
			if(result.hasHtml()) {
				response.setContentType("text/html; charset=UTF-8");
				response.getWriter().print(setHtmlBase(request, result.getHtml()));
				return;
			}
			if(result.hasRedirectUrl()) {
				response.sendRedirect(result.getRedirectUrl());
				return;
			}
			// The common values are only used by the template, so they are filled in only on the
			// forward branch.
			setCommonResults(ac, result);
			// The template reads the result from the request attribute named result.
			request.setAttribute("result", result);
			String url=result.hasPath() ? (result.getPath()) : ac.getPage().getUrl();
			request.getRequestDispatcher(url).forward(request, response);
		} catch (Throwable e) {
			ApplicationUtil.handlePageException(request, response, e);
		}
	}

	/**
	 * 设置页面公共的请求结果
	 * @param ac action上下文
	 * @param result 请求结果
	 */
	private void setCommonResults(ActionContext ac, PageResult result) {
		ServiceContext sc=ac.getServiceContext();
		boolean isDevelopMode=Configuration.isDevelopMode();
		PageModel page=ac.getPage();
		String pageCode=ac.getPageCode();
		JSONObject args=ac.getArguments();
		// The URL arguments, page id and code, develop-mode flag and language are passed to the
		// client side.
		result.putClientValue("urlArgs", args);
		result.putClientValue("pageId", page.getId());
		result.putClientValue("pageCode", pageCode);
		result.putClientValue("isDevelopMode", isDevelopMode);
		result.putClientValue("language", ac.getLanguage());
		// Both calls insert at position 0, so common scripts, added last, come before page
		// scripts, which come before any scripts the action added.
		result.addScripts(0, ScriptHome.getService().getPageScripts(sc, pageCode));
		result.addScripts(0, ScriptHome.getService().getCommonScripts(sc));
		result.addLoadHandlers(0, new String[] {page.getLoadHandler()});
		// A title set by the action is kept. The page title is only a fallback.
		if(!result.hasTitle()) {
			result.setTitle(page.getTitle());
		}
		// A toolBarJson the action already supplied is kept as it is.
		if(!result.containsClientKey("toolBarJson")) {
			UUID entityId=null;
			// A copy request keeps the entity id null when the toolbar is built.
			if(!JsonUtil.getBoolean(args, "isCopy", false)) {
				// Slave pages with an index above 1 use the master entity id instead of their own.
				String key = (page.isSlavePage() && page.getIndex()>1) ? "masterEntityId" : "entityId";
				entityId=JsonUtil.getUuid(args, key, null);
			}
			if(ac.isMobile()) {
				JSONObject json=ToolItemHome.getService().getMobileToolBarJson(sc, page.getId(), entityId);
				result.putClientValue("toolBarJson", json);
			} else {
				JSONObject json=ToolItemHome.getService().getToolBarJson(sc, page.getId(), entityId);
				// Items an action stored in the server values leftToolBarJson or rightToolBarJson
				// are appended to the matching side, or become that side when it is absent.
				for(String part:new String[] {"left", "right"}) {
					JSONArray array=(JSONArray)result.getServerValue(part+"ToolBarJson");
					if(array!=null) {
						if(json.has(part)) {
							JsonUtil.putAll(json.optJSONArray(part), array);
						} else {
							JsonUtil.put(json, part, array);
						}
					}
				}
				result.putClientValue("toolBarJson", json);
			}
		}
	}

	/**
	 * 设置html标签的base属性，支持同一目录内的相对路径引用
	 * @param request 请求对象
	 * @param html html
	 * @return 完成设置之后的html
	 */
	private String setHtmlBase(HttpServletRequest request, String html) {
		String directory=request.getServletPath().substring(1).replaceAll("/?[^/]*$", "");
		if(StringUtil.isEmpty(directory)) {
			return html;
		}
		Pattern pattern=Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);
		Matcher matcher=pattern.matcher(html);
		if(matcher.find()) {
			StringBuilder sb=new StringBuilder();
			sb.append(html.substring(0, matcher.end()));
			// Each directory segment becomes '..', so a/b gives base href ../.., which points
			// relative links back to the context root.
			sb.append("\n<base href='").append(directory.replaceAll("[^/]+", "..")).append("'/>");
			sb.append(html.substring(matcher.end()));
			return sb.toString();
		}
		// With no head tag, one is created just after the html tag. With neither tag, the HTML is
		// returned unchanged.
		pattern=Pattern.compile("<html[^>]*>", Pattern.CASE_INSENSITIVE);
		matcher=pattern.matcher(html);
		if(matcher.find()) {
			StringBuilder sb=new StringBuilder();
			sb.append(html.substring(0, matcher.end()));
			sb.append("\n<head><base href='").append(directory.replaceAll("[^/]+", "..")).append("'/></head>");
			sb.append(html.substring(matcher.end()));
			return sb.toString();
		}
		return html;
	}
}
