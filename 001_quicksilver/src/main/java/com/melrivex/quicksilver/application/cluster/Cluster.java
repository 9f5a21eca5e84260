/*
 * Joins a JGroups group named QuicksilverCluster so that a ClusterMessage runs on every node. All
 * state is static. setEnabled must be called before initialize, which creates and connects the
 * channel only once. broadcast then serializes a message to the other members, whose receiver
 * calls process on it, and it also runs process on this node in a new thread.
 */
package com.melrivex.quicksilver.application.cluster;

import com.melrivex.common.basic.util.StringUtil;

import org.jgroups.Channel;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.ReceiverAdapter;
import org.jgroups.View;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cluster {

	private static final Logger logger = LoggerFactory.getLogger(Cluster.class);

	private static Channel channel = null;

	private static boolean enabled;

	private static String currentNodeName;

	public static void initialize() {
		if (Cluster.enabled && Cluster.channel == null) {
			try {
				// The protocol stack comes from the named configuration. Any failure while
				// creating or connecting the channel is rethrown unchecked.
				Cluster.channel = new JChannel("qs-jgroups-message.xml");
				Cluster.channel.setReceiver(new ReceiverAdapter() {

					@Override
					public void receive(Message message) {
						Object object = message.getObject();
						if (object instanceof ClusterMessage) {
							logger.debug("received message. content={}", object);
							((ClusterMessage) object).process();
						} else {
							logger.warn("unsupported message. content={}", object);
						}
					}

					@Override
					public void viewAccepted(View newView) {
						logger.info("Received new Quicksilver cluster view: " + newView);
					}
				});
				// The sender drops its own broadcasts because broadcast already runs process
				// locally. Without this setting, each message would run twice on the sending node.
				Cluster.channel.setDiscardOwnMessages(true);
				Cluster.channel.connect("QuicksilverCluster");
			} catch (Exception e) {
				throw new RuntimeException("Cannot create jgroups channel", e);
			}
		}
	}

	public static boolean isEnabled() {
		return Cluster.enabled;
	}

	public static void setEnabled(boolean enabled) {
		Cluster.enabled = enabled;
	}

	public static String getCurrentNodeName() {
		return Cluster.currentNodeName;
	}

	public static void setCurrentNodeName(String name) {
		Cluster.currentNodeName = StringUtil.trunc(name, 50);
	}

	public static void broadcast(ClusterMessage message) {
		if (Cluster.enabled) {
			try {
				logger.debug("broadcasting message. content={}", message);
				// A null destination addresses every member of the group.
				Cluster.channel.send(new Message(null, message));
			} catch (Exception e) {
				logger.error("error when broadcasting message. content=" + message, e);
			}
		}
		// This runs even when clustering is disabled, so a single node still applies the message.
		// It runs on its own thread, so the caller does not wait for it.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				message.process();
			}
		};
		new Thread(runnable).start();
	}

}
