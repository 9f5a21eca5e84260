/*
 * Implements edit layouts of units over the base entity service, reading and writing through the
 * edit DAO. Its read methods turn an edit's slave pages and fields into JSON for tree and
 * multi-select widgets, or into script lines for export. When a unit is created it inserts a
 * default edit preset with the unit's built-in fields. The create, update and delete hooks keep
 * field names in step and clear the edit and form caches, while validation stops the default edit
 * from being unset or deleted.
 */
package com.melrivex.quicksilver.layout.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.type.ParamSql;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.dao.EditDao;
import com.melrivex.quicksilver.layout.model.EditModel;
import com.melrivex.quicksilver.layout.service.EditService;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditServiceImpl extends EntityServiceImpl<EditModel> implements EditService {
	public EditServiceImpl() {
		// Ties the base entity service to the edit unit and the edit model class.
		super(EditHome.UNIT_ID, EditModel.class);
	}

	@Override
	public JSONArray getSlavePageTreeJson(ServiceContext sc, UUID unitId, UUID editId, UUID entityId, boolean mobile) {
		DaoContext dc = sc.getDaoContext();
		JSONArray array = new JSONArray();
		// Built lazily by the first page that has a visible condition, then reused for the rest,
		// so pages without conditions never create it.
		PlaceHolderContext context = null;
		for (PageModel model : EditHome.getDao().getSlavePages(dc, unitId, editId, mobile)) {
			String visibleCondition = model.getVisibleCondition();
			if (!StringUtil.isEmpty(visibleCondition)) {
				if (context == null) {
					context = new PlaceHolderContext(sc);
					// Without an entity id the placeholder entity is bound to the unit alone,
					// otherwise to that entity.
					if (entityId == null) {
						context.setEntity("entity", unitId);
					}
					else {
						context.setEntity("entity", unitId, entityId, null);
					}
				}
				// A page is left out only when its condition evaluates to false.
				if (!context.evalBoolean(visibleCondition, true))
					continue;
			}
			JSONObject json = new JSONObject();
			// Mobile items carry text and code; desktop tree nodes use the code as id and add icon
			// and data, so code orders yields data orders.page.
			if (mobile) {
				JsonUtil.put(json, "text", model.getTitle());
				JsonUtil.put(json, "code", model.getCode());
			}
			else {
				JsonUtil.put(json, "id", model.getCode());
				JsonUtil.put(json, "text", model.getTitle());
				JsonUtil.put(json, "icon", model.getIcon());
				JsonUtil.put(json, "data", model.getCode() + ".page");
			}
			array.put(json);
		}
		return array;
	}

	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
		// Units that do not support the edit type get no default edit.
		if (!unit.supportEditType())
			return;

		DaoContext dc = sc.getDaoContext();
		EditModel model = new EditModel();
		model.setUnitId(unit.getId());
		model.setName(TextResourceHome.getText("Qs.Edit.Default"));
		model.setDefault(true);
		model.setVisible(true);
		// The first edit is marked default and visible at index 1, so later validation refuses to
		// save it as non-default or delete it.
		model.setIndex(1);
		UUID editId = EditHome.getDao().insert(dc, model);

		List<String> fieldNames = new ArrayList<>();
		// The name field goes first with its postfix trimmed, then fields per enabled feature; a
		// tree unit with workflow and no other features gets name, parent and status.
		fieldNames.add(FieldModel.trimPostfix(unit.getNameField()));
		if (unit.isTreeStructure()) {
			fieldNames.add(unit.getParentField());
		}
		if (unit.supportWorkflow()) {
			fieldNames.add(unit.getStatusField());
		}
		if (unit.supportUser()) {
			fieldNames.add(unit.getUserField());
		}
		if (unit.supportDepartment()) {
			fieldNames.add(unit.getDepartmentField());
		}
		if (unit.recordCreateInfo()) {
			fieldNames.add(unit.getCreateUserField());
			fieldNames.add(unit.getCreateDepartmentField());
			fieldNames.add(unit.getCreateTimeField());
		}
		if (unit.recordUpdateInfo()) {
			fieldNames.add(unit.getUpdateUserField());
			fieldNames.add(unit.getUpdateDepartmentField());
			fieldNames.add(unit.getUpdateTimeField());
		}
		EditHome.getDao().setFieldNames(dc, editId, ArrayUtil.toStringArray(fieldNames));
	}

	@Override
	public JSONArray getDropdownJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray array = new JSONArray();
		for (EditModel edit : EditHome.getDao().getVisibleItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", edit.getId());
			JsonUtil.put(item, "text", edit.getName());
			array.put(item);
		}
		return array;
	}

	@Override
	public String getFieldsSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		UUID priorId = null;
		// Rows for one edit must come back adjacent, since a new line starts whenever the edit id
		// changes: rows E1 a, E1 b, E2 c give setEditFields for E1 with a,b and a second line for
		// E2 with c.
		for (Record r : EditHome.getDao().getFieldsForSqlExport(dc, unitId)) {
			UUID editId = r.getUuid("FEditId");
			if (!editId.equals(priorId)) {
				if (priorId != null) {
					sb.append("');\n");
				}
				sb.append("java setEditFields('").append(editId);
				sb.append("', '").append(r.getString("FFieldName"));
				priorId = editId;
			}
			else {
				sb.append(",").append(r.getString("FFieldName"));
			}
		}
		// Closes the last line; with no rows the result stays an empty string.
		if (sb.length() > 0) {
			sb.append("');\n");
		}
		return sb.toString();
	}

	@Override
	public String getHiddenPagesSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		StringBuilder sb = new StringBuilder();
		UUID priorId = null;
		// Same grouping as getFieldsSql, with page codes joined by commas per edit.
		for (Record r : EditHome.getDao().getHiddenPagesForSqlExport(dc, unitId)) {
			UUID editId = r.getUuid("FEditId");
			if (!editId.equals(priorId)) {
				if (priorId != null) {
					sb.append("');\n");
				}
				sb.append("java setEditHiddenPages('").append(editId);
				sb.append("', '").append(r.getString("FPageCode"));
				priorId = editId;
			}
			else {
				sb.append(",").append(r.getString("FPageCode"));
			}
		}
		if (sb.length() > 0) {
			sb.append("');\n");
		}
		return sb.toString();
	}

	@Override
	public JSONObject getSlavePagesJson(ServiceContext sc, UUID editId, boolean mobile) {
		DaoContext dc = sc.getDaoContext();
		EditModel edit = EditHome.getDao().getItem(dc, editId);
		JSONArray allItems = new JSONArray();
		// All visible slave pages of the edit's unit become the choices, and the edit's own slave
		// pages become the selected values.
		for (PageModel model : PageHome.getDao().getVisibleSlavePages(dc, edit.getUnitId(), mobile)) {
			JSONObject json = new JSONObject();
			JsonUtil.put(json, "value", model.getId());
			JsonUtil.put(json, "text", model.getTitle());
			allItems.put(json);
		}
		JSONArray selectedValues = new JSONArray();
		for (PageModel model : EditHome.getDao().getSlavePages(dc, edit.getUnitId(), editId, mobile)) {
			selectedValues.put(model.getId());
		}
		JSONObject js = new JSONObject();
		JsonUtil.put(js, "allItems", allItems);
		JsonUtil.put(js, "selectedValues", selectedValues);
		return js;
	}

	@Override
	public void setVisibleSlavePages(ServiceContext sc, UUID editId, boolean mobile, UUID[] pageIds) {
		// Requires the global manage privilege on the unit entity, not on edits, before the pages
		// are stored.
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		EditHome.getDao().setSlavePages(dc, editId, mobile, pageIds);
	}

	@Override
	public JSONObject getFieldJson(ServiceContext sc, UUID unitId, UUID editId) {
		DaoContext dc = sc.getDaoContext();
		EditDao dao = EditHome.getDao();
		// When only the edit id is given, the unit comes from the stored edit.
		if (unitId == null) {
			EditModel edit = dao.getItem(dc, editId);
			unitId = edit.getUnitId();
		}
		JSONArray fields = new JSONArray();
		for (FieldModel field : FieldHome.getDao().getVisibleItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			fields.put(item);
		}
		JSONArray selectedFields = new JSONArray();
		// With no edit id the selection is an empty array.
		if (editId != null) {
			for (String field : dao.getFieldNames(dc, editId)) {
				selectedFields.put(field);
			}
		}
		JSONObject js = new JSONObject();
		JsonUtil.put(js, "fields", fields);
		JsonUtil.put(js, "selectedFields", selectedFields);
		return js;
	}

	@Override
	protected void validate(ServiceContext sc, UUID editId, EditModel edit) {
		DaoContext dc = sc.getDaoContext();
		super.validate(sc, editId, edit);

		// check default model
		if (editId != null && !edit.isDefault()) {
			// Compares against the stored edit: an existing default edit cannot be saved as
			// non-default, while new edits skip the check.
			EditModel old = EditHome.getDao().getItem(dc, editId);
			if (old.isDefault()) {
				throw new SystemException("Qs.Edit.CannotUnsetDefault");
			}
		}
	}

	@Override
	protected void validateDelete(ServiceContext sc, UUID editId) {
		DaoContext dc = sc.getDaoContext();
		super.validateDelete(sc, editId);

		// check default model
		EditModel model = EditHome.getDao().getItem(dc, editId);
		// The default edit cannot be deleted; another edit must be saved as default first, which
		// unsets this one.
		if (model.isDefault()) {
			throw new SystemException("Qs.Edit.CannotDeleteDefault");
		}
	}

	@Override
	protected UUID doCreate(ServiceContext sc, EditModel model) {
		UUID entityId = super.doCreate(sc, model);
		// Runs after the base create so the new id exists for the field names and default update.
		setFieldNamesAndUpdateDefault(sc, entityId, model);
		// Both the edit and form caches are dropped after every create, update and delete.
		CacheHome.getCache("qs_edit").clear();
		CacheHome.getCache("qs_form").clear();
		return entityId;
	}

	@Override
	protected void doUpdate(ServiceContext sc, UUID editId, EditModel model) {
		super.doUpdate(sc, editId, model);
		setFieldNamesAndUpdateDefault(sc, editId, model);
		CacheHome.getCache("qs_edit").clear();
		CacheHome.getCache("qs_form").clear();
	}

	@Override
	protected void doDelete(ServiceContext sc, UUID editId) {
		DaoContext dc = sc.getDaoContext();
		super.doDelete(sc, editId);
		// Removes the edit's stored field names once the edit itself is deleted.
		EditHome.getDao().deleteFieldNames(dc, editId);
		CacheHome.getCache("qs_edit").clear();
		CacheHome.getCache("qs_form").clear();
	}

	@Override
	public ParamSql getWhereSql(ServiceContext sc, UUID privilegeTypeId) {
		// For READ it returns null instead of the base where clause; other privilege types defer
		// to the base class.
		if (privilegeTypeId.equals(PrivilegeTypeHome.READ)) {
			return null;
		}
		return super.getWhereSql(sc, privilegeTypeId);
	}

	private void setFieldNamesAndUpdateDefault(ServiceContext sc, UUID editId, EditModel model) {
		DaoContext dc = sc.getDaoContext();
		// selectedFields is an optional extra property of the model; when it is absent the stored
		// field names stay untouched.
		JSONArray array = (JSONArray) model.get("selectedFields");
		if (array != null) {
			String[] fieldNames = JsonUtil.toStringArray(array);
			EditHome.getDao().setFieldNames(dc, editId, fieldNames);
		}
		if (model.isDefault()) {
			// Reads the unit id from the stored edit, then calls unsetDefaultExcept for that unit,
			// excluding this edit.
			UUID unitId = EditHome.getDao().getItem(dc, editId).getUnitId();
			EditHome.getDao().unsetDefaultExcept(dc, unitId, editId);
		}
	}
}
