package com.fr.web;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.base.CodeUtils;

/**
 * Stand-in for the FineReport report server (/ReportServer), which can't be had here: instead of
 * drawing the report template it answers an HTML page that names the template ("reportlet") and
 * lists the parameters it was given, decoded as the server would decode them. It is reached only
 * through FineReportFilter, which checks the user's right to the report or bill first.<br>
 * Replacement of an outside library, written for this project.
 */
public class ReportServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html>");
		out.println("<html><head><meta charset='UTF-8'><title>Report server stand-in</title></head><body>");
		out.println("<h3>Report server stand-in: no report engine here</h3>");
		out.println("<table id='parameters'>");
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			for (String value : entry.getValue()) {
				out.println("<tr><td>" + escape(entry.getKey()) + "</td><td>" + escape(CodeUtils.cjkDecode(value)) + "</td></tr>");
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
