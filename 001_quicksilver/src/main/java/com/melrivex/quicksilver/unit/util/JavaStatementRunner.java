package com.melrivex.quicksilver.unit.util;

import com.melrivex.common.advanced.db.JavaStatementHandler;
import com.melrivex.common.advanced.db.StaticExecutor;
import com.melrivex.common.advanced.db.dataset.Record;
import com.melrivex.jeedsql.dialect.inspector.DatabaseInspector;
import com.melrivex.jeedsql.exception.GrammarException;
import com.melrivex.quicksilver.wfdefinition.WorkflowHome;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Runs the "java name(args)" statements that the platform writes into its SQL scripts (exported
 * layouts and module upgrades) and runs itself: the layout setters (setFormFields, setListFields,
 * setEditFields, ...) store what the matching DAO methods store, refreshSerial rebuilds tree
 * levels, serials and ancestor tables, complementRelations adds the missing mirrored relation rows
 * and refreshUnits sets the unit flags derived from other tables. All work is done on the
 * connection given, so it joins that connection's transaction. Found by the SQL executor through
 * META-INF/services/com.melrivex.common.advanced.db.JavaStatementHandler.
 */
public class JavaStatementRunner implements JavaStatementHandler {
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
	private static final Set<String> NAMES = new HashSet<String>(Arrays.asList("refreshUnits", "complementRelations",
			"refreshSerial", "setFormFields", "setListFields", "setEditFields", "setEditHiddenPages", "setOrderFields",
			"setCopyIgnoreFields", "setQueryFormFields", "setKeywordFields", "setImportTemplateFields",
			"setDuplicationFields", "setDuplicationHintFields"));

	@Override
	public boolean supports(String name) {
		return NAMES.contains(name);
	}

	@Override
	public void execute(Connection cn, String name, Object[] args) throws SQLException {
		switch (name) {
		case "refreshUnits":
			refreshUnits(cn);
			break;
		case "complementRelations":
			complementRelations(cn);
			break;
		case "refreshSerial":
			refreshSerial(cn, name, args);
			break;
		case "setFormFields":
			setFormFields(cn, name, args);
			break;
		case "setListFields":
			setListFields(cn, name, args);
			break;
		case "setEditFields":
			setNames(cn, name, args, "delete from TsEditField where FEditId = ?",
					"insert into TsEditField (FEditId, FFieldName, FIndex) values (?, ?, ?)");
			break;
		case "setEditHiddenPages":
			setEditHiddenPages(cn, name, args);
			break;
		case "setOrderFields":
			setOrderFields(cn, name, args);
			break;
		case "setCopyIgnoreFields":
			setNames(cn, name, args, "delete from TsCopyIgnoreField where FUnitId = ?",
					"insert into TsCopyIgnoreField (FUnitId, FFieldName) values (?, ?)");
			break;
		case "setQueryFormFields":
			setNames(cn, name, args, "delete from TsQueryFormField where FUnitId = ?",
					"insert into TsQueryFormField (FUnitId, FFieldName, FIndex) values (?, ?, ?)");
			break;
		case "setKeywordFields":
			setNames(cn, name, args, "delete from TsKeywordField where FUnitId = ? and FIsEqualQuery = 0",
					"insert into TsKeywordField (FUnitId, FFieldName, FIndex, FIsEqualQuery) values (?, ?, ?, 0)");
			break;
		case "setImportTemplateFields":
			setNames(cn, name, args, "delete from TsImportTemplate where FUnitId = ?",
					"insert into TsImportTemplate (FUnitId, FFieldName, FIndex) values (?, ?, ?)");
			break;
		case "setDuplicationFields":
			setNames(cn, name, args, "delete from TsDuplicationField where FDuplicationId = ?",
					"insert into TsDuplicationField (FDuplicationId, FFieldName, FIndex) values (?, ?, ?)");
			break;
		case "setDuplicationHintFields":
			setNames(cn, name, args, "delete from TsDuplicationHintField where FDuplicationId = ?",
					"insert into TsDuplicationHintField (FDuplicationId, FFieldName, FIndex) values (?, ?, ?)");
			break;
		default:
			throw new GrammarException("Unknown java statement " + name, name);
		}
	}

	private static String text(String name, Object[] args, int index) {
		if (index >= args.length) {
			throw new GrammarException("Missing argument " + (index + 1), "java " + name);
		}
		return args[index] == null ? null : args[index].toString();
	}

