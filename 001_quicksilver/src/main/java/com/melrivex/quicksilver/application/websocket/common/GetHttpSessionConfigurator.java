package com.melrivex.quicksilver.application.websocket.common;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * configurator to get HttpSession
 */
public class GetHttpSessionConfigurator extends ServerEndpointConfig.Configurator {

	private static final String KEY_PARAMETER_MAP = "ParameterMap";
	private static final String KEY_HTTP_SESSION = "HttpSession";

	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		// Entries stay in the config's user properties until popped. A handshake without a session
		// or parameters leaves any earlier unpopped value in place.
		Map<String, Object> map = config.getUserProperties();

		if (request.getParameterMap() != null) {
			map.put(KEY_PARAMETER_MAP, request.getParameterMap());
		}
		if (request.getHttpSession() != null) {
			map.put(KEY_HTTP_SESSION, request.getHttpSession());
		}
	}
	
	/**
	 * pop HttpSession to get it only once
	 * 
	 * @param config endpoint config
	 * @return HttpSession
	 */
	public static HttpSession popHttpSession(EndpointConfig config) {
		// This returns null if nothing was stored or if the value was already popped, so a second
		// call always gets null.
		return (HttpSession)config.getUserProperties().remove(KEY_HTTP_SESSION);
	}
	
	/**
	 * pop Parameter Map to get it only once
	 * 
	 * @param config endpoint config
	 * @return Parameter Map
	 */
	public static Map<String, List<String>> popParameterMap(EndpointConfig config) {
		// The stored value comes from HandshakeRequest.getParameterMap, which has this type.
		return (Map<String, List<String>>)config.getUserProperties().remove(KEY_PARAMETER_MAP);
	}
}
