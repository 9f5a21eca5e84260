package com.melrivex.common.advanced.elasticsearch;

import java.io.File;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN: no Elasticsearch server can be had where this project is built and run. initialize
 * only checks that the config file can be read and logs that Elasticsearch is not connected;
 * nothing in the code reaches an Elasticsearch index through this class.<br>
 * Replacement of the maker's library, written for this project.
 */
public class ElasticHome {
	private static final Logger logger = LoggerFactory.getLogger(ElasticHome.class);

	/**
	 * checks that the config file, when named, can be read, and logs that no connection is made
	 */
	public static synchronized void initialize(String configFile) {
		if (configFile != null && !Files.isReadable(new File(configFile).toPath())) {
			throw new IllegalStateException("Cannot read Elasticsearch config file " + configFile);
		}
		logger.warn("Elasticsearch is enabled, but this build has only a stand-in for it: no connection is made (config file: {}).", configFile);
	}
}
