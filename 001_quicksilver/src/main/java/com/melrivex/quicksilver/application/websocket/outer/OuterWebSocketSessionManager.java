/*
 * Keeps the WebSocket sessions open in this process, grouped by region and then by connection id,
 * and delivers cluster close and send messages to them. The endpoint adds a session on open and
 * removes it on close; the two OnThisClusterNode methods act only on sessions found here and skip
 * regions with none. All maps are synchronized wrappers, and loops send over copied snapshots so
 * slow sends hold no map lock.
 */
package com.melrivex.quicksilver.application.websocket.outer;

import com.melrivex.quicksilver.application.cluster.message.OuterWebSocketCloseMessage;
import com.melrivex.quicksilver.application.cluster.message.OuterWebSocketMessage;
import com.melrivex.quicksilver.application.websocket.common.WebSocketCloseCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OuterWebSocketSessionManager {
    private static final Logger logger = LoggerFactory.getLogger(OuterWebSocketSessionManager.class);
    /**
     * Outer key is the region, inner key the connection id from
     * OuterWebSocketSessionProperty.assignId.
     */
    private static Map<String, Map<String, Session>> map = Collections.synchronizedMap(new HashMap<>());

    public static void add(String region, Session session) {
        Map<String, Session> subMap;
        // The get-then-put must be atomic, or two sessions opening at once in a new region could
        // each create an inner map and one registration would be lost.
        synchronized (map) {
            subMap = map.get(region);
            if (subMap == null) {
                subMap = Collections.synchronizedMap(new HashMap<>());
                map.put(region, subMap);
            }
        }

        subMap.put(OuterWebSocketSessionProperty.getId(session), session);
    }

    public static void remove(String region, Session session) {
        Map<String, Session> subMap = map.get(region);
        if (subMap != null) {
            subMap.remove(OuterWebSocketSessionProperty.getId(session));
        }
    }

    public static void closeOnThisClusterNode(OuterWebSocketCloseMessage message) {
        String region = message.getRegion();
        String connectionId = message.getConnectionId();

        Map<String, Session> subMap = map.get(region);
        if (subMap != null) {
            Session session = subMap.get(connectionId);
            if (session != null) {
                try {
                    // Removed before closing so the entry is gone even if close throws; the
                    // endpoint's later removal in onClose then finds nothing, which is harmless.
                    subMap.remove(connectionId);
                    CloseReason.CloseCode code = new WebSocketCloseCode(message.getCode());
                    session.close(new CloseReason(code, message.getReason()));
                } catch (IOException e) {
                    logger.error("[OuterWebSocket] websocket close failed.", e);
                }
            }
        }
    }

    public static void sendMessageOnThisClusterNode(OuterWebSocketMessage message) {
        String region = message.getRegion();
        String connectionId = message.getConnectionId();

        // A null region addresses every session in every region; a region with a null connection
        // id, as OuterWebSocket.broadcast sends, addresses every session in that region; both set
        // addresses one session, and a missing one is only logged.
        if (region == null) {
            for (Map<String, Session> subMap : new ArrayList<>(map.values())) {
                for (Session session : new ArrayList<>(subMap.values())) {
                    sendMessage(session, message.getContent());
                }
            }
        } else {
            Map<String, Session> subMap = map.get(region);
            if (subMap != null) {
                if (connectionId == null) {
                    for (Session session : new ArrayList<>(subMap.values())) {
                        sendMessage(session, message.getContent());
                    }
                } else {
                    Session session = subMap.get(connectionId);
                    if (session == null) {
                        logger.error("[OuterWebSocket] session not found: connectionId={}", connectionId);
                    } else {
                        logger.debug("[OuterWebSocket] send message: connectionId={}, message={}", connectionId, message.getContent());
                        sendMessage(session, message.getContent());
                    }
                }
            }
        }
    }

    private static void sendMessage(Session session, JSONObject message) {
        try {
            String text = message.toString();
            // Locking on the session keeps two threads from writing to its blocking remote at
            // once; failures are caught and logged so one broken session does not stop a broadcast
            // loop.
            synchronized (session) {
                session.getBasicRemote().sendText(text);
            }
        } catch (Exception e) {
            logger.error("Cannot send message to WebSocket client.", e);
        }
    }
}
