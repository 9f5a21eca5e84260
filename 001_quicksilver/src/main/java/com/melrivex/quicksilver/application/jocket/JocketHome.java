/*
 * Starts the WebSocket messaging layer at servlet startup. When clustering is on, it first gives
 * the Jocket library a Redis connection source, event queue and session store. It then deploys the
 * endpoint classes the database lists as enabled, plus the inner and mobile endpoints, and finally
 * starts the service.
 */
package com.melrivex.quicksilver.application.jocket;

import com.melrivex.common.advanced.redis.RedisHome;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.jocket.JocketService;
import com.melrivex.jocket.endpoint.JocketDeployer;
import com.melrivex.jocket.storage.redis.JocketRedisDataSource;
import com.melrivex.jocket.storage.redis.JocketRedisManager;
import com.melrivex.jocket.storage.redis.JocketRedisQueue;
import com.melrivex.jocket.storage.redis.JocketRedisSessionStore;
import com.melrivex.jocket.util.JocketException;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.jocket.inner.InnerJocketEndpoint;
import com.melrivex.quicksilver.application.jocket.mobile.MobileJocketEndpoint;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.misc.MiscHome;

import java.util.List;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

public class JocketHome {

  private static final Logger logger = LoggerFactory.getLogger(JocketHome.class);

  public static void initialize(ServletContext context) throws JocketException {
    logger.info("Initialize Jocket...");
    // The Redis queue and session store are set only in cluster mode; otherwise nothing is set
    // here.
    if (Cluster.isEnabled()) {
      JocketRedisManager.initialize(new JocketRedisDataSourceImpl());
      JocketService.setEventQueue(new JocketRedisQueue());
      JocketService.setSessionStore(new JocketRedisSessionStore());
    }

    DaoContext dc = DaoContext.getDefaultInstance();
    List<String> classNames = MiscHome.getDao().getEnabledJocketEndpoints(dc);
    // A set drops duplicates, so an enabled list that already names the inner or mobile endpoint
    // still deploys that endpoint once.
    Set<String> set = SetUtil.toSet(classNames);
    set.add(InnerJocketEndpoint.class.getName());
    set.add(MobileJocketEndpoint.class.getName());
    // Endpoints must be deployed before the service is started.
    JocketDeployer.deploy(ArrayUtil.toStringArray(set));
    JocketService.start(context);
  }

  /**
   * Hands the Jocket Redis layer a Jedis connection from the application's shared Redis data
   * source each time one is requested.
   */
  private static class JocketRedisDataSourceImpl implements JocketRedisDataSource {

    @Override
    public Jedis getJedis() {
      return RedisHome.getDataSource().getJedis();
    }
  }

}
