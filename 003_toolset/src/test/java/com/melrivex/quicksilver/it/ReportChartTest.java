/*
 * Tests report catalogs, reports, bills and charts end to end: the rows are saved through `.save`
 * calls, and then the pages, data answers, file exports and SQL reads are checked. One
 * administrator client, logged in once before all tests, is shared by every helper. `ok` and
 * `page` fail a test on an error answer, while `fail` expects one and returns its message.
 * `template` writes HTML templates into the application's home, and tests overwrite them to change
 * what a later render shows. Role assignments made here are not undone, so later checks in the
 * same run see them.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Reports, bills and charts over HTTP, on the platform's own tables (units and fields)
 * as business data. HTML templates are files under extension/quicksilver/report/html of the
 * application's home, where a user puts them.
 */
public class ReportChartTest {

	/** RoleHome.ADMINISTRATOR, the administrator's role. */
	private static final String ROLE = "00000000-0000-0000-1004-000000000001";

	/** The unit Qs.Unit (TsUnit), whose rows are the records of the bill and the charts. */
	private static final String UNIT = "00000000-0000-0000-0001-000000000001";

	/**
	 * Set once by `login` and used by every helper; the helpers only work after it has run.
	 */
	private static QsTestEnvironment.Client client;

	@BeforeAll
	public static void login() {
		client = new QsTestEnvironment.Client().loginAsAdministrator();
	}

