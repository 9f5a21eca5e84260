package com.melrivex.quicksilver.it;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.melrivex.quicksilver.application.cluster.Cluster;
import com.melrivex.quicksilver.timer.type.StartupListener;

/**
 * A start-up listener for ClusterJobsTest: writes the node's name to startup-listener.txt in the
 * node's jetty home.
 */
public class ClusterStartupListener implements StartupListener {

	@Override
	public void execute() {
		try {
			Files.writeString(Paths.get(System.getProperty("jetty.home"), "startup-listener.txt"), Cluster.getCurrentNodeName());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
