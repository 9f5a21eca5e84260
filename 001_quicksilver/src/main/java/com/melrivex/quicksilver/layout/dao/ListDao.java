package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ListFieldModel;
import com.melrivex.quicksilver.layout.model.ListModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

public interface ListDao extends EntityDao<ListModel> {

	/**
	 * Defaults are kept per unit and platform, the same scope unsetDefaultExcept takes.
	 */
	public UUID getDefaultListId(DaoContext dc, UUID unitId);

	public UUID getDefaultListId(DaoContext dc, UUID unitId, String platform);

	public ListModel getItem(DaoContext dc, UUID unitId, UUID pageId);

	public ListModel getItem(DaoContext dc, UUID unitId, UUID pageId, String platform);

	public List<ListModel> getItems(DaoContext dc, UUID unitId);
	
	public DataSet<?> getFieldsForSqlExport(DaoContext dc, UUID unitId);
	
	/**
	 * These take a list and user; the overloads below take a unit and field names instead.
	 */
	public DataSet<FieldModel> getTitleFields(DaoContext dc, UUID listId, UUID userId);
	
	public DataSet<FieldModel> getDataFields(DaoContext dc, UUID listId, UUID userId);
	
	public String[] getSqlSelect(DaoContext dc, UUID listId, UUID userId);

	/**
	 * Pass the same fieldNames here, to getDataFields and to getSqlSelect so the field lists match
	 * the selected columns.
	 */
	public List<FieldModel> getTitleFields(DaoContext dc, UUID unitId, String[] fieldNames, UUID userId);

	public List<FieldModel> getDataFields(DaoContext dc, UUID unitId, String[] fieldNames, UUID userId);

	public String[] getSqlSelect(DaoContext dc, UUID unitId, String[] fieldNames, UUID userId);

	/**
	 * Ordering takes only the list id, with no unit or group-bys.
	 */
	public String[] getSqlOrder(DaoContext dc, UUID id);

	public List<ListFieldModel> getListFields(DaoContext dc, UUID listId);

	/**
	 * setFields stores full field models, while setFieldNames and its neighbours work with names
	 * only.
	 */
	public void setFields(DaoContext dc, UUID listId, ListFieldModel[] fields);

	public void setFieldNames(DaoContext dc, UUID id, String[] fieldNames);

	public void addFieldName(DaoContext dc, UUID id, String fieldName);
	
	public void deleteFieldName(DaoContext dc, UUID id, String fieldName);

	public void deleteFieldNames(DaoContext dc, UUID id);

	public void unsetDefaultExcept(DaoContext dc, UUID unitId, String platform, UUID listId);
	
}
