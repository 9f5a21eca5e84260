/*
 * Maintains unit definitions and keeps the metadata built from them in step. Create and update
 * first run the base entity logic. For entity units, they then pass the unit to the field,
 * relation, page, menu, layout, privilege, query and workflow services and change the physical
 * table. Both end by clearing the cache and re-registering the unit. getSqlText walks each unit's
 * related metadata in a fixed order and joins the exported SQL, and the Java export methods fill
 * class templates and zip the results. getClientItemJson and getFullScript build client-side unit
 * descriptions and cache them in region qs_unit.
 */
package com.melrivex.quicksilver.unit.service.impl;

import com.melrivex.common.advanced.cache.CacheHome;
import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.PageDataSet;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.BusinessException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.ZipUtil;
import com.melrivex.quicksilver.application.Configuration;
import com.melrivex.quicksilver.attachment.util.TempFileUtil;
import com.melrivex.quicksilver.base.service.impl.EntityServiceImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ScriptResult;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.layout.EditHome;
import com.melrivex.quicksilver.layout.ExportHome;
import com.melrivex.quicksilver.layout.FieldGroupHome;
import com.melrivex.quicksilver.layout.FormHome;
import com.melrivex.quicksilver.layout.ImportHome;
import com.melrivex.quicksilver.layout.ListColorHome;
import com.melrivex.quicksilver.layout.ListFilterHome;
import com.melrivex.quicksilver.layout.ListHome;
import com.melrivex.quicksilver.layout.ViewItemButtonHome;
import com.melrivex.quicksilver.layout.ViewItemFieldHome;
import com.melrivex.quicksilver.layout.ViewItemHome;
import com.melrivex.quicksilver.layout.service.ExportService;
import com.melrivex.quicksilver.layout.util.ExportUtil;
import com.melrivex.quicksilver.menu.MenuHome;
import com.melrivex.quicksilver.operation.EntityEventHome;
import com.melrivex.quicksilver.operation.OperationHome;
import com.melrivex.quicksilver.operation.OperationStepHome;
import com.melrivex.quicksilver.page.PageHome;
import com.melrivex.quicksilver.page.ToolItemHome;
import com.melrivex.quicksilver.page.model.PageModel;
import com.melrivex.quicksilver.privilege.Privilege;
import com.melrivex.quicksilver.privilege.PrivilegeHome;
import com.melrivex.quicksilver.privilege.SlavePagePrivilegeHome;
import com.melrivex.quicksilver.query.ConditionHome;
import com.melrivex.quicksilver.query.KeywordHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;
import com.melrivex.quicksilver.registry.Registry;
import com.melrivex.quicksilver.rule.DuplicationHome;
import com.melrivex.quicksilver.serialnumber.SerialNumberHome;
import com.melrivex.quicksilver.serialnumber.SerialNumberPartHome;
import com.melrivex.quicksilver.unit.FieldGridColumnHome;
import com.melrivex.quicksilver.unit.FieldGridLinkHome;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.FieldLinkageHome;
import com.melrivex.quicksilver.unit.RelationHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.dao.UnitDao;
import com.melrivex.quicksilver.unit.model.OrderFieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;
import com.melrivex.quicksilver.unit.service.UnitService;
import com.melrivex.quicksilver.wfdefinition.WfButtonHome;
import com.melrivex.quicksilver.wfdefinition.WfEventHome;
import com.melrivex.quicksilver.wfdefinition.WfLineHome;
import com.melrivex.quicksilver.wfdefinition.WfNodeHome;
import com.melrivex.quicksilver.wfdefinition.WfVersionHome;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;
import com.melrivex.quicksilver.wfdefinition.model.WfButtonModel;
import com.melrivex.quicksilver.wfdefinition.model.WfEventModel;
import com.melrivex.quicksilver.wfdefinition.model.WfLineModel;
import com.melrivex.quicksilver.wfdefinition.model.WfNodeModel;
import com.melrivex.quicksilver.wfdefinition.model.WfVersionModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unit service built on the generic entity service; the overrides add the cascading work that a
 * unit's creation, change and deletion need.
 */
public class UnitServiceImpl extends EntityServiceImpl<UnitModel> implements UnitService {

	public UnitServiceImpl() {
		// Binds the base service to the unit entity id and its model class, so the inherited
		// create, update and delete operate on unit rows.
		super(UnitHome.UNIT_ID, UnitModel.class);
	}

	@Override
	public UnitModel getItem(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		return UnitHome.getDao().getItem(dc, unitId);
	}

	@Override
	public UnitModel getItem(ServiceContext sc, String unitCode) {
		DaoContext dc = sc.getDaoContext();
		return UnitHome.getDao().getItem(dc, unitCode);
	}