	private static UUID uuid(String name, Object[] args, int index) {
		String s = text(name, args, index);
		return s == null || s.trim().isEmpty() ? null : UUID.fromString(s.trim());
	}

	private static String identifier(String name, String value) {
		if (value == null || !IDENTIFIER.matcher(value).matches()) {
			throw new GrammarException("Bad name " + value, "java " + name);
		}
		return value;
	}

	/**
	 * the names of a comma list, without blanks and empty items
	 */
	private static List<String> split(String list) {
		List<String> result = new ArrayList<String>();
		if (list != null) {
			for (String s : list.split(",")) {
				if (!s.trim().isEmpty()) {
					result.add(s.trim());
				}
			}
		}
		return result;
	}

	/**
	 * (owner id, 'a,b,c'): deletes the owner's rows and inserts one row per name, with its 1-based
	 * index when the insert takes three parameters
	 */
	private static void setNames(Connection cn, String name, Object[] args, String deleteSql, String insertSql) {
		UUID ownerId = uuid(name, args, 0);
		List<String> names = split(text(name, args, 1));
		StaticExecutor.execute(cn, deleteSql, ownerId);
		boolean indexed = insertSql.chars().filter(c -> c == '?').count() == 3;
		for (int i = 0; i < names.size(); i++) {
			if (indexed) {
				StaticExecutor.execute(cn, insertSql, ownerId, names.get(i), i + 1);
			} else {
				StaticExecutor.execute(cn, insertSql, ownerId, names.get(i));
			}
		}
	}

	/**
	 * (listId, 'FName,FStatus') or, for mobile lists, (listId, 'FName:1:0,...') with the new row and
	 * align right flags
	 */
	private static void setListFields(Connection cn, String name, Object[] args) {
		UUID listId = uuid(name, args, 0);
		List<String> items = split(text(name, args, 1));
		StaticExecutor.execute(cn, "delete from TsListField where FListId = ?", listId);
		for (int i = 0; i < items.size(); i++) {
			String[] parts = items.get(i).split(":");
			if (parts.length >= 3) {
				StaticExecutor.execute(cn,
						"insert into TsListField (FListId, FFieldName, FIsNewRow, FAlignRight, FIndex) values (?, ?, ?, ?, ?)",
						listId, parts[0].trim(), "1".equals(parts[1].trim()), "1".equals(parts[2].trim()), i + 1);
			} else {
				StaticExecutor.execute(cn, "insert into TsListField (FListId, FFieldName, FIndex) values (?, ?, ?)", listId,
						parts[0].trim(), i + 1);
			}
		}
	}

	/**
	 * (editId, 'pageCode,...'): the slave pages of the edit's unit with these codes are hidden
	 */
	private static void setEditHiddenPages(Connection cn, String name, Object[] args) {
		UUID editId = uuid(name, args, 0);
		StaticExecutor.execute(cn, "delete from TsEditHiddenPage where FEditId = ?", editId);
		for (String code : split(text(name, args, 1))) {
			StaticExecutor.execute(cn, "insert into TsEditHiddenPage (FEditId, FPageId)"
					+ " select ?, FId from TsPage where FCode = ? and FMasterUnitId = (select FUnitId from TsEdit where FId = ?)",
					editId, code, editId);
		}
	}

	/**
	 * (unitId, 'a,b', '1,0'): the order fields and their directions
	 */
	private static void setOrderFields(Connection cn, String name, Object[] args) {
		UUID contextId = uuid(name, args, 0);
		List<String> names = split(text(name, args, 1));
		List<String> directions = split(args.length > 2 ? text(name, args, 2) : null);
		StaticExecutor.execute(cn, "delete from TsOrderField where FContextId = ?", contextId);
		for (int i = 0; i < names.size(); i++) {
			String direction = i < directions.size() ? directions.get(i) : "0";
			boolean descending = "1".equals(direction) || "true".equalsIgnoreCase(direction);
			StaticExecutor.execute(cn,
					"insert into TsOrderField (FContextId, FFieldName, FDirection, FIndex) values (?, ?, ?, ?)", contextId,
					names.get(i), descending, i + 1);
		}
	}

