package com.melrivex.quicksilver.application.websocket.outer;

import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.cluster.message.OuterWebSocketCloseMessage;
import com.melrivex.quicksilver.application.cluster.message.OuterWebSocketMessage;

import org.json.JSONObject;

/**
 * 外挂WebSocket的集群广播通知服务
 */
public class OuterWebSocket {
    /**
     * 向指定组件的全部连接推送消息
     *
     * @param region  消息组件ID
     * @param content 消息内容
     */
    public static void broadcast(String region, JSONObject content) {
        // A null connection ID means every connection of the region. The message is handed to the
        // cluster rather than to local sessions, because this class never touches a session
        // itself.
        Cluster.broadcast(new OuterWebSocketMessage(region, null, content));
    }

    /**
     * 向某一连接发送消息
     *
     * @param region       消息组件ID
     * @param connectionId 连接ID
     * @param content      消息内容
     */
    public static void sendMessage(String region, String connectionId, JSONObject content) {
        // Also goes through the cluster broadcast. If a node holding the region does not have this
        // connection ID, that node only logs an error.
        Cluster.broadcast(new OuterWebSocketMessage(region, connectionId, content));
    }

    /**
     * 关闭某一连接
     *
     * @param region       消息组件ID
     * @param connectionId 连接ID
     * @param code         错误代码
     * @param reason       错误描述
     */
    public static void close(String region, String connectionId, int code, String reason) {
        // The code is wrapped in a WebSocketCloseCode when closing, so values outside the standard
        // CloseCodes enum can be passed.
        Cluster.broadcast(new OuterWebSocketCloseMessage(region, connectionId, code, reason));
    }
}
