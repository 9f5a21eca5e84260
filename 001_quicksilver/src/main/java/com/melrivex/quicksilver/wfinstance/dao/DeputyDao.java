/*
 * Declares storage for deputy records that link a deputy id to user ids. It supports lookup in
 * both directions, finding users who are outside their delegation time, and adding users in bulk.
 */
package com.melrivex.quicksilver.wfinstance.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.wfinstance.model.DeputyModel;

import java.util.List;
import java.util.UUID;

public interface DeputyDao extends EntityDao<DeputyModel> {
	/** 用户id集合 */
	List<UUID> getUserIdsByDeputyId(DaoContext dc, UUID deputyId);

	/** 用户id集合，当前时间不在委托时间范围内的用户 */
	List<UUID> getUserIdsNotOnGuard(DaoContext dc, UUID deputyId);

	/** 所有包含指定的用户userId的委托部门deputyId集合 */
	List<UUID> getDeputyIdsByUserId(DaoContext dc, UUID userId);

	/** 添加用户 */
	void add(DaoContext dc, UUID deputyId, UUID[] userIds);
}
