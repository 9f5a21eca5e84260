package com.melrivex.common.advanced.redis;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * the application's Redis data source, configured by redis.xml: a root element whose child
 * elements give host (127.0.0.1), port (6379), password (none), database (0), timeout in ms
 * (2000), maxTotal (16), maxIdle (8) and minIdle (0); the values in brackets are taken for missing
 * elements<br>
 * Replacement of the maker's library, written for this project.
 */
public class RedisHome {
	private static final Logger logger = LoggerFactory.getLogger(RedisHome.class);

	private static volatile RedisDataSource dataSource;

	/**
	 * builds the data source from the config file and checks it with a PING
	 */
	public static synchronized void initialize(String configFile) {
		Map<String, String> config = readConfig(configFile);
		String host = config.getOrDefault("host", "127.0.0.1");
		int port = Integer.parseInt(config.getOrDefault("port", "6379"));
		RedisDataSource ds = new RedisDataSource(host, port,
				Integer.parseInt(config.getOrDefault("timeout", "2000")),
				config.get("password"),
				Integer.parseInt(config.getOrDefault("database", "0")),
				Integer.parseInt(config.getOrDefault("maxTotal", "16")),
				Integer.parseInt(config.getOrDefault("maxIdle", "8")),
				Integer.parseInt(config.getOrDefault("minIdle", "0")));
		try (redis.clients.jedis.Jedis jedis = ds.getJedis()) {
			jedis.ping();
		}
		RedisDataSource old = dataSource;
		dataSource = ds;
		if (old != null) {
			old.close();
		}
		logger.info("Redis data source: {}:{}", host, port);
	}

	/**
	 * the data source; throws when initialize has not run
	 */
	public static RedisDataSource getDataSource() {
		RedisDataSource ds = dataSource;
		if (ds == null) {
			throw new IllegalStateException("RedisHome is not initialized.");
		}
		return ds;
	}

	private static Map<String, String> readConfig(String configFile) {
		Map<String, String> map = new HashMap<String, String>();
		if (configFile == null || !new File(configFile).isFile()) {
			logger.warn("Redis config file {} not found, default settings are used.", configFile);
			return map;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(new File(configFile));
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String value = node.getTextContent().trim();
					if (!value.isEmpty()) {
						map.put(node.getNodeName(), value);
					}
				}
			}
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot read Redis config file " + configFile, e);
		}
		return map;
	}
}
