package com.melrivex.common.advanced.log.log4j2;

import com.melrivex.common.advanced.log.LogProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationFactory;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * logging through log4j2 (slf4j callers too, via log4j-slf4j2-impl) with a log4j2 config file.
 * The arguments are given to the config file as properties, written ${name} there, e.g. ${log}
 * or ${fileName}; a property that the file declares itself keeps its own value.<br>
 * Replacement of the maker's library, written for this project.
 */
public class Log4j2LogProvider implements LogProvider {
	private final String configFile;
	private final Map<String, String> args;

	/**
	 * a provider for the config file (null: log4j2's default configuration) and arguments
	 */
	public Log4j2LogProvider(String configFile, Map<String, String> args) {
		this.configFile = configFile;
		this.args = args == null ? new HashMap<String, String>() : new HashMap<String, String>(args);
	}

	@Override
	public void start() {
		if (configFile == null) {
			return;
		}
		File file = new File(configFile);
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		try (FileInputStream in = new FileInputStream(file)) {
			ConfigurationSource source = new ConfigurationSource(in, file);
			Configuration config = ConfigurationFactory.getInstance().getConfiguration(context, source);
			for (Map.Entry<String, String> e : args.entrySet()) {
				if (e.getValue() != null) {
					config.getProperties().put(e.getKey(), e.getValue());
				}
			}
			Configurator.reconfigure(config);
		}
		catch (IOException e) {
			throw new IllegalStateException("Cannot read log config file " + configFile, e);
		}
	}
}
