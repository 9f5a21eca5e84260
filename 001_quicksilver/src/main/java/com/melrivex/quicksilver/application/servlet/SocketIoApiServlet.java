package com.melrivex.quicksilver.application.servlet;

import com.melrivex.common.basic.util.IoUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.RequestUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.quicksilver.application.socketio.SocketIoInvoker;
import com.melrivex.quicksilver.application.socketio.SocketIoListener;
import com.melrivex.quicksilver.application.socketio.SocketIoListenerManager;
import com.melrivex.quicksilver.application.util.ApplicationUtil;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The servlet class handling API callin from Socket.IO server. <br/>
 * Socket.IO server sends API callin to this servlet to notify Quicksilver that a connect event, or
 * a disconnect event or a message event is fired. <br/>
 * When connecting Socket.IO server to Quicksilver application, a secret password must be specified
 * and shared between server and client ends. <br/>
 * 
 * <pre>
 * Steps for implementing the Socket.IO callin interface for a namespace in Quicksilver application:
 * 1. Configure the URL of the Socket.IO server and the secret password;
 * 2. Write a class that implements {@linkplain SocketIoListener} and register an instance of the class with the namespace by {@linkplain SocketIoListenerManager#setListener(String, SocketIoListener)}
 * </pre>
 * 
 */
@WebServlet(
		name = "SocketIoApiServlet",
		urlPatterns = "/api/socketio/*")
public class SocketIoApiServlet extends HttpServlet {

	private static final Logger logger = LoggerFactory.getLogger(SocketIoApiServlet.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Event names accepted as the first path segment.
	 */
	private static final Set<String> supportedEvents = SetUtil.toSet(new String[] { "connect", //$NON-NLS-1$
			"disconnect", //$NON-NLS-1$
			"message", //$NON-NLS-1$
	});

	/**
	 * Captures the first path segment, e.g. "/connect/x" gives "connect".
	 */
	private static final Pattern urlPattern = Pattern.compile("^/([^\\/]+)"); //$NON-NLS-1$

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET requests are handled exactly like POST.
		doPost(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String path = request.getPathInfo();
		logger.debug("[Socket.IO] API callin start: path={}", path); //$NON-NLS-1$

		// Declared outside the try so the outer catch can log it; it stays null if the failure
		// happens before the payload is read.
		String sid = null;
		try {
			// getPathInfo is null when the request targets "/api/socketio" with nothing after it.
			Matcher matcher = path == null ? null : urlPattern.matcher(path);
			if (matcher == null || !matcher.find()) {
				logger.error("[Socket.IO] Invalid request path: {}", path); //$NON-NLS-1$
				response.setStatus(404);
				ApplicationUtil.write(response, "Invalid request path"); //$NON-NLS-1$
				return;
			}

			String event = matcher.group(1);
			if (!supportedEvents.contains(event)) {
				logger.error("[Socket.IO] Event not supported: path={}, event={}", path, event); //$NON-NLS-1$
				response.setStatus(404);
				ApplicationUtil.write(response, "Event not supported"); //$NON-NLS-1$
				return;
			}

			String text = "";
			JSONObject payload = null;
			// Read or parse failures answer 400 instead of the generic 500. A body that is not a
			// JSON object also fails here, through the cast.
			try {
				text = IoUtil.readText(RequestUtil.getInputStream(request));
				payload = (JSONObject) JsonUtil.parse(text);
			} catch (Throwable e) { // NO SONAR
				logger.error("[Socket.IO] Failed to read request payload: " + text, e); //$NON-NLS-1$
				response.setStatus(400);
				ApplicationUtil.write(response, "Failed to read request payload"); //$NON-NLS-1$
				return;
			}

			// org.json getString throws when "sid" is missing, which is answered with 500 below.
			sid = payload.getString("sid"); //$NON-NLS-1$
			// The namespace is the sid up to its first '#', e.g. "/chat#abc" gives "/chat".
			String namespace = sid.replaceAll("#.*", ""); //$NON-NLS-1$ //$NON-NLS-2$
			SocketIoListener listener = SocketIoListenerManager.getListener(namespace);
			if (listener == null) {
				logger.error("[Socket.IO] Namespace not registered: path={}, namespace={}", path, //$NON-NLS-1$
						namespace);
				response.setStatus(404);
				ApplicationUtil.write(response, "Namespace not registered"); //$NON-NLS-1$
				return;
			}

			String token = payload.optString("token", null); //$NON-NLS-1$
			if (token == null) {
				logger.error("[Socket.IO] Token missing: path={}, namespace={}", path, namespace); //$NON-NLS-1$
				response.setStatus(401);
				ApplicationUtil.write(response, "Token missing"); //$NON-NLS-1$
				return;

			} else if (!token.equals(SocketIoInvoker.getToken())) {
				SocketIoInvoker.refreshToken();
				if (!token.equals(SocketIoInvoker.getToken())) {
					logger.error("[Socket.IO] Token invalid: path={}, namespace={}", path, //$NON-NLS-1$
							namespace);
					response.setStatus(401);
					ApplicationUtil.write(response, "Token invalid"); //$NON-NLS-1$
					return;
				}
			}

			JSONObject args = payload.getJSONObject("args"); //$NON-NLS-1$
			long startTime = System.currentTimeMillis();
			// The payload carries the token, so only the arguments are logged
			logger.debug("[Socket.IO] API callin detail: sid={}, event={}, args={}", //$NON-NLS-1$
					sid, event, args);
			// Only these three events can reach here, because supportedEvents was checked above.
			if (event.equals("connect")) { //$NON-NLS-1$
				JSONObject options = payload.getJSONObject("options"); //$NON-NLS-1$
				listener.onConnect(sid, args, options);
			} else if (event.equals("disconnect")) { //$NON-NLS-1$
				// The disconnect reason is taken from args; a missing "reason" throws and is
				// answered with 500.
				String reason = args.getString("reason"); //$NON-NLS-1$
				listener.onDisconnect(sid, reason);
			} else if (event.equals("message")) { //$NON-NLS-1$
				listener.onMessage(sid, args);
			}
			long time = System.currentTimeMillis() - startTime;
			logger.debug("[Socket.IO] API callin finished. sid={}, time={}ms", sid, time); //$NON-NLS-1$
		} catch (Throwable e) { // NO SONAR
			logger.error("[Socket.IO] API callin failed. sid=" + sid, e); //$NON-NLS-1$
			response.setStatus(500);
			ApplicationUtil.write(response, "Internal server error"); //$NON-NLS-1$
		}
	}
}
