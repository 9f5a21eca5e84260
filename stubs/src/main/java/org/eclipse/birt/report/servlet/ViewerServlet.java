package org.eclipse.birt.report.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the BIRT report viewer (/qsvd-report), which can't be had here: instead of running
 * the report design named by __report it answers an HTML page that names the design and lists the
 * other parameters it was given. It is reached after the project's ContextFilter and SessionFilter,
 * as the viewer was.<br>
 * Replacement of an outside library, written for this project.
 */
public class ViewerServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html>");
		out.println("<html><head><meta charset='UTF-8'><title>BIRT viewer stand-in</title></head><body>");
		out.println("<h3>BIRT viewer stand-in: no report engine here</h3>");
		String report = request.getParameter("__report");
		out.println("<p id='report'>" + escape(report == null ? "" : report) + "</p>");
		out.println("<table id='parameters'>");
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			if (!entry.getKey().equals("__report")) {
				for (String value : entry.getValue()) {
					out.println("<tr><td>" + escape(entry.getKey()) + "</td><td>" + escape(value) + "</td></tr>");
				}
			}
		}
		out.println("</table></body></html>");
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		doGet(request, response);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
	}
}
