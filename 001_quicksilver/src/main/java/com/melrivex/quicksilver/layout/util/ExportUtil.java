/*
 * Builds text exports of one database table: a create-table statement from inspected metadata
 * merged with field models read from TsField and TsUnit, create-index statements, per-record
 * string maps, and aligned insert statements. Values are rendered by ColumnProcessor objects
 * chosen by JDBC type code from a static map filled once at class load, except that a stored field
 * model for a column takes precedence. Quoted text too long for one literal is cut into chunks and
 * appended by update statements keyed by FId. getInsertText can record the longest string value
 * per column into a caller map, which getDdlText then uses to widen column sizes, so one map
 * passed to insert and then DDL links the two.
 */
package com.melrivex.quicksilver.layout.util;

import com.melrivex.common.advanced.db.ConnectionHome;
import com.melrivex.common.advanced.db.Executor;
import com.melrivex.common.advanced.db.SqlTypes;
import com.melrivex.common.advanced.db.dataset.DataSet;
import com.melrivex.common.advanced.db.dataset.DataSetMetaData;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.dialect.rule.DialectRule;
import com.melrivex.jeedsql.type.DatabaseColumn;
import com.melrivex.jeedsql.type.DatabaseIndex;
import com.melrivex.jeedsql.type.DatabaseKey;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.layout.service.impl.box.BoxUtil;
import com.melrivex.quicksilver.layout.service.impl.column.BinaryColumnProcessor;
import com.melrivex.quicksilver.layout.service.impl.column.ColumnProcessor;
import com.melrivex.quicksilver.layout.service.impl.column.DateColumnProcessor;
import com.melrivex.quicksilver.layout.service.impl.column.NumberColumnProcessor;
import com.melrivex.quicksilver.layout.service.impl.column.StringColumnProcessor;
import com.melrivex.quicksilver.layout.service.impl.column.TimestampColumnProcessor;
import com.melrivex.quicksilver.unit.misc.FieldType;
import com.melrivex.quicksilver.unit.model.FieldModel;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(ExportUtil.class);

	/**
	 * Keyed by java.sql.Types codes; several codes share one processor instance, and the map is
	 * only read after the static block fills it.
	 */
	private static Map<Integer, ColumnProcessor> columnProcessors;

	/**
	 * Fallback used only by getDataSetText; getFieldText and getInsertText throw for an unmapped
	 * type instead.
	 */
	private static ColumnProcessor defaultColumnProcessor = new StringColumnProcessor();

	static {
		// One instance per category is shared by all its codes; BIT and BOOLEAN render as numbers,
		// OTHER and JAVA_OBJECT as strings.
		ColumnProcessor numberHandler = new NumberColumnProcessor();
		ColumnProcessor stringHandler = new StringColumnProcessor();
		ColumnProcessor dateHandler = new DateColumnProcessor();
		ColumnProcessor timestampHandler = new TimestampColumnProcessor();
		ColumnProcessor binaryHandler = new BinaryColumnProcessor();
		columnProcessors = new HashMap<Integer, ColumnProcessor>();
		columnProcessors.put(Types.BIGINT, numberHandler);
		columnProcessors.put(Types.BIT, numberHandler);
		columnProcessors.put(Types.TINYINT, numberHandler);
		columnProcessors.put(Types.SMALLINT, numberHandler);
		columnProcessors.put(Types.INTEGER, numberHandler);
		columnProcessors.put(Types.BOOLEAN, numberHandler);
		columnProcessors.put(Types.DOUBLE, numberHandler);
		columnProcessors.put(Types.FLOAT, numberHandler);
		columnProcessors.put(Types.REAL, numberHandler);
		columnProcessors.put(Types.DECIMAL, numberHandler);
		columnProcessors.put(Types.NUMERIC, numberHandler);
		columnProcessors.put(Types.CHAR, stringHandler);
		columnProcessors.put(Types.NCHAR, stringHandler);
		columnProcessors.put(Types.VARCHAR, stringHandler);
		columnProcessors.put(Types.NVARCHAR, stringHandler);
		columnProcessors.put(Types.LONGVARCHAR, stringHandler);
		columnProcessors.put(Types.LONGNVARCHAR, stringHandler);
		columnProcessors.put(Types.CLOB, stringHandler);
		columnProcessors.put(Types.OTHER, stringHandler);
		columnProcessors.put(Types.JAVA_OBJECT, stringHandler);
		columnProcessors.put(Types.DATE, dateHandler);
		columnProcessors.put(Types.TIMESTAMP, timestampHandler);
		columnProcessors.put(Types.BINARY, binaryHandler);
		columnProcessors.put(Types.VARBINARY, binaryHandler);
		columnProcessors.put(Types.LONGVARBINARY, binaryHandler);
		columnProcessors.put(Types.BLOB, binaryHandler);
	}

	/**
	 * With no length map, sizes come only from the field models and the inspected column length.
	 */
	public static String getDdlText(String dsName, String tableName) {
		return getDdlText(dsName, tableName, null);
	}

	/**
	 * Inspects columns and keys over its own connection, which the finally block closes;
	 * getFieldMap runs its own query through Executor rather than on this connection.
	 */
	public static String getDdlText(String dsName, String tableName,
			Map<String, Integer> columnLengthMap) {
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection(dsName);
			// Passing true also maps each local text column name to its owning field model.
			Map<String, FieldModel> map = getFieldMap(dsName, tableName, true);
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			DialectRule rule = DialectRule.getInstance(inspector
					.getDialectName());
			DatabaseKey primaryKey = inspector.getPrimaryKey(tableName);
			DatabaseKey[] uniqueKeys = inspector.getUniqueKeys(tableName);
			String[] pkColumns = primaryKey == null ? null : primaryKey
					.getColumns();
			Set<String> singleUniqueKeyColumns = new HashSet<String>();
			List<String[]> multipleUniqueKeyColumns = new ArrayList<String[]>();
			// Single-column unique keys become an inline unique on the column; multi-column keys
			// become table-level clauses after all columns.
			for (DatabaseKey uk : uniqueKeys) {
				if (uk.getColumns().length == 1)
					singleUniqueKeyColumns.add(uk.getColumns()[0]);
				else
					multipleUniqueKeyColumns.add(uk.getColumns());
			}

			StringBuilder sb = new StringBuilder();
			sb.append("create table ").append(tableName).append("\n(");
			for (DatabaseColumn column : inspector.getColumns(tableName)) {
				String columnName = column.getName();
				FieldModel field = map.get(columnName);
				sb.append("\n\t").append(columnName).append(" ");
				// Columns with no field model fall back to the type the dialect rule derives from
				// the inspected column.
				if (field == null) {
					sb.append(rule.getColumnJeedSqlType(column));
				} else {
					int size = field.getSize();
					Integer maxDataSize = columnLengthMap == null ? null
							: columnLengthMap.get(columnName);
					if (maxDataSize == null)
						maxDataSize = 0;
					// A missing or oversized model size takes the column length capped at
					// 1,000,000; a smaller size is widened only when stored data is longer.
					// Example: size 50, column length 255, longest value 130 gives min(255,
					// alignColumnLength(130)) = min(255, 200) = 200.
					if (size <= 0 || size > column.getLength()) {
						size = (int) Math.min(column.getLength(), 1000000);
					} else if (size < column.getLength()
							&& size < maxDataSize) {
						size = (int) Math.min(column.getLength(),
								alignColumnLength(maxDataSize));
					}
					// The local text column is always written as varchar, since the model it maps
					// to describes the main column.
					if (columnName.equals(field.getLocalTextField()))
						sb.append("varchar(").append(Math.min(size, 1000000))
								.append(")");
					else {
						// FieldType.toSqlTypeName reads the size from the model, so the adjusted
						// size must be set on it first.
						field.setSize(size);
						sb.append(FieldType.toSqlTypeName(field));
					}
				}
				// Only a one-column primary key is declared inline; a composite key gets its own
				// clause below.
				if (pkColumns != null && pkColumns.length == 1
						&& columnName.equals(pkColumns[0]))
					sb.append(" primary key");
				else if (singleUniqueKeyColumns.contains(columnName))
					sb.append(" unique");
				String defaultValue = rule.getColumnJeedSqlDefaultValue(column);
				if (defaultValue != null)
					sb.append(" default ").append(defaultValue);
				sb.append(",");
			}
			// Composite primary and unique keys follow the columns, each ending with a comma like
			// the column lines.
			if (pkColumns != null && pkColumns.length > 1)
				sb.append("\n\tprimary key (").append(StringUtil.join(pkColumns))
						.append("),");
			for (String[] columns : multipleUniqueKeyColumns) {
				sb.append("\n\tunique (").append(StringUtil.join(columns))
						.append("),");
			}
			// Drops the comma left by the last column or clause before closing the parenthesis.
			sb.deleteCharAt(sb.length() - 1).append("\n)");
			return sb.toString();
		} finally {
			Closer.close(cn);
		}
	}

	/**
	 * Emits one create index statement per secondary index, each ending in a semicolon and
	 * newline; returns an empty string for a table with none.
	 */
	public static String getIndexText(String dsName, String tableName) {
		Connection cn = null;
		try {
			cn = ConnectionHome.getConnection(dsName);
			DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
			Set<DatabaseIndex> set = new HashSet<DatabaseIndex>();
			StringBuilder sb = new StringBuilder();
			for (DatabaseIndex index : inspector.getTableIndexes(tableName)) {
				// Primary-key and unique-constraint indexes are skipped because the DDL already
				// declares them; the set drops an index reported more than once, relying on
				// DatabaseIndex equality.
				if (index.isPrimaryKey() || index.isUniqueConstraint()
						|| set.contains(index))
					continue;
				set.add(index);
				sb.append("create index \"").append(index.getName())
						.append("\" on ").append(index.getTable())
						.append(" (");
				for (DatabaseIndex.Column column : index.getColumns()) {
					sb.append(column.getName());
					if (column.isDescendent())
						sb.append(" desc");
					sb.append(", ");
				}
				// Removes the trailing ", " after the last indexed column.
				sb.delete(sb.length() - 2, sb.length()).append(");\n");
			}
			return sb.toString();
		} finally {
			Closer.close(cn);
		}
	}

	/**
	 * Returns one map per record, keyed by column name, with text from each processor's
	 * getCellText.
	 */
	public static List<Map<String, String>> getDataSetText(DataSet<?> data) {
		DataSetMetaData meta = data.getMetaData();
		String[] fieldNames = new String[meta.getColumnCount()];
		ColumnProcessor[] processors = new ColumnProcessor[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			fieldNames[i] = meta.getColumnName(i);
			int type = meta.getColumnType(i);
			processors[i] = columnProcessors.get(type);
			// An unmapped type only logs a warning and renders as a string, so this export never
			// fails on type.
			if (processors[i] == null) {
				logger.warn("Unknown SQL type: fieldName={}, type={}",
						fieldNames[i], type);
				processors[i] = defaultColumnProcessor;
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Record record : data) {
			Map<String, String> map = new HashMap<String, String>();
			for (int j = 0; j < fieldNames.length; j++) {
				String fieldName = fieldNames[j];
				Object value = record.get(fieldName);
				// Null values are left out of the map rather than stored as null.
				if (value == null)
					continue;
				String text = processors[j].getCellText(record, fieldName);
				map.put(fieldName, text);
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Throws SystemException with the type code when no processor is registered for it.
	 */
	public static String getFieldText(Record dataMap, int type, String fieldName) {
		ColumnProcessor processors = ExportUtil.columnProcessors.get(type);
		if (processors == null) {
			throw new SystemException("Qs.Export.UnknownSqlType", type);
		}
		return processors.getText(dataMap, fieldName);
	}

	public static String getFieldText(Record record, String typeName,
			String fieldName) {
		// Converts the SQL type name to its code via SqlTypes, then uses the code overload.
		int type = SqlTypes.nameToType(typeName);
		return getFieldText(record, type, fieldName);
	}

	public static String getInsertText(ServiceContext sc, String dsName,
			String tableName, DataSet<?> data) {
		return getInsertText(sc, dsName, tableName, data, null);
	}

	/**
	 * Renders every record as an aligned insert statement, followed by update statements for any
	 * long text chunks of that record.
	 */
	public static String getInsertText(ServiceContext sc, String dsName,
			String tableName, DataSet<?> data,
			Map<String, Integer> columnLengthMap) {
		Map<String, FieldModel> fieldMap = getFieldMap(dsName, tableName, false);
		DataSetMetaData meta = data.getMetaData();
		String[] fieldNames = new String[meta.getColumnCount()];
		ColumnProcessor[] processors = new ColumnProcessor[fieldNames.length];
		for (int i = 0; i < fieldNames.length; i++) {
			int type = meta.getColumnType(i);
			processors[i] = columnProcessors.get(type);
			fieldNames[i] = meta.getColumnName(i);
			// An unmapped type is an error only when no field model covers the column either.
			if (!fieldMap.containsKey(fieldNames[i]) && processors[i] == null)
				throw new SystemException("Qs.Export.UnknownSqlType", type);
		}

		// All values are rendered first so each column's display width is known before any line is
		// written.
		String[][] values = new String[data.size()][fieldNames.length];
		int[] widths = new int[fieldNames.length];
		List<LongText> longTexts = new ArrayList<LongText>();
		for (int i = 0, n = data.size(); i < n; i++) {
			Record record = data.get(i);
			LongText longText = null;
			for (int j = 0; j < fieldNames.length; j++) {
				String fieldName = fieldNames[j];
				Object value = record.get(fieldName);
				FieldModel field = fieldMap.get(fieldName);
				ColumnProcessor processor = processors[j];
				// A null value becomes the SQL keyword null, unquoted.
				if (value == null) {
					values[i][j] = "null";
				} else {
					// A stored field model renders via BoxUtil; otherwise the column's processor
					// does.
					if (field != null)
						values[i][j] = BoxUtil.getSqlExportText(sc, field,
								record);
					else
						values[i][j] = processor.getText(record, fieldName);
					// Records the raw value's length, not the quoted literal's, and only for
					// string columns; a null processor fails instanceof, so such columns are not
					// tracked.
					if (columnLengthMap != null
							&& processor instanceof StringColumnProcessor) {
						Integer max = columnLengthMap.get(fieldName);
						Integer length = value.toString().length();
						if (max == null || max < length)
							columnLengthMap.put(fieldName, length);
					}
				}
				// Only rows with an FId can be split, since the follow-up updates need it to find
				// the row.
				// Only quoted text literals can be split (not x'..' binary literals).
				if (values[i][j].length() > MAX_STRING_SIZE + 2
						&& values[i][j].startsWith("'")
						&& record.containsKey("FId")) {
					// One LongText per record, created lazily the first time one of its values
					// needs splitting.
					if (longText == null)
						longText = new LongText(record.getUuid("FId"));
					// The first chunk stays in the insert; the remaining chunks are appended later
					// by updates.
					List<String> parts = split(values[i][j]);
					values[i][j] = parts.get(0);
					parts.remove(0);
					longText.map.put(fieldName, parts);
				}
				// Width is measured after splitting, so columns align on the first chunk only.
				int width = getTextWidth(values[i][j]);
				if (width > widths[j])
					widths[j] = width;
			}
			// Null is added for rows without long text, keeping this list indexed like values.
			longTexts.add(longText);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			String[] array = values[i];
			sb.append("insert into ").append(tableName).append(" set ");
			for (int j = 0; j < array.length; j++) {
				int width = getTextWidth(array[j]);
				sb.append(fieldNames[j]).append("=").append(array[j])
						.append(", ");
				// Padding after the comma makes the next column start at the same position on
				// every line.
				if (width < widths[j])
					sb.append(StringUtil.repeat(' ', widths[j] - width));
			}
			// Cuts from the last comma, removing it and any padding after it.
			sb.delete(sb.lastIndexOf(","), sb.length()).append(";\n");

			LongText longText = longTexts.get(i);
			// Each update appends one chunk with ||, in chunk order, to the row found by its FId.
			if (longText != null)
				for (Map.Entry<String, List<String>> entry : longText.map
						.entrySet()) {
					String fieldName = entry.getKey();
					for (String part : entry.getValue()) {
						sb.append("update ").append(tableName).append(" set ");
						sb.append(fieldName).append(" = ").append(fieldName)
								.append(" || ").append(part);
						sb.append(" where FId = '").append(longText.key)
								.append("';\n");
					}
				}
		}
		return sb.toString();
	}

	/**
	 * Maximum characters per chunk, not counting the two quotes around it.
	 */
	private static final int MAX_STRING_SIZE = 2000;

	/**
	 * Holds a record's FId and, per field name, the chunks still to be appended after the insert.
	 */
	@SuppressWarnings("all")
	private static class LongText {
		public UUID key;
		public Map<String, List<String>> map;

		public LongText(UUID key) {
			this.map = new HashMap<String, List<String>>();
			this.key = key;
		}
	}

	/**
	 * Splits a quoted literal's interior into quoted chunks of at most MAX_STRING_SIZE characters.
	 * Example with no quotes inside and length 4502: n = 4501, chunks are [1, 2001), [2001, 4001)
	 * and the final [4001, 4501).
	 */
	private static List<String> split(String text) {
		List<String> list = new LinkedList<String>();
		for (int i = 1, n = text.length() - 1; i < n;) {
			int end;
			if (n - i <= MAX_STRING_SIZE) {
				list.add("'" + text.substring(i, n) + "'");
				break;
			} else {
				int quoteCount = 0;
				// Counts quote characters in the window to detect a doubled quote crossing the
				// boundary.
				for (int j = 0; j < MAX_STRING_SIZE; j++) {
					if (text.charAt(i + j) == '\'')
						quoteCount++;
				}
				// An odd count is taken to mean the window ends between the two characters of a
				// doubled quote, so the chunk ends one character earlier.
				if (quoteCount % 2 == 0) {
					end = i + MAX_STRING_SIZE;
				} else
					end = i + MAX_STRING_SIZE - 1;
				list.add("'" + text.substring(i, end) + "'");
				i = end;
			}
		}
		return list;
	}

	/**
	 * Display width used for padding: characters above code 255 count as two, and the total is
	 * capped at 100 so one long value cannot push other columns far right.
	 */
	private static int getTextWidth(String text) {
		int width = 0;
		for (int i = text.length() - 1; i >= 0; i--) {
			width += text.charAt(i) > 255 ? 2 : 1;
		}
		return Math.min(100, width);
	}

	/**
	 * Maps column names to field models of every unit bound to this data source and table, keeping
	 * only local-source fields.
	 */
	private static Map<String, FieldModel> getFieldMap(String dsName,
			String tableName, boolean withLocalText) {
		String sql = " select TsField.* from TsField "
				+ "inner join TsUnit on TsUnit.FId = TsField.FUnitId "
				+ "where TsUnit.FDataSource = ? and TsUnit.FTable = ?";
		Object[] args = new Object[] { dsName, tableName };
		Map<String, FieldModel> map = new HashMap<String, FieldModel>();
		for (FieldModel field : Executor.getInstance().getDataSet(
				FieldModel.class, sql, args)) {
			// With withLocalText, a field that supports local text is also reachable under its
			// local text column name.
			if (field.isLocalSourceType()) {
				map.put(field.getName(), field);
				if (withLocalText && field.supportLocalText())
					map.put(field.getLocalTextField(), field);
			}
		}
		return map;
	}
	
	/**
	 * Rounds up to the next 1, 2 or 5 times a power of ten. Example: 130 gives base 100, then 1 ×
	 * 100 < 130, so 2 × 100 = 200 is returned; 1000 gives base 1000 and returns 1000.
	 */
	private static int alignColumnLength(int length) {
		int base = 1;
		while (base * 10 <= length)
			base *= 10;
		// Since base × 10 always exceeds length, factor 10 always satisfies the test.
		for (int factor : new int[]{1, 2, 5, 10}) {
			if (factor * base >= length)
				return factor * base;
		}
		return length;
	}
}
