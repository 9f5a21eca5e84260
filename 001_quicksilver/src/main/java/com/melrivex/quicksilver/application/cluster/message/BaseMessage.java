/*
 * Base for cluster messages that builds toString through ReflectUtil. That string is what
 * Cluster's log lines print for a message.
 */
package com.melrivex.quicksilver.application.cluster.message;

import com.melrivex.common.basic.util.ReflectUtil;
import com.melrivex.quicksilver.application.cluster.ClusterMessage;

public abstract class BaseMessage implements ClusterMessage {

	private static final long serialVersionUID = 1L;

	@Override
	public abstract void process();

	@Override
	public String toString() {
		return ReflectUtil.toString(this);
	}

}
