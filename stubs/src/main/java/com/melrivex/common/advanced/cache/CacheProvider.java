package com.melrivex.common.advanced.cache;

/**
 * where the cache regions live; CacheHome builds the provider that application.properties names
 * (cache.provider.class) with its no-argument constructor and then calls initialize<br>
 * Replacement of the maker's library, written for this project.
 */
public interface CacheProvider {
	/**
	 * reads the provider's config file; the file name may be null
	 */
	void initialize(String configFile);

	/**
	 * the region of that name, made on first use
	 */
	Cache getCache(String region);

	/**
	 * empties every region
	 */
	void clear();

	/**
	 * the number of entries per region and key part, as a tree whose root is the whole cache; null
	 * when the provider can't tell
	 */
	CacheSizeNode getSizeTree();

	/**
	 * releases what the provider holds
	 */
	void shutdown();
}
