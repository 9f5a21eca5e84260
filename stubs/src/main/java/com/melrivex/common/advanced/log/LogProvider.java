package com.melrivex.common.advanced.log;

/**
 * a logging back end that LogHome starts; application.properties names its class
 * (log.provider.class), which needs a constructor (String configFile, Map&lt;String, String&gt;
 * arguments)<br>
 * Replacement of the maker's library, written for this project.
 */
public interface LogProvider {
	/**
	 * configures the back end; loggers obtained afterwards log through it
	 */
	void start();
}