	@Override
	public UUID create(ServiceContext sc, UnitModel unit) {
		// Non-entity units carry no key or name field; clearing them before super.create keeps
		// them out of the stored row.
		if (!unit.isEntityUnit()) {
			unit.setKeyField(null);
			unit.setNameField(null);
		}
		// Persists the unit row and returns its new id; everything below works from that id.
		UUID unitId = super.create(sc, unit);
		
		DaoContext dc = sc.getDaoContext();
		// The id goes on the model because every dependent service below receives the model rather
		// than the id.
		unit.setId(unitId);
		// A context without access checks is used for the cascaded work, so the caller's rights on
		// pages, menus and other dependents are not checked again.
		ServiceContext scn = sc.notCheckAccess();
		if (unit.isEntityUnit()) {
			// Dependent metadata is created in this order, each service receiving the same unit
			// with its new id.
			FieldGroupHome.getService().processOnEntityUnitCreate(scn, unit);
			FieldHome.getService().processOnEntityUnitCreate(scn, unit);
			RelationHome.getService().processOnEntityUnitCreate(scn, unit);
			PageHome.getService().processOnEntityUnitCreate(scn, unit);
			MenuHome.getService().processOnEntityUnitCreate(scn, unit);
			EditHome.getService().processOnEntityUnitCreate(scn, unit);
			FormHome.getService().processOnEntityUnitCreate(scn, unit);
			ListHome.getService().processOnEntityUnitCreate(scn, unit);
			PrivilegeHome.getService().processOnEntityUnitCreate(scn, unit);
			QuerySchemaHome.getService().processOnEntityUnitCreate(scn, unit);
			WorkflowHome.getService().processOnEntityUnitCreate(scn, unit);
			// Default sort order: a tree unit sorts by its tree serial field, else a sortable unit
			// by its index field, else a unit that records creation info by its create-time field.
			// The second argument is 0 for the first two and 1 for the create time. A unit
			// matching none of these gets no default order.
			OrderFieldModel orderField = null;
			if (unit.isTreeStructure()) {
				orderField = new OrderFieldModel(unit.getTreeSerialField(), 0);
			} else if (unit.supportSort()) {
				orderField = new OrderFieldModel(unit.getIndexField(), 0);
			} else if (unit.recordCreateInfo()) {
				orderField = new OrderFieldModel(unit.getCreateTimeField(), 1);
			}
			if (orderField != null) {
				FieldHome.getDao().setOrderFields(dc, unitId, new OrderFieldModel[] { orderField } );
			}
			// The physical table is created only after all metadata rows exist.
			UnitHome.getDao().createTable(dc, unit);
		} else {
			// These run after super.create, so they change only the in-memory model the caller
			// passed, not the stored row.
			unit.setDataSource(null);
			unit.setKeyField(null);
			unit.setNameField(null);
		}
		// Clears cached data so that no later request sees a stale description of this unit.
		CacheHome.clear();
		Registry.initializeUnit(unitId);
		return unitId;
	}

	@Override
	public void update(ServiceContext sc, UUID unitId, UnitModel unit) {
		DaoContext dc = sc.getDaoContext();
		// The stored version is read before super.update so that each change below can be detected
		// by comparing old and new values.
		UnitModel oldUnit = UnitHome.getDao().getItem(dc, unitId);
		if (!unit.supportWorkflow() && oldUnit.supportWorkflow()) {
			//can't cancel the "Support Workflow" option
			unit.setSupportWorkflow(true);
		}
		super.update(sc, unitId, unit);
				
		ServiceContext scn = sc.notCheckAccess();
		// Whether the cascade runs depends on the stored unit kind, not on the incoming one.
		if (oldUnit.isEntityUnit()) {
			// Code and name changes are pushed to dependent data only when the value actually
			// changed, with both old and new values passed along.
			if (!unit.getCode().equals(oldUnit.getCode())) {
				UnitHome.getDao().updateUnitCode(dc, unitId, oldUnit.getCode(), unit.getCode());
			}
			if (!unit.getName().equals(oldUnit.getName())) {
				UnitHome.getDao().updateUnitName(dc, unitId, oldUnit.getName(), unit.getName());
			}
			// The icon is propagated only when the new one is non-empty and different; clearing
			// the icon leaves dependents unchanged.
			if (!StringUtil.isEmpty(unit.getIcon()) && !unit.getIcon().equals(oldUnit.getIcon())) {
				UnitHome.getDao().updateUnitIcon(dc, unitId, oldUnit.getIcon(), unit.getIcon());
			}
			// The module id is propagated when the slave flag flips, or when a non-slave unit
			// moves to another module. Objects.equals lets either id be null. Slave units take
			// their module from their top unit in validate.
			if (unit.isSlaveUnit() != oldUnit.isSlaveUnit() || (!unit.isSlaveUnit() && !java.util.Objects.equals(unit.getModuleId(), oldUnit.getModuleId()))) {
				UnitHome.getDao().updateUnitModuleId(dc, unitId, oldUnit.getModuleId(), unit.getModuleId());
			}
			// The field service returns column names that the later createColumns call adds to the
			// table, after the other services have run.
			List<String> columns = FieldHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			RelationHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			PageHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			ToolItemHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			MenuHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			ListHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			PrivilegeHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			QuerySchemaHome.getService().processOnEntityUnitUpdate(scn, oldUnit, unit);
			FieldHome.getDao().createColumns(dc, unit, columns);
		}
		CacheHome.clear();
		Registry.initializeUnit(unitId);
	}

