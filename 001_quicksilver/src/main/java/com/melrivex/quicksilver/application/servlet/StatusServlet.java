package com.melrivex.quicksilver.application.servlet;

import com.melrivex.quicksilver.application.util.ApplicationUtil;
import com.melrivex.quicksilver.misc.MiscHome;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is responsible for reporting the server's online status, based on a test of the
 * database connection.
 *
 */
@WebServlet(
		name = "StatusServlet",
		urlPatterns = "/openapi/server/status")
public class StatusServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * This method is called by container to handle HEAD status request.
	 *
	 */
	@Override
	public void doHead(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * This method is called by container to handle GET status request.
	 *
	 */
	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * This method is called by container to handle POST status request.
	 *
	 */
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		boolean success = true;
		String errorMessage = null;

		try {
			// The status reflects only whether this connection test throws.
			MiscHome.getDao().testDatabaseConnection(null);

		} catch (Throwable e) { // NO SONAR
			success = false;
			errorMessage = e.getMessage();
			// The finally block still runs after this return and writes the 500 response. It is
			// the only place the response is written.
			return;

		} finally {
			// no-store keeps clients and proxies from caching the status, so every check hits the
			// database.
			response.setHeader("Cache-Control", "no-store, no-cache");
			response.setContentType("text/plain; charset=UTF-8");
			response.setStatus(success ? HttpServletResponse.SC_OK
					: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

			// When the exception has no message, the body reads "Error: null".
			ApplicationUtil.write(response, success ? "OK" : "Error: " + errorMessage);
		}
	}
}
