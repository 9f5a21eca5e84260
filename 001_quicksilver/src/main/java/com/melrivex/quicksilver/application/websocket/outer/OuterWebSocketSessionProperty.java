/*
 * Stores and reads per-connection values, namely the generated connection id, the region and the
 * request parameter map, in the session's user properties under fixed keys, so the endpoint and
 * the session manager share them without a separate store.
 */
package com.melrivex.quicksilver.application.websocket.outer;

import java.util.List;
import java.util.Map;

import javax.websocket.Session;

import org.jgroups.util.UUID;

public class OuterWebSocketSessionProperty {
    private static final String KEY_ID = "QsId";
    private static final String KEY_REGION = "QsRegion";
    private static final String KEY_PARAMETER_MAP = "QsParameterMap";

    public static String getRegion(Session session) {
        return (String) session.getUserProperties().get(KEY_REGION);
    }

    public static void setRegion(Session session, String region) {
        session.getUserProperties().put(KEY_REGION, region);
    }

    public static String getId(Session session) {
        return (String) session.getUserProperties().get(KEY_ID);
    }

    public static String assignId(Session session) {
        // A random UUID string, so ids made independently on different cluster nodes are unlikely
        // to clash.
        String id = UUID.randomUUID().toString();
        session.getUserProperties().put(KEY_ID, id);
        return id;
    }

    public static String getParameter(Session session, String key) {
        Map<String, List<String>> map = getParameterMap(session);
        if (map == null) {
            return null;
        }
        List<String> list = map.get(key);
        // Gives the first value only: values [1, 2] under a key return "1"; a missing map, missing
        // key or empty list returns null.
        return (list != null && !list.isEmpty()) ? list.get(0) : null;
    }

    public static Map<String, List<String>> getParameterMap(Session session) {
        return (Map<String, List<String>>) session.getUserProperties().get(KEY_PARAMETER_MAP);
    }

    public static void setParameterMap(Session session, Map<String, List<String>> map) {
        session.getUserProperties().put(KEY_PARAMETER_MAP, map);
    }
}