	@Override
	protected void validate(ServiceContext sc, UUID unitId, UnitModel unit) {
		// Base validation runs first; the unit-specific checks below then throw BusinessException
		// with a message key and the offending value.
		super.validate(sc, unitId, unit);
		DaoContext dc = sc.getDaoContext();
		UnitDao dao = UnitHome.getDao();
		// Unit codes start with a letter followed by letters, digits or dots: "Crm.Customer"
		// passes, "1Crm" and "Crm_Customer" fail.
		if (!Pattern.matches("^[a-zA-Z][a-zA-Z0-9\\.]*$", unit.getCode())) {
			throw new BusinessException("Qs.Unit.InvalidCode", unit.getCode());
		}
		// Table names for entity units start with a letter, then word characters or dots.
		if (unit.isEntityUnit() && !Pattern.matches("^[a-zA-Z][\\w\\.]*$", unit.getTable())) {
			throw new BusinessException("Qs.Table.InvalidName", unit.getTable());
		}
		// Key field must be a plain identifier: a letter, then letters, digits or underscores.
		if (unit.isEntityUnit() && !Pattern.matches("^[a-zA-Z]\\w*$", unit.getKeyField())) {
			throw new BusinessException("Qs.Column.InvalidName", unit.getKeyField());
		}
		// The name field may end with one optional "$": "FName" and "FName$" pass, "FName$$"
		// fails.
		if (unit.isEntityUnit() && !Pattern.matches("^[a-zA-Z]\\w*\\$?$", unit.getNameField())) {
			throw new BusinessException("Qs.Column.InvalidName", unit.getNameField());
		}
		// Slave units must name a master field using the same identifier rule as the key field.
		if (unit.isSlaveUnit() && !Pattern.matches("^[a-zA-Z]\\w*$", unit.getMasterField())) {
			throw new BusinessException("Qs.Column.InvalidName", unit.getMasterField());
		}

		// unitId is passed so the DAO can tell the unit's own row apart from another unit with the
		// same name or code.
		if (dao.isDuplicateName(dc, unit.getName(), unitId)) {
			throw new BusinessException("Qs.Unit.DuplicateName", unit.getName());
		}
		if (dao.isDuplicateCode(dc, unit.getCode(), unitId)) {
			throw new BusinessException("Qs.Unit.DuplicateCode", unit.getCode());
		}
		// A slave unit's module is forced to the module of the top unit reached from its master,
		// overriding any module the caller set.
		if (unit.isSlaveUnit()) {
			unit.setModuleId(dao.getTopUnit(dc, unit.getMasterUnitId()).getModuleId());
		}
	}

	@Override
	protected void validateDelete(ServiceContext sc, UUID entityId) {
		super.validateDelete(sc, entityId);
		DaoContext dc = sc.getDaoContext();
		UnitModel unit = UnitHome.getDao().getItem(dc, entityId);
		String unitCode = unit.getCode();
		// Units whose code starts with "Qs." or "Wf." are treated as system units and are refused
		// first, e.g. "Qs.Unit".
		if (unitCode.startsWith("Qs.") || unitCode.startsWith("Wf.")) {
			throw new BusinessException("Qs.Unit.CannotDeleteSystemUnit");
		}
		// Deleting any unit is allowed only in develop mode.
		if (!Configuration.isDevelopMode()) {
			throw new BusinessException("Qs.Unit.CannotDeleteInProductMode");
		}
	}
	
	@Override
	protected void doDelete(ServiceContext sc, UUID unitId) {
		DaoContext dc = sc.getDaoContext();
		UnitDao dao = UnitHome.getDao();
		// The unit row and its related table names are read before anything is deleted, because
		// the deletions below remove the metadata these lookups use.
		UnitModel unit = dao.getItem(dc, unitId);
		List<String> tables = dao.getRelatedTables(dc, unitId);
		dao.deleteRelatedData(dc, unitId);
		super.doDelete(sc, unitId);
		// Tables are dropped last, after the metadata rows are gone, using the data source read at
		// the start.
		dao.dropRelatedTables(dc, unit.getDataSource(), tables);
	}

