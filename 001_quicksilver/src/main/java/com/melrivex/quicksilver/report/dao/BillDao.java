/*
 * Data access contract for bill configurations: lookups by template file or by a unit's default,
 * visible bills of a unit, a list for sorting, and recording batches of entity ids.
 */
package com.melrivex.quicksilver.report.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.model.BillModel;

import java.util.List;
import java.util.UUID;

/**
 * 单据配置DAO接口
 * <br>
 * 实体【Bill】数据访问接口
 * 
 */
public interface BillDao extends EntityDao<BillModel> {

	public BillModel getItem(DaoContext context, String templateFile);

	public BillModel getDefaultItem(DaoContext context, UUID unitId);
	
	public List<BillModel> getVisibleItems(DaoContext context, UUID unitId);
	
	public List<BillModel> getItemsForSorter(DaoContext context);
	
	/**
	 * Returns the id under which the given ids were stored in array order.
	 */
	public UUID setBatchEntityIds(DaoContext context, UUID[] entityIds);
}
