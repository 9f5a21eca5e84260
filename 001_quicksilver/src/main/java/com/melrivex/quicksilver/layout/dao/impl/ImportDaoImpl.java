/*
 * Persists per-unit import settings (template field list, duplicate-check groups, column-to-field
 * mappings) and import logs, and resolves imported values to an entity id. Each setter replaces
 * the stored set: it deletes the unit's rows, then batch-inserts the given array. Entity lookups
 * run against the unit's own data source and table, using key, name and table names read from unit
 * metadata.
 */
package com.melrivex.quicksilver.layout.dao.impl;

import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.builder.GeneralInsertBuilder;
import com.melrivex.common.advanced.db.builder.SingleUuidKeyUpdateBuilder;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.DateUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.base.dao.impl.BaseDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.layout.dao.ImportDao;
import com.melrivex.quicksilver.layout.model.ImportDuplicationModel;
import com.melrivex.quicksilver.layout.model.ImportLogModel;
import com.melrivex.quicksilver.layout.model.ImportMappingModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportDaoImpl extends BaseDaoImpl implements ImportDao {

	private static final Logger logger = LoggerFactory.getLogger(ImportDaoImpl.class);

	@Override
	public List<String> getTemplateFieldNames(DaoContext dc, UUID unitId) {
		Executor exec = getExecutor();
		// The exists clause skips template entries whose field no longer exists on the unit.
		String sql = " select FFieldName from TsImportTemplate where FUnitId = ?"
				+ " and exists ( select * from TsField where FUnitId = TsImportTemplate.FUnitId and FName = TsImportTemplate.FFieldName )"
				+ " order by FIndex";
		List<String> fieldNames = exec.getStringList(sql, unitId);
		// An empty saved template falls back to the fields derived from the default form.
		if (fieldNames.isEmpty())
			fieldNames = getDefaultTemplateFieldNames(dc, unitId);
		return fieldNames;
	}

	@Override
	public List<String> getDefaultTemplateFieldNames(DaoContext dc, UUID unitId) {
		// Visible, writable fields are listed even when the default form does not show them; those
		// on the form sort by group tree serial, then form index, then title.
		String sql = " select TsField.FName from TsField"
				+ " left outer join TsForm on TsForm.FUnitId = TsField.FUnitId and TsForm.FDefault = 1"
				+ " left outer join TsFormField FF on FF.FFormId = TsForm.FId and FF.FFieldName = TsField.FName"
				+ " where TsField.FUnitId = ? and TsField.FVisible = 1 and TsField.FReadOnly = 0"
				+ " order by (select min(FTreeSerial) from TsFieldGroup where FId=FF.FFieldGroupId), FF.FIndex, TsField.FTitle";
		return getExecutor().getStringList(sql, unitId);
	}

	@Override
	public void setTemplateFieldNames(DaoContext dc, UUID unitId, String[] fieldNames) {
		Executor exec = getExecutor();
		String sql = "delete from TsImportTemplate where FUnitId = ?";
		exec.update(sql, unitId);

		// Indexes are rewritten 1-based in array order, so the stored order is the caller's order.
		sql = "insert into TsImportTemplate (FUnitId, FFieldName, FIndex) values (?, ?, ?)";
		Object[][] args = new Object[fieldNames.length][];
		for (int i = 0; i < fieldNames.length; i++) {
			args[i] = new Object[] { unitId, fieldNames[i], i + 1 };
		}
		exec.executeBatch(sql, args);
	}

	@Override
	public DataSet<ImportDuplicationModel> getDuplicationConfigs(DaoContext dc, UUID unitId) {
		String sql = "select * from TsImportDuplication where FUnitId = ? order by FGroupIndex, FIndex";
		return getExecutor().getDataSet(ImportDuplicationModel.class, sql, unitId);
	}

	@Override
	public void setDuplicationConfigs(DaoContext dc, UUID unitId, ImportDuplicationModel[] configs) {
		Executor exec = getExecutor();
		String sql = "delete from TsImportDuplication where FUnitId = ?";
		exec.update(sql, unitId);

		// Group and field indexes are stored as the configs carry them, without renumbering.
		sql = "insert into TsImportDuplication set FUnitId=?, FGroupIndex=?, FFieldName=?, FIndex=?";
		Object[][] args = new Object[configs.length][];
		for (int i = 0; i < configs.length; i++) {
			ImportDuplicationModel c = configs[i];
			args[i] = new Object[] { unitId, c.getGroupIndex(), c.getFieldName(), c.getIndex() };
		}
		exec.executeBatch(sql, args);
	}

	@Override
	public DataSet<ImportMappingModel> getFieldMappings(DaoContext dc, UUID unitId) {
		String sql = "select * from TsImportMapping where FUnitId = ?";
		return getExecutor().getDataSet(ImportMappingModel.class, sql, unitId);
	}

	@Override
	public void setFieldMappings(DaoContext dc, UUID unitId, boolean locked, ImportMappingModel[] mappings) {
		Executor exec = getExecutor();

		// Only mappings with the same locked flag are replaced; rows with the other flag survive,
		// and every inserted row gets this call's flag.
		String sql = "delete from TsImportMapping where FUnitId = ? and FLocked = ?";
		exec.update(sql, unitId, locked);

		sql = "insert into TsImportMapping set FUnitId=?, FColumnTitle=?, FFieldName=?, FLocked=?";
		Object[][] args = new Object[mappings.length][];
		for (int i = 0; i < mappings.length; i++) {
			ImportMappingModel m = mappings[i];
			args[i] = new Object[] { unitId, m.getColumnTitle(), m.getFieldName(), locked };
		}
		exec.executeBatch(sql, args);
	}

	@Override
	public UUID getEntityId(DaoContext dc, UUID unitId, String text) {
		// follow a joined name field to the unit that actually stores the name
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// When the name field is the text column of a joined entity, the loop follows the join
		// field to that entity's unit, repeating for chains, until it reaches a unit whose name is
		// stored directly.
		while (FieldModel.isTextField(unit.getNameField())) {
			String joinKey = FieldModel.trimPostfix(unit.getNameField());
			FieldModel field = FieldHome.getDao().getItem(dc, unit.getId(), joinKey);
			unit = UnitHome.getDao().getItem(dc, field.getEntityUnitId());
		}

		Executor exec = getExecutor(unit.getDataSource());
		String nameField = unit.getNameField();
		String sql = "select " + unit.getKeyField() + " from " + unit.getTable() + " where ";
		// Five tiers, first hit wins. LOCATE(name, text) looks for the stored name inside the
		// input. Example for input "Blue Pen": exact "Blue Pen"; stored "Blue" at position 1;
		// stored "Pen" at position 6; stored "Blue Pens" by prefix; stored "Big Blue Pen" by
		// contains.
		UUID entityId = exec.getUuid(sql + nameField + " = ? limit 1", text);
		if (entityId != null)
			return entityId;
		entityId = exec.getUuid(sql + "locate(" + nameField + ", ?) = 1 limit 1", text);
		if (entityId != null)
			return entityId;
		entityId = exec.getUuid(sql + "locate(" + nameField + ", ?) > 1 limit 1", text);
		if (entityId != null)
			return entityId;
		entityId = exec.getUuid(sql + nameField + " like ? limit 1", text + '%');
		if (entityId != null)
			return entityId;
		entityId = exec.getUuid(sql + nameField + " like ? limit 1", "%" + text + "%");
		if (entityId != null)
			return entityId;
		return null;
	}

	@Override
	public UUID getEntityId(DaoContext dc, UUID unitId, List<String> fieldNames, List<Object> fieldValues) {
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		// fieldNames and fieldValues must match in length and order; {"FCode","FType"} gives
		// "FCode = ? and FType = ?".
		String sql = " select " + unit.getKeyField() + " from " + unit.getTable() + " where "
				+ StringUtil.join(fieldNames, " = ? and ")
				+ " = ?";
		Object[] args = ArrayUtil.toArray(Object.class, fieldValues);
		return getExecutor(unit.getDataSource()).getUuid(sql, args);
	}

	@Override
	public ImportLogModel getLog(DaoContext dc, UUID importId) {
		String sql = "select * from TsImportLog where FId = ?";
		return getExecutor().getObject(ImportLogModel.class, sql, importId);
	}

	@Override
	public void insertLog(DaoContext dc, ImportLogModel log) {
		GeneralInsertBuilder builder = new GeneralInsertBuilder("TsImportLog");
		// Every key present in the log becomes an inserted column.
		for (String fieldName : log.keySet()) {
			builder.setField(fieldName, log.get(fieldName));
		}
		getExecutor().execute(builder);
	}

	@Override
	public void updateLog(DaoContext dc, UUID logId, ImportLogModel log) {
		SingleUuidKeyUpdateBuilder builder = new SingleUuidKeyUpdateBuilder("TsImportLog", "FId", logId);
		// Only these counters and the end time are updated, and only when the log carries them, so
		// absent keys keep their stored values.
		String[] fieldNames = new String[] { "FSuccessCount", "FErrorCount", "FIgnoreCount", "FEndTime" };
		for (String fieldName : fieldNames) {
			if (log.containsKey(fieldName))
				builder.setField(fieldName, log.get(fieldName));
		}
		if (log.containsKey("FErrorMessage"))
			builder.setField("FErrorMessage", StringUtil.trunc(log.getErrorMessage(), 2000));
		getExecutor().execute(builder);
	}

	@Override
	public void cleanOldData(DaoContext dc) {
		try {
			String sql = "delete from TsImportLog where FStartTime < ?";
			// Logs that started more than one month before now are removed; any failure is logged
			// and not rethrown.
			Date time = DateUtil.add(new Date(), Calendar.MONTH, -1L);
			getExecutor().execute(sql, time);
		} catch (Exception e) {
			logger.error("Error occurs while clean old data.", e);
		}
	}
}
