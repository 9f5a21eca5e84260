package com.melrivex.quicksilver.layout.dao;

import com.melrivex.quicksilver.base.dao.EntityDao;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.model.FormFieldModel;
import com.melrivex.quicksilver.layout.model.FormModel;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.util.List;
import java.util.UUID;

public interface FormDao extends EntityDao<FormModel> {

	/**
	 * Defaults are kept per unit and platform, the same scope unsetDefaultExcept takes.
	 */
	public UUID getDefaultFormId(DaoContext dc, UUID unitId);

	public UUID getDefaultFormId(DaoContext dc, UUID unitId, String platform);

	public FormModel getItem(DaoContext dc, UUID unitId, UUID pageId);

	public FormModel getItem(DaoContext dc, UUID unitId, UUID pageId, String platform);

	public List<FormModel> getItems(DaoContext dc, UUID unitId);

	public List<FormFieldModel> getFormFields(DaoContext dc, UUID formId);

	public List<FormFieldModel> getFormFieldsForSqlExport(DaoContext dc, UUID unitId);

	public void deleteGroupAndFields(DaoContext dc, UUID formId);

	/**
	 * Field names are set per group within a form, while deleteGroupAndFields clears the whole
	 * form at once.
	 */
	public void setFieldNames(DaoContext dc, UUID formId, UUID groupId, String[] fieldNames);

	public void unsetDefaultExcept(DaoContext dc, UUID unitId, String platform, UUID formId);
	
	public void addFieldName(DaoContext dc, UUID formId, String fieldName);

	public void deleteFieldName(DaoContext dc, UUID formId, String fieldName);
	
	/**
	 * This and the next two methods take the same form, edit and user arguments, so a query and
	 * its field lists come from one scope.
	 */
	public String[] getSqlSelect(DaoContext dc, UUID formId, UUID editId, UUID userId);
	
	public List<FieldModel> getTitleFields(DaoContext dc, UUID formId, UUID editId, UUID userId);

	public List<FieldModel> getDataFields(DaoContext dc, UUID formId, UUID editId, UUID userId);

}
