package com.melrivex.common.advanced.cache.map;

import com.melrivex.common.advanced.cache.Cache;
import com.melrivex.common.advanced.cache.CacheProvider;
import com.melrivex.common.advanced.cache.CacheSizeNode;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cache provider that keeps the regions in this JVM's memory. Its optional config file is a
 * properties file: "default.maxEntries" bounds every region, "&lt;region&gt;.maxEntries" one
 * region (0 or absent: unbounded); past the bound the oldest entries are dropped.<br>
 * Replacement of the maker's library, written for this project.
 */
public class MapCacheProvider implements CacheProvider {
	private final Map<String, MapCache> caches = new ConcurrentHashMap<String, MapCache>();
	private final Properties config = new Properties();

	/**
	 * reads the bounds from the properties file, if a name is given
	 */
	@Override
	public void initialize(String configFile) {
		if (configFile == null) {
			return;
		}
		try (InputStream in = new FileInputStream(configFile)) {
			config.load(in);
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot read cache config file " + configFile, e);
		}
	}

	@Override
	public Cache getCache(String region) {
		return caches.computeIfAbsent(region, r -> new MapCache(r, getMaxEntries(r)));
	}

	private int getMaxEntries(String region) {
		String value = config.getProperty(region + ".maxEntries", config.getProperty("default.maxEntries", "0"));
		return Integer.parseInt(value.trim());
	}

	@Override
	public void clear() {
		for (MapCache cache : caches.values()) {
			cache.clear();
		}
	}

	/**
	 * root "cache" with one child per region, each with its key parts below
	 */
	@Override
	public CacheSizeNode getSizeTree() {
		Map<String, MapCache> sorted = new TreeMap<String, MapCache>(caches);
		List<CacheSizeNode> regions = new ArrayList<CacheSizeNode>();
		long total = 0;
		for (MapCache cache : sorted.values()) {
			CacheSizeNode node = cache.getSizeTree();
			total += node.getSize();
			regions.add(node);
		}
		CacheSizeNode root = new CacheSizeNode("cache", total);
		for (CacheSizeNode node : regions) {
			root.addChild(node);
		}
		return root;
	}

	@Override
	public void shutdown() {
		clear();
		caches.clear();
	}
}
