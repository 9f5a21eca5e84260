/*
 * Serves every request under /openapi/ by trimming the leading slash from the path info and trying
 * the handlers in order: first the API service, then the stored local API definitions, and last a
 * forward to a 404 page. For a local API, the definition and its group are loaded and checked. A
 * failed check is rendered through the default response generator rather than thrown. A valid
 * definition is either given the raw request and response by reflection (full handle) or run
 * through a parser, processor and response generator whose class names come from the definition
 * and its group. The group found during the checks is stored on the model and read back for the
 * later steps.
 */
package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.integration.ApiHome;
import com.melrivex.quicksilver.integration.LocalApiGroupHome;
import com.melrivex.quicksilver.integration.LocalApiHome;
import com.melrivex.quicksilver.integration.model.LocalApiGroupModel;
import com.melrivex.quicksilver.integration.model.LocalApiModel;
import com.melrivex.quicksilver.integration.type.LocalApiContext;
import com.melrivex.quicksilver.integration.type.LocalApiProcessor;
import com.melrivex.quicksilver.integration.type.LocalApiRequestParser;
import com.melrivex.quicksilver.integration.type.LocalApiResponseGenerator;
import com.melrivex.quicksilver.integration.type.LocalApiResult;
import com.melrivex.quicksilver.integration.type.impl.DefaultLocalApiResponseGenerator;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>本地API部分已废弃</strong><br>
 * 本地API触发器
 * 
 */
@WebServlet(name="ApiServlet", urlPatterns ="/openapi/*")
public class ApiServlet extends HttpServlet {
	private static final Logger logger= LoggerFactory.getLogger(ApiServlet.class);
	private static final long serialVersionUID = 1L;

