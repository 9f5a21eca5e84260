/*
 * Calls a configured Socket.IO server through JSON POSTs and keeps the access token those calls
 * carry. Each public call goes through invoke, which fetches a token on first use and posts args,
 * token and sid to the base URL plus a path. On a 401 whose error flags the token as invalid, it
 * refreshes the token and retries once. The token is one static field, also read and refreshed by
 * the callin servlet when it checks incoming tokens.
 */
package com.melrivex.quicksilver.application.socketio;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.quicksilver.constant.QsParameter;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class calls out to Socket.IO server via HTTP request.
 *
 */
public class SocketIoInvoker {

	private static final Logger logger = LoggerFactory.getLogger(SocketIoInvoker.class);

	/**
	 * Set only by refreshToken from the server's data.token, and null until the first successful
	 * refresh.
	 */
	private static String token = null;

	/**
	 * Disconnect with a socket.
	 *
	 * @param sid the socket id
	 */
	public static void disconnect(String sid) {
		invoke(sid, "disconnect", new JSONObject());
	}

	/**
	 * Send a message to a socket.
	 *
	 * @param sid  the socket id
	 * @param args the message.
	 */
	public static void send(String sid, JSONObject args) {
		invoke(sid, "message", args);
	}

	public static void invoke(String sid, String path, JSONObject args) {
		if (!QsParameter.isSocketIoEnabled()) {
			throw new PlainSystemException("Socket.IO is not enabled");
		}
		String baseUrl = QsParameter.getSocketIoUrl().replaceAll("\\/+$", "");

		if (token == null) {
			refreshToken(baseUrl);
		}

		String url = baseUrl + "/" + path;
		HttpQuery query = invoke(sid, url, args, true, true);
		// Only a 401 whose error object has isTokenInvalid true triggers the refresh, and it
		// retries just once; a second failure falls through to the status check below.
		if (query.getStatus() == 401) { // Token has timeout?
			JSONObject error = getResponseError(query);
			if (error != null && error.optBoolean("isTokenInvalid")) {
				logger.debug("[Socket.IO] Token timeout, refresh token and send the request again");
				refreshToken(baseUrl);
				query = invoke(sid, url, args, true, true);
			}
		}

		int status = query.getStatus();
		// Any status other than 200 left after the optional retry is logged and thrown, so callers
		// never see a failed call silently.
		if (query.getStatus() != 200) {
			logger.error("[Socket.IO] Unexpected HTTP status: url={}, status={}", url, status);
			throw new PlainSystemException("Unexpected HTTP status from Socket.IO: " + status);
		}
	}

	public static String getToken() {
		return token;
	}

	public static void refreshToken() {
		String baseUrl = QsParameter.getSocketIoUrl().replaceAll("\\/+$", "");
		refreshToken(baseUrl);
	}

	/**
	 * Posts the password to base/token without a token and masks the args in the log. A non-200
	 * status or a reply lacking data.token throws and leaves the previous token unchanged.
	 */
	private static void refreshToken(String baseUrl) {
		String password = QsParameter.getSocketIoPassword();
		String url = baseUrl + "/token";
		JSONObject args = new JSONObject().put("password", password);
		HttpQuery query = invoke(null, url, args, false, false);

		int status = query.getStatus();
		if (status != 200) {
			logger.error("[Socket.IO] Unexpected HTTP status: url={}, status={}", url, status);
			throw new PlainSystemException("Unexpected HTTP status from Socket.IO: " + status);
		}
		JSONObject data = getResponseData(query);
		if (data != null && data.has("token")) {
			token = data.getString("token");
			logger.debug("[Socket.IO] Token refreshed");
		} else {
			logger.error("[Socket.IO] Unexpected response: url={}, response={}", url,
					query.getResponseText());
			throw new PlainSystemException("Unexpected HTTP response from Socket.IO");
		}
	}

	/**
	 * Wraps args in a payload and adds the token and sid only when asked or given. Transport or
	 * parsing failures are rethrown as PlainSystemException, while the HTTP status is left for the
	 * caller to check.
	 */
	private static HttpQuery invoke(String sid, String url, JSONObject args, boolean withToken,
			boolean writeArgsToLog) {
		JSONObject payload = new JSONObject().put("args", args);
		if (withToken) {
			payload.put("token", token);
		}
		Object logArgs = writeArgsToLog ? args : "***";
		if (sid == null) {
			logger.debug("[Socket.IO] API callout start: url={}, args={}", url, logArgs);
		} else {
			payload.put("sid", sid);
			logger.debug("[Socket.IO] API callout start: sid={}, url={}, args={}", sid, url,
					logArgs);
		}

		try {
			long start = System.currentTimeMillis();
			HttpQuery query = new HttpQuery(url);
			query.post(payload);
			if (logger.isDebugEnabled()) {
				JSONObject res = query.getResponseJson();
				// Remote time comes from the reply's "time" field, or -1 when there is no JSON
				// reply or no such field.
				long remoteTime = res == null ? -1 : res.optInt("time", -1);
				long localTime = System.currentTimeMillis() - start;
				Object[] array = { query.getStatus(), remoteTime, localTime };
				logger.debug("[Socket.IO] API callout finished: status={}, time={}/{}ms", array);
			}
			return query;

		} catch (Throwable e) { // NO SONAR
			logger.error("[Socket.IO] API callout failed: url=" + url + ", args=" + logArgs, e);
			throw new PlainSystemException("Socket.IO invocation failed", e);
		}
	}

	private static JSONObject getResponseData(HttpQuery query) {
		JSONObject response = query.getResponseJson();
		return response == null ? null : response.optJSONObject("data");
	}

	private static JSONObject getResponseError(HttpQuery query) {
		JSONObject response = query.getResponseJson();
		return response == null ? null : response.optJSONObject("error");
	}
}
