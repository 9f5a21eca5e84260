package com.melrivex.common.advanced.sms;

/**
 * the application's SMS provider<br>
 * Replacement of the maker's library, written for this project.
 */
public class SmsHome {
	private static volatile SmsProvider provider;

	/**
	 * builds the provider of the class named and initializes it with the config file (may be null)
	 */
	public static synchronized void initialize(String providerClass, String configFile) {
		SmsProvider p;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class<?> cls = Class.forName(providerClass.trim(), true, loader != null ? loader : SmsHome.class.getClassLoader());
			p = (SmsProvider) cls.getConstructor().newInstance();
		}
		catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalStateException("Cannot create SMS provider " + providerClass, e);
		}
		p.initialize(configFile);
		provider = p;
	}

	/**
	 * the provider, or null when none is set
	 */
	public static SmsProvider getProvider() {
		return provider;
	}
}
