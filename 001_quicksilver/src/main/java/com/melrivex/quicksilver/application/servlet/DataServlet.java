/*
 * Serves controller methods reached through a '.data' suffix. The method name is cut from the
 * servlet path, looked up in the registry, checked to return DataResult, then invoked with the
 * thread's action context. The result is written as text when present, otherwise as JSON. Any
 * failure goes to the shared data exception handler.
 */
package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.application.servlet.type.ActionMethod;
import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.DataResult;
import com.melrivex.quicksilver.registry.Registry;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制器的数据请求处理servlet
 * 
 */
public class DataServlet extends HttpServlet {

	private static final long serialVersionUID = -7063030626761390870L;

	/* 
	 * 分发GET请求到doPost函数中去
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * 处理请求实体
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			String path=request.getServletPath();
			// Takes the text between the last slash and the last dot, e.g.
			// /sys/user/listUsers.data gives listUsers.
			String methodName=path.substring(path.lastIndexOf("/")+1, path.lastIndexOf("."));
			ActionMethod am=Registry.getActionMethod(methodName);
			// The return type check stops methods returning other result types from being called
			// through this suffix.
			if(am.getMethod().getReturnType()!=DataResult.class) {
				throw new PlainSystemException("Invalid invocation: cannot call this method through '.data' suffix.");
			}
			ActionContext ac=ActionContext.getThreadInstance();
			DataResult result=(DataResult)ReflectUtil.invoke(am.getMethod(), am.getAction(), new Object[] {ac});
			// A null result is replaced by an empty DataResult, so setting the content type and
			// writing below still run.
			if(result==null) {
				result=new DataResult();
			}
			response.setContentType(result.getContentType());
			// Text takes precedence over JSON when both are set.
			if(result.getText()!=null) {
				ApplicationUtil.write(response, result.getText());
			} else {
				ApplicationUtil.write(response, result.getJson());
			}
		} catch (Throwable e) {
			ApplicationUtil.handleDataException(request, response, e);
		}
	}
}
