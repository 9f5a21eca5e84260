/*
 * Serves WebSocket connections on /websocket/outer/{region} and passes each open, close and
 * decoded JSON message to the handler class configured for that region. On open it tags the
 * session with a generated id, the request parameters and the region, then registers it with
 * OuterWebSocketSessionManager so cluster messages can reach it; close unregisters it. Every event
 * looks up the region record again through getHandler, so a region removed or disabled after a
 * connection opens makes later events on that connection throw.
 */
package com.melrivex.quicksilver.application.websocket.outer;

import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.application.websocket.common.GetHttpSessionConfigurator;
import com.melrivex.quicksilver.application.websocket.common.JsonObjectDecoder;
import com.melrivex.quicksilver.websocket.OuterWebSocketRegionHome;
import com.melrivex.quicksilver.websocket.model.OuterWebSocketRegionModel;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.websocket.EndpointConfig;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 外挂式WebSocket服务端点
 */
@ServerEndpoint(
        value = "/websocket/outer/{region}",
        decoders = JsonObjectDecoder.class,
        configurator = GetHttpSessionConfigurator.class)
public class OuterWebSocketEndpoint {
    private static final Logger logger = LoggerFactory.getLogger(OuterWebSocketEndpoint.class);

    /**
     * 建立新的连接
     */
    @OnOpen
    public void onOpen(Session session, EndpointConfig config, @PathParam("region") String region) {
        // The id has to be set before OuterWebSocketSessionManager.add, which keys the session by
        // it.
        String connectionId = OuterWebSocketSessionProperty.assignId(session);
        Map<String, List<String>> parameterMap = GetHttpSessionConfigurator.popParameterMap(config);
        OuterWebSocketSessionProperty.setParameterMap(session, parameterMap);
        // Kept on the session because onClose and onMessage get no path parameter and read the
        // region back from here.
        OuterWebSocketSessionProperty.setRegion(session, region);
        OuterWebSocketHandler handler = getHandler(region);
        HttpSession httpSession = GetHttpSessionConfigurator.popHttpSession(config);
        // doOpen runs before registration, so a handler that throws here leaves the connection out
        // of the manager and out of reach of broadcasts.
        handler.doOpen(session, httpSession);

        OuterWebSocketRegionModel model = OuterWebSocketRegionHome.getDao().optItem(null, region);
        // Only a positive timeout is applied; zero or a negative value leaves the container's idle
        // timeout as it is.
        if (model.getTimeoutMillis() > 0) {
            session.setMaxIdleTimeout(model.getTimeoutMillis());
        }
        OuterWebSocketSessionManager.add(region, session);
        logger.debug("[OuterWebSocket] connection opened. region={}, connectionId={}", region, connectionId);
    }

    /**
     * 连接关闭
     */
    @OnClose
    public void onClose(Session session) {
        String connectionId = OuterWebSocketSessionProperty.getId(session);

        String region = OuterWebSocketSessionProperty.getRegion(session);
        // Unregistered before the handler lookup, so the session leaves the manager even if the
        // region is now invalid or doClose throws.
        OuterWebSocketSessionManager.remove(region, session);
        logger.debug("[OuterWebSocket] connection closed. region={}, connectionId={}", region, connectionId);

        OuterWebSocketHandler handler = getHandler(region);
        handler.doClose(session);
    }

    /**
     * 收到消息
     */
    @OnMessage
    public void onMessage(JSONObject message, Session session) {
        String region = OuterWebSocketSessionProperty.getRegion(session);
        OuterWebSocketHandler handler = getHandler(region);
        handler.doMessage(session, message);
    }

    /**
     * Reads the handler class name from the region record on each call and throws SystemException
     * for an unknown or disabled region; any failure creating or casting the class is wrapped as
     * HandlerClassInvalid with the class name.
     */
    private OuterWebSocketHandler getHandler(String region) {
        OuterWebSocketRegionModel model = OuterWebSocketRegionHome.getDao().optItem(null, region);
        if (model == null) {
            throw new SystemException("Qs.OuterWebSocket.RegionNotExist", region);
        }
        if (!model.isEnabled()) {
            throw new SystemException("Qs.OuterWebSocket.RegionNotEnabled", region);
        }
        String className = model.getHandlerClassName();
        try {
            return (OuterWebSocketHandler) ReflectUtil.newInstance(className);
        } catch (Throwable e) {
            throw new SystemException("Qs.OuterWebSocket.HandlerClassInvalid", e, className);
        }
    }
}
