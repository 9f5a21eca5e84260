/*
 * Reads toolbar sub-item rows from TsToolSubItem through the executor inherited from EntityDaoImpl
 * and maps them into ToolSubItemModel. isDuplicated checks that a code is unique within one tool
 * item. The two getItems overloads list sub-items either for one tool item or from SQL the caller
 * supplies. getItemsForPage joins through TsToolItem so that all sub-items of a page come back in
 * one ordered query.
 */
package com.melrivex.quicksilver.page.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.ToolSubItemHome;
import com.melrivex.quicksilver.page.dao.ToolSubItemDao;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.util.SqlPair;

import java.util.UUID;

public class ToolSubItemDaoImpl extends EntityDaoImpl<ToolSubItemModel> implements ToolSubItemDao {

	/**
	 * Binds the base DAO to the sub-item unit id and model class, so inherited operations build
	 * ToolSubItemModel rows.
	 */
	public ToolSubItemDaoImpl() {
		super(ToolSubItemHome.UNIT_ID, ToolSubItemModel.class);
	}

	@Override
	public boolean isDuplicated(DaoContext dc, UUID toolItemId, UUID subItemId, String code) {
		// A null subItemId means a row not yet saved, so any row with the same tool item and code
		// counts as a duplicate. Otherwise the extra FId <> ? clause leaves out the row itself, so
		// re-saving sub-item X with its unchanged code "save" is not reported.
		String sql = "select 1 from TsToolSubItem where FToolItemId = ? and FCode = ?";
		if (subItemId == null) {
			return this.getExecutor().exists(sql, new Object[] { toolItemId, code });
		}
		return this.getExecutor().exists(sql + " and FId <> ?", new Object[] { toolItemId, code, subItemId });
	}

	/**
	 * The cache key uses only the DaoContext language and the tool item id, so calls that differ
	 * only in other context state share one cached DataSet.
	 */
	@Override
	@CacheResult(region = "qs_toolitem", key = "subItems/<0.getLanguage()>/<1>")
	public DataSet<ToolSubItemModel> getItems(DaoContext dc, UUID toolItemId) {
		// The table or view is resolved by the unit DAO rather than fixed to TsToolSubItem; only
		// the tool item id is bound as a parameter.
		String target = UnitHome.getDao().getFetchTarget(dc, ToolSubItemHome.UNIT_ID);
		String sql = "select * from " + target + " where FToolItemId = ? order by FIndex";
		return this.getExecutor().getDataSet(ToolSubItemModel.class, sql, new Object[] { toolItemId });
	}

	@Override
	public DataSet<ToolSubItemModel> getItems(DaoContext dc, String sql, Object[] args) {
		// SqlPair splits the caller's text into a data source and the SQL itself, and the executor
		// for that data source runs it with the args passed through unchanged.
		SqlPair pair = new SqlPair(sql);
		return this.getExecutor(pair.getDataSource()).getDataSet(ToolSubItemModel.class, pair.getSql(), args);
	}

	@Override
	public DataSet<ToolSubItemModel> getItemsForPage(DaoContext dc, UUID pageId) {
		// The page filter sits on the joined tool item. Ordering by align, tool item index, then
		// sub-item index groups each item's sub-items in toolbar order.
		String sql = " select S.* from TsToolSubItem S" + " inner join TsToolItem I on I.FId = S.FToolItemId"
				+ " where I.FPageId = ?" + " order by I.FAlign, I.FIndex, S.FIndex";
		return this.getExecutor().getDataSet(ToolSubItemModel.class, sql, new Object[] { pageId });
	}

}
