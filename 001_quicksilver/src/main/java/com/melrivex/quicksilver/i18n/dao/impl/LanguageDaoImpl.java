/*
 * Reads and maintains language records, and keeps per-language copies of translatable text fields
 * on top of the generic entity access in EntityDaoImpl. Lookups of the default code, valid codes
 * and single languages are cached in the qs_language region. setDefault moves stored texts so that
 * each unit's main table holds the new default language's text, while the old default's text goes
 * into either the shared TsI18nText table or the unit's own translation table. checkTablesAndViews
 * runs checkTables and then buildViews for each unit, creating or widening its translation table
 * before rebuilding one view per language that joins against it. The mapping-table methods build a
 * table in which each group number ties together one entry's texts in several languages, plus a
 * self-join view that refreshSystemI18nText and refreshBusinessI18nText read to fill in
 * translations.
 */
package com.melrivex.quicksilver.i18n.dao.impl;

import com.melrivex.common.advanced.cache.annotation.CacheResult;
import com.melrivex.common.advanced.constant.AdvancedExceptionCode;
import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.SetUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.DialectNames;
import com.melrivex.jeedsql.dialect.DialectUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.dialect.rule.DialectRule;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.quicksilver.base.dao.impl.EntityDaoImpl;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.i18n.LanguageHome;
import com.melrivex.quicksilver.i18n.dao.LanguageDao;
import com.melrivex.quicksilver.i18n.model.LanguageModel;
import com.melrivex.quicksilver.unit.FieldHome;
import com.melrivex.quicksilver.unit.UnitHome;
import com.melrivex.quicksilver.unit.model.FieldModel;
import com.melrivex.quicksilver.unit.model.UnitModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageDaoImpl extends EntityDaoImpl<LanguageModel> implements LanguageDao {

	private static final Logger logger = LoggerFactory.getLogger(LanguageDaoImpl.class);

	/**
	 * Passes the language unit id so the inherited entity methods work on TsLanguage records.
	 */
	public LanguageDaoImpl() {
		super(LanguageHome.UNIT_ID, LanguageModel.class);
	}

	@Override
	@CacheResult(region = "qs_language", key = "i18nUnitIds")
	public Set<UUID> getI18nUnitIds() {
		String sql = " select * from TsUnit where exists ( select * from TsField"
				+ " where FUnitId = TsUnit.FId and FSupportI18n = 1 )";
		return SetUtil.toSet(getExecutor().getUuidList(sql, new Object[] {}));
	}

	@Override
	@CacheResult(region = "qs_language", key = "defaultCode")
	public String getDefaultCode() {
		String sql = "select FCode from TsLanguage where FDefault = 1";
		return getExecutor().getString(sql, new Object[] {});
	}

	@Override
	@CacheResult(region = "qs_language", key = "isValidCode/<0>")
	public boolean isValidCode(String value) {
		String sql = "select 1 from TsLanguage where FCode = ?";
		return getExecutor().exists(sql, new Object[] {value});
	}

	@Override
	public void setDefault(DaoContext dc, UUID languageId) {
		Executor exec = getExecutor();
		String oldDefaultCode = getDefaultCode();
		String newDefaultCode = exec.getString("select FCode from TsLanguage where FId = ?", languageId);
		// There is nothing to move when the chosen language is already the default.
		if (newDefaultCode.equals(oldDefaultCode)) {
			return;
		}

		String sql = "select * from TsField where FSupportI18n = 1";
		// Groups the translatable fields by unit id and then by field name. The unit query below
		// uses the same exists condition, so each listed unit has an entry here.
		Map<UUID, Map<String, FieldModel>> fieldMap = new HashMap<>();
		for (FieldModel field : exec.getObjectList(FieldModel.class, sql)) {
			UUID unitId = field.getUnitId();
			if (!fieldMap.containsKey(unitId)) {
				fieldMap.put(unitId, new HashMap<String, FieldModel>());
			}
			fieldMap.get(unitId).put(field.getName(), field);
		}

		sql = " select * from TsUnit where exists ( select * from TsField"
				+ " where FUnitId = TsUnit.FId and FSupportI18n = 1 )";
		for (UnitModel unit : exec.getObjectList(UnitModel.class, sql)) {
			UUID unitId = unit.getId();
			String tableName = unit.getTable();
			String keyField = unit.getKeyField();

			// In the shared-table case, three statements run per field, in order. Existing
			// old-default rows are refreshed, missing ones are inserted, and only then is the main
			// column overwritten. Running the third statement first would lose the old text.
			if (unit.useSystemI18nTable()) {
				for (FieldModel field : fieldMap.get(unitId).values()) {
					String fieldName = field.getName();

					// Refreshes old-default rows from the main table's current value. The rows are
					// limited to entities still present in the main table, so rows of deleted
					// entities are left alone.
					sql = " update TsI18nText set FText = ( select " + fieldName + ""
							+ " from " + tableName + " where " + keyField + " = TsI18nText.FEntityId )"
							+ " where FLanguage = ? and FTableName = ? and FFieldName = ?"
							+ " and exists ( select 1 from " + tableName
							+ " where " + keyField + " = TsI18nText.FEntityId )";
					exec.execute(sql, oldDefaultCode, tableName, fieldName);

					// Adds old-default rows for entities whose value is not null and that have no
					// such row yet. For example, an entity with Name 'Desk' and no row for the old
					// code gets (old code, table, Name, id, 'Desk').
					sql = " insert into TsI18nText (FLanguage, FTableName, FFieldName, FEntityId, FText)"
							+ " select ?, ?, ?, " + keyField + ", " + fieldName + " from " + tableName + " T"
							+ " where " + fieldName + " is not null and not exists ("
							+ " select 1 from TsI18nText where FLanguage = ? and FTableName = ?"
							+ " and FFieldName = ? and FEntityId = T." + keyField + " )";
					exec.execute(sql, oldDefaultCode, tableName, fieldName, oldDefaultCode, tableName, fieldName);

					// Copies the new default's text into the main column only where a non-null
					// translated text exists. Entities without one keep their current value.
					sql = " update " + tableName + " set " + fieldName + " = ( select FText from TsI18nText"
							+ " where FLanguage = ? and FTableName = ? and FFieldName = ?"
							+ " and FEntityId = " + tableName + "." + keyField + " )"
							+ " where exists ( select FText from TsI18nText"
							+ " where FLanguage = ? and FTableName = ? and FFieldName = ?"
							+ " and FEntityId = " + tableName + "." + keyField + " and FText is not null )";
					exec.execute(sql, newDefaultCode, tableName, fieldName, newDefaultCode, tableName, fieldName);
				}
			} else {
				// Here the unit has its own translation table with one row per language and
				// entity, and a column per translatable field. Each step is therefore a single
				// statement covering all fields.
				String i18nTable = unit.getI18nTable();
				StringBuilder sb1 = new StringBuilder();
				List<String> fieldNames = new ArrayList<>();

				sb1.append("update ").append(i18nTable).append(" set");
				for (FieldModel field : fieldMap.get(unitId).values()) {
					String fieldName = field.getName();
					fieldNames.add(fieldName);
					sb1.append(" ").append(fieldName).append(" = (");
					sb1.append(" select ").append(fieldName).append(" from ").append(tableName);
					sb1.append(" where ").append(keyField).append(" = ").append(i18nTable).append(".FEntityId");
					sb1.append(" ),");
				}
				// Drops the trailing comma left after the last assignment.
				sb1.deleteCharAt(sb1.length() - 1);
				sb1.append(" where FLanguage = ? and exists (");
				sb1.append(" select 1 from ").append(tableName);
				sb1.append(" where ").append(keyField).append(" = ").append(i18nTable).append(".FEntityId");
				sb1.append(" )");
				// Statements on the unit's own tables run through the executor of the unit's data
				// source, whereas the shared-table statements above use the default executor.
				Executor tempExec = getExecutor(unit.getDataSource());
				tempExec.execute(sb1.toString(), oldDefaultCode);

				// Copies every translatable column, nulls included, for entities that have no
				// old-default row yet.
				sql = " insert into " + i18nTable + " (FLanguage, FEntityId, " + StringUtil.join(fieldNames) + ")"
						+ " select ?, " + keyField + ", " + StringUtil.join(fieldNames) + ""
						+ " from " + tableName + " T where not exists ( select 1"
						+ " from " + i18nTable + " where FLanguage = ? and FEntityId = T." + keyField + " )";
				tempExec.execute(sql, oldDefaultCode, oldDefaultCode);

				StringBuilder sb2 = new StringBuilder();
				sb2.append("update ").append(tableName).append(" set");
				for (FieldModel field : fieldMap.get(unitId).values()) {
					String fieldName = field.getName();
					// ifnull keeps the current value when the new default's row holds null in that
					// column.
					sb2.append(" ").append(fieldName).append(" = ifnull((");
					sb2.append(" select ").append(fieldName).append(" from ").append(i18nTable);
					sb2.append(" where FLanguage = ? and FEntityId = ").append(tableName).append(".").append(keyField);
					sb2.append(" ), ").append(fieldName).append("),");
				}
				sb2.deleteCharAt(sb2.length() - 1);
				sb2.append(" where exists (");
				sb2.append(" select 1 from ").append(i18nTable);
				sb2.append(" where FLanguage = ? and FEntityId = ").append(tableName).append(".").append(keyField);
				sb2.append(" )");
				// The statement has one placeholder per field subquery plus one in the where
				// clause, so three fields need four copies of newDefaultCode.
				tempExec.execute(sb2.toString(), ArrayUtil.repeat(Object.class, fieldNames.size() + 1, newDefaultCode));
			}
		}

		// Sets the chosen row to 1 and the previous default to 0. The where clause limits the
		// update to those two rows.
		sql = " update TsLanguage set FDefault = case when FId = ? then 1 else 0 end"
				+ " where FId = ? or FDefault = 1";
		exec.execute(sql, languageId, languageId);
	}

	@Override
	@CacheResult(region = "qs_language", key = "item/<0.getLanguage()>$<1>")
	public LanguageModel getItem(DaoContext dc, UUID entityId) {
		return super.getItem(dc, entityId);
	}

	@Override
	public LanguageModel optItem(DaoContext dc, String code) {
		String sql = "select * from TsLanguage where FCode = ?";
		return getExecutor().getObject(LanguageModel.class, sql, code);
	}

	@Override
	@CacheResult(region = "qs_language", key = "item/<0.getLanguage()>$<1>")
	public LanguageModel getItem(DaoContext dc, String code) {
		LanguageModel item = optItem(dc, code);
		if (item == null) {
			UnitModel unit = UnitHome.getDao().getItem(dc, LanguageHome.UNIT_ID);
			throw new SystemException("Qs.Entity.NotExistByCode", unit.getName(), code);
		}
		return item;
	}

	@Override
	public void checkTablesAndViews(DaoContext dc) {
		logger.info("Checking i18n tables and views...");
		Executor exec = getExecutor();
		List<LanguageModel> languages = exec.getObjectList(LanguageModel.class, "select * from TsLanguage");

		String sql = " select distinct FDataSource from TsUnit where exists"
				+ " (select * from TsField where FUnitId = TsUnit.FId and FSupportI18n = 1)";
		for (String datasource : exec.getStringList(sql)) {
			checkTablesAndViews(datasource, languages);
		}

		logger.info("Finished checking i18n tables and views.");
	}

	@Override
	public void checkTablesAndViews(DaoContext dc, UUID unitId) {
		Executor exec = getExecutor();
		String sql = " select * from TsUnit where FId = ?"
				+ " and exists ( select 1 from TsField"
				+ " where FUnitId = TsUnit.FId and FSupportI18n = 1 )";
		UnitModel unit = exec.getObject(UnitModel.class, sql, unitId);
		if (unit == null) {
			return;
		}

		Connection cn = null;
		try {
			String datasource = unit.getDataSource();
			cn = ConnectionHome.getConnection(datasource);
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			DialectRule rule = DialectRule.getInstance(inspector.getDialectName());
			List<LanguageModel> languages = exec.getObjectList(LanguageModel.class, "select * from TsLanguage");
			Map<String, DatabaseColumn[]> allColumnMap = inspector.getAllColumns();
			Set<String> existingViews = SetUtil.toSet(inspector.getAllViews());

			sql = "select * from TsField where FUnitId = ? and FSupportI18n = 1";
			Map<String, FieldModel> i18nFields = new HashMap<>();
			for (FieldModel field : exec.getObjectList(FieldModel.class, sql, unitId)) {
				i18nFields.put(field.getName(), field);
			}

			// i18nTableColumns stays null when the translation table does not exist yet, and
			// checkTables then creates it.
			DatabaseColumn[] tableColumns = allColumnMap.get(unit.getTable());
			DatabaseColumn[] i18nTableColumns = allColumnMap.get(unit.getI18nTable());
			if (tableColumns == null) {
				logger.warn("Unit table not exists: unit={}, table={}", unit.getCode(), unit.getTable());
				return;
			}

			logger.info("Checking i18n tables and views: unit={}", unit.getCode());
			checkTables(cn, rule, unit, i18nFields, tableColumns, i18nTableColumns);
			buildViews(cn, languages, unit, i18nFields, existingViews, tableColumns);
		} catch (SQLException e) {
			throw new SystemException(AdvancedExceptionCode.DB_ERROR, e);
		} finally {
			Closer.close(cn);
		}
	}

	/**
	 * Checks only units whose FEditId equals UnitHome.EDITID_ENTITY. An SQLException is rethrown
	 * only for the "default" data source; for other data sources it is logged, so the caller's
	 * loop goes on to the next data source.
	 */
	private void checkTablesAndViews(String datasource, List<LanguageModel> languages) {
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection(datasource);
			Executor exec = getExecutor();
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			DialectRule rule = DialectRule.getInstance(inspector.getDialectName());
			Map<String, DatabaseColumn[]> allColumnMap = inspector.getAllColumns();
			Set<String> existingViews = SetUtil.toSet(inspector.getAllViews());

			String sql = " select * from TsUnit where FDataSource = ? and FEditId = ?"
					+ " and exists ( select * from TsField"
					+ " where FUnitId = TsUnit.FId and FSupportI18n = 1 )";
			List<UnitModel> units = exec.getObjectList(UnitModel.class, sql, datasource, UnitHome.EDITID_ENTITY);

			sql = " select * from TsField where FSupportI18n = 1"
					+ " and FUnitId in ( select FId from TsUnit where FDataSource = ? and FEditId = ? )";
			Map<UUID, Map<String, FieldModel>> i18nFieldMap = new HashMap<>();
			for (FieldModel field : exec.getObjectList(FieldModel.class, sql, datasource, UnitHome.EDITID_ENTITY)) {
				UUID unitId = field.getUnitId();
				if (!i18nFieldMap.containsKey(unitId)) {
					i18nFieldMap.put(unitId, new HashMap<String, FieldModel>());
				}
				i18nFieldMap.get(unitId).put(field.getName(), field);
			}

			for (UnitModel unit : units) {
				DatabaseColumn[] tableColumns = allColumnMap.get(unit.getTable());
				DatabaseColumn[] i18nTableColumns = allColumnMap.get(unit.getI18nTable());
				// Units without an entry in the field map are skipped.
				Map<String, FieldModel> i18nFields = i18nFieldMap.get(unit.getId());
				if (i18nFields == null) {
					continue;
				}
				if (tableColumns == null) {
					logger.warn("Unit table not exists:\u3000unit={}, table={}", unit.getCode(), unit.getTable());
					continue;
				}

				logger.info("Checking i18n tables and views: unit={}", unit.getCode());
				checkTables(cn, rule, unit, i18nFields, tableColumns, i18nTableColumns);
				buildViews(cn, languages, unit, i18nFields, existingViews, tableColumns);
			}
		} catch (SQLException e) {
			if (datasource.equals("default")) {
				throw new SystemException(AdvancedExceptionCode.DB_ERROR, e);
			} else {
				logger.error("Database operation error!", e);
			}
		} finally {
			Closer.close(cn);
		}
	}

	/**
	 * Uses the field's declared size, or logs an error and falls back to 2000 when the size is
	 * zero or negative.
	 */
	private int getI18nFieldSize(UnitModel unit, FieldModel field) {
		if (field.getSize() > 0) {
			return field.getSize();
		} else {
			Object[] args = new Object[] {unit.getCode(), field.getName(), field.getSize()};
			logger.error("I18n field length error. unit={}, field={}, size={}", args);
			return 2000;
		}
	}

	private void checkTables(Connection cn, DialectRule rule, UnitModel unit,
			Map<String, FieldModel> i18nFields, DatabaseColumn[] tableColumns,
			DatabaseColumn[] i18nTableColumns)
			throws SQLException {
		// Units that use the shared TsI18nText table need no table of their own, and a unit
		// without translatable fields has nothing to store.
		if (unit.useSystemI18nTable() || i18nFields.isEmpty()) {
			return;
		}

		Statement stmt = null;
		try {
			// Creates the translation table with one varchar column per translatable column, in
			// main-table order. Field Name of size 100 gives "create table X(FLanguage
			// varchar(10), FEntityId uuid, Name varchar(100), primary key (FLanguage,
			// FEntityId))". Translatable fields that are absent from the main table get no column.
			if (i18nTableColumns == null || i18nTableColumns.length == 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("create table ").append(unit.getI18nTable()).append("(FLanguage varchar(10), FEntityId uuid");
				for (DatabaseColumn column : tableColumns) {
					String columnName = column.getName();
					FieldModel field = i18nFields.get(columnName);
					if (field != null) {
						int size = getI18nFieldSize(unit, field);
						sb.append(", ").append(columnName).append(" varchar(").append(size).append(")");
					}
				}
				sb.append(", primary key (FLanguage, FEntityId))");
				stmt = cn.createStatement();
				stmt.execute(sb.toString());
			} else {
				// For an existing table, missing columns are added and differing types are
				// altered. The statement is created only once a change is needed.
				Map<String, DatabaseColumn> i18nTableColumnMap = new HashMap<>();
				for (DatabaseColumn column : i18nTableColumns) {
					i18nTableColumnMap.put(column.getName(), column);
				}
				for (DatabaseColumn column : tableColumns) {
					String columnName = column.getName();
					FieldModel field = i18nFields.get(columnName);
					if (field == null) {
						continue;
					}
					DatabaseColumn i18nTableColumn = i18nTableColumnMap.get(columnName);
					int size = getI18nFieldSize(unit, field);
					if (i18nTableColumn == null) {
						if (stmt == null) {
							stmt = cn.createStatement();
						}
						String sql = " alter table " + unit.getI18nTable()
								+ " add " + columnName + " varchar(" + size + ")";
						stmt.execute(sql);
					} else {
						// Both types are rendered through the dialect rule, so the comparison is
						// between strings built in the same form.
						String currentRawType = rule.getColumnRawSqlType(i18nTableColumn);
						String expectedRawType = rule.getColumnRawSqlType("varchar", size);
						if (!currentRawType.equals(expectedRawType)) {
							if (stmt == null) {
								stmt = cn.createStatement();
							}
							String sql = " alter table " + unit.getI18nTable()
									+ " alter " + columnName + " set data type varchar(" + size + ")";
							stmt.execute(sql);
						}
					}
				}
			}
		} finally {
			Closer.close(stmt);
		}
	}

	private void buildViews(Connection cn, List<LanguageModel> languages, UnitModel unit,
			Map<String, FieldModel> i18nFields, Set<String> existingViews,
			DatabaseColumn[] tableColumns) throws SQLException {
		// For every language, any existing view is dropped first, because "create view" would fail
		// if it already existed. The view name comes from the unit DAO given a context carrying
		// that language's code.
		Statement stmt = null;
		try {
			stmt = cn.createStatement();
			for (LanguageModel language : languages) {
				DaoContext languageDc = new DaoContext(language.getCode());
				String viewName = UnitHome.getDao().getI18nView(languageDc, unit.getId());
				if (existingViews.contains(viewName)) {
					// The existing view may be listed under its original or its lower-case name
					stmt.execute("drop view " + viewName);
				} else if (existingViews.contains(viewName.toLowerCase())) {
					stmt.execute("drop view " + viewName.toLowerCase());
				}

				String table = unit.getTable();
				String langCode = language.getCode();
				StringBuilder select = new StringBuilder(512);
				StringBuilder from = new StringBuilder(512);
				select.append("create view ").append(viewName).append(" as select");
				from.append(" from ").append(table).append(" A");

				// Numbers a join alias per translatable column (B1, B2, ...), so each column gets
				// its own outer join.
				int index = 0;
				for (DatabaseColumn column : tableColumns) {
					String columnName = column.getName();
					if (!i18nFields.containsKey(columnName)) {
						select.append(" A.").append(columnName).append(",");
					} else {
						index++;
						// For language 'fr' and column Name, this yields "ifnull(B1.FText, A.Name)
						// as Name", with B1 matched on language, table, field and entity. A
						// missing translation falls back to the main-table value.
						if (unit.useSystemI18nTable()) {
							select.append(" ifnull(B").append(index).append(".FText,");
							select.append(" A.").append(columnName).append(")").append(" as ").append(columnName).append(",");
							from.append(" left outer join TsI18nText B").append(index);
							from.append(" on B").append(index).append(".FLanguage = '").append(langCode).append("'");
							from.append(" and B").append(index).append(".FTableName = '").append(table).append("'");
							from.append(" and B").append(index).append(".FFieldName = '").append(columnName).append("'");
							from.append(" and B").append(index).append(".FEntityId = A.").append(unit.getKeyField());
						} else {
							// Every alias joins the same language row of the unit's translation
							// table, and each alias reads only its own column.
							select.append(" ifnull(B").append(index).append(".").append(columnName).append(",");
							select.append(" A.").append(columnName).append(")").append(" as ").append(columnName).append(",");
							from.append(" left outer join ").append(unit.getI18nTable()).append(" B").append(index);
							from.append(" on B").append(index).append(".FLanguage = '").append(langCode).append("'");
							from.append(" and B").append(index).append(".FEntityId = A.").append(unit.getKeyField());
						}
					}
				}

				// Removes the comma after the last select item before the from clause is appended.
				String sql = select.deleteCharAt(select.length() - 1).append(from).toString();
				stmt.execute(sql);
			}
		} finally {
			Closer.close(stmt);
		}
	}

	@Override
	public void createI18nMappingTable(DaoContext dc, boolean isSystem, List<Map<String, String>> data) {
		// Drops any earlier table, index and view first, then creates the table, index and view
		// and loads the rows. The dialect name comes from a connection that is closed right away.
		dropI18nMappingTable(dc, isSystem);
		Executor exec = getExecutor();

		String dialect = null;
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection();
			dialect = DialectUtil.getDialectName(cn);
		} finally {
			Closer.close(cn);
		}

		String table = isSystem ? "TsI18nMapping" : "TsI18nMappingForBusiness";
		String view = isSystem ? "VsI18nMapping" : "VsI18nMappingForBusiness";
		String index = isSystem ? "IsI18nMappingText" : "IsI18nMappingForBusinessText";

		String sql;
		sql = " create table ${0} ( FGroup int, FLanguage varchar(10), FText varchar(${1}), primary key (FGroup, FLanguage) )";
		// The MySQL family gets a shorter text column
		int length = DialectNames.isMySqlFamily(dialect) ? 768 : 2000;
		// ${0} becomes the table name and ${1} the text length.
		exec.execute(StringUtil.formatByIndex(sql, table, length));

		// SqlServer gets no index on FText.
		if (!dialect.equals("SqlServer")) {
			sql = "create index " + index + " on " + table + " (FText)";
			exec.execute(sql);
		}

		// The self-join pairs every two different languages of the same group. Side 1 is the
		// source text and side 2 the target, which is how the refresh methods look up a
		// translation.
		sql = " create view " + view
				+ " as select A.FLanguage as FLanguage1, A.FText as FText1,"
				+ "  B.FLanguage as FLanguage2, B.FText as FText2"
				+ " from " + table + " A inner join " + table + " B"
				+ " on A.FGroup = B.FGroup and A.FLanguage <> B.FLanguage";
		exec.execute(sql);

		sql = "insert into ${0} values (?, ?, ?)";
		List<Object[]> args = new ArrayList<>();
		// Each list element becomes group i + 1, and each of its entries maps a language code to a
		// text. {en: Desk, fr: Bureau} gives rows (1, en, Desk) and (1, fr, Bureau), and the view
		// then yields (en, Desk, fr, Bureau) and the reverse. Texts longer than the column are
		// skipped with a warning.
		for (int i = 0; i < data.size(); i++) {
			Map<String, String> map = data.get(i);
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue().length() > length) {
					logger.warn("I18N text too long: {}", entry.getValue());
					continue;
				}
				args.add(new Object[] {i + 1, entry.getKey(), entry.getValue()});
			}
		}
		// No batch is sent when there are no rows to insert.
		if (!args.isEmpty()) {
			exec.executeBatch(StringUtil.formatByIndex(sql, table), args);
		}
	}

	@Override
	public void dropI18nMappingTable(DaoContext dc, boolean isSystem) {
		String table = isSystem ? "TsI18nMapping" : "TsI18nMappingForBusiness";
		String view = isSystem ? "VsI18nMapping" : "VsI18nMappingForBusiness";
		String index = isSystem ? "IsI18nMappingText" : "IsI18nMappingForBusinessText";

		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection();
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			if (inspector.viewExists(view)) {
				StaticExecutor.execute(cn, "drop view " + view);
			}
			if (inspector.indexExists(index)) {
				StaticExecutor.execute(cn, "drop index " + index + " on " + table);
			}
			if (inspector.tableExists(table)) {
				StaticExecutor.execute(cn, "drop table " + table);
			}
		} finally {
			Closer.close(cn);
		}
	}

	@Override
	public void refreshSystemI18nText(DaoContext dc) {
		Executor exec = getExecutor();
		String defaultCode = getDefaultCode();
		for (FieldModel field : FieldHome.getDao().getItems(dc, null, "FSupportI18n = 1", null)) {
			UnitModel unit = UnitHome.getDao().getItem(dc, field.getUnitId());
			if (!unit.useSystemI18nTable()) {
				continue;
			}
			String table = unit.getTable();
			String keyField = unit.getKeyField();
			String fieldName = field.getName();
			String sql = " delete from TsI18nText"
					+ " where FTableName = ? and FFieldName = ?";
			exec.execute(sql, table, fieldName);

			sql = " insert into TsI18nText select L.FCode, ?, ?, T." + keyField + ", ("
					+ " select max(FText2) from VsI18nMapping"
					+ " where FLanguage2 = L.FCode and FLanguage1 = ?"
					+ " and FText1 = T." + fieldName
					+ " ) from " + table + " T, TsLanguage L";
			exec.execute(sql, table, fieldName, defaultCode);
		}
	}

	@Override
	public void refreshBusinessI18nText(DaoContext dc, UUID unitId) {
		Executor exec = getExecutor();
		String defaultCode = getDefaultCode();
		UnitModel unit = UnitHome.getDao().getItem(dc, unitId);
		String table = unit.getTable();
		String i18nTable = unit.getI18nTable();
		String keyField = unit.getKeyField();
		String where = "FUnitId = ? and FSupportI18n = 1";
		for (FieldModel field : FieldHome.getDao().getItems(dc, null, where, null, unitId)) {
			String fieldName = field.getName();

			String sql = " update " + i18nTable + " set " + fieldName + " = ("
					+ " select max(FText2) from VsI18nMappingForBusiness"
					+ " where FLanguage2 = " + i18nTable + ".FLanguage and FLanguage1 = ?"
					+ " and FText1 = ( select " + fieldName + " from " + table
					+ " where " + keyField + " = " + i18nTable + ".FEntityId ) )"
					+ " where exists ( select 1 from VsI18nMappingForBusiness"
					+ " where FLanguage2 = " + i18nTable + ".FLanguage and FText2 <> ifnull(" + i18nTable + "." + fieldName + ", '')"
					+ " and FLanguage1 = ?"
					+ " and FText1 = ( select " + fieldName + " from " + table
					+ " where " + keyField + " = " + i18nTable + ".FEntityId ) )";
			exec.execute(sql, defaultCode, defaultCode);

			sql = " insert into " + i18nTable + " (FLanguage, FEntityId, " + fieldName + ")"
					+ " select L.FCode, " + "T." + keyField + ", ("
					+ " select max(FText2) from VsI18nMappingForBusiness"
					+ " where FLanguage2 = L.FCode and FLanguage1 = ?"
					+ " and FText1 = T." + fieldName
					+ " ) from " + table + " T, TsLanguage L"
					+ " where not exists ( select 1 from " + i18nTable
					+ " where FLanguage = L.FCode and FEntityId = T." + keyField + " )"
					+ " and exists ( select 1 from VsI18nMappingForBusiness"
					+ " where FLanguage2 = L.FCode and FLanguage1 = ?"
					+ " and FText1 = T." + fieldName + " )";
			exec.execute(sql, defaultCode, defaultCode);
		}
	}

	@Override
	public List<FieldModel> getSystemI18nFields() {
		// Lists the translatable fields of units that use the shared table, ordered by unit and
		// then by name.
		String sql = " select * from TsField where FSupportI18n = 1"
				+ " and exists ( select * from TsUnit"
				+ " where FId = TsField.FUnitId and FUseSystemI18nTable = 1 )"
				+ " order by FUnitId, FName";
		return getExecutor().getObjectList(FieldModel.class, sql);
	}

	@Override
	public List<FieldModel> getI18nFields(UUID unitId) {
		String sql = "select * from TsField where FUnitId = ? and FSupportI18n = 1";
		return getExecutor().getObjectList(FieldModel.class, sql, unitId);
	}

	@Override
	public DataSet<?> getLocalFieldValues(DaoContext dc, UnitModel unit, String fieldName) {
		String fieldSql = "select 1 from TsField where FUnitId = ? and FName = ?";
		if (!getExecutor().exists(fieldSql, new Object[] {unit.getId(), fieldName})) {
			throw new IllegalArgumentException("Unknown field: " + fieldName);
		}
		String sql = "select distinct " + fieldName + " from " + unit.getTable();
		if (unit.hasUnitFilterSql()) {
			sql += " where " + unit.getUnitFilterSql();
		}
		return getExecutor(unit.getDataSource()).getDataSet(sql);
	}

}
