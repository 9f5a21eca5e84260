package com.melrivex.quicksilver.application.util;

import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.IBusinessException;
import com.melrivex.common.basic.exception.NamedException;
import com.melrivex.common.basic.exception.WrapperException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsParameter;
import com.melrivex.quicksilver.constant.QsPlatform;
import com.melrivex.quicksilver.log.BusinessLogHome;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.privilege.model.PrivilegeFailure;
import com.melrivex.quicksilver.util.SpecialException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for application controller
 */
public class ApplicationUtil {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationUtil.class);
	private static final List<VscanReplacement> vscanReplacements = new ArrayList<VscanReplacement>();

	private static class VscanReplacement {
		private Pattern from;
		private String to;
		
		public VscanReplacement(String from, int flags, String to) {
			this.from = Pattern.compile(from, flags);
			this.to = to;
		}
	}
	
	/**
	 * initialize vscan replacements
	 */
	static {
		// Replacements run in list order. A tag containing "script" or starting with "base"
		// becomes bracketed, e.g. "<iMg SrC=vBsCrIpT:MsgBox(14554)>" becomes "[iMg
		// SrC=vBsCrIpT:MsgBox(14554)]".
		vscanReplacements.add(new VscanReplacement("<([^\\>]*script[^\\>]*)>", Pattern.CASE_INSENSITIVE, "[$1]"));
		vscanReplacements.add(new VscanReplacement("<(\\s*base[^\\>]*)>", Pattern.CASE_INSENSITIVE, "[$1]"));
		// Every dot becomes a hyphen, e.g. "java.lang.NullPointerException" becomes
		// "java-lang-NullPointerException".
		vscanReplacements.add(new VscanReplacement("\\.", 0, "-"));
	}
	
	/**
	 * handle web page exception
	 * 
	 * @param request http servlet request
	 * @param response http servlet response
	 * @param e exception
	 * @throws java.io.IOException 
	 * @throws javax.servlet.ServletException 
	 */
	public static void handlePageException(HttpServletRequest request, HttpServletResponse response, Throwable e) throws IOException, ServletException {
		e = getException(e);

		writeBusinessLogForPrivilegeFailure(e);

		// Attributes must be set before the forward so that Error.jsp can read them.
		request.setAttribute("message", getMessage(e));
		request.setAttribute("stackTrace", getStackTraceForHttpResponse(e));
		
		if (QsPlatform.isMobile(request)) {
			request.getRequestDispatcher("/quicksilver-mobile/page/system/Error.jsp").forward(request, response);
		} else {
			request.getRequestDispatcher("/quicksilver/page/system/Error.jsp").forward(request, response);
		}
	}
	
	/**
	 * handle web api exception
	 * 
	 * @param request http servlet request
	 * @param response http servlet response
	 * @param e exception
	 */
	public static void handleApiException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		e = getException(e);

		writeBusinessLogForPrivilegeFailure(e);

		response.setContentType("application/json; charset=UTF-8");
		
		JSONObject json = new JSONObject();
		JsonUtil.set(json, "_failed", true);
		JsonUtil.set(json, "message", getMessage(e));
		JsonUtil.set(json, "stackTrace", getStackTraceForHttpResponse(e));
		if (e instanceof SpecialException) {
			JsonUtil.set(json, "page", ((SpecialException)e).getPageJson());
		}
		write(response, json);
	}
	
	/**
	 * handle ajax request exception in page
	 * 
	 * @param request http servlet request
	 * @param response http servlet response
	 * @param e exception
	 */
	public static void handleDataException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		e = getException(e);

		writeBusinessLogForPrivilegeFailure(e);

		response.setContentType("application/json; charset=UTF-8");
		
		JSONObject json = new JSONObject();
		JsonUtil.set(json, "_failed", true);
		JsonUtil.set(json, "message", getMessage(e));
		JsonUtil.set(json, "stackTrace", getStackTraceForHttpResponse(e));
		if (e instanceof SpecialException) {
			JsonUtil.set(json, "page", ((SpecialException)e).getPageJson());
		}
		write(response, json);
	}

	/**
	 * handle ajax request exception in page layout
	 * 
	 * @param request http servlet request
	 * @param response http servlet response
	 * @param e exception
	 */
	public static void handleScriptException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		e = getException(e);

		// Unlike the other handlers, this one writes no privilege-failure business log.
		response.setContentType("application/json; charset=UTF-8");
		
		JSONObject json = new JSONObject();
		JsonUtil.set(json, "_failed", true);
		JsonUtil.set(json, "message", getMessage(e));
		JsonUtil.set(json, "stackTrace", getStackTraceForHttpResponse(e));
		if (e instanceof SpecialException) {
			JsonUtil.set(json, "page", ((SpecialException)e).getPageJson());
		}
		write(response, json);
	}

	/**
	 * handle file download exception
	 * 
	 * @param request http servlet request
	 * @param response http servlet response
	 * @param e exception
	 */
	public static void handleFileException(HttpServletRequest request, HttpServletResponse response, Throwable e) {
		// The exception is neither unwrapped nor passed through the scan replacement. Its raw
		// message goes out as plain text with status 500.
		writeBusinessLogForPrivilegeFailure(e);
		
		logger.error("failed to get file. url=" + request.getRequestURL(), e);
		response.setStatus(500);
		response.setContentType("text/plain; charset=UTF-8");
		write(response, ExceptionUtil.getMessage(e));
	}
	
	/**
	 * get message
	 * 
	 * @param e exception
	 * @return message
	 */
	public static String getMessage(Throwable e) {
		return replaceForVulnerabilityScanning(ExceptionUtil.getMessage(e));
	}

	/**
	 * get stack trace
	 * 
	 * @param e exception
	 * @return stack trace
	 */
	public static String getStackTrace(Throwable e) {
		return ExceptionUtil.getStackTrace(e);
	}

	/**
	 * get stack trace for http response (return empty string if disallowed)
	 * 
	 * @param e exception
	 * @return stack trace, return empty string if returning error stack is disallowed
	 */
	public static String getStackTraceForHttpResponse(Throwable e) {
		// An empty string rather than null keeps the "stackTrace" key present in the JSON
		// responses.
		if (!QsParameter.isReturnErrorStack()) {
			return "";
		}
		return replaceForVulnerabilityScanning(ExceptionUtil.getStackTrace(e));
	}

	/**
	 * write the source exception to log
	 * 
	 * @param e exception thrown
	 * @return the given exception
	 */
	private static Throwable getException(Throwable e) {
		Throwable t = getSourceException(e);

		if (t instanceof IBusinessException) {
			logger.debug("Business Exception", t);
		} else {
			logger.error("Unexpected Exception", t);
		}
		
		// The unwrapped cause is only logged. The original e is returned because the
		// privilege-failure check compares by reference against the thrown object.
		return e;
	}

	/**
	 * get source exception
	 * 
	 * @param e exception thrown
	 * @return the source exception
	 */
	public static Throwable getSourceException(Throwable e) {
		// At most one WrapperException and then one NamedException are stripped, in that order. A
		// wrapper with no cause yields null.
		e = e instanceof WrapperException ? e.getCause() : e;
		e = e instanceof NamedException ? e.getCause() : e;
		return e;
	}
	
	/**
	 * write content to response.
	 * 
	 * @param response http servlet response
	 * @param content content to write
	 */
	public static void write(HttpServletResponse response, Object content) {
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.print(content);
			out.flush();
		} catch (IOException ex) {
			logger.error("Cannot write to response.", ex);
		} finally {
			// The writer is closed after a single write. An IOException is logged and not
			// rethrown.
			Closer.close(out);
		}
	}

	/**
	 * Replace for vulnerability
	 * 
	 * @param s string to replace
	 * @return replaced string
	 */
	private static String replaceForVulnerabilityScanning(String s) {
		// Null passes through. When scan processing is switched off, the input is returned
		// unchanged.
		if (s == null || !QsParameter.isProcessHttpResponseForVscan()) {
			return s;
		}

		for (VscanReplacement replacement : vscanReplacements) {
			s = replacement.from.matcher(s).replaceAll(replacement.to);
		}
		return s;
	}
	
	/**
	 * write log for privilege failure
	 * 
	 * @param e exception thrown
	 */
	private static void writeBusinessLogForPrivilegeFailure(Throwable e) {
		PrivilegeFailure failure = PrivilegeFailure.getThreadInsance();
		// A log is written only when this thread's recorded failure is this exact exception
		// object.
		if (failure == null || failure.getException() != e) {
			return;
		}

		ServiceContext sc = ServiceContext.getThreadInstance();
		DaoContext dc = sc.getDaoContext();

		StringBuilder sb = new StringBuilder();
		// The message is JS-escaped. The privilege names and entity id below are appended as they
		// are.
		sb.append("message: \"").append(StringUtil.escapeJs(ExceptionUtil.getMessage(e))).append("\"");
		if (failure.getPrivilegeTypeId() != null) {
			String name = PrivilegeTypeHome.getDao().getItem(dc, failure.getPrivilegeTypeId()).getName();
			sb.append(", privilegeTypeName: \"").append(name).append("\"");
		}
		if (failure.getPrivilegeId() != null) {
			String name = PrivilegeHome.getDao().getItem(dc, failure.getPrivilegeId()).getName();
			sb.append(", privilegeName: \"").append(name).append("\"");
		}
		if (failure.getEntityId() != null) {
			sb.append(", entityId: \"").append(failure.getEntityId()).append("\"");
		}
		String operation = PrivilegeFailure.class.getSimpleName();
		BusinessLogHome.getService().log(sc, operation, failure.getUnitId(), null, sb.toString());
	}
	
	/**
	 * The printed results depend on the current isProcessHttpResponseForVscan setting.
	 */
	public static void main(String[] args) {
		System.out.println(replaceForVulnerabilityScanning("<iMg SrC=vBsCrIpT:MsgBox(14554)>"));
		System.out.println(replaceForVulnerabilityScanning("java.lang.NullPointerException"));
		System.out.println(replaceForVulnerabilityScanning("{a:1}"));
	}
}