	@Override
	public JSONArray getComboBoxJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		// Only id and name are loaded, sorted by name, and emitted as value/text pairs for a combo
		// box.
		String[] fields = new String[] { "FId", "FName" };
		String[] order = new String[] { "FName" };
		DataSet<UnitModel> units = UnitHome.getDao().getItems(dc, fields, null, order);
		
		JSONArray js = new JSONArray();
		for (UnitModel unit : units) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "value", unit.getId());
			JsonUtil.put(item, "text", unit.getName());
			js.put(item);
		}
		return js;
	}
	
	@Override
	public JSONArray getUnitsJson(ServiceContext sc) {
		DaoContext dc = sc.getDaoContext();
		// Same pattern as the combo box list, but with id, code and name, sorted by code.
		String[] fields = new String[] { "FId", "FCode", "FName" };
		String[] order = new String[] { "FCode" };
		DataSet<UnitModel> units = UnitHome.getDao().getItems(dc, fields, null, order);
		
		JSONArray js = new JSONArray();
		for (UnitModel unit : units) {
			JSONObject item = new JSONObject();
			JsonUtil.put(item, "id", unit.getId());
			JsonUtil.put(item, "code", unit.getCode());
			JsonUtil.put(item, "name", unit.getName());
			js.put(item);
		}
		return js;
	}
	
	@Override
	public String getSqlText(ServiceContext sc, UUID[] unitIds) {
		// Requires the global SQL export privilege. After this check, sc is replaced by a no-check
		// context for all the nested exports.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		DaoContext dc = sc.getDaoContext();
		ExportService exportService = ExportHome.getService();
		sc = sc.notCheckAccess();
		
		StringBuilder sb = new StringBuilder();
		for (UUID unitId : unitIds) {
			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			String code = unit.getCode();
			// Section header pads the code with dashes to 80 characters: code "Crm.Customer" (12
			// chars) gets "--" plus 66 dashes.
			sb.append("--").append(code).append(StringUtil.repeat('-', 78 - code.length())).append("\n\n");
			// Table DDL is written only for entity units; tree units also get the SQL for their
			// extra table.
			if (unit.isEntityUnit()) {
				sb.append(ExportUtil.getDdlText(unit.getDataSource(), unit.getTable())).append(";\n\n");
				if (unit.isTreeStructure()) {
					sb.append(UnitHome.getDao().getCreateAdTableSql(dc, unit)).append(";\n\n");
				}
			}
			
			// From here on, each section is appended only when it has content, so a unit with no
			// fields or pages adds no empty blocks.
			String sql = RelationHome.getService().getMultiEntityBoxTableSql(sc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				sb.append(sql).append("\n");
			}
			sql = FieldHome.getService().getMultiCheckBoxTableSql(sc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				sb.append(sql).append("\n");
			}
			
			DataSet<?> ds = UnitHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, UnitHome.UNIT_ID, ds)).append("\n");
			}
			ds = FieldHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, FieldHome.UNIT_ID, ds)).append("\n");
			}
			ds = FieldHome.getDao().getPropertiesForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsFieldProperty", ds)).append("\n");
			}
			ds = FieldLinkageHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsFieldLinkage", ds)).append("\n");
			}
			// These four statements are collected and joined with no separator, then followed by a
			// single blank line.
			List<String> list = new ArrayList<String>();
			sql = FieldHome.getService().getOrderFieldsSql(sc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				list.add(sql);
			}
			sql = QuerySchemaHome.getService().getQueryFormFieldsSql(sc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				list.add(sql);
			}
			sql = KeywordHome.getService().getKeywordFieldsSql(sc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				list.add(sql);
			}
			sql = FieldHome.getDao().getCopyIgnoreFieldsSql(dc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				list.add(sql);
			}
			if (!list.isEmpty()) {
				sb.append(StringUtil.join(list, "")).append("\n");
			}
			
			ds = FieldGridColumnHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, FieldGridColumnHome.UNIT_ID, ds)).append("\n");
			}
			ds = FieldGridLinkHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, FieldGridLinkHome.UNIT_ID, ds)).append("\n");
			}
			ds = SerialNumberHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, SerialNumberHome.UNIT_ID, ds));
			}
			ds = SerialNumberPartHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, SerialNumberPartHome.UNIT_ID, ds)).append("\n");
			}
			ds = RelationHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, RelationHome.UNIT_ID, ds)).append("\n");
			}
			ds = OperationHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, OperationHome.UNIT_ID, ds)).append("\n");
			}
			ds = OperationStepHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, OperationStepHome.UNIT_ID, ds)).append("\n");
			}
			ds = EntityEventHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, EntityEventHome.UNIT_ID, ds)).append("\n");
			}
			
			// Page rows come first, then each page's own SQL looked up by its FId, with false as
			// the flag.
			ds = PageHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, PageHome.UNIT_ID, ds)).append("\n");
				for (Record page : ds) {
					sql = PageHome.getService().getPageSql(sc, page.getUuid("FId"), false);
					if (!StringUtil.isEmpty(sql)) {
						sb.append(sql).append("\n");
					}
				}
			}
			// Edit types are exported only for units that support them; ordering by FIndex keeps
			// the generated inserts in display order.
			if (unit.supportEditType()) {
				ds = EditHome.getDao().getItems(dc, null, "FUnitId = ?", new String[] { "FIndex" }, unitId);
				if (ds.size() > 0) {
					sb.append(exportService.getSqlText(sc, EditHome.UNIT_ID, ds));
					sb.append(EditHome.getService().getFieldsSql(sc, unitId));
					sb.append(EditHome.getService().getHiddenPagesSql(sc, unitId));
					sb.append("\n");
				}
			}
			ds = FormHome.getDao().getItems(dc, null, "FUnitId = ?", new String[] { "FIndex" }, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, FormHome.UNIT_ID, ds));
				sb.append(FormHome.getService().getGroupAndFieldsSql(sc, unitId));
				sb.append("\n");
			}
			ds = ListHome.getDao().getItems(dc, null, "FUnitId = ?", new String[] { "FIndex" }, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, ListHome.UNIT_ID, ds));
				sb.append(ListHome.getService().getFieldsSql(sc, unitId));
				sb.append("\n");
			}
			ds = ListColorHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, ListColorHome.UNIT_ID, ds)).append("\n");
			}
			// Condition, group and part rows for list colours are exported here; the same three
			// tables are exported again below for query schemas.
			ds = ConditionHome.getDao().getItemsForListColorSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsCondition", ds)).append("\n");
			}
			ds = ConditionHome.getDao().getGroupsForListColorSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsConditionGroup", ds)).append("\n");
			}
			ds = ConditionHome.getDao().getPartsForListColorSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsConditionPart", ds)).append("\n");
			}
			ds = ViewItemHome.getDao().getItems(dc, null, "FUnitId = ?", new String[] { "FIndex" }, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, ViewItemHome.UNIT_ID, ds)).append("\n");
				ds = ViewItemButtonHome.getDao().getItemsForSqlExport(dc, unitId);
				if (ds.size() > 0) {
					sb.append(exportService.getSqlText(sc, ViewItemButtonHome.UNIT_ID, ds)).append("\n");
				}
				ds = ViewItemFieldHome.getDao().getItemsForSqlExport(dc, unitId);
				if (ds.size() > 0) {
					sb.append(exportService.getSqlText(sc, ViewItemFieldHome.UNIT_ID, ds)).append("\n");
				}
			}
			ds = ListFilterHome.getDao().getItems(dc, null, "FUnitId = ?", new String[] { "FCode" }, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, ListFilterHome.UNIT_ID, ds));
				sb.append("\n");
			}
			ds = DuplicationHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, DuplicationHome.UNIT_ID, ds));
				sb.append(DuplicationHome.getService().getFieldsSql(sc, unitId));
				sb.append(DuplicationHome.getService().getHintFieldsSql(sc, unitId));
				sb.append("\n");
			}
			ds = PrivilegeHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, PrivilegeHome.UNIT_ID, ds)).append("\n");
			}
			ds = PrivilegeHome.getDao().getSlaveUnitPrivilegesForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsSlaveUnitPrivilege", ds)).append("\n");
			}
			sql = ImportHome.getService().getTemplateFieldsSql(sc, unitId);
			if (!StringUtil.isEmpty(sql)) {
				sb.append(sql).append("\n");
			}
			ds = ImportHome.getDao().getDuplicationConfigs(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsImportDuplication", ds)).append("\n");
			}
			ds = ImportHome.getDao().getFieldMappings(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsImportMapping", ds)).append("\n");
			}
			
			ds = QuerySchemaHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, QuerySchemaHome.UNIT_ID, ds)).append("\n");
			}
			ds = ConditionHome.getDao().getItemsForQuerySchemaSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsCondition", ds)).append("\n");
			}
			ds = ConditionHome.getDao().getGroupsForQuerySchemaSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsConditionGroup", ds)).append("\n");
			}
			ds = ConditionHome.getDao().getPartsForQuerySchemaSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, "TsConditionPart", ds)).append("\n");
			}
			// Workflows are ordered by code, and each workflow's versions by version number.
			String where = "FUnitId = ?";
			String order[] = new String[] { "FCode" };
			ds = WorkflowHome.getDao().getItems(dc, null, where, order, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, WorkflowHome.UNIT_ID, ds)).append("\n");
				for (Record workflow : ds) {
					UUID workflowId = workflow.getUuid("FId");
					where = "FWorkflowId = ?";
					order = new String[] { "FVersion" };
					DataSet<WfVersionModel> versions = WfVersionHome.getDao().getItems(dc, null, where, order, workflowId);
					// A page size of 1 makes each loop pass export exactly one version row, then
					// the nodes, lines, buttons and events belonging to that version's id. The
					// loop ends once pageNext leaves an empty page.
					PageDataSet<WfVersionModel> pds = PageDataSet.create(versions, 1).pageFirst();
					while (!pds.isEmpty()) {
						sb.append(exportService.getSqlText(sc, WfVersionHome.UNIT_ID, pds));
						UUID versionId = ((WfVersionModel)pds.get(0)).getId();
						where = "FVersionId = ?";
						order = new String[] { "FCode" };
						DataSet<WfNodeModel> nodes = WfNodeHome.getDao().getItems(dc, null, where, order, versionId);
						sb.append(exportService.getSqlText(sc, WfNodeHome.UNIT_ID, nodes));
						DataSet<WfLineModel> lines = WfLineHome.getDao().getItems(dc, null, where, order, versionId);
						sb.append(exportService.getSqlText(sc, WfLineHome.UNIT_ID, lines));
						where = "FNodeId in (select FId from TwNode where FVersionId = ?)";
						order = new String[] { "FNodeId", "FIndex" };
						DataSet<WfButtonModel> buttons = WfButtonHome.getDao().getItems(dc, null, where, order, versionId);
						sb.append(exportService.getSqlText(sc, WfButtonHome.UNIT_ID, buttons));
						where = "FVersionId = ?";
						order = new String[] { "FNodeId", "FIndex" };
						DataSet<WfEventModel> events = WfEventHome.getDao().getItems(dc, null, where, order, versionId);
						sb.append(exportService.getSqlText(sc, WfEventHome.UNIT_ID, events));
						sb.append("\n");
						pds.pageNext();
					}
				}
			}
			// Menu entries close each unit's section.
			ds = MenuHome.getDao().getItemsForSqlExport(dc, unitId);
			if (ds.size() > 0) {
				sb.append(exportService.getSqlText(sc, MenuHome.UNIT_ID, ds)).append("\n");
			}
		}
		return sb.toString();
	}
	
	@Override
	public File getJavaCode(ServiceContext sc, UUID[] unitIds) {
		// Checks the export privilege. pair[0] holds the file names and pair[1] the matching
		// contents, and both are zipped into a random temp file.
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		Object[] pair = getJavaFileNamesAndContents(sc, unitIds);
		
		String zipFileName = TempFileUtil.randomTempFileName("zip");
		ZipUtil.zip((Object[])pair[1], (String[])pair[0], zipFileName);
		return new File(zipFileName);
	}

	@Override
	public File getSqlTextAndJavaCode(ServiceContext sc, UUID[] unitIds) {
		Privilege.checkGlobalPrivilege(sc, QsPrivilege.SQL_EXPORT);
		DaoContext dc = sc.getDaoContext();
		// One unit names the SQL file after its code, e.g. "Crm.Customer.sql"; several units share
		// "Units.sql".
		String sqlFileName = "Units.sql";
		if (unitIds.length == 1) {
			sqlFileName = UnitHome.getDao().getItem(dc, unitIds[0]).getCode() + ".sql";
		}
		// The privilege has just been checked, so the SQL text is built with a no-check context.
		String sql = getSqlText(sc.notCheckAccess(), unitIds);
		Object[] pair = getJavaFileNamesAndContents(sc, unitIds);
		
		String zipFileName = TempFileUtil.randomTempFileName("zip");
		// The SQL file is joined in front of the Java files in both arrays, keeping names and
		// contents index-aligned for the zip.
		String[] names = (String[])ArrayUtil.join(String.class, new Object[] {sqlFileName, (String[])pair[0]});
		String[] contents = (String[])ArrayUtil.join(String.class, new Object[] {sql, (String[])pair[1]});
		ZipUtil.zip((Object[])contents, names, zipFileName);
		return new File(zipFileName);
	}
	
	/**
	 * Returns two parallel String arrays, names then contents, packed in an Object array.
	 */
	private Object[] getJavaFileNamesAndContents(ServiceContext sc, UUID[] unitIds) {
		DaoContext dc = sc.getDaoContext();
		List<String> names = new ArrayList<String>();
		List<String> contents = new ArrayList<String>();
		for (UUID unitId : unitIds) {
			UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
			// The package comes from the first non-empty class name.
			String[] classNames = new String[] { 
					unit.getHomeClassName(), unit.getDaoClassName(), unit.getServiceClassName(), unit.getActionClassName(), unit.getApiClassName() };
			String packageName = "";
			for (String className : classNames) {
				if (!StringUtil.isEmpty(className)) {
					// Drops the class segment, then a trailing dao, service, action or api
					// segment. "com.acme.crm.dao.CustomerDao" becomes "com.acme.crm.dao" and then
					// "com.acme.crm". With no class names set, the package stays "".
					packageName = className.replaceAll("\\.[^\\.]*$", "");
					packageName = packageName.replaceAll("\\.(dao|service|action|api)$", "");
					break;
				}
			}
			// Keeps only the last segment of the code: "Crm.Customer" becomes "Customer".
			String code = unit.getCode().replaceAll("^.*\\.", "");
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("{Package}", packageName);
			map.put("{UnitCode}", code);
			map.put("{Base}", unit.isTreeStructure() ? "TreeEntity" : "Entity");
			map.put("{UnitId}", unit.getId().toString());
			// Cache region is the lowercase code with dots turned into underscores: "Crm.Customer"
			// becomes "crm_customer".
			map.put("{CacheRegion}", unit.getCode().toLowerCase().replace('.', '_'));
			
			// Home and each interface/implementation pair are generated only when that class name
			// is set; Model only for entity units.
			List<String> templateNames = new ArrayList<String>();
			if (!StringUtil.isEmpty(unit.getHomeClassName())) {
				templateNames.add("Home");
			}
			if (unit.isEntityUnit()) {
				templateNames.add("Model");
			}
			if (!StringUtil.isEmpty(unit.getDaoClassName())) {
				templateNames.add("Dao");
				templateNames.add("DaoImpl");
			}
			if (!StringUtil.isEmpty(unit.getServiceClassName())) {
				templateNames.add("Service");
				templateNames.add("ServiceImpl");
			}
			if (!StringUtil.isEmpty(unit.getActionClassName())) {
				templateNames.add("Action");
				templateNames.add("ActionImpl");
			}
			if (!StringUtil.isEmpty(unit.getApiClassName())) {
				templateNames.add("Api");
				templateNames.add("ApiImpl");
			}
			
			// Entity and non-entity units read their templates from separate directories.
			String directory = unit.isEntityUnit() ? "entity" : "nonentity";
			String templatePath = "/com/melrivex/quicksilver/base/template";
			
			int n = templateNames.size();
			for (int i = 0; i < n; ++i) {
				String templateName = templateNames.get(i);
				// e.g. "/com/melrivex/quicksilver/base/template/entity/Dao.template", read as a
				// classpath resource.
				String pathName = templatePath + "/" + directory + "/" + templateName + ".template";
				InputStream stream = null;
				String content;
				try {
					stream = this.getClass().getResourceAsStream(pathName);
					content = FileUtil.readTextFile(stream);
				} finally {
					// Failures while closing the stream are ignored, so only a read failure
					// propagates.
					try {
						stream.close();
					} catch (Throwable e) {
					}
				}
				// Every placeholder occurrence is replaced with its value from the map.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					content = StringUtil.replace(content, entry.getKey(), entry.getValue());
				}
				// File names join the short code and template name: "Customer" with "DaoImpl"
				// gives "CustomerDaoImpl.java".
				names.add(code + templateName + ".java");
				contents.add(content);
			}
		}
		String[] nameArray = ArrayUtil.toArray(String.class, names);
		String[] contentArray = ArrayUtil.toArray(String.class, contents);
		return new Object[] { nameArray, contentArray };
	}
	
	private String getEntityOpenType(String condition) {
		// An empty or "false" condition opens the form, "true" opens the view page, and any other
		// text yields "conditional".
		if (StringUtil.isEmpty(condition) || condition.equals("false")) {
			return "form";
		}
		if (condition.equals("true")) {
			return "view";
		}
		return "conditional";
	}
	
	@Override
	@CacheResult(region = "qs_unit", key = "clientInformation/<0.getLanguage()>/<1>")
	public JSONObject getClientItemJson(ServiceContext sc, Object key) {
		// Cached per language and key. The key is looked up as an id when it is a UUID and as a
		// code otherwise, so any other key type fails the String cast.
		DaoContext dc = sc.getDaoContext();
		UnitDao dao = UnitHome.getDao();
		UnitModel unit = (key instanceof UUID) ? dao.getItem(dc, (UUID)key) : dao.getItem(dc, (String)key);
		String unitCode = unit.getCode();
		JSONObject json = new JSONObject();
		JsonUtil.put(json, "id", unit.getId());
		JsonUtil.put(json, "code", unitCode);
		JsonUtil.put(json, "name", unit.getName());
		JsonUtil.put(json, "icon", unit.getIcon());
		JsonUtil.put(json, "supportBusinessLog", unit.supportBusinessLog());
		JsonUtil.put(json, "isSlaveUnit", unit.isSlaveUnit());
		JsonUtil.put(json, "openMode", unit.getOpenMode());
		JsonUtil.put(json, "supportCollection", unit.supportCollection());
		JsonUtil.put(json, "openTypeForList", getEntityOpenType(unit.getViewPageConditionForList()));
		JsonUtil.put(json, "openTypeForLink", getEntityOpenType(unit.getViewPageConditionForLink()));
		// A view page exists when a page with code "<unitCode>.View" is found, e.g.
		// "Crm.Customer.View".
		JsonUtil.put(json, "hasViewPage", PageHome.getDao().optItem(dc, unitCode + ".View") != null);
		// With exactly one visible slave page, that page is the info page; with none or several,
		// the generic "Qs.Entity.Info" page is used and the first slave page code is null when
		// there are none.
		List<PageModel> pages = PageHome.getDao().getVisibleSlavePages(dc, unit.getId(), false);
		PageModel firstPage = pages.isEmpty() ? null : pages.get(0);
		JsonUtil.put(json, "slavePageCount", pages.size());
		JsonUtil.put(json, "firstSlavePageCode", pages.isEmpty() ? null : firstPage.getCode());
		JsonUtil.put(json, "infoPageCode", pages.size() == 1 ? firstPage.getCode() : "Qs.Entity.Info");
		return json;
	}
	
	@Override
	@CacheResult(region = "qs_unit", key = "fullScript/<1>")
	public ScriptResult getFullScript(ServiceContext sc, String language) {
		// Property names are sent once; each unit row below must list its values in this same
		// order.
		JSONArray properties = new JSONArray();
		JsonUtil.put(properties, "id");
		JsonUtil.put(properties, "code");
		JsonUtil.put(properties, "name");
		JsonUtil.put(properties, "icon");
		JsonUtil.put(properties, "isSlaveUnit");
		JsonUtil.put(properties, "openMode");
		JsonUtil.put(properties, "supportBusinessLog");
		JsonUtil.put(properties, "supportCollection");
		JsonUtil.put(properties, "openTypeForList");
		JsonUtil.put(properties, "openTypeForLink");
		JsonUtil.put(properties, "slavePageCount");
		JsonUtil.put(properties, "firstSlavePageCode");
		
		// A fresh DaoContext is built from the language alone, matching a cache key that depends
		// only on language.
		DaoContext dc = new DaoContext(language);
		JSONArray units = new JSONArray();
		for (UnitModel unit : UnitHome.getDao().getItemsForFullScript(dc)) {
			JSONArray item = new JSONArray();
			JsonUtil.put(item, unit.getId());
			JsonUtil.put(item, unit.getCode());
			JsonUtil.put(item, unit.getName());
			JsonUtil.put(item, unit.getIcon());
			JsonUtil.put(item, unit.isSlaveUnit());
			JsonUtil.put(item, unit.getOpenMode());
			JsonUtil.put(item, unit.supportBusinessLog());
			JsonUtil.put(item, unit.supportCollection());
			JsonUtil.put(item, getEntityOpenType(unit.getViewPageConditionForList()));
			JsonUtil.put(item, getEntityOpenType(unit.getViewPageConditionForLink()));
			// Slave page count and first slave page code come from extra columns returned by
			// getItemsForFullScript, not from model getters.
			JsonUtil.put(item, unit.getInt("SlavePageCount"));
			JsonUtil.put(item, unit.getString("FirstSlavePageCode"));
			JsonUtil.put(units, item);
		}
		
		StringBuilder sb = new StringBuilder();
		// Produces a script such as Utility.loadAllUnits([names],[rows]); served as UTF-8
		// JavaScript.
		sb.append("Utility.loadAllUnits(").append(properties).append(",").append(units).append(");");
		ScriptResult result = new ScriptResult();
		result.setContentType("application/javascript; charset=UTF-8");
		result.setText(sb.toString());
		return result;
	}

	private static final Logger logger = LoggerFactory.getLogger(UnitServiceImpl.class);

	@Override
	public void checkDatabase(ServiceContext sc) {
		logger.info("Checking database...");
		// A read-only application skips all checks and returns early.
		if (Configuration.isReadOnly()) {
			logger.info("Passed checking database: application is readonly.");
			return;
		}
		DaoContext dc = sc.getDaoContext();
		// Language tables and views are checked before the temporary slave-page privilege tables.
		LanguageHome.getDao().checkTablesAndViews(dc);
		SlavePagePrivilegeHome.getDao().checkTempPrivilegeTables(dc);
		logger.info("Finished checking database.");
	}
}