	/**
	 * (formId, 'a,b') for a form without groups, or (formId, then for each group: name, groupId,
	 * parentId or null, 'fields') for a form with groups; the form's placements are replaced, its
	 * groups updated (name, parent, index), added or, when no longer listed, deleted, and the
	 * groups' tree serials rebuilt
	 */
	private static void setFormFields(Connection cn, String name, Object[] args) throws SQLException {
		UUID formId = uuid(name, args, 0);
		StaticExecutor.execute(cn, "delete from TsFormField where FFormId = ?", formId);
		if (args.length <= 2) {
			insertFormFields(cn, formId, null, split(args.length > 1 ? text(name, args, 1) : null));
			return;
		}
		if ((args.length - 1) % 4 != 0) {
			throw new GrammarException("Bad argument count", "java " + name);
		}
		String unitId = StaticExecutor.getString(cn, "select FUnitId from TsForm where FId = ?", formId);
		Set<String> existing = new HashSet<String>();
		for (Record r : StaticExecutor.getRecordList(cn, "select FId from TsFieldGroup where FFormId = ?", formId)) {
			existing.add(r.getString("FId").toLowerCase());
		}
		Map<UUID, Integer> indexes = new HashMap<UUID, Integer>();
		for (int i = 1; i + 3 < args.length; i += 4) {
			String groupName = text(name, args, i);
			UUID groupId = uuid(name, args, i + 1);
			UUID parentId = uuid(name, args, i + 2);
			List<String> names = split(text(name, args, i + 3));
			int index = indexes.containsKey(parentId) ? indexes.get(parentId) + 1 : 1;
			indexes.put(parentId, index);
			if (existing.remove(groupId.toString())) {
				StaticExecutor.execute(cn, "update TsFieldGroup set FName = ?, FParentId = ?, FIndex = ? where FId = ?",
						groupName, parentId, index, groupId);
			} else {
				StaticExecutor.execute(cn,
						"insert into TsFieldGroup (FId, FFormId, FUnitId, FName, FParentId, FIndex) values (?, ?, ?, ?, ?, ?)",
						groupId, formId, unitId, groupName, parentId, index);
			}
			insertFormFields(cn, formId, groupId, names);
		}
		for (String groupId : existing) {
			StaticExecutor.execute(cn, "delete from TsFieldGroup where FId = ?", groupId);
		}
		refreshTree(cn, "TsFieldGroup", "FFormId", "FId", "FParentId", "FIndex", "FTreeLevel", "FTreeSerial");
	}

	private static void insertFormFields(Connection cn, UUID formId, UUID groupId, List<String> names) {
		for (int i = 0; i < names.size(); i++) {
			StaticExecutor.execute(cn, "insert into TsFormField (FFormId, FFieldGroupId, FFieldName, FIndex) values (?, ?, ?, ?)",
					formId, groupId, names.get(i), i + 1);
		}
	}

	/**
	 * (table [, masterField [, keyField, parentField, indexField, levelField, serialField]])
	 */
	private static void refreshSerial(Connection cn, String name, Object[] args) throws SQLException {
		String table = identifier(name, text(name, args, 0));
		String masterField = args.length > 1 && args[1] != null && !args[1].toString().isEmpty()
				? identifier(name, args[1].toString()) : null;
		String keyField = args.length > 2 ? identifier(name, text(name, args, 2)) : "FId";
		String parentField = args.length > 3 ? identifier(name, text(name, args, 3)) : "FParentId";
		String indexField = args.length > 4 ? identifier(name, text(name, args, 4)) : "FIndex";
		String levelField = args.length > 5 ? identifier(name, text(name, args, 5)) : "FTreeLevel";
		String serialField = args.length > 6 ? identifier(name, text(name, args, 6)) : "FTreeSerial";
		refreshTree(cn, table, masterField, keyField, parentField, indexField, levelField, serialField);
	}

