package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.EditModel;
import com.melrivex.quicksilver.page.model.PageModel;

import java.util.List;
import java.util.UUID;

/**
 * Edit layouts are scoped by page; the folder and default lookups both resolve to one edit id
 * within that page.
 */
public interface EditDao extends EntityDao<EditModel> {

	public List<EditModel> getItems(DaoContext dc, UUID unitId);
	
	public List<EditModel> getVisibleItems(DaoContext dc, UUID unitId);

	public DataSet<?> getFieldsForSqlExport(DaoContext dc, UUID unitId);

	public DataSet<?> getHiddenPagesForSqlExport(DaoContext dc, UUID unitId);

	public UUID getEditId(DaoContext dc, UUID unitId, UUID entityId);

	public UUID getDefaultEditId(DaoContext dc, UUID unitId);

	public String[] getFieldNames(DaoContext dc, UUID id);

	public void setFieldNames(DaoContext dc, UUID id, String[] fieldNames);

	public void deleteFieldNames(DaoContext dc, UUID editId);

	public void addFieldName(DaoContext dc, UUID id, String fieldName);

	public void deleteFieldName(DaoContext dc, UUID id, String fieldName);

	/**
	 * The isMobile flag selects which slave page set is read or written, so readers and writers
	 * must pass the same value.
	 */
	public List<PageModel> getSlavePages(DaoContext dc, UUID unitId, UUID editId, boolean isMobile);

	public void setSlavePages(DaoContext dc, UUID editId, boolean isMobile, UUID[] pageIds);

	/**
	 * Defaults are scoped by unit, the same scope getDefaultEditId looks in.
	 */
	public void unsetDefaultExcept(DaoContext dc, UUID unitId, UUID editId);

}
