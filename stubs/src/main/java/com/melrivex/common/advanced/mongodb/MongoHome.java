package com.melrivex.common.advanced.mongodb;

import java.io.File;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN: no MongoDB server can be had where this project is built and run. initialize only
 * checks that the config file can be read and logs that MongoDB is not connected; nothing in the
 * code reaches a MongoDB database through this class. (The project's MongoUtil uses the MongoDB
 * driver's own types, which the build takes from the driver package.)<br>
 * Replacement of the maker's library, written for this project.
 */
public class MongoHome {
	private static final Logger logger = LoggerFactory.getLogger(MongoHome.class);

	/**
	 * checks that the config file, when named, can be read, and logs that no connection is made
	 */
	public static synchronized void initialize(String configFile) {
		if (configFile != null && !Files.isReadable(new File(configFile).toPath())) {
			throw new IllegalStateException("Cannot read MongoDB config file " + configFile);
		}
		logger.warn("MongoDB is enabled, but this build has only a stand-in for it: no connection is made (config file: {}).", configFile);
	}
}
