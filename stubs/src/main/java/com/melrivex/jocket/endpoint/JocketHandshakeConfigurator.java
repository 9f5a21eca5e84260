package com.melrivex.jocket.endpoint;

import javax.servlet.http.HttpSession;
import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;

/**
 * keeps the HTTP session of the handshake request (if the client has one) in the connection's
 * user properties, for JocketEndpoint.onOpen<br>
 * Replacement of the maker's library, written for this project.
 */
public class JocketHandshakeConfigurator extends ServerEndpointConfig.Configurator {

	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		Object httpSession = request.getHttpSession();
		if (httpSession instanceof HttpSession) {
			config.getUserProperties().put(JocketWebSocketEndpoint.HTTP_SESSION, httpSession);
		} else {
			config.getUserProperties().remove(JocketWebSocketEndpoint.HTTP_SESSION);
		}
	}
}