	/**
	 * Gives each row of the tree its level (1 for roots) and serial: the serial of its parent, a
	 * dot, and its 1-based place among its siblings in four digits (roots have no dot), siblings
	 * taken by index, then former serial, then key; a row whose parent is missing (or in another
	 * master) counts as a root, one row of each cycle too. The ancestor table (the table's name cut to
	 * 28 characters, then "Ad"), if it exists, is filled with every (ancestor, descendant) pair,
	 * each row being its own ancestor too.
	 */
	private static void refreshTree(Connection cn, String table, String masterField, String keyField, String parentField,
			String indexField, String levelField, String serialField) throws SQLException {
		String sql = "select " + keyField + " as K, " + parentField + " as P, " + indexField + " as I, " + serialField + " as S, "
				+ levelField + " as L" + (masterField == null ? "" : ", " + masterField + " as M") + " from " + table;
		List<Record> rows = StaticExecutor.getRecordList(cn, sql);
		Map<String, Record> byKey = new LinkedHashMap<String, Record>();
		for (Record r : rows) {
			byKey.put(r.getString("K"), r);
		}
		Map<String, List<Record>> children = new HashMap<String, List<Record>>();
		for (Record r : rows) {
			String parent = r.getString("P");
			Record p = parent == null ? null : byKey.get(parent);
			if (p != null && masterField != null && !Objects.equals(p.getString("M"), r.getString("M"))) {
				p = null;
			}
			String group = p == null ? "root:" + (masterField == null ? "" : r.getString("M")) : p.getString("K");
			children.computeIfAbsent(group, k -> new ArrayList<Record>()).add(r);
		}
		Comparator<Record> order = Comparator.comparingInt((Record r) -> r.get("I") == null ? Integer.MAX_VALUE : r.getInt("I"))
				.thenComparing(r -> r.getString("S") == null ? "" : r.getString("S"))
				.thenComparing(r -> r.getString("K"));
		Map<String, String> serials = new HashMap<String, String>();
		Map<String, Integer> levels = new HashMap<String, Integer>();
		Map<String, List<String>> ancestors = new HashMap<String, List<String>>();
		List<String> queue = new ArrayList<String>();
		for (Map.Entry<String, List<Record>> entry : children.entrySet()) {
			if (entry.getKey().startsWith("root:")) {
				number(entry.getValue(), order, null, 0, new ArrayList<String>(), serials, levels, ancestors, queue);
			}
		}
		int q = 0;
		for (; q < queue.size(); q++) {
			String key = queue.get(q);
			List<Record> list = children.get(key);
			if (list != null) {
				number(list, order, serials.get(key), levels.get(key), ancestors.get(key), serials, levels, ancestors, queue);
			}
		}
		// rows in a cycle are reached from no root: one row of each cycle becomes a root, the others follow it
		for (Record r : rows) {
			if (!serials.containsKey(r.getString("K"))) {
				Set<String> seen = new HashSet<String>();
				Record c = r;
				while (seen.add(c.getString("K"))) {
					c = byKey.get(c.getString("P"));
				}
				String root = c.getString("K");
				List<Record> roots = children.computeIfAbsent("root:" + (masterField == null ? "" : c.getString("M")),
						k -> new ArrayList<Record>());
				roots.add(c);
				String number = String.valueOf(roots.size());
				while (number.length() < 4) {
					number = "0" + number;
				}
				serials.put(root, number);
				levels.put(root, 1);
				ancestors.put(root, new ArrayList<String>(Arrays.asList(root)));
				queue.add(root);
				for (; q < queue.size(); q++) {
					String key = queue.get(q);
					List<Record> list = children.get(key);
					if (list != null) {
						number(list, order, serials.get(key), levels.get(key), ancestors.get(key), serials, levels, ancestors, queue);
					}
				}
			}
		}
		String update = "update " + table + " set " + levelField + " = ?, " + serialField + " = ? where " + keyField + " = ?";
		for (Record r : rows) {
			String key = r.getString("K");
			if (!Objects.equals(serials.get(key), r.getString("S")) || r.get("L") == null || r.getInt("L") != levels.get(key)) {
				StaticExecutor.execute(cn, update, levels.get(key), serials.get(key), r.get("K"));
			}
		}
		String adTable = (table.length() > 28 ? table.substring(0, 28) : table) + "Ad";
		if (DatabaseInspector.getInstance(cn).tableExists(adTable)) {
			StaticExecutor.execute(cn, "delete from " + adTable);
			String insert = "insert into " + adTable + " (FAncestorId, FDescendantId) values (?, ?)";
			for (Record r : rows) {
				String key = r.getString("K");
				for (String ancestor : ancestors.get(key)) {
					StaticExecutor.execute(cn, insert, byKey.get(ancestor).get("K"), r.get("K"));
				}
			}
		}
	}

