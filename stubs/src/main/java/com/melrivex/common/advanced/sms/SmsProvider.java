package com.melrivex.common.advanced.sms;

/**
 * a gateway that sends short messages; application.properties names its class
 * (sms.provider.class), which needs a no-argument constructor<br>
 * Replacement of the maker's library, written for this project.
 */
public interface SmsProvider {
	/**
	 * reads the provider's config file; the name may be null
	 */
	void initialize(String configFile);

	/**
	 * sends the message and returns the gateway's answer
	 */
	OutResult sendMessage(OutMessage message);
}
