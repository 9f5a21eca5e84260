/*
 * A serializable unit of work that each cluster node runs through process.
 */
package com.melrivex.quicksilver.application.cluster;

import java.io.Serializable;

public interface ClusterMessage extends Serializable {

	public void process();

}