	@Test
	public void reportCentreRunHtmlReportAndExport() {
		// `save` returns the new ids in the order of the rows given.
		String[] catalogs = save("Qs.ReportCatalog", new JSONObject().put("FName", "Sales"), new JSONObject().put("FName", "Stock"));
		String[] reports = save("Qs.Report",
				new JSONObject().put("FName", "Units").put("FType", "Html").put("FTemplateFile", "Units.html")
						.put("FReportCatalogId", catalogs[0]).put("FAutoQuery", true),
				new JSONObject().put("FName", "Units Birt").put("FType", "Birt").put("FTemplateFile", "units.rptdesign")
						.put("FReportCatalogId", catalogs[1]));
		String report = reports[0];
		// The parameter's default "Qs.Wf" is what the definition's form data shows.
		save("Qs.ReportParameter", new JSONObject().put("FReportId", report).put("FCode", "prefix").put("FName", "Prefix")
				.put("FType", "InputBox-Text").put("FDefaultValue", "Qs.Wf").put("FVisible", true).put("FIndex", 1));
		// Two SQL datasets: "units" returns many rows and "total" one row, both filtered by the
		// ${prefix} parameter.
		save("Qs.ReportData",
				new JSONObject().put("FReportId", report).put("FCode", "units").put("FType", "Sql").put("FMultiple", true)
						.put("FContent", "select FCode from TsUnit where FCode like concat(${prefix}, '%') order by FCode"),
				new JSONObject().put("FReportId", report).put("FCode", "total").put("FType", "Sql").put("FMultiple", false)
						.put("FContent", "select count(*) as FCount from TsUnit where FCode like concat(${prefix}, '%')"));
		// The script path shows up in the report's show page.
		save("Qs.ReportScript", new JSONObject().put("FReportId", report).put("FPath", "report/Units.js").put("FIndex", 1));
		String solution = save("Qs.ReportSolution", new JSONObject()
				.put("FInitializerClass", "com.melrivex.quicksilver.report.vendor.birt.BirtInitializer"))[0];
		assertTrue(WorkflowTest.value("select FInitializerClass from TsReportSolution where FId = '" + solution + "'")
				.endsWith("BirtInitializer"));
		// The template prints the prefix parameter and the total count, then repeats one paragraph
		// per row of "units".
		template("Units.html", "<h1>${parameter.prefix}: ${total.FCount}</h1>\n<qs:repeat dataset='units'>\n<p>${units.FCode}</p>\n"
				+ "</qs:repeat>\n");

		JSONObject definition = ok(data("Qs.Report.getDefinitionJson", new JSONObject().put("reportId", report)));
		assertEquals("Qs.Wf", definition.getJSONObject("formJson").getJSONObject("data").getString("prefix"));

		// the centre lists only reports given to one of the user's roles
		assertFalse(page("Qs.Report.ReportCenter", new JSONObject()).contains(report));
		assertTrue(page("Qs.Report.RoleConfig", new JSONObject().put("masterEntityId", ROLE)).contains(reports[1]));
		// Gives both reports to the administrator's role, after which the centre lists them.
		ok(data("Qs.Report.setRoleReports", new JSONObject().put("roleId", ROLE).put("reportIds", new JSONArray(reports))));
		String centre = page("Qs.Report.ReportCenter", new JSONObject());
		assertTrue(centre.contains(report) && centre.contains(reports[1]), centre);
		String show = page("Qs.Report.Show", new JSONObject().put("reportId", report));
		assertTrue(show.contains("\"isHtml\": true") && show.contains("report/Units.js"), show);

		// other report types go to the report server (a stand-in) through FineReportFilter's check
		String server = client.get("/ReportServer?reportlet=/units.rptdesign&prefix=" + enc("[4e2d]Qs")).body();
		assertTrue(server.contains("Report server stand-in") && server.contains("\u4e2dQs"), server);
		String missing = client.get("/ReportServer?reportlet=/none.rptdesign").body();
		// An unknown template file is answered with the NotExistByTemplateFile error.
		assertTrue(missing.contains("NotExistByTemplateFile"), missing);

		// The "Qs.Report" prefix overrides the default; six units have codes starting with it,
		// Qs.ReportSolution among them, while Qs.Workflow does not match.
		String html = page("Qs.Report.HtmlReport", new JSONObject().put("reportId", report)
				.put("parameters", new JSONObject().put("prefix", "Qs.Report")));
		assertTrue(html.contains("<h1>Qs.Report: 6</h1>") && html.contains("<p>Qs.ReportSolution</p>"), html);
		assertFalse(html.contains("Qs.Workflow"), html);
		template("Units.html", "<qs:repeat dataset='none'>x</qs:repeat>");
		// Fetched without `page`'s error check because the template now names a dataset the report
		// lacks, and the body must carry that error.
		assertTrue(client.get("/Qs.Report.HtmlReport.page?args=" + enc(new JSONObject().put("reportId", report)
				.put("parameters", new JSONObject()).toString())).body().contains("invalid repeat dataset: none"));

		JSONObject menu = ok(data("Qs.Report.getMenuEditInitData", new JSONObject().put("reportId", report)));
		// The menu arguments name the report as a script-style object literal.
		assertEquals("{reportId:'" + report + "'}", menu.getString("FArguments"));
		String dropdown = ok(data("Qs.ReportCatalog.getDropdownJson", new JSONObject())).toString();
		assertTrue(dropdown.contains("Sales") && dropdown.contains("Stock"), dropdown);
		String sql = file("Qs.Report.exportSql", new JSONObject().put("reportId", report));
		// The export includes the role links made above, so TsRoleReport appears in it.
		assertTrue(sql.contains("TsReport") && sql.contains("Units.html") && sql.contains("TsRoleReport"), sql);
	}

	@Test
	public void birtReportOnViewerStandIn() {
		String report = save("Qs.Report", new JSONObject().put("FName", "Units viewer").put("FType", "Birt")
				.put("FTemplateFile", "sales/units.rptdesign"))[0];
		// The solution's script file is loaded by the show page once the QsReportSolution
		// parameter points at it.
		String solution = save("Qs.ReportSolution", new JSONObject().put("FScriptFile", "report/Birt.js")
				.put("FInitializerClass", "com.melrivex.quicksilver.report.vendor.birt.BirtInitializer"))[0];
		ok(data("Qs.Parameter.save", new JSONObject().put("isUser", false).put("data", new JSONObject().put("QsReportSolution", solution))));
		String show = page("Qs.Report.Show", new JSONObject().put("reportId", report));
		assertTrue(show.contains("src='report/Birt.js'") && show.contains("sales/units.rptdesign"), show);

		// the viewer's URL, through the session check (a stand-in answers instead of BIRT)
		String url = "/qsvd-report?__report=sales/units.rptdesign&prefix=" + enc("Qs.Wf");
		// A client that has not logged in is stopped by the session check before the viewer
		// answers.
		String anonymous = new QsTestEnvironment.Client().get(url).body();
		assertTrue(anonymous.contains("SessionInvalid") && !anonymous.contains("BIRT viewer stand-in"), anonymous);
		String viewer = client.get(url).body();
		// The logged-in client reaches the viewer, which echoes the report path and each request
		// parameter.
		assertTrue(viewer.contains("<p id='report'>sales/units.rptdesign</p>") && viewer.contains("<td>prefix</td><td>Qs.Wf</td>"), viewer);
	}

