/*
 * Declares page data access: finding pages by code, type, url or relation, numbering and showing
 * slave pages per device kind, setting tree relations and listing pages for export. Each method
 * takes a DaoContext, which PageDaoImpl uses for language-keyed caching and fetch targets.
 */
package com.melrivex.quicksilver.page.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.page.model.PageModel;

import java.util.List;
import java.util.UUID;

public interface PageDao extends EntityDao<PageModel> {
	/**
	 * In PageDaoImpl, getItem throws when no page has the code, while optItem does not.
	 */
	public PageModel getItem(DaoContext dc, String code);

    public PageModel optItem(DaoContext dc, String code);

	public UUID getPageId(DaoContext dc, String code);

    public PageModel getItemByType(DaoContext dc, UUID unitId, String type);

	public PageModel getItemByUrl(DaoContext dc, UUID unitId, String url);

    public PageModel getItemByRelation(DaoContext dc, UUID unitId, UUID masterUnitId, String masterFieldName);

	public PageModel getSlavePageByRelation(DaoContext dc, UUID relationId);

    public int getNextSlavePageIndex(DaoContext dc, UUID unitId);

    public void setTreeRelationId(DaoContext dc, String unitCode, UUID relationId);

	public DataSet<PageModel> getItemsForSqlExport(DaoContext dc, UUID unitId);

	List<PageModel> getVisibleSlavePages(DaoContext dc, UUID unitId, boolean isMobile);

    void setVisibleSlavePages(DaoContext dc, UUID unitId, boolean isMobile, UUID[] slavePageIds);
}
