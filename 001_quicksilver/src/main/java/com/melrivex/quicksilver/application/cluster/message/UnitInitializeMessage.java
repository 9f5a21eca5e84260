/*
 * Carries one unit id, and on each node that processes it, Registry initializes that unit on that
 * node.
 */
package com.melrivex.quicksilver.application.cluster.message;

import com.melrivex.quicksilver.registry.Registry;

import java.util.UUID;

public class UnitInitializeMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private UUID unitId;

	public UnitInitializeMessage(UUID unitId) {
		this.unitId = unitId;
	}

	@Override
	public void process() {
		Registry.initializeUnitOnThisClusterNode(this.unitId);
	}

}