	@Test
	public void pickShowBatchAndHtmlBill() {
		// Two visible bills on the unit table; the first is the default.
		String[] bills = save("Qs.Bill",
				new JSONObject().put("FUnitId", UNIT).put("FName", "Unit sheet").put("FType", "Html").put("FTemplateFile", "Unit.html")
						.put("FDefault", true).put("FVisible", true),
				new JSONObject().put("FUnitId", UNIT).put("FName", "Unit Birt").put("FType", "Birt")
						.put("FTemplateFile", "unit.rptdesign").put("FVisible", true));
		// The dataset is tied to the bill, and ${entityId} is the record the bill is printed for.
		save("Qs.ReportData", new JSONObject().put("FBillId", bills[0]).put("FCode", "fields").put("FType", "Sql").put("FMultiple", true)
				.put("FContent", "select FName from TsField where FUnitId = ${entityId} and FName in ('FName', 'FType') order by FName"));
		template("Unit.html", "Unit ${entity.FCode}\n<qs:repeat dataset=\"fields\">\n<li>${fields.FName}</li>\n</qs:repeat>\n");
		// The Qs.Report row of TsUnit serves as the record printed by the bill.
		String reportUnit = WorkflowTest.value("select FId from TsUnit where FCode = 'Qs.Report'");

		String pick = page("Qs.Bill.Pick", new JSONObject().put("unitId", UNIT).put("entityId", reportUnit));
		assertTrue(pick.contains(bills[0]) && pick.contains(bills[1]), pick);
		assertEquals(bills[0], ok(data("Qs.Bill.getDefaultItem", new JSONObject().put("unitId", UNIT))).getString("billId"));
		// A batch stores one TsBillEntity row per entity id, here 2.
		String batchId = ok(data("Qs.Bill.setBatchEntityIds", new JSONObject().put("entityIds", new JSONArray().put(reportUnit)
				.put(UNIT)))).getString("batchId");
		assertEquals("2", WorkflowTest.value("select count(*) from TsBillEntity where FBatchId = '" + batchId + "'"));
		String show = page("Qs.Bill.Show", new JSONObject().put("billId", bills[0]).put("batchId", batchId));
		assertTrue(show.contains("\"unitCode\": \"Qs.Unit\"") && show.contains("\"isHtml\": true"), show);

		// A non-HTML bill goes to the report server with isBill and the entity id, which the
		// answer echoes.
		String server = client.get("/ReportServer?reportlet=/unit.rptdesign&isBill=true&entityId=" + reportUnit).body();
		assertTrue(server.contains("Report server stand-in") && server.contains(reportUnit), server);

		String html = page("Qs.Bill.HtmlBill", new JSONObject().put("billId", bills[0]).put("entityId", reportUnit));
		// The unit's code fills ${entity.FCode}, and the repeat yields FName and FType in name
		// order.
		assertTrue(html.startsWith("Unit Qs.Report\n<li>FName</li>\n<li>FType</li>\n"), html);
		template("Unit.html", "<ul><qs:repeat dataset=\"fields\"><li>${fields.FName}</li></qs:repeat></ul>");
		// Exact equality shows that nothing is written around the rendered repeat.
		assertEquals("<ul><li>FName</li><li>FType</li></ul>",
				page("Qs.Bill.HtmlBill", new JSONObject().put("billId", bills[0]).put("entityId", reportUnit)));
	}

