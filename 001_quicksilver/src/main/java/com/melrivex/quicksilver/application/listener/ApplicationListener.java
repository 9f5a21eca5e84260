/*
 * Starts and stops the application as a servlet context listener. contextInitialized brings up
 * subsystems in a fixed order: configuration, then logging, Redis and the basket store, then the
 * monitor and license manager, extra jars, cluster, cache, and transactions and connections. After
 * those come optional MongoDB, Elasticsearch and SMS, the registry and Jocket, the unit database
 * check and the domain services, and finally the ready flag. Any failure is logged and rethrown as
 * a SystemException. contextDestroyed clears the ready flag first, then cleans up timers,
 * transactions and cache, logging errors without rethrowing them.
 */
package com.melrivex.quicksilver.application.listener;

import com.melrivex.common.advanced.cache.BasketHome;
import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.map.MapBasketProvider;
import com.melrivex.common.advanced.cache.redis.RedisBasketProvider;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.elasticsearch.ElasticHome;
import com.melrivex.common.advanced.log.LogHome;
import com.melrivex.common.advanced.mongodb.MongoHome;
import com.melrivex.common.advanced.redis.RedisHome;
import com.melrivex.common.advanced.sms.SmsHome;
import com.melrivex.common.advanced.transaction.TransactionHome;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JvmUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.Application;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.jocket.JocketHome;
import com.melrivex.quicksilver.application.license.LicenseManager;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsExceptionCode;
import com.melrivex.quicksilver.dictionary.DictionaryHome;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.integration.TokenHome;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.monitor.ClusterNodeHome;
import com.melrivex.quicksilver.monitor.tool.ExecutionMonitor;
import com.melrivex.quicksilver.parameter.ParameterHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.report.ReportHome;
import com.melrivex.quicksilver.timer.TimerHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.user.OnlineUserHome;
import com.melrivex.quicksilver.util.QsLogger;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主listener
 */
