/*
 * Turns each incoming WebSocket text message into a JSONObject for an endpoint. The container
 * calls willDecode before decode, and init and destroy keep no state.
 */
package com.melrivex.quicksilver.application.websocket.common;

import com.melrivex.common.basic.util.JsonUtil;

import javax.websocket.DecodeException;
import javax.websocket.Decoder;
import javax.websocket.EndpointConfig;

import org.json.JSONObject;

/**
 * default json object decoder (from text to JSONObject)
 */
public class JsonObjectDecoder implements Decoder.Text<JSONObject> {

	@Override
	public void destroy() {
	}
	
	@Override
	public void init(EndpointConfig config) {
	}

	@Override
	public JSONObject decode(String text) throws DecodeException {
		return (JSONObject)JsonUtil.parse(text);
	}

	@Override
	public boolean willDecode(String text) {
		// Returns true for any text, so every message is handed to decode.
		return true;
	}
}