	@Test
	public void chartCentreShowDataDesignAndExport() {
		String[] catalogs = save("Qs.ChartCatalog", new JSONObject().put("FName", "Units"), new JSONObject().put("FName", "Other"));
		// Groups every unit by FOpenMode and counts it, with no extra SQL.
		JSONObject standard = new JSONObject().put("FName", "Units by open mode").put("FChartCatalogId", catalogs[0]).put("FUnitId", UNIT)
				.put("FEditId", "54ba42a7-e200-486d-aceb-672598dbd92f").put("FSqlType", "None").put("FGroupField1", "FOpenMode")
				.put("FGroupTitle1", "Open mode").put("FValueField", "count(*)").put("FValueTitle", "Units").put("FDisplayType", "Column")
				.put("FLimitType", "None").put("FShowInChartCenter", true);
		// Uses a handler class and its own SQL, grouped by FIsTreeStructure.
		JSONObject named = new JSONObject().put("FName", "Units by tree").put("FChartCatalogId", catalogs[0]).put("FUnitId", UNIT)
				.put("FEditId", "15045e7d-7030-43a7-95ae-90095556ed2a").put("FHandleType", "JavaClass")
				.put("FHandler", "com.melrivex.quicksilver.chart.type.impl.StandardHandler").put("FSqlType", "Any")
				.put("FSql", "select FIsTreeStructure, count(*) as FCount from TsUnit group by FIsTreeStructure")
				.put("FGroupField1", "FIsTreeStructure").put("FValueField", "FCount").put("FDisplayType", "Pie").put("FLimitType", "None")
				.put("FShowInChartCenter", true);
		// No catalog and no chart-centre flag; it is used as a personal chart.
		JSONObject personal = new JSONObject().put("FName", "Mine").put("FUnitId", UNIT).put("FEditId", "a46b22eb-9d2a-41a2-8982-282d50304e8f")
				.put("FSqlType", "None").put("FGroupField1", "FOpenMode").put("FValueField", "count(*)").put("FLimitType", "None");
		String[] charts = save("Qs.Chart", standard, named, personal);

		JSONObject data = ok(data("Qs.Chart.getChartData", new JSONObject().put("chartId", charts[0])));
		// Each unit falls in exactly one open-mode group, so the summation equals the count of
		// TsUnit rows.
		assertEquals(Integer.parseInt(WorkflowTest.value("select count(*) from TsUnit")), data.getInt("summation"), data.toString());
		assertTrue(data.getJSONArray("values").toString().contains("\"Tab\""), data.toString());
		JSONObject byHandler = ok(data("Qs.Chart.getChartData", new JSONObject().put("chartId", charts[1])));
		// The tree grouping also counts every unit once, so both summations match.
		assertEquals(data.getInt("summation"), byHandler.getInt("summation"), byHandler.toString());

		// The chart tree lacks the chart until it is given to the role.
		assertFalse(ok(data("Qs.Chart.getChartTreeJson", new JSONObject())).toString().contains(charts[0]));
		assertTrue(page("Qs.Chart.RoleConfig", new JSONObject().put("masterEntityId", ROLE)).contains(charts[1]));
		ok(data("Qs.Chart.setRoleCharts", new JSONObject().put("roleId", ROLE).put("chartIds", new JSONArray().put(charts[0]).put(charts[1]))));
		String centre = page("Qs.Chart.ChartCenter", new JSONObject());
		assertTrue(centre.contains(charts[0]) && centre.contains(charts[1]), centre);
		assertTrue(page("Qs.Chart.Show", new JSONObject().put("chartId", charts[0])).contains("#displayType"));

		String fields = ok(data("Qs.Chart.getGroupAndValueFields", new JSONObject().put("unitId", UNIT))).toString();
		assertTrue(fields.contains("FOpenMode"), fields);
		assertEquals("{chartId:'" + charts[0] + "'}", ok(data("Qs.Chart.getMenuEditInitData", new JSONObject().put("chartId", charts[0])))
				.getString("FArguments"));
		// The personal chart cannot be placed in a menu, and the answer carries that message code.
		assertEquals("E-Qs-Chart-CannotAddToMenu", fail("Qs.Chart.getMenuEditInitData", new JSONObject().put("chartId", charts[2])));
		// Saving the private index puts the personal chart in the private list, which does not
		// show catalog charts.
		ok(data("Qs.Chart.savePrivateChartIndex", new JSONObject().put("chartIds", new JSONArray().put(charts[2]))));
		String mine = client.get("/Qs.Chart.getListData.data?pageCode=Qs.Chart.PrivateList&args=" + enc("{}")).body();
		assertTrue(mine.contains(charts[2]) && !mine.contains(charts[0]), mine);

		save("Qs.ChartParameter", new JSONObject().put("FChartId", charts[0]).put("FCode", "mode").put("FName", "Mode")
				.put("FType", "InputBox-Text").put("FDefaultValue", "Tab").put("FVisible", true).put("FIndex", 1));
		// The new parameter's code appears in the show page.
		assertTrue(page("Qs.Chart.Show", new JSONObject().put("chartId", charts[0])).contains("\"mode\""));
		String dropdown = ok(data("Qs.ChartCatalog.getDropdownJson", new JSONObject())).toString();
		assertTrue(dropdown.contains("Units") && dropdown.contains("Other"), dropdown);
		String sql = file("Qs.Chart.exportSql", new JSONObject().put("chartId", charts[0]));
		assertTrue(sql.contains("TsChart") && sql.contains("Units by open mode") && sql.contains("TsChartParameter"), sql);
		// a deleted chart is taken from the roles that it was given to
		ok(data("Qs.Chart.delete", new JSONObject().put("entityIds", new JSONArray().put(charts[1]))));
		// Deleting the chart removed its TsRoleChart rows as well.
		assertEquals("0", WorkflowTest.value("select count(*) from TsRoleChart where FChartId = '" + charts[1] + "'"));
	}

