/*
 * Reads bill configurations from TsBill with hand-written SQL through the inherited executor, and
 * writes entity-id batches into TsBillEntity. Single-item and per-unit lookups are annotated for
 * caching in region qs_bill, keyed by the context's language and the second argument. A lookup by
 * unit default or by template file throws SystemException when no row matches, so it never returns
 * null.
 */
package com.melrivex.quicksilver.report.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.UuidUtil;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.report.BillHome;
import com.melrivex.quicksilver.report.dao.BillDao;
import com.melrivex.quicksilver.report.model.BillModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 单据配置DAO接口实现类
 * <br>
 * 实体【Bill】数据访问实现类
 * 
 */
public class BillDaoImpl extends EntityDaoImpl<BillModel> implements BillDao {

	/**
	 * 构造方法
	 */
	@SuppressWarnings("unchecked")
	public BillDaoImpl() {
		super(BillHome.UNIT_ID, BillModel.class);
	}

	@Override
	@CacheResult(region="qs_bill", key="item/<0.getLanguage()>/<1>")
	public BillModel getItem(DaoContext context, UUID entityId) {
		return super.getItem(context, entityId);
	}

	/**
	 * Keyed by language and unit id; the unit is fetched only to put its name in the error
	 * message.
	 */
	@Override
	@CacheResult(region="qs_bill", key="defaultItem/<0.getLanguage()>/<1>")
	public BillModel getDefaultItem(DaoContext context, UUID unitId) {
		String sql = "select * from TsBill where FUnitId = ? and FDefault = 1";
		BillModel bill = getExecutor().getObject(BillModel.class, sql, unitId);
		if (bill == null) {
			UnitModel unit = UnitHome.getDao().getItem(context, unitId);
			throw new SystemException("Qs.Bill.NoDefaultItem", unit.getName());
		}
		return bill;
	}

	@Override
	@CacheResult(region="qs_bill", key="item/<0.getLanguage()>/<1>")
	public BillModel getItem(DaoContext context, String templateFile) {
		String sql = "select * from TsBill where FTemplateFile = ?";
		BillModel bill = getExecutor().getObject(BillModel.class, sql, templateFile);
		if (bill == null) {
			throw new SystemException("Qs.Bill.NotExistByTemplateFile", templateFile);
		}
		return bill;
	}

	@Override
	@CacheResult(region="qs_bill", key="visibleItems/<0.getLanguage()>/<1>")
	public List<BillModel> getVisibleItems(DaoContext context, UUID unitId) {
		String sql = "select * from TsBill where FUnitId = ? and FVisible = 1 order by FName";
		return getExecutor().getObjectList(BillModel.class, sql, unitId);
	}

	/**
	 * Each row gets MinIndex, the smallest FIndex among its unit's bills, so a unit's bills stay
	 * together and units come in order of their first bill; e.g. unit A with indexes 5 and 2 and
	 * unit B with 3 sort as A2, A5, B3.
	 */
	@Override
	public List<BillModel> getItemsForSorter(DaoContext context) {
		String sql = 
				" select * from (" +
				" select TsBill.*, (select min(FIndex) from TsBill T where T.FUnitId = TsBill.FUnitId) as MinIndex from TsBill" +
				" ) T order by MinIndex, FUnitId, FIndex";
		return getExecutor().getObjectList(BillModel.class, sql);
	}

	@Override
	public UUID setBatchEntityIds(DaoContext context, UUID[] entityIds) {
		// One random batch id and one timestamp are shared by every row, and FIndex is the 1-based
		// array position, so ids [x, y] give rows (batch, x, 1) and (batch, y, 2).
		UUID batchId = UuidUtil.randomUuid();
		Date now = new Date();
		String sql = "insert into TsBillEntity set FBatchId=?, FEntityId=?, FIndex=?, FTime=?";
		Object[][] args = new Object[entityIds.length][];
		for (int i = 0; i < entityIds.length; i++) {
			args[i] = new Object[] { batchId, entityIds[i], i + 1, now };
		}
		getExecutor().executeBatch(sql, args);
		return batchId;
	}
}
