/*
 * Holds the web application's process-wide settings in static fields, which initialize fills once
 * from a ServletContext. initialize runs three steps in a fixed order. It detects the application
 * server and its home directory, then derives the ports and directories from JMX and the context,
 * then loads application.properties from the config directory. Each step reads fields set by the
 * step before it. The getters afterwards read the loaded properties or build paths under the
 * extension directory, and several values are also published as system properties. Getters that
 * read properties throw if called before initialize, because properties stays null until then.
 */
package com.melrivex.quicksilver.application;

import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.PropertiesUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.application.license.LicenseManager;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.constant.QsExceptionCode;
import com.melrivex.quicksilver.license.License;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.QueryExp;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Configuration {
	private static final Logger logger = LoggerFactory.getLogger(Configuration.class);

	private static final String KEY_CLUSTER_ENABLED = "cluster.enabled";
	private static final String KEY_CLUSTER_NODE_NAME = "cluster.node.name";
	private static final String KEY_APPLICATION_MODE = "application.mode";
	private static final String KEY_APPLICATION_READONLY = "application.readonly";
	private static final String KEY_APPLICATION_RUN_ALL_TIMERS = "application.runalltimers";
	private static final String KEY_LOG_PROVIDER_CLASS = "log.provider.class";
	private static final String KEY_LOG_CONFIG_FILE = "log.config.file";
	private static final String KEY_CACHE_PROVIDER_CLASS = "cache.provider.class";
	private static final String KEY_CACHE_CONFIG_FILE = "cache.config.file";
	private static final String KEY_TRANSACTION_PROVIDER_CLASS = "transaction.provider.class";
	private static final String KEY_TRANSACTION_CONFIG_FILE = "transaction.config.file";
	private static final String KEY_MONGODB_CONFIG_FILE = "mongodb.config.file";
	private static final String KEY_ELASTICSEARCH_CONFIG_FILE = "elasticsearch.config.file";
	private static final String KEY_REDIS_CONFIG_FILE = "redis.config.file";
	private static final String KEY_SMS_PROVIDER_CLASS = "sms.provider.class";
	private static final String KEY_SMS_CONFIG_FILE = "sms.config.file";

	/**
	 * Set by initializeServerInformation; serverHome is non-null once initialize returns normally.
	 */
	private static String serverType;
	private static String serverHome;
	private static String httpPort;
	private static String httpsPort;
	private static String contextPath;
	private static String rootDirectory;
	private static String webDirectory;
	private static String extensionDirectory;
	private static String configDirectory;

	private static Properties properties;
	/**
	 * Defaults only; initializeProperties overwrites all six flags.
	 */
	private static boolean isDevelopMode = true;
	private static boolean isReadOnly = false;
	private static boolean isRunAllTimers = true;
	private static boolean isRedisEnabled = false;
	private static boolean isMongoDbEnabled = false;
	private static boolean isElasticSearchEnabled = false;

	/**
	 * The order is required: directories are derived from serverHome, and the properties file is
	 * found under configDirectory.
	 */
	public static void initialize(ServletContext context) {
		initializeServerInformation();
		initializeDirectories(context);
		initializeProperties();
	}

	private static void initializeServerInformation() {
		List<String[]> list = new ArrayList<String[]>(10);
		// Each entry: server type, home directory system property, characteristic class resource
		list.add(new String[] {"weblogic", "quicksilver-todo", "/weblogic/Server.class"});
		list.add(new String[] {"websphere", "quicksilver-todo", "/com/ibm/websphere/product/VersionInfo.class"});
		list.add(new String[] {"geronimo", "quicksilver-todo", "/org/apache/geronimo/system/main/Daemon.class"});
		list.add(new String[] {"wildfly/jboss", "jboss.home.dir", "/org/jboss/Main.class"});
		list.add(new String[] {"tomcat", "catalina.home", "/org/apache/catalina/startup/Bootstrap.class"});
		list.add(new String[] {"resin", "resin.home", "/com/caucho/server/resin/Resin.class"});
		list.add(new String[] {"jetty", "jetty.home", "/org/eclipse/jetty/server/Server.class"});
		// List order is the priority: the first entry whose class resource is visible wins, even
		// when its home property is unset, which leaves serverHome null.
		for (String[] s : list) {
			if (Configuration.class.getResource(s[2]) != null) {
				serverType = s[0];
				serverHome = System.getProperty(s[1]);
				break;
			}
		}
		// Fall back to the first server whose home directory property is set
		if (serverHome == null) {
			// Can override serverType too. For example, if the Tomcat class is found but
			// catalina.home is unset while jboss.home.dir is set, the type becomes wildfly/jboss.
			for (String[] s : list) {
				if (!StringUtil.isEmpty(System.getProperty(s[1]))) {
					serverType = s[0];
					serverHome = System.getProperty(s[1]);
					break;
				}
			}
		}
		// Neither a known class nor a set home property was found, so startup cannot continue.
		if (serverHome == null) {
			throw new RuntimeException("Unknown application server.");
		}
	}

	private static void initializeDirectories(ServletContext context) {
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			// The https port stays null when no matching connector MBean is registered. If several
			// connectors share a scheme, the last one iterated wins.
			QueryExp query = Query.match(Query.attr("protocol"), Query.value("HTTP/1.1"));
			// The pattern matches connector MBeans in any JMX domain; the query keeps only those
			// whose protocol attribute is HTTP/1.1.
			Set<ObjectName> objectNames = mbs.queryNames(new ObjectName("*:type=Connector,*"), query);
			for (ObjectName objectName : objectNames) {
				String scheme = mbs.getAttribute(objectName, "scheme").toString();
				if (scheme.equals("http")) {
					httpPort = objectName.getKeyProperty("port");
				} else if (scheme.equals("https")) {
					httpsPort = objectName.getKeyProperty("port");
				}
			}
			// Jetty registers no such connector MBean: its port is the jetty.http.port property.
			httpPort = StringUtil.coalesce(new String[] {httpPort, System.getProperty("jetty.http.port")});
		} catch (Exception e) {
			// Any JMX failure, such as a missing scheme attribute, aborts initialization as a
			// runtime exception.
			throw ExceptionUtil.getRuntimeException(e);
		}

		contextPath = context.getContextPath();
		// The root is the server home's parent, for example /opt/qs/tomcat gives /opt/qs.
		rootDirectory = new File(serverHome).getParent();
		webDirectory = FileUtil.trimTailSeparators(context.getRealPath(""));

		// Strips trailing separators; a parent of / therefore becomes an empty string.
		while (rootDirectory.endsWith(File.separator)) {
			rootDirectory = rootDirectory.substring(0, rootDirectory.length() - File.separator.length());
		}

		// Every slash is removed, so /crm gives crm and /a/b gives ab. The root context "" falls
		// back to the last segment of the web directory, for example .../webapps/ROOT gives ROOT.
		String appDirectory = StringUtil.replace(contextPath, "/", "");
		if (StringUtil.isEmpty(appDirectory)) {
			String[] parts = StringUtil.split(webDirectory, File.separator);
			appDirectory = parts[parts.length - 1];
		}
		// The directory is serverHome/extension/<app> and must already exist; it is not created
		// here.
		extensionDirectory = FileUtil.joinPath(new String[] {serverHome, "extension", appDirectory});
		if (!FileUtil.dirExists(extensionDirectory)) {
			throw new SystemException(QsExceptionCode.APPLICATION_NO_EXTENSION_DIR, new Object[] {extensionDirectory});
		}

		configDirectory = extensionDirectory + File.separator + "config";

		// Published so that code and configuration outside this class can resolve the same paths.
		System.setProperty("qs.directory.home", rootDirectory);
		System.setProperty("qs.directory.extension", extensionDirectory);
		System.setProperty("qs.directory.config", configDirectory);
	}

	private static void initializeProperties() {
		String fullName = FileUtil.joinPath(new String[] {configDirectory, "application.properties"});
		if (!new File(fullName).exists()) {
			throw new SystemException(QsExceptionCode.APPLICATION_NO_CONFIG_FILE, new Object[] {fullName});
		}
		properties = PropertiesUtil.load(fullName);

		// Every key is mirrored as quicksilver.<key> with its value trimmed, for example a key of
		// cluster.enabled becomes quicksilver.cluster.enabled.
		for (Object key : properties.keySet()) {
			System.setProperty("quicksilver." + key, properties.get(key).toString().trim());
		}

		boolean isClusterEnabled = PropertiesUtil.getBoolean(properties, KEY_CLUSTER_ENABLED, false);
		Cluster.setEnabled(isClusterEnabled);
		Cluster.setCurrentNodeName(properties.getProperty(KEY_CLUSTER_NODE_NAME));

		// application.mode must be present. Only the trimmed value develop turns develop mode on,
		// and any other value turns it off.
		isDevelopMode = properties.getProperty(KEY_APPLICATION_MODE).trim().equals("develop");
		isReadOnly = PropertiesUtil.getBoolean(properties, KEY_APPLICATION_READONLY, false);
		isRunAllTimers = PropertiesUtil.getBoolean(properties, KEY_APPLICATION_RUN_ALL_TIMERS, true);

		// Clustering forces Redis on even without redis.config.file, which is why
		// getRedisConfigFile supplies the name redis.xml itself.
		isRedisEnabled = isClusterEnabled || properties.containsKey(KEY_REDIS_CONFIG_FILE);
		// Only the presence of the key counts; an empty value still enables the feature.
		isMongoDbEnabled = properties.containsKey(KEY_MONGODB_CONFIG_FILE);
		isElasticSearchEnabled = properties.containsKey(KEY_ELASTICSEARCH_CONFIG_FILE);

		// Each value in atomikos-jta.properties is formatted against the root, extension, config,
		// work and log paths. The result is saved to a new file, so the original file is left
		// unchanged.
		Map<String, String> context = getContextArguments();
		String icatchFileName = FileUtil.joinPath(new String[] {configDirectory, "atomikos-jta.properties"});
		Properties icatchProperties = PropertiesUtil.load(icatchFileName);
		for (Object key : icatchProperties.keySet()) {
			String value = icatchProperties.getProperty(key.toString());
			icatchProperties.setProperty(key.toString(), StringUtil.formatByKey(value, context));
		}
		// A random name under extension/temp gives each startup its own copy, and the system
		// property below points the transaction library at it.
		String tempIcatchFileName = TempFileUtil.randomTempFileName(getTempDirectory(), "properties");
		PropertiesUtil.save(icatchProperties, tempIcatchFileName);
		System.setProperty("com.atomikos.icatch.file", tempIcatchFileName);
	}

	public static String getServerType() {
		return serverType;
	}

	public static String getServerHome() {
		return serverHome;
	}

	/**
	 * The provider-class getters return null when the key is absent.
	 */
	public static String getLogProviderClass() {
		return properties.getProperty(KEY_LOG_PROVIDER_CLASS);
	}

	public static String getLogConfigFile() {
		String fileName = properties.getProperty(KEY_LOG_CONFIG_FILE);
		// A relative name is resolved under the config directory, for example logback.xml gives
		// <config>/logback.xml. A missing or empty key gives null.
		return StringUtil.isEmpty(fileName) ? null : configDirectory + File.separator + fileName;
	}

	public static String getCacheProviderClass() {
		return properties.getProperty(KEY_CACHE_PROVIDER_CLASS);
	}

	public static String getCacheConfigFile() {
		String fileName = properties.getProperty(KEY_CACHE_CONFIG_FILE);
		return StringUtil.isEmpty(fileName) ? null : configDirectory + File.separator + fileName;
	}

	public static String getTransactionProviderClass() {
		return properties.getProperty(KEY_TRANSACTION_PROVIDER_CLASS);
	}

	public static String getTransactionConfigFile() {
		String fileName = properties.getProperty(KEY_TRANSACTION_CONFIG_FILE);
		return StringUtil.isEmpty(fileName) ? null : configDirectory + File.separator + fileName;
	}

	public static String getRedisConfigFile() {
		String fileName = properties.getProperty(KEY_REDIS_CONFIG_FILE);
		// Unlike the other file getters this never returns null, because it supplies the name
		// redis.xml as a default.
		return configDirectory + File.separator + StringUtil.coalesce(new String[] {fileName, "redis.xml"});
	}

	public static String getMongoDbConfigFile() {
		String fileName = properties.getProperty(KEY_MONGODB_CONFIG_FILE);
		return StringUtil.isEmpty(fileName) ? null : configDirectory + File.separator + fileName;
	}

	public static String getElasticSearchConfigFile() {
		String fileName = properties.getProperty(KEY_ELASTICSEARCH_CONFIG_FILE);
		return StringUtil.isEmpty(fileName) ? null : configDirectory + File.separator + fileName;
	}

	public static String getSmsProviderClass() {
		return properties.getProperty(KEY_SMS_PROVIDER_CLASS);
	}

	public static String getSmsConfigFile() {
		String fileName = properties.getProperty(KEY_SMS_CONFIG_FILE);
		return StringUtil.isEmpty(fileName) ? null : configDirectory + File.separator + fileName;
	}

	public static boolean isDevelopMode() {
		return isDevelopMode;
	}

	public static License getLicense() {
		// Only delegates; any license state is held by LicenseManager.
		return LicenseManager.getLicense();
	}

	public static String getHttpPort() {
		return httpPort;
	}

	public static String getHttpsPort() {
		return httpsPort;
	}

	public static String getContextPath() {
		return contextPath;
	}

	public static String getExtensionDirectory() {
		return extensionDirectory;
	}

	private static String getTempDirectory() {
		// Used only for the rewritten icatch properties file.
		return extensionDirectory + File.separator + "temp";
	}

	public static String getSqlDirectory() {
		return extensionDirectory + File.separator + "sql";
	}

	public static String getI18nDirectory() {
		return extensionDirectory + File.separator + "i18n";
	}

	public static String getLibDirectory() {
		return extensionDirectory + File.separator + "lib";
	}

	public static String getReportDirectory() {
		return extensionDirectory + File.separator + "report";
	}

	public static String getHtmlReportDirectory() {
		return extensionDirectory + File.separator + "report" + File.separator + "html";
	}

	public static String getLogSqlDirectory() {
		return extensionDirectory + File.separator + "log" + File.separator + "sql";
	}

	public static String getConfigDirectory() {
		return configDirectory;
	}

	public static Map<String, String> getContextArguments() {
		// Builds a new map on each call. The work path sits under the root and the log path under
		// the extension directory, for example root /opt/qs gives work /opt/qs/work.
		Map<String, String> args = new HashMap<String, String>();
		args.put("root", rootDirectory);
		args.put("extension", extensionDirectory);
		args.put("config", configDirectory);
		args.put("work", FileUtil.joinPath(new String[] {rootDirectory, "work"}));
		args.put("log", FileUtil.joinPath(new String[] {extensionDirectory, "log"}));
		return args;
	}

	public static String getWebDirectory() {
		return webDirectory;
	}

	public static boolean isReadOnly() {
		return isReadOnly;
	}

	public static boolean isRedisEnabled() {
		return isRedisEnabled;
	}

	public static boolean isMongoDbEnabled() {
		return isMongoDbEnabled;
	}

	public static boolean isElasticSearchEnabled() {
		return isElasticSearchEnabled;
	}

	public static boolean isRunAllTimers() {
		return isRunAllTimers;
	}

	public static long[] getMonitorThresholdMillis(String executionType) {
		// The type is lowercased for the key, so SQL reads monitor.threshold.sql.
		String key = "monitor.threshold." + executionType.toLowerCase();
		String value = properties.getProperty(key);
		// Up to three levels in milliseconds. Each stays -1 when its entry is missing,
		// non-positive or unparsable.
		long[] result = new long[] {-1, -1, -1};
		if (!StringUtil.isEmpty(value)) {
			String[] strs = StringUtil.split(value, ",");
			// Entries beyond the third are ignored, and each index is independent, so the order of
			// the loop does not matter. For example, "2, 0, x, 9" gives {2000, -1, -1}: x is
			// logged and left at -1, 0 maps to -1, and 9 is skipped.
			for (int i = Math.min(strs.length, result.length) - 1; i >= 0; i--) {
				try {
					long seconds = Long.parseLong(strs[i].trim());
					// Converts seconds to milliseconds, for example 5 becomes 5000. Zero or a
					// negative value becomes -1.
					result[i] = seconds <= 0 ? -1 : seconds * 1000L;
				}
				catch (Exception e) {
					// A bad entry is logged and skipped without failing the others.
					logger.error("Failed to parse monitor threshold: key=" + key + ", value=" + value, e);
				}
			}
		}
		return result;
	}
}