	private static String[] save(String unit, JSONObject... rows) {
		// Sends all rows in one data array, and `ok` fails the test if the save failed.
		JSONArray ids = ok(data(unit + ".save", new JSONObject().put("data", new JSONArray(rows)))).getJSONArray("entityIds");
		String[] result = new String[ids.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.getString(i);
		}
		return result;
	}

	private static void template(String name, String content) {
		try {
			// Creates the directory if needed and overwrites any template of the same name; an I/O
			// error is rethrown unchecked.
			Path dir = QsTestEnvironment.home().resolve("jetty/extension/quicksilver/report/html");
			Files.createDirectories(dir);
			Files.writeString(dir.resolve(name), content);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JSONObject data(String method, JSONObject args) {
		return client.data(method, args);
	}

	private static JSONObject ok(JSONObject answer) {
		// A missing _failed flag reads as false; on failure the message and the server stack trace
		// go into the assertion message.
		assertFalse(answer.optBoolean("_failed"), answer.optString("message") + " " + answer.optString("stackTrace"));
		return answer;
	}

	private static String fail(String method, JSONObject args) {
		JSONObject answer = client.data(method, args);
		// Asserts that the call failed and returns its message, which may be a message code.
		assertTrue(answer.optBoolean("_failed"), answer.toString());
		return answer.getString("message");
	}

	private static String page(String pageCode, JSONObject args) {
		// Pages take their arguments as URL-encoded JSON in `args`; a body containing
		// QsErrorMessage fails the test.
		String body = client.get("/" + pageCode + ".page?args=" + enc(args.toString())).body();
		assertFalse(body.contains("QsErrorMessage"), body);
		return body;
	}

	private static String file(String method, JSONObject args) {
		// The body is returned without any error check.
		return client.get("/" + method + ".file?args=" + enc(args.toString())).body();
	}

	private static String enc(String text) {
		// Form encoding, so a space becomes "+" and other reserved characters are percent-encoded
		// in UTF-8.
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}
}
