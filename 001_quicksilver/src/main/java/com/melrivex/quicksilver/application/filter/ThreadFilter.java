/*
 * Names each request thread after a running serial number and the request path, and wraps the
 * chain in QsLogger start and stop calls. Afterwards it removes this thread's value from every
 * static ThreadLocal found in a fixed list of classes. init collects those fields by reflection
 * into a shared static set. doFilter reads that set in its finally block, so the cleanup runs even
 * when the chain throws.
 */
package com.melrivex.quicksilver.application.filter;

import com.melrivex.common.advanced.cache.ThreadCache;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.transaction.annotation.TransactionInterceptor;
import com.melrivex.quicksilver.base.type.ActionContext;
import com.melrivex.quicksilver.base.type.ApiContext;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.type.LocalApiContext;
import com.melrivex.quicksilver.log.service.impl.BusinessLogServiceImpl;
import com.melrivex.quicksilver.util.QsLogger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程过滤器，主要有两个功能：
 * <p>
 * 1. 为Qs.Log输出相关的上下文内容
 * <p>
 * 2. 在请求结束时，检测并删除所有ThreadLocal变量中的内容，防止内存泄漏。当然，这要求其他类都要记得清空ThreadLocal中的内容
 */
public class ThreadFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(ThreadFilter.class);

	private static final AtomicLong serial = new AtomicLong();

	private static Set<Field> threadLocalFields = new HashSet<>();

	@Override
	public void init(FilterConfig config) throws ServletException {
		registerThreadLocalHolder(ThreadCache.class);
		registerThreadLocalHolder(ConnectionHome.class);
		registerThreadLocalHolder(BusinessLogServiceImpl.class);
		registerThreadLocalHolder(LocalApiContext.class);
		registerThreadLocalHolder(ApiContext.class);
		registerThreadLocalHolder(ActionContext.class);
		registerThreadLocalHolder(ServiceContext.class);
		registerThreadLocalHolder(DaoContext.class);
		registerThreadLocalHolder(TransactionInterceptor.class);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		try {
			HttpServletRequest request = (HttpServletRequest) req;
			String path = request.getServletPath();
			// For /openapi the path info is appended, and qsvd-report requests use the report name
			// from __report, so the thread name shows what was called.
			if (path.equals("/openapi")) {
				path = "openapi" + request.getPathInfo();
			} else if (path.contains("qsvd-report") && req.getParameter("__report") != null) {
				path = req.getParameter("__report");
			}
			if (path.startsWith("/")) {
				path = path.substring(1);
			}
			// The counter is shared by all threads and starts at 1. The 42nd request for
			// /orders/list.data is named Http-42:orders/list.data.
			Thread.currentThread().setName("Http-" + ThreadFilter.serial.incrementAndGet() + ":" + path);
			QsLogger.logThreadStart();
			chain.doFilter(req, res);
		} finally {
			QsLogger.logThreadStop();
			this.cleanThreadLocals();
		}
	}

	private static void registerThreadLocalHolder(Class<?> cls) {
		boolean found = false;
		// Only static fields are kept, because clearing them needs no instance. A non-static
		// ThreadLocal is reported and skipped, and so is a class with no static one.
		for (Field field : cls.getDeclaredFields()) {
			if (ThreadLocal.class.isAssignableFrom(field.getType())) {
				if (!Modifier.isStatic(field.getModifiers())) {
					logger.warn("ThreadLocal is not static: {}", field);
				} else {
					// The field is made accessible so that private holders can be read in
					// cleanThreadLocals.
					field.setAccessible(true);
					threadLocalFields.add(field);
					found = true;
				}
			}
		}
		if (!found) {
			logger.warn("No static ThreadLocal found in class {}", cls);
		}
	}

	private void cleanThreadLocals() {
		try {
			for (Field field : threadLocalFields) {
				// For a static field, Field.get ignores its object argument, so any value works
				// here.
				ThreadLocal<?> threadLocal = (ThreadLocal<?>) field.get(field.getClass());
				if (threadLocal != null) {
					// remove clears only the current thread's value, and that thread is the
					// request thread still running this finally block.
					threadLocal.remove();
				}
			}
		} catch (Throwable e) {
			// An exception here ends the loop for the remaining fields. It is logged, not thrown,
			// so the response is not affected.
			logger.warn("failed to clean ThreadLocals", e);
		}
	}

}
