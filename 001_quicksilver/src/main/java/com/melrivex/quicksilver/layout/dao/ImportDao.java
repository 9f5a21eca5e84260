/*
 * Declares the storage behind importing into a unit. The template field names, duplication rules
 * and field mappings are each read and written per unit id. Existing entities are found either by
 * an expression or by lists of fields and values. Each import run has a log that is inserted,
 * updated and read by id.
 */
package com.melrivex.quicksilver.layout.dao;

import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.quicksilver.base.dao.BaseDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.ImportDuplicationModel;
import com.melrivex.quicksilver.layout.model.ImportLogModel;
import com.melrivex.quicksilver.layout.model.ImportMappingModel;

import java.util.List;
import java.util.UUID;

public interface ImportDao extends BaseDao {

	public List<String> getTemplateFieldNames(DaoContext dc, UUID unitId);

	public List<String> getDefaultTemplateFieldNames(DaoContext dc, UUID unitId);

	public void setTemplateFieldNames(DaoContext dc, UUID unitId, String[] fieldNames);
	
	/**
	 * Duplication configs and mappings are read back per unit id.
	 */
	public DataSet<ImportDuplicationModel> getDuplicationConfigs(DaoContext dc, UUID unitId);

	public void setDuplicationConfigs(DaoContext dc, UUID unitId, ImportDuplicationModel[] configs);

	public DataSet<ImportMappingModel> getFieldMappings(DaoContext dc, UUID unitId);

	/**
	 * Mappings are written per unit and locked flag, while getFieldMappings reads all of the
	 * unit's mappings.
	 */
	public void setFieldMappings(DaoContext dc, UUID unitId, boolean locked, ImportMappingModel[] mappings);

	public UUID getEntityId(DaoContext dc, UUID unitId, String expression);

	public UUID getEntityId(DaoContext dc, UUID unitId, List<String> fields, List<Object> values);

	public ImportLogModel getLog(DaoContext dc, UUID importId);

	public void insertLog(DaoContext dc, ImportLogModel log);

	/**
	 * The row to change is named by logId, which is passed separately from the model.
	 */
	public void updateLog(DaoContext dc, UUID logId, ImportLogModel log);

	/**
	 * Takes only the context, so it is not scoped to any unit or import.
	 */
	public void cleanOldData(DaoContext dc);

}
