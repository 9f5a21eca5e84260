package com.melrivex.quicksilver.timer.service;

import com.melrivex.quicksilver.base.service.EntityService;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.timer.model.TimerModel;

import java.util.UUID;

/**
 * Timer service
 */
public interface TimerService extends EntityService<TimerModel> {

	/**
	 * Initializes timer.
	 * 
	 * @param sc
	 *          the service context
	 */
	void initialize(ServiceContext sc);

	/**
	 * Cleanup timer resource.
	 * 
	 * @param sc
	 *          the service context
	 */
	void cleanup(ServiceContext sc);

	/**
	 * Reloads timers for current cluster node.
	 * 
	 * @param sc
	 *          the service context
	 */
	void reloadTimersOnThisClusterNode(ServiceContext sc);

	/**
	 * Checks if the specified timer is running on this cluster node.
	 * 
	 * @param sc
	 *          the service context
	 * @param timerId
	 *          the timer ID
	 * @return true if it is running on this cluster node
	 */
	boolean isRunningOnThisClusterNode(ServiceContext sc, UUID timerId);

	/**
	 * Enables timer.
	 * 
	 * @param sc
	 *          the service context
	 * @param timerId
	 *          the timer ID
	 */
	void enable(ServiceContext sc, UUID timerId);

	/**
	 * Disables timer.
	 * 
	 * @param sc
	 *          the service context
	 * @param timerId
	 *          the timer ID
	 */
	void disable(ServiceContext sc, UUID timerId);

	/**
	 * Runs timer manually.
	 * 
	 * @param sc
	 *          the service context
	 * @param timerId
	 *          the timer ID
	 */
	void runManually(ServiceContext sc, UUID timerId);

}