public class ApplicationListener implements ServletContextListener {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationListener.class);
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			// Start time for the total startup duration logged at the end.
			long start = System.currentTimeMillis();
			
			// set default connection timeout and read timeout. these values can be overried.
	        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
	        // Both values are milliseconds (10 seconds each) and are set before any subsystem
	        // below opens a connection.
	        System.setProperty("sun.net.client.defaultReadTimeout", "10000");
	        
			ServletContext servletContext = event.getServletContext();

			// initialize configuration
			Configuration.initialize(servletContext);

			// Context arguments are passed to both the log provider and the transaction provider.
			Map<String, String> context = Configuration.getContextArguments();
			
			// initialize log
			LogHome.initialize(Configuration.getLogProviderClass(), Configuration.getLogConfigFile(), context);
			
			// Logged only after LogHome.initialize, so these lines go through the configured log
			// provider.
			logger.info("--------Initializing Quicksilver--------");
			logger.info("Java Home: {}", System.getProperty("java.home"));
			logger.info("Java Vendor: {}", System.getProperty("java.vendor"));
			logger.info("Java Version: {}", System.getProperty("java.version"));
			logger.info("Java Library Path: {}", System.getProperty("java.library.path"));
			logger.info("Server Type: {}", Configuration.getServerType());
			logger.info("Server Home: {}", Configuration.getServerHome());
			logger.info("Database ReadOnly: {}", Configuration.isReadOnly());
			logger.info("Cluster Enabled: {}", Cluster.isEnabled());
			logger.info("Node ID: {}", Cluster.getCurrentNodeName());
			
			// initialize Redis
			if (Configuration.isRedisEnabled()) {
				// Redis is set up before the basket because the cluster branch below takes its
				// data source from RedisHome.
				RedisHome.initialize(Configuration.getRedisConfigFile());
			}
			
			// initialize Basket
			if (Cluster.isEnabled()) {
				// Cluster mode uses a Redis-backed basket provider; otherwise the map-based
				// provider singleton is used.
				BasketHome.initialize(new RedisBasketProvider(RedisHome.getDataSource()));
			} else {
				BasketHome.initialize(MapBasketProvider.getInstance());
			}
			
			// initialize monitor
			ExecutionMonitor.initialize();
			
			// initialize license manager
			LicenseManager.initialize();
			
			// log initialization
			QsLogger.logInitialize();

			// load lib directory
			if (FileUtil.dirExists(Configuration.getLibDirectory())) {
				// Runs only when the lib directory exists. It comes before the cache, transaction
				// and SMS providers below are set up from configured class names.
				JvmUtil.loadJars(Configuration.getLibDirectory());
			}

			// initialize cluster environment
			Cluster.initialize();

			// initialize caching
			CacheHome.initialize(Configuration.getCacheProviderClass(), Configuration.getCacheConfigFile());

			// initialize transaction provider
			TransactionHome.initialize(Configuration.getTransactionProviderClass(), Configuration.getTransactionConfigFile(), context);

			// initialize connection provider
			ConnectionHome.initialize(TransactionHome.getTransactionProvider());
			// The read-only flag is applied after the connection provider has been set from the
			// transaction provider.
			ConnectionHome.setReadOnly(Configuration.isReadOnly());
			
			// initialize MongoDB
			if (Configuration.isMongoDbEnabled()) {
				MongoHome.initialize(Configuration.getMongoDbConfigFile());
			}
			
			// initialize Elastic Search
			if (Configuration.isElasticSearchEnabled()) {
				ElasticHome.initialize(Configuration.getElasticSearchConfigFile());
			}

			// initialize SMS provider
			if (!StringUtil.isEmpty(Configuration.getSmsProviderClass())) {
				// SMS is initialized only when a provider class name is configured (non-empty).
				SmsHome.initialize(Configuration.getSmsProviderClass(), Configuration.getSmsConfigFile());
			}
			
			// initialize registry
			Registry.initialize();
			
			// initialize Jocket home
			JocketHome.initialize(servletContext);
			
			// The default service context is bound to the current thread before the unit check and
			// service initialization that take it.
			ServiceContext sc = ServiceContext.getDefaultInstance();
			ServiceContext.setThreadInstance(sc);
			
			// upgrading units
			UnitHome.getService().checkDatabase(sc);

			// initialize services, should do this at the last
			LanguageHome.getService().initialize(sc);
			ClusterNodeHome.getService().initialize(sc);
			OnlineUserHome.getService().initialize(sc);
			TextResourceHome.getService().initialize(sc);
			ParameterHome.getService().initialize(sc);
			ReportHome.getService().initialize(sc);
			MenuHome.getService().initialize(sc);
			DictionaryHome.getService().initialize(sc);
			TokenHome.getService().initialize(sc);
			TimerHome.getService().initialize(sc);
			
			// Elapsed wall-clock milliseconds since start.
			long time = System.currentTimeMillis() - start;
			logger.info("--------Quicksilver startup in {} ms--------", time);
			
			// mark application is ready
			Application.setReady(true);
		} catch (Throwable e) {
			logger.error("!!!!!!!!Quicksilver startup failed!!!!!!!!", e);
			// Wrapping and rethrowing reports the failure to the container;
			// Application.setReady(true) is skipped.
			throw new SystemException(QsExceptionCode.APPLICATION_INIT_FAILED, e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		try {
			// mark application is not ready
			Application.setReady(false);
			
			logger.info("--------Shutting down Quicksilver--------");
	
			// Cleanup calls run on the container's shutdown thread, so the default context is
			// bound here too.
			ServiceContext sc = ServiceContext.getDefaultInstance();
			ServiceContext.setThreadInstance(sc);
	
			// Timer cleanup runs only when a timer service is available.
			if (TimerHome.getService() != null) {
				TimerHome.getService().cleanup(sc);
			}
			TransactionHome.shutdown();
			CacheHome.shutdown();
	
			logger.info("--------Quicksilver has been shutted down--------");
		} catch (Throwable e) {
			// Errors are logged and not rethrown; any steps after the failing one are skipped.
			logger.error("Error occurred when shutting down Quicksilver!", e);
		}
	}
	
	/**
	 * 检查Application环境是否就绪
	 * @deprecated
	 * @see com.melrivex.quicksilver.application.Application#isReady()
	 * @return true - 就绪, false - 未就绪
	 */
	@Deprecated
	public static boolean isReady() {
		// Delegates to Application.isReady.
		return Application.isReady();
	}
	
}