	private static void number(List<Record> siblings, Comparator<Record> order, String parentSerial, int parentLevel,
			List<String> parentAncestors, Map<String, String> serials, Map<String, Integer> levels,
			Map<String, List<String>> ancestors, List<String> queue) {
		siblings.sort(order);
		int width = Math.max(4, String.valueOf(siblings.size()).length());
		for (int i = 0; i < siblings.size(); i++) {
			String key = siblings.get(i).getString("K");
			if (serials.containsKey(key)) {
				continue;
			}
			String number = String.valueOf(i + 1);
			while (number.length() < width) {
				number = "0" + number;
			}
			serials.put(key, parentSerial == null ? number : parentSerial + "." + number);
			levels.put(key, parentLevel + 1);
			List<String> list = new ArrayList<String>(parentAncestors);
			list.add(key);
			ancestors.put(key, list);
			queue.add(key);
		}
	}

	/**
	 * Adds the mirrored row of every relation that lacks one: the units, names, fields, delete
	 * actions and privilege types of sides 1 and 2 swapped, the other columns copied, each row
	 * pointing at the other through FOppositeId (a row that names an opposite id which is missing
	 * gets its mirror under that id).
	 */
	private static void complementRelations(Connection cn) {
		List<Record> rows = StaticExecutor.getRecordList(cn, "select * from TsRelation");
		Set<String> ids = new HashSet<String>();
		for (Record r : rows) {
			ids.add(r.getString("FId"));
		}
		for (Record r : rows) {
			UUID oppositeId = r.getUuid("FOppositeId");
			if (oppositeId != null && ids.contains(oppositeId.toString())) {
				continue;
			}
			boolean newId = oppositeId == null;
			if (newId) {
				oppositeId = UUID.randomUUID();
			}
			// column labels come in the database's case (upper case on H2): FId must replace FID
			Map<String, Object> mirror = new java.util.TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (String column : r.keySet()) {
				mirror.put(column, r.get(mirrorColumn(column, r.keySet())));
			}
			mirror.put("FId", oppositeId);
			mirror.put("FOppositeId", r.get("FId"));
			mirror.put("FName", r.get("FOppositeName"));
			mirror.put("FOppositeName", r.get("FName"));
			StringBuilder columns = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			for (String column : mirror.keySet()) {
				identifier("complementRelations", column);
				if (columns.length() > 0) {
					columns.append(", ");
					marks.append(", ");
				}
				columns.append(column);
				marks.append('?');
			}
			StaticExecutor.execute(cn, "insert into TsRelation (" + columns + ") values (" + marks + ")", mirror.values().toArray());
			ids.add(oppositeId.toString());
			if (newId) {
				StaticExecutor.execute(cn, "update TsRelation set FOppositeId = ? where FId = ?", oppositeId, r.get("FId"));
			}
		}
	}

	/**
	 * the column of the other side: X1 for X2 and X2 for X1 when both exist, the column itself
	 * otherwise
	 */
	private static String mirrorColumn(String column, Set<String> columns) {
		if (column.endsWith("1") || column.endsWith("2")) {
			String other = column.substring(0, column.length() - 1) + (column.endsWith("1") ? "2" : "1");
			if (columns.contains(other)) {
				return other;
			}
		}
		return column;
	}

	/**
	 * Sets the unit flags that follow from other rows: a unit supports workflow when a workflow
	 * names it, and is a slave unit when it has a master unit.
	 */
	private static void refreshUnits(Connection cn) {
		DatabaseInspector inspector = DatabaseInspector.getInstance(cn);
		String workflowTable = StaticExecutor.getString(cn, "select FTable from TsUnit where FId = ?", WorkflowHome.UNIT_ID);
		if (workflowTable != null && IDENTIFIER.matcher(workflowTable).matches() && inspector.columnExists(workflowTable, "FUnitId")
				&& inspector.columnExists("TsUnit", "FSupportWorkflow")) {
			StaticExecutor.execute(cn, "update TsUnit set FSupportWorkflow = case when exists (select 1 from " + workflowTable
					+ " W where W.FUnitId = TsUnit.FId) then 1 else 0 end");
		}
		if (inspector.columnExists("TsUnit", "FIsSlaveUnit") && inspector.columnExists("TsUnit", "FMasterUnitId")) {
			StaticExecutor.execute(cn, "update TsUnit set FIsSlaveUnit = case when FMasterUnitId is null then 0 else 1 end");
		}
	}
}
