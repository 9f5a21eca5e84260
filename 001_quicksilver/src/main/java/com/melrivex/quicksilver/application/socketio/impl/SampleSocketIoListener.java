/*
 * Logs each Socket.IO connect, disconnect and message event at info level with the session id and
 * payload, and does nothing else with them.
 */
package com.melrivex.quicksilver.application.socketio.impl;

import com.melrivex.quicksilver.application.socketio.SocketIoListener;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SampleSocketIoListener implements SocketIoListener {
	private static final Logger logger= LoggerFactory.getLogger(SampleSocketIoListener.class);
	
	@Override
	public void onConnect(String sid, JSONObject args, JSONObject options) {
		// The three values go in one Object array, which is what the three-placeholder form of
		// info takes.
		logger.info("Socket.IO connected: sid={}, args={}, options={}", new Object[]{sid, args, options});
	}

	@Override
	public void onDisconnect(String sid, String reason) {
		logger.info("Socket.IO disconnected: sid={}, reason={}", sid, reason);
	}

	@Override
	public void onMessage(String sid, JSONObject data) {
		logger.info("Socket.IO message received: sid={}, args={}", sid, data);
	}
}
