/*
 * Carries a request to close one outer WebSocket connection, named by region and connection id,
 * with a close code and a reason. On each node that processes it, the message hands itself to
 * OuterWebSocketSessionManager.closeOnThisClusterNode.
 */
package com.melrivex.quicksilver.application.cluster.message;

import com.melrivex.quicksilver.application.websocket.outer.OuterWebSocketSessionManager;

public class OuterWebSocketCloseMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private String region;

	private String connectionId;

	private int code;

	private String reason;

	public OuterWebSocketCloseMessage(String region, String connectionId, int code, String reason) {
		this.region = region;
		this.connectionId = connectionId;
		this.code = code;
		this.reason = reason;
	}

	@Override
	public void process() {
		OuterWebSocketSessionManager.closeOnThisClusterNode(this);
	}

	public String getRegion() {
		return region;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public int getCode() {
		return code;
	}

	public String getReason() {
		return reason;
	}

}
