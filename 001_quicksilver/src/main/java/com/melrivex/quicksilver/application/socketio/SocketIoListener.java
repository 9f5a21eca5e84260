package com.melrivex.quicksilver.application.socketio;

import org.json.JSONObject;

/**
 * Interface for defining the callbacks for Socket.IO event.
 *
 */
public interface SocketIoListener {

	/**
	 * The callback will be called when a new socket connection is made.
	 *
	 * @param sid     the socket id
	 * @param args    customized arguments that sent by Socket.IO server
	 * @param options connection options sent by Socket.IO server
	 *
	 */
	void onConnect(String sid, JSONObject args, JSONObject options);

	/**
	 * This callback will be called when a previously open socket is closed.
	 *
	 * @param sid    the socket id
	 * @param reason the reason for the disconnection
	 *
	 */
	void onDisconnect(String sid, String reason);

	/**
	 * This callback will be called when a message comes from Socket.IO server.
	 *
	 * @param sid  the socket id
	 * @param args customized arguments that sent by Socket.IO server
	 *
	 */
	void onMessage(String sid, JSONObject args);
}
