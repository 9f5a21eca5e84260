/*
 * Implements page data access with SQL run through the inherited executor. Most reads select from
 * the fetch target that UnitHome's DAO returns for the page unit, while id lookups, index counts,
 * export and updates go to TsPage directly. Four reads are cached in region qs_page under keys
 * built from the context language and arguments.
 */
package com.melrivex.quicksilver.page.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.dao.PageDao;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.List;
import java.util.UUID;

public class PageDaoImpl extends EntityDaoImpl<PageModel> implements PageDao {
	public PageDaoImpl() {
		super(PageHome.UNIT_ID, PageModel.class);
	}

    /**
     * Overrides only to cache the inherited lookup per language and id.
     */
    @Override
    @CacheResult(region = "qs_page", key = "item/<0.getLanguage()>/<1>")
    public PageModel getItem(DaoContext dc, UUID id) {
        return super.getItem(dc, id);
    }

	@Override
    @CacheResult(region = "qs_page", key = "item/<0.getLanguage()>/<1>")
	public PageModel getItem(DaoContext dc, String code) {
        // When no row has the code, the page unit's name is loaded to go with the code in the
        // Qs.Entity.NotExistByCode error.
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
        String sql = "select * from " + target + " where FCode = ?";
        PageModel page = getExecutor().getObject(PageModel.class, sql, code);
        if (page == null) {
            UnitModel unit = UnitHome.getDao().getItem(dc, PageHome.UNIT_ID);
            throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
        }
        return page;
	}

    @Override
    @CacheResult(region = "qs_page", key = "optItem/<0.getLanguage()>/<1>")
    public PageModel optItem(DaoContext dc, String code) {
        // Same query as getItem(String) without the not-found check, cached under its own optItem
        // key.
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
        String sql = "select * from " + target + " where FCode = ?";
        return getExecutor().getObject(PageModel.class, sql, code);
    }

	@Override
	public UUID getPageId(DaoContext dc, String code) {
		// Reads TsPage directly and is not cached.
		String sql = "select FId from TsPage where FCode = ?";
		return getExecutor().getUuid(sql, code);
	}

    @Override
    public PageModel getItemByType(DaoContext dc, UUID unitId, String type) {
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
        String sql = "select * from " + target + " where FUnitId = ? and FType = ?";
        return getExecutor().getObject(PageModel.class, sql, unitId, type);
    }

	@Override
	public PageModel getItemByUrl(DaoContext dc, UUID unitId, String url) {
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
		String sql = "select * from " + target + " where FUnitId = ? and FUrl = ?";
		return getExecutor().getObject(PageModel.class, sql, unitId, url);
	}

    @Override
	public int getNextSlavePageIndex(DaoContext dc, UUID unitId) {
		// Only slave pages of the given master unit count; indices 1, 2 and 3 give 4.
		String sql = "select max(FIndex) from TsPage where FMasterUnitId = ? and FIsSlavePage = 1";
		return getExecutor().getInt(sql, unitId) + 1;
	}

    @Override
    public PageModel getItemByRelation(DaoContext dc, UUID unitId, UUID masterUnitId, String relationFieldName) {
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
        String sql = " select * from " + target +
                " where FUnitId = ? and FMasterUnitId = ? and FRelationId in ( " +
                "select FId from TsRelation where FUnitId1 = ? and FUnitId2 = ? and FField1 = ? " +
                ")";
        // The subquery wants relations from the master unit (first unit, first field) to the
        // page's unit (second unit), so masterUnitId and unitId appear twice, in this order.
        Object[] params = {unitId, masterUnitId, masterUnitId, unitId, relationFieldName};
        return getExecutor().getObject(PageModel.class, sql, params);
    }

	@Override
	public PageModel getSlavePageByRelation(DaoContext dc, UUID relationId) {
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
        String sql = "select * from " + target + " where FRelationId = ? and FIsSlavePage = 1";
		return getExecutor().getObject(PageModel.class, sql, relationId);
	}

    @Override
    public void setTreeRelationId(DaoContext dc, String unitCode, UUID relationId) {
        String sql = "update TsPage set FRelationId = ? where FCode in (?, ?)";
        // For unit code Order this updates the pages coded Order.List and Order.SelectList.
        String listPageCode = unitCode + ".List";
        String selectPageCode = unitCode + ".SelectList";
        getExecutor().execute(sql, relationId, listPageCode, selectPageCode);
    }

	@Override
	public DataSet<PageModel> getItemsForSqlExport(DaoContext dc, UUID unitId) {
		// Non-slave pages match on their unit, falling back to their master unit when null; slave
		// pages match the other way round. Sorting by FIsSlavePage lists non-slave pages first.
		String sql = " select * from TsPage where (FIsSlavePage = 0 and ifnull(FUnitId, FMasterUnitId) = ?) " +
				"or (FIsSlavePage = 1 and ifnull(FMasterUnitId, FUnitId) = ?) " +
				"order by FIsSlavePage, FIndex, FType";
		return getExecutor().getDataSet(PageModel.class, sql, unitId, unitId);
	}

	@Override
    @CacheResult(region = "qs_page", key = "visibleSlavePages/<0.getLanguage()>/<1>$<2>")
	public List<PageModel> getVisibleSlavePages(DaoContext dc, UUID unitId, boolean isMobile) {
        String target = UnitHome.getDao().getFetchTarget(dc, PageHome.UNIT_ID);
		// The flag picks the edit id, and the cache key puts it after $ so mobile and computer
		// lists are cached apart.
		UUID editId = isMobile ? PageHome.EDITID_MOBILE : PageHome.EDITID_COMPUTER;
		String sql = " select * from " + target +
				" where FMasterUnitId = ? and FEditId = ? and FIsSlavePage = 1 and FVisible = 1 order by FIndex";
		return getExecutor().getObjectList(PageModel.class, sql, unitId, editId);
	}

	@Override
	public void setVisibleSlavePages(DaoContext dc, UUID unitId, boolean isMobile, UUID[] slavePageIds) {
		String sql;
		Executor exec = getExecutor();

		// Hides every slave page of the master unit for this edit id and parks its index at 999,
		// so any page left out of slavePageIds stays hidden.
		sql = " update TsPage set FVisible = 0, FIndex = 999 where FMasterUnitId = ? and FIsSlavePage = 1 and FEditId = ?";
		UUID editId = isMobile ? PageHome.EDITID_MOBILE : PageHome.EDITID_COMPUTER;
		exec.execute(sql, unitId, editId);

		// An empty array leaves them all hidden; otherwise each listed page is shown with its
		// 1-based array position as index, so [a, b] gives a 1 and b 2.
		if (slavePageIds.length > 0) {
			sql = "update TsPage set FVisible = 1, FIndex = ? where FId = ?";

			Object[][] params = new Object[slavePageIds.length][];

			for (int i = 0; i < slavePageIds.length; i++) {
				params[i] = new Object[]{i + 1, slavePageIds[i]};
			}

			exec.executeBatch(sql, params);
		}
	}
}
