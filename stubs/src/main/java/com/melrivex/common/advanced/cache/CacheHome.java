package com.melrivex.common.advanced.cache;

import com.melrivex.common.advanced.cache.map.MapCacheProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the cache regions of the application, kept by the provider that initialize builds; before
 * initialize (e.g. in the command-line tools) an in-memory provider serves<br>
 * Replacement of the maker's library, written for this project.
 */
public class CacheHome {
	private static final Logger logger = LoggerFactory.getLogger(CacheHome.class);

	private static volatile CacheProvider provider;

	/**
	 * builds the provider of the class named (the in-memory MapCacheProvider when empty) and
	 * initializes it with the config file, which may be null
	 */
	public static synchronized void initialize(String providerClass, String configFile) {
		CacheProvider p;
		if (providerClass == null || providerClass.trim().isEmpty()) {
			p = new MapCacheProvider();
		}
		else {
			try {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				Class<?> cls = Class.forName(providerClass.trim(), true, loader != null ? loader : CacheHome.class.getClassLoader());
				p = (CacheProvider) cls.getConstructor().newInstance();
			}
			catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("Cannot create cache provider " + providerClass, e);
			}
		}
		p.initialize(configFile);
		CacheProvider old = provider;
		provider = p;
		if (old != null) {
			old.shutdown();
		}
		logger.info("Cache provider: {}, config file: {}", p.getClass().getName(), configFile);
	}

	/**
	 * the provider in use
	 */
	public static CacheProvider getProvider() {
		CacheProvider p = provider;
		if (p == null) {
			synchronized (CacheHome.class) {
				if (provider == null) {
					MapCacheProvider m = new MapCacheProvider();
					m.initialize(null);
					provider = m;
				}
				p = provider;
			}
		}
		return p;
	}

	/**
	 * the region of that name, made on first use
	 */
	public static Cache getCache(String region) {
		return getProvider().getCache(region);
	}

	/**
	 * empties every region
	 */
	public static void clear() {
		getProvider().clear();
	}

	/**
	 * shuts the provider down; a later use starts an in-memory provider
	 */
	public static synchronized void shutdown() {
		CacheProvider p = provider;
		provider = null;
		if (p != null) {
			p.shutdown();
		}
	}
}
