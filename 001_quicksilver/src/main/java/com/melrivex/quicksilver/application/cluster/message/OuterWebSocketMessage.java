/*
 * Carries a JSON payload for one outer WebSocket connection, named by region and connection id. On
 * processing, the message passes itself to
 * OuterWebSocketSessionManager.sendMessageOnThisClusterNode.
 */
package com.melrivex.quicksilver.application.cluster.message;

import com.melrivex.quicksilver.application.websocket.outer.OuterWebSocketSessionManager;

import org.json.JSONObject;

public class OuterWebSocketMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private String region;

	private String connectionId;

	/**
	 * The JSONObject is transient, so the payload travels through Java serialization as its string
	 * form in contentJson. A received copy starts with content null.
	 */
	private transient JSONObject content;

	private String contentJson;

	public OuterWebSocketMessage(String region, String connectionId, JSONObject content) {
		this.region = region;
		this.connectionId = connectionId;
		this.content = content;
		this.contentJson = content == null ? null : content.toString();
	}

	@Override
	public void process() {
		OuterWebSocketSessionManager.sendMessageOnThisClusterNode(this);
	}

	public String getRegion() {
		return region;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public JSONObject getContent() {
		// After deserialization, content is rebuilt once from contentJson on the first call. A
		// null payload stays null.
		if (content == null && contentJson != null) {
			content = new JSONObject(contentJson);
		}
		return content;
	}

}
