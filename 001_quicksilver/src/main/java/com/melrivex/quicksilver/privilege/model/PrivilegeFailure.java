/*
 * Holds the details of a failed privilege check and keeps one per thread, so that later code on
 * the same thread can read what failed. The static setThreadInsance overloads build an instance
 * from an exception, the ServiceContext's user id, and whichever privilege id, or unit and
 * privilege type ids, the caller has. Each overload stores the instance in the ThreadLocal and
 * returns it so the chained setters can fill in the rest. getThreadInsance returns whatever the
 * current thread last stored, or null if nothing has been stored.
 */
package com.melrivex.quicksilver.privilege.model;

import com.melrivex.quicksilver.base.type.ServiceContext;

import java.util.UUID;

public class PrivilegeFailure {
	/**
	 * The slot is replaced only by a later set call on the same thread, which may pass null. Until
	 * then a pooled thread keeps its last failure.
	 */
	private static final ThreadLocal<PrivilegeFailure> threadInsance = new ThreadLocal<PrivilegeFailure>();

	private Exception exception;
	private UUID userId;
	private UUID unitId;
	/**
	 * entityId is absent from the constructor and from every static factory, so it stays null
	 * unless setEntityId is called.
	 */
	private UUID entityId;
	private UUID privilegeTypeId;
	private UUID privilegeId;

	public PrivilegeFailure(Exception exception, UUID userId, UUID unitId, UUID privilegeTypeId, UUID privilegeId) {
		this.exception = exception;
		this.userId = userId;
		this.unitId = unitId;
		this.privilegeTypeId = privilegeTypeId;
		this.privilegeId = privilegeId;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public UUID getUserId() {
		return userId;
	}

	public PrivilegeFailure setUserId(UUID userId) {
		this.userId = userId;
		return this;
	}

	public UUID getUnitId() {
		return unitId;
	}

	public PrivilegeFailure setUnitId(UUID unitId) {
		this.unitId = unitId;
		return this;
	}

	public UUID getEntityId() {
		return entityId;
	}

	public PrivilegeFailure setEntityId(UUID entityId) {
		this.entityId = entityId;
		return this;
	}

	public UUID getPrivilegeTypeId() {
		return privilegeTypeId;
	}

	public PrivilegeFailure setPrivilegeTypeId(UUID privilegeTypeId) {
		this.privilegeTypeId = privilegeTypeId;
		return this;
	}

	public UUID getPrivilegeId() {
		return privilegeId;
	}

	public PrivilegeFailure setPrivilegeId(UUID privilegeId) {
		this.privilegeId = privilegeId;
		return this;
	}

	public static PrivilegeFailure getThreadInsance() {
		return threadInsance.get();
	}

	public static void setThreadInsance(PrivilegeFailure instance) {
		threadInsance.set(instance);
	}

	public static PrivilegeFailure setThreadInsance(Exception exception, ServiceContext sc) {
		PrivilegeFailure instance = new PrivilegeFailure(exception, sc.getUserId(), null, null, null);
		threadInsance.set(instance);
		return instance;
	}

	public static PrivilegeFailure setThreadInsance(Exception exception, ServiceContext sc, UUID privilegeId) {
		PrivilegeFailure instance = new PrivilegeFailure(exception, sc.getUserId(), null, null, privilegeId);
		threadInsance.set(instance);
		return instance;
	}

	public static PrivilegeFailure setThreadInsance(Exception exception, ServiceContext sc, UUID unitId,
			UUID privilegeTypeId) {
		PrivilegeFailure instance = new PrivilegeFailure(exception, sc.getUserId(), unitId, privilegeTypeId, null);
		threadInsance.set(instance);
		return instance;
	}
}
