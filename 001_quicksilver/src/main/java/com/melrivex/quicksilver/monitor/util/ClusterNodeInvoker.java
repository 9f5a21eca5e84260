package com.melrivex.quicksilver.monitor.util;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.monitor.ClusterNodeHome;
import com.melrivex.quicksilver.monitor.model.ClusterNodeModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterNodeInvoker {

  private static final Logger logger = LoggerFactory.getLogger(ClusterNodeInvoker.class);

  /**
   * Maps a node name to its base URL, which always ends in "/". The map is synchronized because it
   * is shared by all callers; fillUrl replaces or drops an entry once probing ends.
   */
  private static final Map<String, String> urlMap = Collections.synchronizedMap(new HashMap<>());
  
  private static final int TEST_TIMEOUT = 2000;
  private static final int CALL_TIMEOUT = 5000;

  /**
   * Tries the cached URL first. Any failure there clears the cache for this node and re-resolves
   * it, followed by one more call whose errors propagate. A reply flagged "_failed" is logged and
   * rethrown as PlainSystemException.
   */
  public static JSONObject invoke(String nodeName, String method, JSONObject args) {
    String baseUrl = urlMap.get(nodeName);
    JSONObject result = null;
    boolean retry = false;
    if (baseUrl != null) {
      try {
        result = invoke(baseUrl + method + ".data", args, CALL_TIMEOUT);
      } catch (Throwable e) {
        retry = true;
      }
    }
    if (baseUrl == null || retry) {
      baseUrl = fillUrl(nodeName);
      if (baseUrl == null) {
        throw new SystemException("Qs.ClusterNode.NotAccessible", new Object[] { nodeName });
      }
      result = invoke(baseUrl + method + ".data", args, CALL_TIMEOUT);
    }
    if (JsonUtil.getBoolean(result, "_failed", false)) {
      String url = baseUrl + method + ".data";
      String message = result.optString("message");
      String stack = result.optString("stackTrace");
      logger.error("[ClusterNodeInvoker] invoke failed. url={}, message={}, stack={}", url, message, stack);
      throw new PlainSystemException(message);
    }
    return result;
  }

  private static String fillUrl(String nodeName) {
    DaoContext dc = DaoContext.getDefaultInstance();
    ClusterNodeModel node = ClusterNodeHome.getDao().optItem(dc, nodeName);
    // Removed so an inactive or unreachable node keeps no stale URL.
    if (node == null || !node.isActive() || StringUtil.isEmpty(node.getIpAddress())) {
      urlMap.remove(nodeName);
      return null;
    }
    // Probes every listed address. Each one that answers replaces the previous one, so the last
    // reachable one is kept: for "a,b" with both up, b is used.
    String found = null;
    for (String ip : StringUtil.split(node.getIpAddress(), ",")) {
      String baseUrl = "http://" + ip + ":" + node.getHttpPort() + node.getContextPath();
      if (!baseUrl.endsWith("/")) {
        baseUrl += "/";
      }
      try {
        // A short timeout keeps probing many dead addresses from stalling the caller.
        JSONObject json = invoke(baseUrl + "Qs.Misc.testConnection.data", null, TEST_TIMEOUT);
        if (json != null && json.optBoolean("success")) {
          found = baseUrl;
        }
      } catch (Throwable e) {
        logger.debug("[ClusterNodeInvoker] connect to " + baseUrl + " failed.", e);
      }
    }
    if (found == null) {
      urlMap.remove(nodeName);
    } else {
      urlMap.put(nodeName, found);
    }
    return found;
  }

  private static JSONObject invoke(String url, JSONObject args, int timeout) {
    HttpQuery query = new HttpQuery(url);
    query.setConnectionTimeout(timeout);
    query.post(args);
    return query.getResponseJson();
  }

}
