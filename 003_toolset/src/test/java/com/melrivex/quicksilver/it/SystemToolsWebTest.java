/*
 * Drives the system tools over HTTP with an administrator client, then checks the effects both in
 * the JSON answers and straight in the database over JDBC. Requests go through call for .page,
 * .file and .script answers and through client.data for JSON methods, with ok and fails judging
 * the "_failed" flag. save posts records to a unit's save method and returns the first new id.
 * count, update and waitFor bypass the server; waitFor polls once a second for work that the
 * server finishes after answering. The tests run in their @Order sequence and share one database,
 * so rows and tables made by an earlier test are still there for later ones.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The system tools over HTTP as the browser calls them: dictionaries, parameters, languages and text
 * resources, logs, timers, the monitor and database marks.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class SystemToolsWebTest {

	/**
	 * Package prefix for the Java timer routines; each JavaClass row in the first test appends a
	 * simple class name to it.
	 */
	private static final String TIMER = "com.melrivex.quicksilver.handler.timer.";

	/**
	 * JUnit makes a new instance for each test method by default, so every test logs in afresh
	 * with its own administrator session.
	 */
	private final QsTestEnvironment.Client client = new QsTestEnvironment.Client().loginAsAdministrator();

	/** A .page, .file or .script answer (the arguments as the "args" parameter, plus extra parameters). */
	static HttpResponse<String> call(QsTestEnvironment.Client c, String path, JSONObject args, String extra) {
		// The arguments travel as one URL-encoded JSON value in "args"; extra is appended
		// unchanged, so it must already be encoded. For example path "Qs.X.page" with {} gives
		// "/Qs.X.page?args=%7B%7D", and a null extra adds nothing.
		return c.get("/" + path + "?args=" + URLEncoder.encode(args.toString(), StandardCharsets.UTF_8)
				+ (extra == null ? "" : "&" + extra));
	}

	/**
	 * An answer without "_failed" passes, because optBoolean gives false for a missing key; on
	 * failure the whole answer becomes the assertion message.
	 */
	static JSONObject ok(JSONObject answer) {
		assertFalse(answer.optBoolean("_failed"), answer.toString());
		return answer;
	}

	/**
	 * Both the flag and the exact message code must match; a missing message reads as "" and fails
	 * the comparison.
	 */
	static void fails(JSONObject answer, String message) {
		assertTrue(answer.optBoolean("_failed"), answer.toString());
		assertEquals(message, answer.optString("message"), answer.toString());
	}

	/**
	 * All records go in one "data" array, but only the first new id is returned, so the ids of the
	 * other records are lost to the caller.
	 */
	static String save(QsTestEnvironment.Client c, String unit, JSONObject... records) {
		JSONObject answer = ok(c.data("Qs." + unit + ".save", new JSONObject().put("data", new JSONArray(records))));
		return answer.getJSONArray("entityIds").getString(0);
	}

	/**
	 * Reads the first column of the first row, so the query must return at least one row; an
	 * aggregate count always does. Each call opens and closes its own connection.
	 */
	static long count(String sql) throws SQLException {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database());
				Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Runs the statement directly, bypassing the server; settings changed this way are only seen
	 * after the server's cache is cleared, as the fifth test does.
	 */
	static void update(String sql) throws SQLException {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement()) {
			s.execute(sql);
		}
	}

	/**
	 * Polls up to the given number of times, one second apart, and accepts any count at or above
	 * expected. With 40 it checks at most 40 times, roughly 40 seconds plus query time. It returns
	 * false instead of failing so that the caller's assertion can carry its own message.
	 */
	static boolean waitFor(String sql, long expected, int seconds) throws Exception {
		for (int i = 0; i < seconds; i++) {
			if (count(sql) >= expected) {
				return true;
			}
			Thread.sleep(1000);
		}
		return false;
	}

	/**
	 * Takes alternating keys and values; an odd count throws at pairs[i + 1] and a non-String key
	 * throws on the cast. A Java null value makes org.json drop the key, which is why callers pass
	 * JSONObject.NULL to keep it.
	 */
	private JSONObject rec(Object... pairs) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put((String) pairs[i], pairs[i + 1]);
		}
		return json;
	}

	@Test
	@Order(1)
	public void timersRunWhenTheyFireAndByHand() throws Exception {
		// Each row holds the timer type, the routine (SQL text or a class name) and its JSON
		// arguments or null; the sleep routine runs for one second.
		String[][] routines = { { "Sql", "update TsTimer set FMonthEnd = 0 where FName = 'T19-Sql'", null },
				{ "JavaClass", TIMER + "SleepRoutine", "{\"seconds\":1}" }, { "JavaClass", TIMER + "SessionCheckRoutine", null },
				{ "JavaClass", TIMER + "AutoPushRoutine", null }, { "JavaClass", TIMER + "SystemDailyRoutine", null },
				{ "JavaClass", TIMER + "SolrIndexRebuildRoutine", "{\"unitCode\":\"Qs.Dictionary\"}" } };
		JSONArray data = new JSONArray();
		for (String[] r : routines) {
			// The name is cut from the routine: the regex removes everything up to the last dot,
			// the word "Routine", and everything from the first space on. For example
			// "...timer.SleepRoutine" becomes "T19-Sleep", and the SQL row keeps only its text
			// before the first space. Every timer fires every 2 seconds from a fixed base time.
			data.put(rec("FName", "T19-" + r[1].replaceAll(".*\\.|Routine| .*", ""), "FType", r[0], "FRoutine", r[1],
					"FArguments", r[2] == null ? JSONObject.NULL : r[2], "FBaseTime", "2026-01-01 00:00:00",
					"FIntervalType", "second", "FIntervalLength", 2, "FEnabled", true));
		}
		// The ids come back in the order of the routines, so index 1 is the sleep timer used
		// further on.
		JSONArray ids = ok(client.data("Qs.Timer.save", new JSONObject().put("data", data))).getJSONArray("entityIds");
		// Counts distinct timers with at least one successful automatic run, so repeated firings
		// of one timer count once and all six timers must have run.
		String ok = "select count(distinct FTimerId) from TsTimerLog l join TsTimer t on t.FId = l.FTimerId"
				+ " where t.FName like 'T19-%' and FStatus = 'Success' and FCallType = 'Auto'";
		assertTrue(waitFor(ok, routines.length, 40), "each routine runs when its timer fires");
		// Every timer is disabled before the manual checks so that automatic runs stop; a second
		// disable of the sleep timer is then refused as already disabled.
		for (int i = 0; i < ids.length(); i++) {
			ok(client.data("Qs.Timer.disable", rec("timerId", ids.get(i))));
		}
		String sleep = ids.getString(1);
		fails(client.data("Qs.Timer.disable", rec("timerId", sleep)), "E-Qs-Timer-AlreadyDisabled");
		// The manual run sleeps one second. At 300 ms it is still in progress on this node, and
		// once its Manual success log exists it is no longer running.
		ok(client.data("Qs.Timer.runManually", rec("timerId", sleep)));
		Thread.sleep(300);
		assertTrue(ok(client.data("Qs.Timer.isRunningOnThisClusterNode", rec("timerId", sleep))).getBoolean("running"));
		assertTrue(waitFor("select count(*) from TsTimerLog where FCallType = 'Manual' and FStatus = 'Success' and FTimerId = '"
				+ sleep + "'", 1, 10));
		assertFalse(ok(client.data("Qs.Timer.isRunningOnThisClusterNode", rec("timerId", sleep))).getBoolean("running"));
		// A monthly interval with the "Complement" startup action is refused with the invalid
		// interval type code.
		fails(client.data("Qs.Timer.save", new JSONObject().put("data", new JSONArray().put(rec("FName", "T19-Bad",
				"FType", "Sql", "FRoutine", "select 1", "FBaseTime", "2026-01-01 00:00:00", "FIntervalType", "month",
				"FIntervalLength", 1, "FSystemStartupAction", "Complement")))), "E-Qs-Timer-InvalidIntervalType");
		JSONObject list = ok(client.data("Qs.TimerLog.getListData", new JSONObject()));
		assertTrue(list.getJSONObject("data").getJSONArray("records").length() > 0, list.toString());
	}

	@Test
	@Order(2)
	public void dictionariesComboBoxesAndSqlExport() throws Exception {
		// FTextAsValue false; the items below carry values that differ from their texts.
		String id = save(client, "Dictionary", rec("FName", "T19 颜色", "FTextAsValue", false));
		// the items are added and listed on the Items page of the dictionary
		JSONObject items = rec("relationId", UserJobsTest.query("select FRelationId from TsPage where FCode = 'Qs.Dictionary.DictionaryItemList'"),
				"masterEntityId", id);
		// items is copied through its text form so that adding "data" does not change it; the
		// unchanged items object is reused as the list arguments in the next call.
		ok(client.data("Qs.DictionaryItem.save", new JSONObject(items.toString()).put("data", new JSONArray()
				.put(rec("FValue", "R", "FText", "Red", "FEnabled", true, "FIndex", 1))
				.put(rec("FValue", "G", "FText", "Green", "FEnabled", true, "FIndex", 2))
				.put(rec("FValue", "G1", "FText", "Dark green", "FParentValue", "G", "FEnabled", true, "FIndex", 3)))));
		assertEquals(3, ok(client.data("Qs.DictionaryItem.getListData", items)).getJSONObject("data").getJSONArray("records").length());
		// Without parentValue all three items come back, the child included, with "Red" (FIndex 1)
		// first.
		JSONArray all = ok(client.data("Qs.Dictionary.getComboBoxItemsJson", rec("dictionaryId", id))).getJSONArray("data");
		assertEquals(3, all.length(), all.toString());
		assertEquals("Red", all.getJSONObject(0).getString("text"));
		// parentValue "G" narrows the answer to the children of Green, so "G1" comes first.
		JSONArray under = ok(client.data("Qs.Dictionary.getComboBoxItemsJson", rec("dictionaryId", id, "parentValue", "G")))
				.getJSONArray("data");
		assertEquals("G1", under.getJSONObject(0).getString("value"), under.toString());
		String page = call(client, "Qs.Dictionary.MobileSelect.page", rec("dictionaryId", id), null).body();
		assertTrue(page.contains("\"Dark green\""), page);
		// The export is SQL text; the non-ASCII dictionary name must appear unchanged in the
		// insert statement.
		String sql = call(client, "Qs.Dictionary.export.file", rec("dictionaryId", id), null).body();
		assertTrue(sql.contains("insert into TsDictionary set") && sql.contains("FName='T19 颜色'") && sql.contains("FText='Green'"), sql);
		// Deleting the dictionary also removes its items, as the count of zero shows.
		ok(client.data("Qs.Dictionary.delete", rec("entityIds", new JSONArray().put(id))));
		assertEquals(0, count("select count(*) from TsDictionaryItem where FDictionaryId = '" + id + "'"));
		// Leaving out dictionaryId fails with the missing JSON value code.
		fails(client.data("Qs.Dictionary.getComboBoxItemsJson", new JSONObject()), "E-Basic-JsonValueMissing");
	}

	@Test
	@Order(3)
	public void systemAndPersonalParameters() {
		// The second group has the first as its parent, which puts it at level 2 in the dropdown
		// below.
		String group = save(client, "ParameterGroup", rec("FName", "T19 Mail", "FIndex", 1));
		String sub = save(client, "ParameterGroup", rec("FName", "T19 Smtp", "FParentId", group, "FIndex", 1));
		// T19Host is system-only and sits in the sub group; T19PageSize applies to both system and
		// user and sits in the top group. save returns only the first id, and it is not used.
		save(client, "ParameterDefinition",
				rec("FCode", "T19Host", "FName", "Mail host", "FType", "InputBox-Text", "FParameterGroupId", sub,
						"FRange", "System", "FVisible", true, "FColSpan", 1, "FRowSpan", 1, "FIndex", 1),
				rec("FCode", "T19PageSize", "FName", "Page size", "FType", "InputBox-Integer", "FParameterGroupId", group,
						"FRange", "SystemAndUser", "FVisible", true, "FColSpan", 1, "FRowSpan", 1, "FIndex", 2));
		JSONArray groups = ok(client.data("Qs.ParameterGroup.getDropdownJson", rec("level", 2))).getJSONArray("data");
		assertTrue(groups.toString().contains("\"text\":\"T19 Smtp\"") && groups.toString().contains("\"level\":2"), groups.toString());
		// Values are posted as strings keyed by parameter code, the integer one included.
		ok(client.data("Qs.Parameter.save", new JSONObject().put("isUser", false)
				.put("data", rec("T19Host", "smtp.example.org", "T19PageSize", "20"))));
		// With isUser true only T19PageSize is saved, as the administrator's own value of 50.
		ok(client.data("Qs.Parameter.save", new JSONObject().put("isUser", true).put("data", rec("T19PageSize", "50"))));
		String system = call(client, "Qs.Parameter.Config.page", rec("isUser", false), null).body();
		assertTrue(system.contains("\"group2\": \"T19 Smtp\"") && system.contains("\"T19Host\": \"smtp.example.org\""), system);
		// The personal page shows the user's 50 as a number and leaves out the system-only
		// T19Host.
		String personal = call(client, "Qs.Parameter.Config.page", rec("isUser", true), null).body();
		assertTrue(personal.contains("\"T19PageSize\": 50") && !personal.contains("T19Host"), personal);
		String sql = call(client, "Qs.Parameter.exportSql.file", new JSONObject(), null).body();
		// (?s) lets . cross line breaks, and " +" allows any padding between the key and value
		// columns.
		assertTrue(sql.matches("(?s).*FKey='T19Host', +FValue='smtp.example.org'.*"), sql);
		sql = call(client, "Qs.ParameterDefinition.exportSql.file", new JSONObject(), null).body();
		// The export lists T19PageSize (top group, FIndex 2) before T19Host (sub group, FIndex 1).
		assertTrue(sql.indexOf("FCode='T19PageSize'") < sql.indexOf("FCode='T19Host'"), sql);
		// A value of 501 characters is refused with the value-too-long code.
		fails(client.data("Qs.Parameter.save", new JSONObject().put("isUser", false).put("data", rec("T19Host", "x".repeat(501)))),
				"E-Qs-Parameter-ValueTooLong");
	}

	@Test
	@Order(4)
	public void languagesViewsAndTextResources() throws Exception {
		// Only de-de has a font family; the font CSS script turns it into a body rule.
		String de = save(client, "Language", rec("FCode", "de-de", "FName", "Deutsch", "FEnglishName", "German",
				"FFontFamily", "Arial", "FDefault", false));
		save(client, "Language", rec("FCode", "fr-fr", "FName", "Francais", "FEnglishName", "French", "FDefault", false));
		// Saving a second language with the code de-de is refused with the code-exists error.
		fails(client.data("Qs.Language.save", new JSONObject().put("data", new JSONArray().put(rec("FCode", "de-de",
				"FName", "Again")))), "E-Qs-Language-CodeExist");
		assertTrue(call(client, "Qs.Language.getFontCss.script", rec("language", "de-de"), null).body()
				.contains("body {font-family:Arial}"));
		// The id of en-us is read directly so the default can be switched back once the check is
		// done.
		String en = null;
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select FId from TsLanguage where FCode = 'en-us'")) {
			rs.next();
			en = rs.getString(1);
		}
		// After setDefault exactly one row is default and has the code de-de; en-us is then
		// restored so later lookups see it as default again.
		ok(client.data("Qs.Language.setDefault", rec("languageId", de)));
		assertEquals(1, count("select count(*) from TsLanguage where FDefault = 1 and FCode = 'de-de'"));
		ok(client.data("Qs.Language.setDefault", rec("languageId", en)));
		// a translatable field gives every language its view of the unit's table
		String fieldId = null;
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select FId from TsField where FUnitId = (select FId from TsUnit where"
						+ " FCode = 'Qs.ParameterGroup') and FName = 'FName'")) {
			rs.next();
			fieldId = rs.getString(1);
		}
		// The field's own getItem answer is saved back with FSupportI18n set; the server then
		// creates a view for each language, named "~L", the code without its hyphen and the table,
		// so de-de gives "~LdedeTsParameterGroup".
		JSONObject field = ok(client.data("Qs.Field.getItem", rec("entityId", fieldId))).put("FSupportI18n", true);
		save(client, "Field", field);
		assertEquals(1, count("select count(*) from information_schema.views where table_schema = database()"
				+ " and table_name = '~LdedeTsParameterGroup'"));
		JSONArray groups = ok(client.data("Qs.ParameterGroup.getDropdownJson", rec("level", 1))).getJSONArray("data");
		assertTrue(groups.length() > 0, groups.toString());
		ok(client.data("Qs.Language.reloadI18nResource", rec("isSystem", true)));
		ok(client.data("Qs.Language.reloadI18nResource", rec("isSystem", false)));
		// A body starting with "PK" is a zip archive; it holds one workbook per translatable
		// table.
		HttpResponse<String> zip = call(client, "Qs.Language.downloadI18nResource.file", rec("isSystem", false), null);
		assertTrue(zip.body().startsWith("PK") && zip.body().contains("TsParameterGroup.xlsx"), zip.headers().toString());
		// texts looked up before they exist answer their keys, until they are created
		QsTestEnvironment.Client anonymous = new QsTestEnvironment.Client();
		JSONObject keys = new JSONObject().put("keys", new JSONArray().put("T19.Hello").put("T19.None"));
		// A key with no text yet answers its own code, which is the key prefixed with "T.":
		// "T19.Hello" gives "T.T19.Hello".
		assertEquals("T.T19.Hello", ok(anonymous.data("Qs.TextResource.getText", keys)).getJSONArray("text").getString(0));
		call(client, "Qs.TextResource.getFullScript.script", rec("language", "en-us"), null);
		// Texts are stored under the "T."-prefixed code; the full script lists them without the
		// prefix, as "T19.Bye".
		save(client, "TextResource", rec("FCode", "T.T19.Hello", "FValue", "Hello"), rec("FCode", "T.T19.Bye", "FValue", "Bye"));
		JSONArray texts = ok(anonymous.data("Qs.TextResource.getText", keys)).getJSONArray("text");
		// Once created, a key answers its value, while the key that still has no text keeps
		// answering its prefixed code.
		assertEquals("[\"Hello\",\"T.T19.None\"]", texts.toString());
		String script = call(client, "Qs.TextResource.getFullScript.script", rec("language", "en-us"), null).body();
		assertTrue(script.startsWith("Utility.loadAllTexts(") && script.contains("\"T19.Bye\":\"Bye\""), script);
	}

	@Test
	@Order(5)
	public void businessEventLoginSqlLogs() throws Exception {
		// The business log flag is set in the table directly, so the unit cache is cleared for the
		// server to read it.
		update("update TsUnit set FSupportBusinessLog = 1 where FCode = 'Qs.Dictionary'");
		ok(client.data("Qs.Monitor.clearCache", new JSONObject()));
		// Saving with an existing FId updates that record, which logs an Update after the Create.
		String id = save(client, "Dictionary", rec("FName", "T19 Sizes"));
		save(client, "Dictionary", rec("FId", id, "FName", "T19 Sizes 2"));
		// The log entries may be written after the answer returns, so both are polled for up to 5
		// seconds.
		assertTrue(waitFor("select count(*) from TsBusinessLog where FEntityId = '" + id + "' and FOperation in ('Create', 'Update')",
				2, 5));
		// The pageCode parameter is passed as an extra query parameter beside the args.
		HttpResponse<String> list = call(client, "Qs.BusinessLog.getListData.data", rec("masterEntityId", id),
				"pageCode=Qs.BusinessLog.List");
		assertTrue(list.body().contains("\"FOperation\":\"Update\"") && list.body().contains(id), list.body());
		QsTestEnvironment.Client anonymous = new QsTestEnvironment.Client();
		// The anonymous and logged-in events are both stored with FPosition 'Front', giving the
		// count of 2 below; the one without a name is refused.
		ok(anonymous.data("Qs.EventLog.log", rec("level", "Error", "name", "T19 crash", "description", "stack")));
		ok(client.data("Qs.EventLog.log", rec("level", "Info", "name", "T19 open")));
		fails(client.data("Qs.EventLog.log", rec("level", "Info")), "E-Basic-JsonValueMissing");
		assertEquals(2, count("select count(*) from TsEventLog where FName like 'T19%' and FPosition = 'Front'"));
		assertTrue(call(client, "Qs.LoginLog.getListData.data", new JSONObject(), "pageCode=Qs.LoginLog.List").body()
				.contains("\"FAction\":\"Login\""));
		// The count taken before the call lets the wait accept the one new log row whenever it is
		// written.
		long before = count("select count(*) from TsSqlExecuteLog");
		ok(client.data("Qs.Misc.executeSql", rec("sql", "select count(*) from TsEventLog")));
		assertTrue(waitFor("select count(*) from TsSqlExecuteLog", before + 1, 5));
		JSONObject sqlLogs = ok(client.data("Qs.SqlExecuteLog.getListData", new JSONObject()));
		assertTrue(sqlLogs.getJSONObject("data").getJSONArray("records").length() > 0, sqlLogs.toString());
		ok(client.data("Qs.SqlUpgradeLog.getListData", new JSONObject()));
	}

	@Test
	@Order(6)
	public void monitorPerformanceCacheAndNodeHealth() throws Exception {
		// This environment runs a single node with clustering off.
		assertTrue(call(client, "Qs.Monitor.Performance.page", new JSONObject(), null).body().contains("\"isClusterEnabled\": false"));
		// Without a type the performance list covers DAO calls; type "Action" gives actions, such
		// as the dictionary saves done earlier.
		JSONArray dao = ok(client.data("Qs.Monitor.getPerformanceListDataJson", new JSONObject())).getJSONArray("data");
		assertTrue(dao.toString().contains("\"code\":\"Qs.Dictionary.Dao."), dao.toString());
		JSONArray actions = ok(client.data("Qs.Monitor.getPerformanceListDataJson", rec("type", "Action"))).getJSONArray("data");
		assertTrue(actions.toString().contains("Qs.Dictionary.Action.save"), actions.toString());
		HttpResponse<String> xlsx = call(client, "Qs.Monitor.exportPerformance.file", new JSONObject(), null);
		assertTrue(xlsx.body().startsWith("PK"), xlsx.headers().toString());
		JSONArray cache = ok(client.data("Qs.Monitor.getCacheListDataJson", new JSONObject())).getJSONArray("data");
		assertTrue(cache.toString().contains("\"region\":\"qs_unit\""), cache.toString());
		assertTrue(call(client, "Qs.Monitor.CacheTree.page", new JSONObject(), null).body().contains("\"treeJson\""));
		assertTrue(call(client, "Qs.Monitor.exportCache.file", new JSONObject(), null).body().startsWith("PK"));
		ok(client.data("Qs.Monitor.clearCache", new JSONObject()));
		// the node collects its health once a minute
		assertTrue(waitFor("select count(*) from TsClusterNodePerformance", 1, 70));
		String node = null;
		// Only a node that has recorded its OS name is taken.
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select FId from TsClusterNode where FOsName is not null")) {
			assertTrue(rs.next());
			node = rs.getString(1);
		}
		JSONObject chart = ok(client.data("Qs.ClusterNode.getChartData", rec("nodeId", node)));
		assertTrue(chart.getJSONObject("performance").getJSONArray("items").getJSONObject(0).getInt("jvmMemoryUsed") > 0,
				chart.toString());
	}

	@Test
	@Order(7)
	public void databaseMarksAndTheirDiff() throws Exception {
		// An empty record marks the current state of the database; the second mark is taken after
		// a new dictionary row and a table made outside the server.
		String first = save(client, "DatabaseMark", new JSONObject());
		save(client, "Dictionary", rec("FName", "T19 Fruits"));
		update("create table TxT19Mark (FId char(36) primary key, FName varchar(50))");
		String second = save(client, "DatabaseMark", new JSONObject());
		// The ids are sent newer first; the diff SQL must carry the new table and the new
		// dictionary row.
		String diff = call(client, "Qs.DatabaseMark.exportDiffSqlContent.file",
				new JSONObject().put("entityIds", new JSONArray().put(second).put(first)), null).body();
		assertTrue(diff.contains("create table TxT19Mark") && diff.contains("FName='T19 Fruits'"), diff);
		// Saving TxT19Mark as an ignored table removes its create statement from the same diff run
		// again; the configuration also maps TsDictionary to FName.
		ok(client.data("Qs.DatabaseMark.saveConfig", new JSONObject().put("ignoreTables", new JSONArray().put("TxT19Mark"))
				.put("duplicationConfigsMap", new JSONObject().put("TsDictionary", new JSONArray().put("FName")))));
		String config = call(client, "Qs.DatabaseMark.CompareConfig.page", new JSONObject(), null).body();
		assertTrue(config.contains("TxT19Mark"), config);
		diff = call(client, "Qs.DatabaseMark.exportDiffSqlContent.file",
				new JSONObject().put("entityIds", new JSONArray().put(second).put(first)), null).body();
		assertFalse(diff.contains("create table TxT19Mark"), diff);
	}
}
