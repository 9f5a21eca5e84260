/*
 * Exercises the workflow engine end to end over HTTP, checking each result both through the
 * answers and through direct SQL on the test database. createUnit runs once before the tests: it
 * logs in a shared client, saves the Ft.Order unit and inserts two users, and every test reuses
 * the static client and unitId. Helper methods wrap the client so that an answer must succeed or
 * fail, pages must not show errors, and database values can be read or polled for work done on
 * other threads. Every test except the workflow-definition test creates its own orders, so its
 * assertions concern only those records.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Workflows over HTTP. A business unit with workflow support (Ft.Order, created through
 * Qs.Unit.save, which also makes its default workflow Ft.Order.Audit) carries the records; the
 * default licence lets only the administrator be created, so the two other users (participants
 * and deputies) are written to the database directly.
 */
public class WorkflowTest {

	/**
	 * Fixed ids of the two directly inserted users; the tests use them as clone, transfer and
	 * deputy targets and in message lookups.
	 */
	private static final String ALICE = "11111111-0000-4000-8000-00000000000a";

	private static final String BOB = "11111111-0000-4000-8000-00000000000b";

	/**
	 * Shared client that createUnit logs in; every helper call goes through it.
	 */
	private static QsTestEnvironment.Client client;

	/**
	 * Id of the saved Ft.Order unit, needed when saving workflows and when listing a record's
	 * processes.
	 */
	private static String unitId;

