/*
 * Manages field metadata for entity units on top of the generic entity service. Create, update and
 * delete first check the unit's physical table. They then store the field record, keep edit, form
 * and list visibility and entity relations in step, alter database columns and clear caches.
 * processOnEntityUnitCreate and processOnEntityUnitUpdate insert or adjust the system fields that
 * a unit's feature flags require, and the update variant returns the column definitions the caller
 * still has to add. The remaining methods build JSON for ordering, property, role and copy-ignore
 * screens, save those settings after a global privilege check, and produce script or DDL text.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.transaction.annotation.Transaction;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.model.EntityModel;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsDictionary;
import com.melrivex.quicksilver.dictionary.DictionaryItemHome;
import com.melrivex.quicksilver.dictionary.dao.DictionaryItemDao;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.misc.PropertyHome;
import com.melrivex.quicksilver.misc.model.PropertyModel;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.FieldButtonHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.FieldDao;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.RelationModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.service.FieldService;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.melrivex.quicksilver.user.model.RoleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Field service whose create, update, delete and setting methods end by clearing caches, so that
 * results cached under the qs_field region, such as getOrderableItemsJson, are rebuilt.
 * setCopyIgnoreFields clears only that region, and the two processOnEntityUnit methods clear
 * nothing.
 */
public class FieldServiceImpl extends EntityServiceImpl<FieldModel> implements FieldService {

	/**
	 * Binds the base entity service to the field unit id and the FieldModel class.
	 */
	public FieldServiceImpl() {
		super(FieldHome.UNIT_ID, FieldModel.class);
	}

	// 同时需要保存设置编辑、表单和列表中的字段显示状态。
	private void setEditFormListVisibility(ServiceContext sc, FieldModel field) {
		DaoContext dc = sc.getDaoContext();
		// The model carries virtual boolean keys made of a prefix and a layout id, for example
		// "$E-" followed by an edit's UUID. These are the same names that
		// fillEditVisibilityTabJson gives its checkboxes. A true value adds this field's name to
		// that edit, form or list, and a false value removes it. Keys without one of the three
		// prefixes are ordinary field properties and are skipped.
		for (String key : field.keySet()) {
			if (key.startsWith("$E-")) {
				// substring(3) strips the three-character prefix. A suffix that is not a UUID
				// makes UUID.fromString throw IllegalArgumentException and stops the save.
				UUID editId = UUID.fromString(key.substring(3));
				if (field.getBoolean(key))
					EditHome.getDao().addFieldName(dc, editId, field.getName());
				else
					EditHome.getDao().deleteFieldName(dc, editId, field.getName());
			} else if (key.startsWith("$F-")) {
				UUID formId = UUID.fromString(key.substring(3));
				if (field.getBoolean(key))
					FormHome.getDao().addFieldName(dc, formId, field.getName());
				else
					FormHome.getDao().deleteFieldName(dc, formId, field.getName());
			} else if (key.startsWith("$L-")) {
				UUID listId = UUID.fromString(key.substring(3));
				if (field.getBoolean(key))
					ListHome.getDao().addFieldName(dc, listId, field.getName());
				else
					ListHome.getDao().deleteFieldName(dc, listId, field.getName());
			}
		}
	}

