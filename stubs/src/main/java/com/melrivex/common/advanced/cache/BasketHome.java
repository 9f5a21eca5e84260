package com.melrivex.common.advanced.cache;

/**
 * the baskets of the application, kept by the provider given to initialize<br>
 * Replacement of the maker's library, written for this project.
 */
public class BasketHome {
	private static volatile BasketProvider provider;

	/**
	 * sets the provider of the baskets
	 */
	public static void initialize(BasketProvider basketProvider) {
		provider = basketProvider;
	}

	/**
	 * the provider of the baskets; throws when initialize has not run
	 */
	public static BasketProvider getProvider() {
		BasketProvider p = provider;
		if (p == null) {
			throw new IllegalStateException("BasketHome is not initialized.");
		}
		return p;
	}
}