	@BeforeAll
	public static void createUnit() {
		// loginAsAdministrator yields the client itself, which is stored for all tests.
		client = new QsTestEnvironment.Client().loginAsAdministrator();
		// FSupportWorkflow makes the unit carry workflow records; FTable and the field names are
		// the FtOrder table and columns that the SQL checks below query.
		JSONObject unit = new JSONObject("{FCode:'Ft.Order', FName:'Ft Order', FTable:'FtOrder', FKeyField:'FId', FKeyType:'Uuid',"
				+ " FNameField:'FName', FEditId:'541c707d-79dd-4dbb-85fc-1a214fd5fce4', FDataSource:'default', FOpenMode:'Tab',"
				+ " FSupportWorkflow:true, FSupportUser:true, FSupportDepartment:true, FRecordCreateInfo:true, FRecordUpdateInfo:true}");
		// The saved unit's id is at index 0 of entityIds.
		unitId = ok(client.data("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(unit))))
				.getJSONArray("entityIds").getString(0);
		// insert ... select copies the administrator's department to the new user; FEnabled and
		// FOnGuard are both set to 1.
		execute("insert into TsUser (FId, FLoginName, FName, FEnabled, FOnGuard, FDepartmentId) select '" + ALICE
				+ "', 'ft-alice', 'Alice', 1, 1, FDepartmentId from TsUser where FLoginName = 'administrator'");
		execute("insert into TsUser (FId, FLoginName, FName, FEnabled, FOnGuard, FDepartmentId) select '" + BOB
				+ "', 'ft-bob', 'Bob', 1, 1, FDepartmentId from TsUser where FLoginName = 'administrator'");
	}

	@Test
	public void defineDrawActivateAndExportWorkflow() {
		// Created with status Disabled; enabling is tried only after an active version exists.
		JSONObject workflow = new JSONObject().put("FUnitId", unitId).put("FCode", "Ft.Order.Check").put("FName", "Check")
				.put("FStatus", "Disabled");
		String workflowId = ok(data("Qs.Workflow.save", new JSONObject().put("data", new JSONArray().put(workflow))))
				.getJSONArray("entityIds").getString(0);
		// A copy with the same FCode under another name must fail with the duplicate-code message;
		// copying through toString leaves workflow itself unchanged.
		assertEquals("E-Wf-Workflow-CodeExist", fail("Qs.Workflow.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject(workflow.toString()).put("FName", "Other")))));
		JSONObject byId = new JSONObject().put("workflowId", workflowId);
		// no active version yet: enabling is refused
		assertEquals("E-Wf-Workflow-NoDefaultActiveVersion", fail("Qs.Workflow.enable", byId));

		// the designer opens an empty chart, saves the drawing as an active version, reopens it
		assertTrue(page("Qs.WfVersion.Chart", new JSONObject().put("masterEntityId", workflowId)).contains("\"unitId\""));
		// setActive true makes this first version Active at once; the answer carries its
		// versionId.
		String versionId = ok(data("Qs.WfVersion.save", version(workflowId).put("setActive", true))).getString("versionId");
		// masterEntityId above opened a new chart for the workflow, while entityId here reopens
		// the saved version.
		String chart = page("Qs.WfVersion.Chart", new JSONObject().put("entityId", versionId));
		// Both the Check node and the L2 line from version() must come back in the reopened chart.
		assertTrue(chart.contains("\"code\": \"Check\"") && chart.contains("\"code\": \"L2\""), chart);
		assertEquals("Active", value("select FStatus from TwVersion where FId = '" + versionId + "'"));
		// A second version is saved without setActive and then activated, which must turn the
		// first one Expired; ordering by FVersion gives Expired,Active.
		String second = ok(data("Qs.WfVersion.save", version(workflowId))).getString("versionId");
		ok(data("Qs.WfVersion.setActive", new JSONObject().put("versionId", second)));
		assertEquals("Expired,Active", value("select group_concat(FStatus order by FVersion) from TwVersion where FWorkflowId = '"
				+ workflowId + "'"));
		// With an active version, the enable call that was refused earlier now succeeds.
		ok(data("Qs.Workflow.enable", byId));
		assertEquals("Enabled", value("select FStatus from TwWorkflow where FId = '" + workflowId + "'"));
		ok(data("Qs.Workflow.disable", byId));
		assertEquals("Disabled", value("select FStatus from TwWorkflow where FId = '" + workflowId + "'"));

		// node, line, button and version settings pages
		assertTrue(page("Qs.WfNode.Config", new JSONObject().put("type", "Manual").put("unitId", unitId)).contains("buttonTypes"));
		assertTrue(page("Qs.WfLine.Config", new JSONObject()).contains("basicFormTitle"));
		assertTrue(page("Qs.WfButton.Config", new JSONObject().put("type", "Button")).contains("basicFormTitle"));
		assertTrue(page("Qs.WfVersion.Config", new JSONObject().put("basic", new JSONObject())).contains("defaultNotices"));

		// The export answers a file body; as with page calls, args are URL-encoded JSON, and the
		// body must hold the workflow code, node table and line code.
		String sql = client.get("/Qs.Workflow.export.file?args=" + enc(byId.toString())).body();
		assertTrue(sql.contains("Ft.Order.Check") && sql.contains("TwNode") && sql.contains("L2"), sql);
	}

	@Test
	public void listAndFormOfTheUnit() {
		String order = orders("Shown A")[0];
		assertTrue(ok(data("Ft.Order.getListData", new JSONObject())).toString().contains(order));
		assertTrue(page("Ft.Order.Form", new JSONObject().put("entityId", order)).contains("Shown A"));
	}

	@Test
	public void startFollowSuspendResumeTerminateProcess() {
		String[] orders = orders("Start A", "Start B");
		// Submitting both orders starts one process each under the default workflow
		// Ft.Order.Audit; the test takes processIds index 0 as the process of orders[0].
		JSONObject started = ok(data("Ft.Order.submit", new JSONObject().put("entityIds", new JSONArray(orders))));
		String first = started.getJSONArray("processIds").getString(0);
		// A submitted record moves to status Auditing.
		assertEquals("Auditing", value("select FStatus from FtOrder where FId = '" + orders[1] + "'"));
		// A second start on a record that still has a running process is refused.
		assertEquals("E-Wf-Process-HasTerminableItem", fail("Qs.WfProcess.createAndStart",
				new JSONObject().put("workflowCode", "Ft.Order.Audit").put("entityId", orders[0])));

		String chart = page("Qs.WfProcess.ChartAndDetail", new JSONObject().put("entityId", first));
		assertTrue(chart.contains("\"unitCode\": \"Ft.Order\"") && chart.contains("chartJson"), chart);
		JSONObject byId = new JSONObject().put("processId", first);
		// Suspending works once; suspending the already suspended process fails, and a second
		// terminate fails the same way below.
		ok(data("Qs.WfProcess.suspend", byId));
		assertEquals("E-Wf-Process-CannotSuspend", fail("Qs.WfProcess.suspend", byId));
		ok(data("Qs.WfProcess.resume", byId));
		// listData of prepareDetail is the process history, which must record both the suspend and
		// the resume.
		JSONArray history = ok(data("Qs.WfProcess.prepareDetail", byId)).getJSONArray("listData");
		assertTrue(history.toString().contains("Suspend") && history.toString().contains("Resume"), history.toString());
		ok(data("Qs.WfProcess.terminate", byId));
		assertEquals("E-Wf-Process-CannotTerminate", fail("Qs.WfProcess.terminate", byId));
		// orders[0] has a single process at this point, so index 0 of its list is the one that was
		// terminated.
		JSONArray list = ok(data("Qs.WfProcess.getEntityProcessListJson", new JSONObject().put("unitId", unitId)
				.put("entityId", orders[0]))).getJSONArray("list");
		assertEquals("Terminated", list.getJSONObject(0).getString("FStatus"));
		// a suspended process that is terminated keeps no suspended work item
		JSONObject second = new JSONObject().put("processId", started.getJSONArray("processIds").getString(1));
		ok(data("Qs.WfProcess.suspend", second));
		ok(data("Qs.WfProcess.terminate", second));
		assertEquals("0", value("select count(*) from TwWorkItem where FProcessId = '" + second.getString("processId")
				+ "' and FStatus = 'Suspended'"));
		// the version's terminate event puts the record back to New; a new process can start
		assertEquals("New", value("select FStatus from FtOrder where FId = '" + orders[0] + "'"));
		// Starting again by workflow code now succeeds, which leaves two processes for the record.
		ok(data("Qs.WfProcess.createAndStart", new JSONObject().put("workflowCode", "Ft.Order.Audit").put("entityId", orders[0])));
		assertEquals("2", value("select count(*) from TwProcess where FEntityId = '" + orders[0] + "'"));
	}

	@Test
	public void handleWorkItems() {
		String[] orders = orders("Item A", "Item B");
		ok(data("Ft.Order.submit", new JSONObject().put("entityIds", new JSONArray(orders))));
		JSONObject todo = ok(data("Wf.WorkItem.getHomepageTodoListData", new JSONObject()));
		// The count is a lower bound because open items left by other tests can also appear in the
		// list.
		assertTrue(todo.getInt("totalSize") >= 2, todo.toString());
		// workItem picks the newest Drawn item on each order's process.
		String agree = workItem(orders[0]);
		String back = workItem(orders[1]);
		// Both the desktop and the mobile submit pages must offer isCommentRequired for the Agree
		// result.
		assertTrue(page("Wf.WorkItem.Submit", new JSONObject().put("workItemId", agree).put("result", "Agree"))
				.contains("isCommentRequired"));
		assertTrue(page("Wf.WorkItem.MobileSubmit", new JSONObject().put("workItemId", agree).put("result", "Agree"))
				.contains("isCommentRequired"));
		JSONObject handle = ok(data("Wf.WorkItem.getHandleInformation", new JSONObject().put("workItemId", agree)));
		assertEquals("Ft.Order", handle.getJSONObject("args").getString("unitCode"));

		ok(data("Wf.WorkItem.finish", new JSONObject().put("workItemId", agree).put("result", "Agree").put("comment", "fine")));
		ok(data("Wf.WorkItem.finish", new JSONObject().put("workItemId", back).put("result", "Back").put("comment", "redo")));
		// Agree finishes the process and marks the order Audited; Back puts the order in status
		// Back with a new Drawn item, which workItem fetches next.
		assertEquals("Finished Audited", value("select concat(P.FStatus, ' ', O.FStatus) from TwProcess P join FtOrder O"
				+ " on O.FId = P.FEntityId where O.FId = '" + orders[0] + "'"));
		assertEquals("Back", value("select FStatus from FtOrder where FId = '" + orders[1] + "'"));
		String backItem = workItem(orders[1]);
		// Drawing an item that is already Drawn is refused.
		assertEquals("E-Wf-WorkItem-AlreadyDrawn", fail("Wf.WorkItem.draw", new JSONObject().put("workItemId", backItem)));

		// clone to Alice, transfer to Bob: both get their own item and a "to do" message
		ok(data("Wf.WorkItem.clone", new JSONObject().put("workItemId", backItem).put("userIds", new JSONArray().put(ALICE))
				.put("comment", "help")));
		// The transfer acts on the same item that was just cloned.
		ok(data("Wf.WorkItem.transfer", new JSONObject().put("workItemId", backItem).put("userId", BOB).put("comment", "yours")));
		// Only Drawn items on processes of orders[1] are counted, and their FFromType values
		// sorted must read Clone,Transfer.
		assertEquals("Clone,Transfer", value("select group_concat(W.FFromType order by W.FFromType) from TwWorkItem W join TwProcess P"
				+ " on P.FId = W.FProcessId where P.FEntityId = '" + orders[1] + "' and W.FStatus = 'Drawn'"));
		// Polling is needed because notices are sent on another thread; the like pattern matches
		// the record name at its start and the transfer comment at its end.
		waitFor("select count(*) from TsSystemMessage where FUserId = '" + BOB + "' and FContent like 'To do: Item B%yours'", "1");
		waitFor("select count(*) from TsSystemMessage where FContent = 'Finished: Item A'", "1");

		// generic entity steps of a workflow unit
		JSONObject ids = new JSONObject().put("entityIds", new JSONArray().put(orders[0]));
		// ids is copied through toString before data is added, so the same ids object can be
		// passed unchanged to the later calls.
		ok(data("Ft.Order.assign", new JSONObject(ids.toString()).put("data", new JSONObject().put("FUserId", ALICE))));
		// Assigning sets both the Assigned status and the chosen user on the record.
		assertEquals("Assigned " + ALICE, value("select concat(FStatus, ' ', FUserId) from FtOrder where FId = '" + orders[0] + "'"));
		ok(data("Ft.Order.execute", ids));
		assertEquals("Executing", value("select FStatus from FtOrder where FId = '" + orders[0] + "'"));
		ok(data("Ft.Order.finish", ids));
		assertEquals("Finished", value("select FStatus from FtOrder where FId = '" + orders[0] + "'"));
		// Revise returns a finished order to New so that it can be submitted again.
		ok(data("Ft.Order.revise", ids));
		assertEquals("New", value("select FStatus from FtOrder where FId = '" + orders[0] + "'"));
		ok(data("Ft.Order.submit", ids));
		ok(data("Ft.Order.discard", ids));
		// Discard must mark the order Discarded and terminate its newest process, which is found
		// by ordering on FStartTime descending.
		assertEquals("Discarded Terminated", value("select concat(O.FStatus, ' ', P.FStatus) from FtOrder O join TwProcess P"
				+ " on P.FEntityId = O.FId where O.FId = '" + orders[0] + "' order by P.FStartTime desc limit 1"));
	}

	@Test
	public void instantActivityTimeout() throws InterruptedException {
		// A second workflow of the unit, saved with the code Ft.Order.Quick.
		String workflowId = ok(data("Qs.Workflow.save", new JSONObject().put("data", new JSONArray().put(new JSONObject()
				.put("FUnitId", unitId).put("FCode", "Ft.Order.Quick").put("FName", "Quick"))))).getJSONArray("entityIds").getString(0);
		JSONObject version = version(workflowId).put("setActive", true);
		// the check step waits one second for its participant, then finishes itself as agreed (relevant
		// data hold JSON values)
		version.getJSONArray("nodes").getJSONObject(1).put("FInstant", true).put("FAutoCompleteMode", "FinishActivity")
				.put("FAutoCompleteTimeLength", 1).put("FAutoCompleteTimeType", "Second").put("FAutoCompleteResult", "Agree");
		// Index 1 of nodes in version() is the Check node; the settings above make it an instant
		// activity that finishes itself one second after it starts.
		ok(data("Qs.WfVersion.save", version));
		ok(data("Qs.Workflow.enable", new JSONObject().put("workflowId", workflowId)));
		String[] orders = orders("Quick A");
		// workflowCode selects the Quick workflow instead of the unit's default workflow.
		JSONObject started = ok(data("Ft.Order.submit", new JSONObject().put("entityIds", new JSONArray(orders))
				.put("workflowCode", "Ft.Order.Quick")));
		JSONObject instant = started.getJSONArray("instantActivities").getJSONObject(0);
		// The countdown must not exceed the one-second limit set on the node.
		assertTrue(instant.getLong("countdown") <= 1, instant.toString());
		JSONObject byId = new JSONObject().put("activityId", instant.getString("id"));
		// Asked before the second has passed, the timeout call reports finished false; after
		// sleeping 1.5 s it reports that the activity was finished.
		assertFalse(ok(data("Qs.WfActivity.setInstantActivityTimeout", byId)).getBoolean("finished"));
		Thread.sleep(1500);
		assertTrue(ok(data("Qs.WfActivity.setInstantActivityTimeout", byId)).getBoolean("finished"));
		// The CheckResult relevant data holds the JSON string "Agree", quotes included, next to
		// the Finished status of the process.
		assertEquals("Finished \"Agree\"", value("select concat(P.FStatus, ' ', R.FValue) from TwProcess P join TwRelevantData R"
				+ " on R.FProcessId = P.FId and R.FKey = 'CheckResult' where P.FEntityId = '" + orders[0] + "'"));
	}

	@Test
	public void workflowTimers() {
		String[] orders = orders("Timer A", "Timer B");
		ok(data("Ft.Order.submit", new JSONObject().put("entityIds", new JSONArray(orders))));
		// Alice becomes the deputy of the logged-in administrator.
		ok(data("Qs.Deputy.add", new JSONObject().put("deputyIds", new JSONArray().put(ALICE))));
		// Both timers are saved disabled with a daily interval, so they run only when started by
		// hand below.
		String timeout = timer("Activity timeout", "ActivityTimeoutRoutine");
		String clean = timer("Workflow clean", "WorkflowCleanRoutine");

		// the administrator is not on guard: his open items become deputable and his deputy is told
		// (a manual run works on a thread of its own)
		ok(data("Qs.Timer.runManually", new JSONObject().put("timerId", timeout)));
		// The success entry in the timer log is polled because the run happens on another thread.
		waitFor("select count(*) from TsTimerLog where FStatus = 'Success' and FTimerId = '" + timeout + "'", "1");
		// No Drawn item of the two orders may keep FDeputable 0.
		assertEquals("0", value("select count(*) from TwWorkItem W join TwProcess P on P.FId = W.FProcessId where P.FEntityId in ('"
				+ orders[0] + "', '" + orders[1] + "') and W.FStatus = 'Drawn' and W.FDeputable = 0"));
		// Alice receives one to-do message per order, so the count is two.
		waitFor("select count(*) from TsSystemMessage where FUserId = '" + ALICE + "' and FContent like 'To do: Timer %'", "2");

		// a record deleted behind the workflow's back leaves a broken process that the cleaner drops
		execute("delete from FtOrder where FId = '" + orders[1] + "'");
		ok(data("Qs.Timer.runManually", new JSONObject().put("timerId", clean)));
		waitFor("select count(*) from TsTimerLog where FStatus = 'Success' and FTimerId = '" + clean + "'", "1");
		// Summing the boolean comparisons counts rows per order: orders[0] keeps its one process
		// and the deleted orders[1] has none, which gives "1 0".
		assertEquals("1 0", value("select concat(sum(FEntityId = '" + orders[0] + "'), ' ', sum(FEntityId = '" + orders[1]
				+ "')) from TwProcess where FEntityId in ('" + orders[0] + "', '" + orders[1] + "')"));
	}

	/**
	 * Builds the save arguments of a three-node chart, Start then Check then End, joined by the
	 * default lines L1 and L2; Check is a manual node whose participant is the initiator, with a
	 * single Agree button. Each call returns a new object, so a caller may change it, as
	 * instantActivityTimeout does with index 1 of nodes.
	 */
	private static JSONObject version(String workflowId) {
		return new JSONObject("{basic:{FDescription:'drawn'}, events:[], nodes:["
				+ "{FCode:'Start', FName:'Start', FType:'Start', FX:1, FY:1},"
				+ "{FCode:'Check', FName:'Check', FType:'Manual', FX:3, FY:1, FJoinMode:'Single', FUrlType:'EntityInfo',"
				+ " FDeputeMode:'DefaultHours', FAutoCompleteMode:'None', participant:{source:'Initiator'},"
				+ " buttons:[{FCode:'Agree', FName:'Agree', FType:'Button', FIndex:1, FHandleType:'Default'}]},"
				+ "{FCode:'End', FName:'End', FType:'End', FX:5, FY:1, FJoinMode:'Single'}],"
				+ "lines:[{FCode:'L1', FFrom:'Start', FTo:'Check', FDefault:true}, {FCode:'L2', FFrom:'Check', FTo:'End', FDefault:true}]}")
				.put("workflowId", workflowId);
	}

	/**
	 * Saves one Ft.Order per name in a single call and returns the new ids as strings in the order
	 * of the answer's entityIds.
	 */
	private static String[] orders(String... names) {
		JSONArray data = new JSONArray();
		for (String name : names) {
			data.put(new JSONObject().put("FName", name));
		}
		JSONArray ids = ok(data("Ft.Order.save", new JSONObject().put("data", data))).getJSONArray("entityIds");
		List<String> list = new ArrayList<>();
		ids.forEach(id -> list.add(id.toString()));
		return list.toArray(new String[0]);
	}

	/**
	 * Returns the id of the newest Drawn item on any process of the order, or null when there is
	 * none.
	 */
	private static String workItem(String orderId) {
		return value("select W.FId from TwWorkItem W join TwProcess P on P.FId = W.FProcessId where P.FEntityId = '" + orderId
				+ "' and W.FStatus = 'Drawn' order by W.FCreateTime desc limit 1");
	}

	/**
	 * Saves a disabled JavaClass timer that runs the named routine from the timer handler package
	 * daily with no startup action, and returns the timer's id.
	 */
	private static String timer(String name, String routine) {
		JSONObject timer = new JSONObject().put("FName", name).put("FType", "JavaClass").put("FEnabled", false)
				.put("FRoutine", "com.melrivex.quicksilver.handler.timer." + routine).put("FIntervalType", "Day")
				.put("FIntervalLength", 1).put("FSystemStartupAction", "None");
		return ok(data("Qs.Timer.save", new JSONObject().put("data", new JSONArray().put(timer)))).getJSONArray("entityIds")
				.getString(0);
	}

	private static JSONObject data(String method, JSONObject args) {
		return client.data(method, args);
	}

	/**
	 * When the answer carries _failed, the test fails and shows the server's message and stack
	 * trace; otherwise the answer is returned unchanged.
	 */
	private static JSONObject ok(JSONObject answer) {
		assertFalse(answer.optBoolean("_failed"), answer.optString("message") + " " + answer.optString("stackTrace"));
		return answer;
	}

	/**
	 * Returns the message code of an answer that must have failed, for example
	 * E-Wf-Process-CannotSuspend.
	 */
	private static String fail(String method, JSONObject args) {
		JSONObject answer = client.data(method, args);
		assertTrue(answer.optBoolean("_failed"), answer.toString());
		return answer.getString("message");
	}

	private static String page(String pageCode, JSONObject args) {
		// A page is requested as /<pageCode>.page with its args given as URL-encoded JSON; a body
		// containing QsErrorMessage fails the test.
		String body = client.get("/" + pageCode + ".page?args=" + enc(args.toString())).body();
		assertFalse(body.contains("QsErrorMessage"), body);
		return body;
	}

	private static String enc(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Opens a new connection for each query and returns the first column of the first row, or null
	 * when there are no rows; an SQL error becomes an IllegalStateException that carries the
	 * statement.
	 */
	static String value(String sql) {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/**
	 * Runs a statement on a connection of its own; errors are wrapped the same way as in value.
	 */
	static void execute(String sql) {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement()) {
			s.execute(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(sql, e);
		}
	}

	/** Notices are sent on a thread of their own: waits up to five seconds for the count. */
	private static void waitFor(String sql, String expected) {
		// Up to 50 tries 100 ms apart, stopping early on a match; the check after the loop turns a
		// timeout into a failure that shows the query.
		for (int i = 0; i < 50 && !expected.equals(value(sql)); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		assertEquals(expected, value(sql), sql);
	}
}