	@Override
	public UUID create(ServiceContext sc, FieldModel field) {
		DaoContext dc = sc.getDaoContext();
		FieldDao dao = FieldHome.getDao();
		// The unit is read first because its data source and table name drive every column check
		// and column change below.
		UUID unitId = field.getUnitId();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String dataSource = unit.getDataSource();
		String tableName = unit.getTable();
		String fieldName = field.getName();

		// For locally stored fields, the unit's table must already exist, and a separate
		// local-text column name must not already be taken in it. Both checks throw before any
		// record, relation or column is written.
		if (field.isLocalSourceType()) {
			String localTextField = field.getLocalTextField();
			if (!UnitHome.getDao().objectExists(dc, dataSource, tableName))
				throw new BusinessException("Qs.Field.TableNotExist", new Object[] { tableName });
			if (field.supportLocalText()) {
				if (dao.columnExists(dc, dataSource, tableName, localTextField))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, localTextField });
			}
		}

		// 字段引用了实体单位且不是列表时，根据字段自动建立实体关系。
		if (field.getEntityUnitId() != null && !field.isList()) {
			// The relation is created before the field record so that a multi-entity box can keep
			// the returned relation id on the model, which super.create then persists. For other
			// entity fields the id is not stored on the field.
			UUID relationId = RelationHome.getService().createByField(sc, field);
			if (field.isMultiEntityBox())
				field.setRelationId(relationId);
		}

		// The record is stored before the visibility and button steps because createForList needs
		// the new field id. setEditFormListVisibility reads the $E-, $F- and $L- keys from the
		// same model.
		UUID fieldId = super.create(sc, field);
		setEditFormListVisibility(sc, field);
		if (field.isList())
			FieldButtonHome.getService().createForList(sc, fieldId);

		// The column is added only when it is missing, so a field can be registered over a column
		// that already exists. checkBeforeCreate runs the same columnExists test so the caller can
		// see this in advance.
		if (field.isLocalSourceType()) {
			if (!dao.columnExists(dc, dataSource, tableName, fieldName))
				dao.createColumn(dc, unit, field);
		}

		// Runs after the column step so that the language check for the owning unit sees the table
		// as it now is.
		LanguageHome.getDao().checkTablesAndViews(dc, unitId);

		CacheHome.clear();
		return fieldId;
	}

	@Override
	public void update(ServiceContext sc, UUID fieldId, FieldModel field) {
		DaoContext dc = sc.getDaoContext();
		// The stored record is read before super.update overwrites it. Every later decision
		// (local-text column, entity unit, size, i18n) compares the old values with the new ones.
		FieldModel oldField = FieldHome.getDao().getItem(dc, fieldId);
		UnitModel unit = UnitHome.getDao().getItem(dc, oldField.getUnitId());
		FieldDao dao = FieldHome.getDao();
		String tableName = unit.getTable();
		String localTextField = field.getLocalTextField();
		String oldLocalTextField = oldField.getLocalTextField();
		// Only a renamed local-text column is checked for a name clash; an unchanged name already
		// belongs to this field. localTextField is dereferenced when supportLocalText is true, so
		// it must then be set.
		if (field.supportLocalText() && !localTextField.equals(oldLocalTextField)) {
			if (dao.columnExists(dc, unit.getDataSource(), tableName, localTextField))
				throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, localTextField });
		}

		// The record is saved before relations and columns change, and visibility is reapplied
		// from the model's $E-, $F- and $L- keys in the same way as in create.
		super.update(sc, fieldId, field);
		setEditFormListVisibility(sc, field);

		UUID entityUnitId = field.getEntityUnitId();
		// The relation is updated only when the referenced entity unit changes to a non-null value
		// and the field is not a list.
		if (entityUnitId != null && !entityUnitId.equals(oldField.getEntityUnitId()) && !field.isList()) {
			RelationHome.getService().updateByField(sc, oldField, field);
		}

		// The column is resized only for local char-type fields whose size changed. For example, a
		// size of 50 changed to 100 calls setColumnSize with 100. Sizes are ints, so != compares
		// values.
		boolean isLocal = field.getSourceType().equals("local");
		if (isLocal && FieldType.isChar(field) && field.getSize() != oldField.getSize())
			dao.setColumnSize(dc, unit, field.getName(), field.getSize());

		// 创建或修改本地文本对应的字段。
		if (field.supportLocalText()) {
			int newSize = field.getSize();
			// A new local-text name creates a new varchar column at the new size, so a size of 80
			// gives "varchar(80)". When the name is unchanged, the column is resized only if the
			// old field already had local text and the size differs.
			if (!localTextField.equals(oldLocalTextField)) {
				dao.createColumn(dc, unit, localTextField, "varchar(" + newSize + ")");
			} else if (oldField.supportLocalText() && newSize != oldField.getSize()) {
				dao.setColumnSize(dc, unit, localTextField, newSize);
			}
		}
		// 创建或删除对应的国际化表或视图。
		if (oldField.supportI18n() != field.supportI18n())
			LanguageHome.getDao().checkTablesAndViews(dc, unit.getId());

		// Cache clearing comes after the record, relation, column and language-table steps,
		// including the i18n recheck that runs only when i18n support is switched on or off.
		CacheHome.clear();
	}

	@Override
	public void delete(ServiceContext sc, UUID fieldId) {
		DaoContext dc = sc.getDaoContext();
		// The record is loaded before super.delete removes it, so that its entity unit and list
		// flag are still available for deleteByField afterwards.
		FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
		super.delete(sc, fieldId);
		// Same condition as in create, so only fields that got an automatic relation remove one.
		if (field.getEntityUnitId() != null && !field.isList())
			RelationHome.getService().deleteByField(sc, field);

		CacheHome.clear();
	}

	/**
	 * Cached in the qs_field region under a key built from the context's language and the unit id,
	 * so each language keeps its own titles. Each entry pairs value (field name) with text
	 * (title).
	 */
	@CacheResult(region = "qs_field", key = "orderableItemsJson/<0.getLanguage()>/<1>")
	@Override
	public JSONArray getOrderableItemsJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		for (FieldModel field : FieldHome.getDao().getOrderableItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			json.put(item);
		}
		return json;
	}

	/**
	 * Passes the context id straight to the DAO and returns its array unchanged.
	 */
	@Deprecated
	@Override
	public String[] getOrderFieldNamesWithDirection(ServiceContext sc, UUID contextId) {
		DaoContext dc = sc.getDaoContext();
		return FieldHome.getDao().getOrderFieldNamesWithDirection(dc, contextId);
	}

	/**
	 * Each builder below makes a FieldModel from the unit's configured column name, a
	 * text-resource title and a control type, sets its flags, and inserts it through the DAO
	 * directly. This bypasses create, so no validation, column creation, relation, visibility or
	 * cache step runs.
	 */
	private void createIdField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.Id");
		FieldModel field = new FieldModel(unitId, unit.getKeyField(), title, "InputBox-Key");
		field.setQueryable(false);
		field.setVisible(false);
		// The key field names its own unit as entity unit.
		field.setEntityUnitId(unitId);
		FieldHome.getDao().insert(dc, field);
	}

	private void createNameField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.Name");
		FieldModel field = new FieldModel(unitId, unit.getNameField(), title, "InputBox-Text");
		// Size 50 is used only for newly built name fields.
		field.setSize(50);
		field.setRequired(true);
		FieldHome.getDao().insert(dc, field);
	}

	private void createParentField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.ParentId");
		// The tree parent is an EntityBox that points back to the same unit, which is what
		// processOnEntityUnitUpdate requires of a reused parent field.
		FieldModel field = new FieldModel(unitId, unit.getParentField(), title, "EntityBox");
		field.setEntityUnitId(unitId);
		FieldHome.getDao().insert(dc, field);
	}

	private void createIndexField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.Index");
		FieldModel field = new FieldModel(unitId, unit.getIndexField(), title, "InputBox-Integer");
		field.setQueryable(false);
		field.setVisible(false);
		FieldHome.getDao().insert(dc, field);
	}

	private void createTreeLevelField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.TreeLevel");
		FieldModel field = new FieldModel(unitId, unit.getTreeLevelField(), title, "InputBox-Integer");
		field.setQueryable(false);
		field.setVisible(false);
		FieldHome.getDao().insert(dc, field);
	}

	private void createTreeSerialField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.TreeSerial");
		FieldModel field = new FieldModel(unitId, unit.getTreeSerialField(), title, "InputBox-Text");
		field.setQueryable(false);
		field.setVisible(false);
		// Size 100 matches the "varchar(100)" column definition that processOnEntityUnitUpdate
		// returns for this field.
		field.setSize(100);
		FieldHome.getDao().insert(dc, field);
	}

	private void createMasterField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		// The title is the master unit's name rather than a text resource, so getMasterUnitId must
		// name an existing unit.
		String title = UnitHome.getDao().getItem(dc, unit.getMasterUnitId()).getName();
		FieldModel field = new FieldModel(unitId, unit.getMasterField(), title, "EntityBox");
		field.setEntityUnitId(unit.getMasterUnitId());
		field.setQueryable(false);
		field.setRequired(true);
		field.setVisible(false);
		FieldHome.getDao().insert(dc, field);
	}

	private void createStatusField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.Status");
		// Values come from the public status dictionary with "New" as default. Size 20 matches the
		// "varchar(20)" column definition returned on unit update.
		FieldModel field = new FieldModel(unitId, unit.getStatusField(), title, "ComboBox-SelectOnly");
		field.setDictionaryId(QsDictionary.PUBLIC_STATUS);
		field.setReadOnly(true);
		field.setSize(20);
		field.setListWidth(70);
		field.setDefaultValue("New");
		FieldHome.getDao().insert(dc, field);
	}

	private void createUserField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.UserId");
		FieldModel field = new FieldModel(unitId, unit.getUserField(), title, "EntityBox");
		field.setEntityUnitId(UserHome.UNIT_ID);
		field.setRequired(true);
		field.setListWidth(80);
		FieldHome.getDao().insert(dc, field);
	}

	private void createDepartmentField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.DepartmentId");
		FieldModel field = new FieldModel(unitId, unit.getDepartmentField(), title, "EntityBox");
		field.setEntityUnitId(DepartmentHome.UNIT_ID);
		field.setRequired(true);
		FieldHome.getDao().insert(dc, field);
	}

	private void createEditField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String title = TextResourceHome.getText("Qs.Field.EditId");
		FieldModel field = new FieldModel(unitId, unit.getEditField(), title, "EntityBox");
		field.setEntityUnitId(EditHome.UNIT_ID);
		field.setRequired(true);
		FieldHome.getDao().insert(dc, field);
	}

	private void createCreateTimeField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String fieldName = unit.getCreateTimeField();
		String title = TextResourceHome.getText("Qs.Field.CreateTime");
		FieldModel field = new FieldModel(unitId, fieldName, title, "DateBox-DateTime");
		field.setListWidth(120);
		field.setReadOnly(true);
		FieldHome.getDao().insert(dc, field);
	}

	private void createCreateUserField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String fieldName = unit.getCreateUserField();
		String title = TextResourceHome.getText("Qs.Field.CreateUser");
		FieldModel field = new FieldModel(unitId, fieldName, title, "EntityBox");
		field.setListWidth(80);
		field.setReadOnly(true);
		field.setEntityUnitId(UserHome.UNIT_ID);
		FieldHome.getDao().insert(dc, field);
	}

	private void createCreateDepartmentField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String fieldName = unit.getCreateDepartmentField();
		String title = TextResourceHome.getText("Qs.Field.CreateDepartment");
		FieldModel field = new FieldModel(unitId, fieldName, title, "EntityBox");
		field.setReadOnly(true);
		field.setEntityUnitId(DepartmentHome.UNIT_ID);
		FieldHome.getDao().insert(dc, field);
	}

	private void createUpdateTimeField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String fieldName = unit.getUpdateTimeField();
		String title = TextResourceHome.getText("Qs.Field.UpdateTime");
		FieldModel field = new FieldModel(unitId, fieldName, title, "DateBox-DateTime");
		field.setReadOnly(true);
		field.setListWidth(120);
		FieldHome.getDao().insert(dc, field);
	}

	private void createUpdateUserField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String fieldName = unit.getUpdateUserField();
		String title = TextResourceHome.getText("Qs.Field.UpdateUser");
		FieldModel field = new FieldModel(unitId, fieldName, title, "EntityBox");
		field.setListWidth(80);
		field.setReadOnly(true);
		field.setEntityUnitId(UserHome.UNIT_ID);
		FieldHome.getDao().insert(dc, field);
	}

	private void createUpdateDepartmentField(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		String fieldName = unit.getUpdateDepartmentField();
		String title = TextResourceHome.getText("Qs.Field.UpdateDepartment");
		FieldModel field = new FieldModel(unitId, fieldName, title, "EntityBox");
		field.setReadOnly(true);
		field.setEntityUnitId(DepartmentHome.UNIT_ID);
		FieldHome.getDao().insert(dc, field);
	}

	@Override
	public void processOnEntityUnitCreate(ServiceContext sc, UnitModel unit) {
		// Inserts only field records, not columns. The key field is always added. The name field
		// is added unless FieldModel.isTextField is true for the name column. Each group of system
		// fields follows one unit flag, and the create and update info flags each add three
		// fields.
		UUID unitId = unit.getId();
		createIdField(sc, unitId, unit);
		if (!FieldModel.isTextField(unit.getNameField()))
			createNameField(sc, unitId, unit);
		if (unit.isTreeStructure()) {
			createParentField(sc, unitId, unit);
			createTreeLevelField(sc, unitId, unit);
			createTreeSerialField(sc, unitId, unit);
		}
		if (unit.isSlaveUnit())
			createMasterField(sc, unitId, unit);
		if (unit.supportWorkflow())
			createStatusField(sc, unitId, unit);
		if (unit.supportUser())
			createUserField(sc, unitId, unit);
		if (unit.supportDepartment())
			createDepartmentField(sc, unitId, unit);
		if (unit.supportEditType())
			createEditField(sc, unitId, unit);
		if (unit.supportSort())
			createIndexField(sc, unitId, unit);
		if (unit.recordCreateInfo()) {
			createCreateTimeField(sc, unitId, unit);
			createCreateUserField(sc, unitId, unit);
			createCreateDepartmentField(sc, unitId, unit);
		}
		if (unit.recordUpdateInfo()) {
			createUpdateTimeField(sc, unitId, unit);
			createUpdateUserField(sc, unitId, unit);
			createUpdateDepartmentField(sc, unitId, unit);
		}
	}

	@Override
	public List<String> processOnEntityUnitUpdate(ServiceContext sc, UnitModel oldUnit, UnitModel newUnit) {
		// For each feature that newUnit has, this reuses a field of the right type under the
		// configured name and resets its flags. If there is neither a field record nor a table
		// column with that name, it inserts a new field and adds a definition such as "<name>
		// uuid" to the result. A field of the wrong type, or a column without a field record,
		// aborts with a BusinessException.
		DaoContext dc = sc.getDaoContext();
		// Definitions are strings of a column name and an SQL type, appended in block order for
		// the caller to add to the table.
		List<String> list = new ArrayList<String>();
		UUID unitId = oldUnit.getId();
		String dataSource = oldUnit.getDataSource();
		// The data source and table are taken from oldUnit, and every column check in this method
		// uses them.
		String tableName = oldUnit.getTable();
		String fieldName;
		FieldModel field;
		FieldDao dao = FieldHome.getDao();

		// Only a change from off to on triggers work here. A unit that was already a tree, or that
		// stops being one, leaves its fields untouched.
		if (newUnit.isTreeStructure() && !oldUnit.isTreeStructure()) {
			fieldName = newUnit.getParentField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				// An existing parent field is accepted only if it is an EntityBox that references
				// this same unit.
				if (!field.getType().equals("EntityBox") || !unitId.equals(field.getEntityUnitId()))
					throw new BusinessException("Qs.Unit.InvalidParentField", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setVisible(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createParentField(sc, unitId, newUnit);
				// The column types follow the created fields: the parent is uuid, the tree level
				// is int, and the tree serial is varchar(100).
				list.add(fieldName + " uuid");
			}

			fieldName = newUnit.getTreeLevelField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("InputBox-Integer"))
					throw new BusinessException("Qs.Unit.InvalidTreeLevelField", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(false);
				field.setVisible(false);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createTreeLevelField(sc, unitId, newUnit);
				list.add(fieldName + " int");
			}

			fieldName = newUnit.getTreeSerialField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("InputBox-Text"))
					throw new BusinessException("Qs.Unit.InvalidTreeSerialField", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(false);
				field.setVisible(false);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createTreeSerialField(sc, unitId, newUnit);
				list.add(fieldName + " varchar(100)");
			}
		}

		// Unlike the other blocks, this runs whenever the new unit is a slave. A changed master
		// field name is reused or created. Keeping the same name but changing the master unit is
		// rejected below.
		if (newUnit.isSlaveUnit()) {
			UUID masterUnitId = newUnit.getMasterUnitId();
			if (!newUnit.getMasterField().equals(oldUnit.getMasterField())) {
				fieldName = newUnit.getMasterField();
				if (dao.fieldExists(dc, unitId, fieldName)) {
					field = dao.getItem(dc, unitId, fieldName);
					// A reused master field must be an EntityBox that points at the new master
					// unit.
					if (!field.getType().equals("EntityBox") || !masterUnitId.equals(field.getEntityUnitId()))
						throw new BusinessException("Qs.Unit.InvalidMasterField", new Object[] { fieldName });
					field.setRequired(true);
					field.setQueryable(false);
					field.setVisible(false);
					dao.update(dc, field.getId(), field);
				} else {
					if (dao.columnExists(dc, dataSource, tableName, fieldName))
						throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
					createMasterField(sc, unitId, newUnit);
					list.add(fieldName + " uuid");
				}
			} else if (!newUnit.getMasterUnitId().equals(oldUnit.getMasterUnitId())) { // 不允许修改主单位。
				// Here the message argument is the master unit id, not a field name.
				throw new BusinessException("Qs.Unit.InvalidMasterField", new Object[] { masterUnitId });
			}
		}

		if (newUnit.supportWorkflow() && !oldUnit.supportWorkflow()) {
			fieldName = newUnit.getStatusField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("ComboBox-SelectOnly"))
					throw new BusinessException("Qs.Unit.InvalidStatusField", new Object[] { fieldName });
				field.setRequired(false);
				field.setReadOnly(true);
				field.setQueryable(true);
				field.setVisible(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createStatusField(sc, unitId, newUnit);
				// The varchar(20) column matches the size 20 set by createStatusField.
				list.add(fieldName + " varchar(20)");
			}
		}

		if (newUnit.supportUser() && !oldUnit.supportUser()) {
			fieldName = newUnit.getUserField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				// A reused user field must be an EntityBox that references the user unit; the
				// department block below checks the same against the department unit.
				if (!field.getType().equals("EntityBox") || !UserHome.UNIT_ID.equals(field.getEntityUnitId()))
					throw new BusinessException("Qs.Unit.InvalidUserField", new Object[] { fieldName });
				field.setRequired(true);
				field.setQueryable(true);
				field.setVisible(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createUserField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}
		}

		if (newUnit.supportDepartment() && !oldUnit.supportDepartment()) {
			fieldName = newUnit.getDepartmentField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("EntityBox") || !DepartmentHome.UNIT_ID.equals(field.getEntityUnitId()))
					throw new BusinessException("Qs.Unit.InvalidDepartmentField", new Object[] { fieldName });
				field.setRequired(true);
				field.setQueryable(true);
				field.setVisible(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createDepartmentField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}
		}

		if (newUnit.supportEditType() && !oldUnit.supportEditType()) {
			fieldName = newUnit.getEditField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("EntityBox") || !EditHome.UNIT_ID.equals(field.getEntityUnitId()))
					throw new BusinessException("Qs.Unit.InvalidEditField", new Object[] { fieldName });
				// The edit field stays hidden but queryable, whether it is reused or created.
				field.setRequired(false);
				field.setQueryable(true);
				field.setVisible(false);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createEditField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}
		}

		if (newUnit.supportSort() && !oldUnit.supportSort()) {
			fieldName = newUnit.getIndexField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				// The sort index must be an integer input, matching the "int" column returned when
				// it is created.
				if (!field.getType().equals("InputBox-Integer"))
					throw new BusinessException("Qs.Unit.InvalidIndexField", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(false);
				field.setVisible(false);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createIndexField(sc, unitId, newUnit);
				list.add(fieldName + " int");
			}
		}

		// Create-info fields are handled in the order user, department, time. For the two
		// EntityBox fields, only the control type is checked, not the referenced unit.
		if (newUnit.recordCreateInfo() && !oldUnit.recordCreateInfo()) {
			fieldName = newUnit.getCreateUserField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("EntityBox"))
					throw new BusinessException("Qs.Unit.FieldNotEntity", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setReadOnly(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createCreateUserField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}

			fieldName = newUnit.getCreateDepartmentField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("EntityBox"))
					throw new BusinessException("Qs.Unit.FieldNotEntity", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setReadOnly(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createCreateDepartmentField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}

			fieldName = newUnit.getCreateTimeField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				// The time field must be DateBox-DateTime, and a new one gets a "timestamp"
				// column.
				if (!field.getType().equals("DateBox-DateTime"))
					throw new BusinessException("Qs.Unit.FieldNotDateTime", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setReadOnly(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createCreateTimeField(sc, unitId, newUnit);
				list.add(fieldName + " timestamp");
			}
		}

		// Mirrors the create-info block for the update user, department and time fields.
		if (newUnit.recordUpdateInfo() && !oldUnit.recordUpdateInfo()) {
			fieldName = newUnit.getUpdateUserField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("EntityBox"))
					throw new BusinessException("Qs.Unit.FieldNotEntity", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setReadOnly(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createUpdateUserField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}

			fieldName = newUnit.getUpdateDepartmentField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("EntityBox"))
					throw new BusinessException("Qs.Unit.FieldNotEntity", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setReadOnly(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createUpdateDepartmentField(sc, unitId, newUnit);
				list.add(fieldName + " uuid");
			}

			fieldName = newUnit.getUpdateTimeField();
			if (dao.fieldExists(dc, unitId, fieldName)) {
				field = dao.getItem(dc, unitId, fieldName);
				if (!field.getType().equals("DateBox-DateTime"))
					throw new BusinessException("Qs.Unit.FieldNotDateTime", new Object[] { fieldName });
				field.setRequired(false);
				field.setQueryable(true);
				field.setReadOnly(true);
				dao.update(dc, field.getId(), field);
			} else {
				if (dao.columnExists(dc, dataSource, tableName, fieldName))
					throw new BusinessException("Qs.Field.ColumnExist", new Object[] { tableName, fieldName });
				createUpdateTimeField(sc, unitId, newUnit);
				list.add(fieldName + " timestamp");
			}
		}

		// An empty list means no new column has to be added.
		return list;
	}

	@Transaction(propagation = 1)
	@Override
	public void fillEditVisibilityTabJson(ServiceContext sc, JSONObject editJson, UUID fieldId, UUID unitId) {
		// Adds one tab of checkboxes to the field's edit JSON, one per edit, form and list of the
		// unit, grouped by layout type.
		DaoContext dc = sc.getDaoContext();
		// Each group holds the layout unit id, the key prefix and that unit's layouts. Edits are
		// included only when the unit supports edit types.
		List<Object[]> groups = new ArrayList<Object[]>();
		if (UnitHome.getDao().getItem(dc, unitId).supportEditType())
			groups.add(new Object[] { EditHome.UNIT_ID, "$E-", EditHome.getDao().getItems(dc, unitId) });
		groups.add(new Object[] { FormHome.UNIT_ID, "$F-", FormHome.getDao().getItems(dc, unitId) });
		groups.add(new Object[] { ListHome.UNIT_ID, "$L-", ListHome.getDao().getItems(dc, unitId) });

		// Maps a layout unit id to the ids of the layouts that currently show this field. It may
		// be null, and then no box starts checked.
		Map<UUID, Set<UUID>> visibleIds = FieldHome.getDao().getVisibleEditFormListIds(dc, unitId, fieldId);
		JSONObject data = editJson.optJSONObject("data");
		String tabTitle = TextResourceHome.getText("Qs.Field.VisibilityConfig");
		// Descriptors are appended to the "title" array and checked values go into the "data"
		// object, so both must already be present in editJson.
		JSONArray fields = editJson.optJSONArray("title");
		for (Object[] group : groups) {
			@SuppressWarnings("unchecked")
			List<EntityModel> items = (List<EntityModel>) group[2];
			// A layout type with no layouts adds no heading.
			if (items.isEmpty())
				continue;

			UUID itemUnitId = (UUID) group[0];
			String groupName = UnitHome.getDao().getItem(dc, itemUnitId).getName();
			// A layout type missing from the map has no checked boxes.
			Set<UUID> visibleItemIds = visibleIds == null ? null : visibleIds.get(itemUnitId);
			for (EntityModel item : items) {
				// For example, the prefix "$F-" and a form id give "$F-<id>". This is the same key
				// that setEditFormListVisibility parses when the edit is saved.
				String virtualFieldName = (String) group[1] + item.getId();
				JSONObject object = new JSONObject();
				JsonUtil.put(object, "group1", tabTitle);
				JsonUtil.put(object, "group2", groupName);
				JsonUtil.put(object, "control", "CheckBox");
				JsonUtil.put(object, "name", virtualFieldName);
				// The box label is the layout's FName value.
				JsonUtil.put(object, "title", item.getString("FName"));
				fields.put(object);

				// Only visible layouts get a true value; the rest are left absent from data, not
				// set to false.
				if (visibleItemIds != null && visibleItemIds.contains(item.getId()))
					JsonUtil.put(data, virtualFieldName, Boolean.valueOf(true));
			}
		}
	}

	@Override
	public JSONArray getPropertyListDataJson(ServiceContext sc, UUID fieldId) {
		DaoContext dc = sc.getDaoContext();
		DataSet<PropertyModel> properties = FieldHome.getDao().getProperties(dc, fieldId);
		// The DAO loads the field's properties, and the property service turns them into list
		// JSON.
		return PropertyHome.getService().getPropertyListDataJson(sc, properties);
	}

	@Override
	public DataSet<PropertyModel> getProperties(ServiceContext sc, UUID fieldId) {
		DaoContext dc = sc.getDaoContext();
		return FieldHome.getDao().getProperties(dc, fieldId);
	}

	@Override
	public void setProperties(ServiceContext sc, UUID fieldId, PropertyModel[] properties) {
		// A global update privilege on the unit metadata is required before any property is
		// written.
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.UPDATE);
		DaoContext dc = sc.getDaoContext();
		FieldHome.getDao().setProperties(dc, fieldId, properties);
		CacheHome.clear();
	}

	@Override
	public void deleteProperties(ServiceContext sc, UUID[] propertyIds) {
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.UPDATE);
		DaoContext dc = sc.getDaoContext();
		FieldHome.getDao().deleteProperties(dc, propertyIds);
		CacheHome.clear();
	}

	// 字段类型可在同一组内互相修改。
	private static Map<String, Set<String>> compatibleTypeMap = new HashMap<String, Set<String>>();
	static {
		// Each type maps to the one shared set of its group, so two types are compatible only when
		// they share a set. A type in no group, such as InputBox-Integer, has no entry and cannot
		// be changed to any other type.
		List<Set<String>> list = new ArrayList<Set<String>>();
		Set<String> set = new HashSet<String>();
		set.add("InputBox-Text");
		set.add("InputBox-Email");
		set.add("InputBox-Phone");
		set.add("InputBox-Address");
		set.add("InputBox-Url");
		set.add("InputBox-Password");
		set.add("TextBox");
		set.add("HtmlBox");
		set.add("RadioBox");
		set.add("ComboBox-Inputable");
		set.add("ComboBox-SelectOnly");
		set.add("Grid");
		list.add(set);
		set = new HashSet<String>();
		set.add("InputBox-Double");
		set.add("InputBox-Percent");
		list.add(set);
		set = new HashSet<String>();
		set.add("InputBox-Key");
		set.add("InputBox-Uuid");
		set.add("EntityBox");
		list.add(set);
		set = new HashSet<String>();
		set.add("Button");
		set.add("Label");
		list.add(set);

		// Every member of a group points to the same Set instance.
		for (Set<String> types : list)
			for (String type : types)
				compatibleTypeMap.put(type, types);
	}

	@Override
	protected void validate(ServiceContext sc, UUID fieldId, FieldModel field) {
		// The base checks run first. fieldId is null when no stored record exists yet, so the
		// source-type and type-change checks run only against an existing field.
		super.validate(sc, fieldId, field);
		DaoContext dc = sc.getDaoContext();

		// The name must start with an ASCII letter followed by letters, digits or underscores.
		// "Amount2" passes, while "2Amount" and "A-b" throw Qs.Column.InvalidName.
		if (!Pattern.matches("^[a-zA-Z]\\w*$", field.getName()))
			throw new BusinessException("Qs.Column.InvalidName", new Object[] { field.getName() });

		// i18n fields are limited to FieldHome.MAX_I18N_FIELD_SIZE.
		if (field.supportI18n() && field.getSize() > FieldHome.MAX_I18N_FIELD_SIZE) {
			throw new BusinessException("Qs.Field.I18nSizeTooLong", new Object[0]);
		}

		if (fieldId != null) {
			FieldModel oldField = FieldHome.getDao().getItem(dc, fieldId);
			if (!field.getSourceType().equals(oldField.getSourceType()))
				throw new BusinessException("Qs.Field.SourceTypeChanged", new Object[0]);
			if (!field.getType().equals(oldField.getType())) {
				// The lookup uses the new type. InputBox-Text to TextBox passes because both are
				// in the text group. InputBox-Double to InputBox-Text fails, and the message shows
				// the dictionary text of both types.
				Set<String> compatibleTypes = compatibleTypeMap.get(field.getType());
				if (compatibleTypes == null || !compatibleTypes.contains(oldField.getType())) {
					DictionaryItemDao dao = DictionaryItemHome.getDao();
					String text = dao.getText(dc, FieldHome.DICTID_TYPE, field.getType());
					String oldText = dao.getText(dc, FieldHome.DICTID_TYPE, oldField.getType());
					throw new BusinessException("Qs.Field.TypeIncompatible", new Object[] { text, oldText });
				}
			}
		}

		// A multi-entity box must be in the same data source as its entity unit, so both units are
		// loaded and compared.
		if (field.isMultiEntityBox()) {
			UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
			UnitModel entityUnit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
			if (!unit.getDataSource().equals(entityUnit.getDataSource()))
				throw new BusinessException("Qs.Field.MebDataSourceDifferent", new Object[0]);
		}
	}

	@Override
	public JSONObject getOrderConfigJson(ServiceContext sc, UUID unitId, UUID contextId) {
		DaoContext dc = sc.getDaoContext();
		// allFields lists every field of the unit as value/text pairs. orderFields lists the saved
		// FFieldName/FDirection pairs for contextId.
		JSONArray allFieldsJson = new JSONArray();
		for (FieldModel field : FieldHome.getDao().getItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			allFieldsJson.put(item);
		}

		JSONArray orderFieldsJson = new JSONArray();
		for (OrderFieldModel orderField : FieldHome.getDao().getOrderFields(dc, contextId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "FFieldName", orderField.getFieldName());
			JsonUtil.put(item, "FDirection", Integer.valueOf(orderField.getDirection()));
			orderFieldsJson.put(item);
		}

		JSONObject js = new JSONObject();
		JsonUtil.put(js, "allFields", allFieldsJson);
		JsonUtil.put(js, "orderFields", orderFieldsJson);
		return js;
	}

	@Override
	public void setOrderFields(ServiceContext sc, UUID contextId, OrderFieldModel[] fields) {
		// Saving the order requires the global update privilege.
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.UPDATE);
		DaoContext dc = sc.getDaoContext();
		FieldHome.getDao().setOrderFields(dc, contextId, fields);
		CacheHome.clear();
	}

	@Override
	public UUID checkBeforeGenerateSlavePage(ServiceContext sc, UUID fieldId) {
		// Requires the privilege to create pages. Only single-entity fields qualify, and the
		// relation from the opposite side must exist. Its id is returned to the caller.
		Privilege.checkGlobalPrivilege(sc, PageHome.UNIT_ID, PrivilegeTypeHome.CREATE);
		DaoContext dc = sc.getDaoContext();
		FieldModel field = FieldHome.getDao().getItem(dc, fieldId);
		if (!field.isSingleEntityType())
			throw new BusinessException("Qs.Field.CannotGeneratePage", new Object[0]);

		UUID relationId = RelationHome.getDao().getOppositeFieldRelationId(dc, field.getUnitId(), field.getName()); // 查找是否存在对应的实体关系。
		if (relationId == null)
			throw new BusinessException("Qs.Field.RelationNotExist", new Object[0]);

		return relationId;
	}

	@Override
	public String getOrderFieldsSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		// Order fields are looked up with the unit id as context.
		List<OrderFieldModel> fields = FieldHome.getDao().getOrderFields(dc, unitId);
		// Returns null, not an empty string, when no order is stored.
		if (fields.isEmpty())
			return null;

		String fieldNames = "";
		String directions = "";
		for (OrderFieldModel model : fields) {
			// The separator test is on fieldNames but is applied to both strings, so names and
			// directions stay aligned by position. For example, fields A and B with directions 1
			// and 2 give the line java setOrderFields('<unitId>', 'A,B', '1,2');
			if (!StringUtil.isEmpty(fieldNames)) {
				fieldNames += ",";
				directions += ",";
			}

			fieldNames += model.getFieldName();
			directions += model.getDirection();
		}

		return "java setOrderFields('" + unitId + "', '" + fieldNames + "', '" + directions + "');\n";
	}

	@Override
	public JSONArray getRolesJson(ServiceContext sc, UUID fieldId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		for (RoleModel role : FieldHome.getDao().getRoles(dc, fieldId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", role.getId());
			JsonUtil.put(item, "text", role.getName());
			json.put(item);
		}
		return json;
	}

	@Override
	public void setRoles(ServiceContext sc, UUID fieldId, boolean filterByRole, UUID[] roleIds) {
		// Changing role filtering requires the global manage privilege. The filter flag and role
		// ids are passed to the DAO together.
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		FieldHome.getDao().setRoles(dc, fieldId, filterByRole, roleIds);
		CacheHome.clear();
	}

	@Override
	public Map<String, Object> checkBeforeCreate(ServiceContext sc, FieldModel field) {
		DaoContext dc = sc.getDaoContext();
		Map<String, Object> map = new HashMap<String, Object>();
		// Returns an empty map for non-local fields. For local ones, columnExists tells the caller
		// whether create will reuse an existing column instead of adding one.
		if (field.isLocalSourceType()) {
			UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
			String dataSource = unit.getDataSource();
			String tableName = unit.getTable();
			String fieldName = field.getName();
			map.put("columnExists", FieldHome.getDao().columnExists(dc, dataSource, tableName, fieldName));
		}
		return map;
	}

	@Override
	public JSONObject getCopyIgnoreFieldJson(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();

		JSONArray allItems = new JSONArray();
		// Only local fields are offered, and selectedValues holds the names currently stored as
		// ignored when copying.
		for (FieldModel field : FieldHome.getDao().getLocalItems(dc, unitId)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", field.getName());
			JsonUtil.put(item, "text", field.getTitle());
			allItems.put(item);
		}

		JSONArray selectedValues = new JSONArray();
		for (String fieldName : FieldHome.getDao().getCopyIgnoreFieldNames(dc, unitId)) {
			selectedValues.put(fieldName);
		}

		JSONObject js = new JSONObject();
		JsonUtil.put(js, "allItems", allItems);
		JsonUtil.put(js, "selectedValues", selectedValues);
		return js;
	}

	@Override
	public void setCopyIgnoreFields(ServiceContext sc, UUID unitId, String[] fieldNames) {
		Privilege.checkGlobalPrivilege(sc, UnitHome.UNIT_ID, PrivilegeTypeHome.MANAGE);
		DaoContext dc = sc.getDaoContext();
		FieldHome.getDao().setCopyIgnoreFields(dc, unitId, fieldNames);
		// Clears only the qs_field region, unlike the other setters here, which clear every cache.
		CacheHome.getCache("qs_field").clear();
	}

	@Override
	public String getMultiCheckBoxTableSql(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		// Selects this unit's MultiCheckBox and MultiCheckComboBox fields, ordered by name.
		String where = "FUnitId = ? and FType in (?, ?)";
		String[] order = { "FName" };
		Object[] args = { unitId, "MultiCheckBox", "MultiCheckComboBox" };
		StringBuilder sb = new StringBuilder();
		for (FieldModel field : FieldHome.getDao().getItems(dc, null, where, order, args)) {
			String table = field.getRelationTable();
			// Fields without a relation table are skipped and produce no DDL.
			if (StringUtil.isEmpty(table))
				continue;

			// Tables are separated by a blank line, and a unit with no such fields gives an empty
			// string.
			if (sb.length() > 0)
				sb.append("\n");

			// Every relation table gets an FValue column of varchar(100).
			int valueSize = 100;
			sb.append("create table ").append(table);
			sb.append(" (FEntityId uuid, FValue varchar(").append(valueSize).append("));\n");
			sb.append("create index I").append(table.substring(1)).append("1");
			sb.append(" on ").append(table).append(" (FEntityId);\n");
			sb.append("create index I").append(table.substring(1)).append("2");
			sb.append(" on ").append(table).append(" (FEntityId, FValue);\n");
		}

		return sb.toString();
	}

	@Override
	public JSONArray getRelationDropdownJson(ServiceContext sc, UUID masterUnitId, UUID slaveUnitId) {
		DaoContext dc = sc.getDaoContext();
		JSONArray json = new JSONArray();
		// Matches field relations from the master unit to the slave unit whose second field is the
		// master unit's key field, through the subselect on TsUnit.
		String where = " FUnitId1 = ? and FUnitId2 = ? and FType = ?"
				+ " and FField2 = (select FKeyField from TsUnit where FId = TsRelation.FUnitId1)";
		Object[] args = { masterUnitId, slaveUnitId, "field" };
		String[] order = { "FName" };
		// Relations are ordered by name, each with its id as value and its name as text.
		for (RelationModel relation : RelationHome.getDao().getItems(dc, null, where, order, args)) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", relation.getId());
			JsonUtil.put(item, "text", relation.getName());
			json.put(item);
		}
		return json;
	}

}