	/**
	 * 处理来自GET的请求
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// GET shares the POST path, so both verbs reach the same API lookup.
		doPost(request, response);
	}

	/**
	 * 处理来自POST的请求
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Path info is the part after /openapi, for example /order/list for /openapi/order/list. A
		// missing path or a bare slash raises an exception instead of producing a 404.
		String path = request.getPathInfo();
		if(StringUtil.isEmpty(path) || path.equals("/")) {
			throw new PlainSystemException("Invalid invocation: API path cannot be empty.");
		}
		// Removes the leading slash, so /order/list becomes the lookup key order/list.
		path = path.substring(1);
		logger.debug("[LocalAPI] invocation start. path = {}, queryString = {}", path, request.getQueryString());
		// The guard skips walking the header names unless trace logging is on.
		if(logger.isTraceEnabled()) {
			for(String key:ListUtil.toList(request.getHeaderNames())) {
				logger.trace("[LocalAPI] request header: {} = {}", key, request.getHeader(key));
			}
		}
		// A true return means the API service took the path and produced the response, so nothing
		// else runs. It is passed null as its first argument.
		if(ApiHome.getService().invoke(null, path, request, response)){
			return;
		}
		// The local API lookup runs only when the API service did not take the path.
		if(invokeAsLocalApi(path, request, response)) {
			return;
		}
		// Reached only when neither handler knows the path. The status is set before the forward
		// so the JSP output carries 404.
		response.setStatus(404);
		request.getRequestDispatcher("/quicksilver/page/system/Http404.jsp").forward(request, response);
	}

	/**
	 * 调用本地API
	 * 
	 * @param path 路径
	 * @param request 请求对象
	 * @param response 响应对象
	 * @return 本地API的路径在接口中不存在，返回false；<br>
	 * 本地API的路径在接口中存在，不管调用成功与否，均返回true
	 */
	private boolean invokeAsLocalApi(String path, HttpServletRequest request, HttpServletResponse response) {
		// Timing starts here, so the elapsed milliseconds given to every generator include the
		// lookup and the checks.
		long startMillis=System.currentTimeMillis();
		DaoContext dc=DaoContext.getDefaultInstance();
		LocalApiModel api=LocalApiHome.getDao().optItem(dc, path);
		// Returning false lets doPost fall through to 404. Every later exit returns true, even
		// when the call fails.
		if(api==null) {
			return false;
		}
		logger.warn("LocalApi is deprecated, please use API 2.0 instead. path = {}", path);
		// The checks run in a fixed order: API enabled, group id present, group exists, group
		// enabled, target contains a dot. Each one raises a coded SystemException that the catch
		// below renders.
		try {
			if(!api.isEnabled()) {
				throw new SystemException("Qs.LocalApi.NotEnabled", path);
			}
			UUID groupId=api.getGroupId();
			if(groupId==null) {
				throw new SystemException("Qs.LocalApi.GroupIsNull", path);
			}
			LocalApiGroupModel group=LocalApiGroupHome.getDao().optItem(dc, groupId);
			if(group==null) {
				throw new SystemException("Qs.LocalApi.GroupNotExist", path);
			}
			if(!group.isEnabled()) {
				throw new SystemException("Qs.LocalApiGroup.NotEnabled", group.getCode());
			}
			// A target string with no dot is rejected as incomplete. The error code depends on
			// whether the API is an action method.
			if(api.getTarget(group).indexOf(".")==-1) {
				if(api.isActionMethod()) {
					throw new SystemException("Qs.LocalApi.IncompleteActionMethod", path);
				} else {
					throw new SystemException("Qs.LocalApi.IncompleteApiMethod", path);
				}
			}
			// Stores the checked group on the model so the code after the try can read it back
			// through getGroup.
			api.setGroup(group);
		} catch (Throwable e) {
			// Check failures get a bare context and the default generator, because the configured
			// generator class has not been resolved at this point.
			LocalApiContext context=new LocalApiContext(api, request, response);
			LocalApiResponseGenerator generator=new DefaultLocalApiResponseGenerator();
			generator.generate(context, e,  System.currentTimeMillis()-startMillis);
			return true;
		}
		LocalApiGroupModel group=api.getGroup();
		// Full-handle APIs skip the parser, processor and generator. The target is called by
		// reflection with the request and response and must write the whole response itself.
		// Exceptions from this call are not caught in this method.
		if(api.isFullHandle()) {
			String target=api.getTarget(group);
			logger.debug("[LocalAPI] dispatch the invocation to {}", target);
			Class<?>[] parameterTypes=new Class<?>[]{HttpServletRequest.class, HttpServletResponse.class};
			Object[] parameters=new Object[] {request, response};
			ReflectUtil.invoke(target, parameterTypes, parameters);
			logger.debug("[LocalAPI] invocation complete.");
			return true;
		}
		// Both are declared outside the try so the catch can reuse whatever was built before the
		// failure.
		LocalApiResponseGenerator generator=null;
		LocalApiContext context=null;
		try {
			// Class names are resolved from the API and its group, then instantiated by
			// reflection. A failure on any of them lands in the catch.
			LocalApiRequestParser parser=ReflectUtil.newInstance(api.getRequestParserClassName(group));
			LocalApiProcessor processor=ReflectUtil.newInstance(api.getProcessorClassName(group));
			generator=ReflectUtil.newInstance(api.getResponseGeneratorClassName(group));
			context=parser.parse(api, request, response);
			logger.debug("[LocalAPI] request content = {}", context.getRequestText());
			LocalApiResult result=processor.process(context);
			logger.debug("[LocalAPI] result = {}", result);
			generator.generate(context, result,  System.currentTimeMillis()-startMillis);
		} catch (Throwable e) {
			logger.error("[LocalAPI] invocation failed.", e);
			// If the parser failed there is no context yet, so a minimal one is built. Likewise,
			// the default generator stands in when the configured one was never created, so an
			// error response is still written.
			if(context==null) {
				context=new LocalApiContext(api, request, response);
			}
			if(generator==null) {
				generator=new DefaultLocalApiResponseGenerator();
			}
			generator.generate(context, e,  System.currentTimeMillis()-startMillis);
		}
		return true;
	}

}
