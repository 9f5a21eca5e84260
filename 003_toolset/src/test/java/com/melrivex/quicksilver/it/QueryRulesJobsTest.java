/*
 * Exercises the query and data-rule features of the role unit (Qs.Role) through the HTTP helper
 * `web`, which is fresh for each test. Each test first makes its own roles through `role`. It then
 * checks the JSON answers, rendered pages and the rows read back with `query`. Rules that would
 * change later saves stay in place only inside a try block, and its finally removes or disables
 * them. These rules are the Solr parameters, the full-text flag, duplication rules, the serial
 * number and entity events. `fullText` polls the role list because the index can lag behind a
 * save, and `names` turns list answers into comparable JSON text.
 */
package com.melrivex.quicksilver.it;

import static com.melrivex.quicksilver.it.LayoutJobsTest.ADMIN;
import static com.melrivex.quicksilver.it.LayoutJobsTest.DEPT_UNIT;
import static com.melrivex.quicksilver.it.LayoutJobsTest.ROLE_UNIT;
import static com.melrivex.quicksilver.it.LayoutJobsTest.assertFailed;
import static com.melrivex.quicksilver.it.LayoutJobsTest.clientData;
import static com.melrivex.quicksilver.it.LayoutJobsTest.j;
import static com.melrivex.quicksilver.it.LayoutJobsTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Query schemes, keywords, duplicate checks, unit conversion, serial numbers,
 * versions, notes, data links, operations and entity events, over HTTP against the started
 * application as the administrator, on roles (Qs.Role) made by each test.
 */
public class QueryRulesJobsTest {

	/**
	 * Id of a fixed collection-type scheme that backs the entity-box dropdown favourites; role ids
	 * are added to and removed from it in the first test.
	 */
	private static final String DROPDOWN = "00000000-0000-0000-0013-000000000003";

	/**
	 * JUnit 5 makes a new test instance per test method by default, so each test gets its own Web
	 * helper.
	 */
	private final LayoutJobsTest.Web web = new LayoutJobsTest.Web();

	@Test
	public void querySchemesFavouritesAndConditions() throws Exception {
		// Only "Q15 Sales" contains "Q15 Sal", so the scheme below must return exactly that role
		// and not "Q15 Buyers".
		String sales = role("Q15 Sales"), buyers = role("Q15 Buyers");
		// A private condition scheme with one Contain condition, ordered by FName; its returned
		// schemaId is passed to the list and config calls that follow.
		String mine = web.ok("Qs.QuerySchema.save", j("{'basic':{'FUnitId':'" + ROLE_UNIT + "','FName':'Q15 sales','FType':'condition'},"
				+ "'condition':[{'fieldName':'FName','operator':'Contain','value':'Q15 Sal'}],'order':[{'fieldName':'FName','direction':1}]}"))
				.getString("schemaId");
		// A public scheme whose single condition is an or-group: names starting with Q15, or
		// FDefault true.
		String shared = web.ok("Qs.QuerySchema.save", j("{'basic':{'FUnitId':'" + ROLE_UNIT + "','FName':'Q15 all','FPublic':true,'FType':'condition'},"
				+ "'condition':[{'operator':'or','items':[{'fieldName':'FName','operator':'StartWith','value':'Q15'},"
				+ "{'fieldName':'FDefault','operator':'True'}]}]}")).getString("schemaId");
		// Saving a scheme with an unknown operator succeeds; the failure only appears when a list
		// is run with it.
		String bad = web.ok("Qs.QuerySchema.save", j("{'basic':{'FUnitId':'" + ROLE_UNIT + "','FName':'Q15 bad','FType':'condition'},"
				+ "'condition':[{'fieldName':'FName','operator':'Bogus','value':'x'}]}")).getString("schemaId");
		String combo = web.ok("Qs.QuerySchema.getComboBoxItems", j("{'unitId':'" + ROLE_UNIT + "'}")).toString();
		// The combo items for the administrator hold both the private and the public scheme.
		assertTrue(combo.contains(mine) && combo.contains(shared), combo);
		assertEquals("Q15 sales", web.ok("Qs.QuerySchema.getItemData", j("{'unitId':'" + ROLE_UNIT + "','schemaId':'" + mine + "'}"))
				.getJSONObject("data").getJSONObject("editData").getString("FName"));
		assertEquals("[\"Q15 Sales\"]", names(web.ok("Qs.Role.getListData", j("{'schemaId':'" + mine + "'}"))));
		// "Everyone" does not start with Q15, so finding it shows the FDefault branch of the
		// or-group is applied.
		assertTrue(names(web.ok("Qs.Role.getListData", j("{'schemaId':'" + shared + "'}"))).contains("Everyone"));
		// Running the list with the bogus operator fails with the InvalidOperator message code.
		assertFailed(web.data("Qs.Role.getListData", j("{'schemaId':'" + bad + "'}")), "Qs.Condition.InvalidOperator");

		// configuration: the sorter, the visible order with a default, the query form
		assertTrue(web.page("Qs.QuerySchema.Config", "{'unitId':'" + ROLE_UNIT + "','schemaId':'" + mine + "'}").contains("\"orderableFields\""));
		// Makes the public scheme the default and sets which private and public schemes are
		// visible, in the given order.
		web.ok("Qs.QuerySchema.setVisibleIndexAndDefault", j("{'unitId':'" + ROLE_UNIT + "','defaultId':'" + shared + "',"
				+ "'privateVisibleIds':['" + mine + "'],'publicVisibleIds':['" + shared + "']}"));
		JSONObject sorter = web.ok("Qs.QuerySchema.getConfigSorterData", j("{'unitId':'" + ROLE_UNIT + "'}"));
		// The sorter returns the visible ids as the private list followed by the public one.
		assertEquals("[\"" + mine + "\",\"" + shared + "\"]", sorter.getJSONArray("visibleIds").toString());
		// The default is stored per unit and per user, here the administrator.
		assertEquals(shared, query("select FQuerySchemaId from TsQuerySchemaDefault where FUnitId = ? and FUserId = ?", ROLE_UNIT, ADMIN));
		assertTrue(web.page("Qs.QuerySchema.VisibleIndexAndDefaultConfig", "{'unitId':'" + ROLE_UNIT + "'}").contains(shared));
		// Chooses the fields shown on the role list's query form; the next call reads the same
		// selection back in the same order.
		web.ok("Qs.QuerySchema.setQueryFormConfig", j("{'entityId':'" + ROLE_UNIT + "','selectedValues':['FName','FDefault']}"));
		assertEquals("[\"FName\",\"FDefault\"]", web.ok("Qs.QuerySchema.getQueryFormConfigJson", j("{'entityId':'" + ROLE_UNIT + "'}"))
				.getJSONArray("selectedValues").toString());
		JSONArray form = clientData(web.page("Qs.Role.List", "{}")).getJSONArray("queryFormJson");
		// The boolean FDefault field is rendered as a choice whose first item has the value
		// "True".
		assertEquals("True", LayoutJobsTest.find(form, "name", "FDefault").getJSONArray("items").getJSONObject(0).getString("value"));
		assertTrue(web.page("Qs.QuerySchema.QueryFormPreview", "{'unitId':'" + ROLE_UNIT + "','fieldNames':['FName']}").contains("FName"));
		JSONArray fields = web.ok("Qs.Condition.getUnitJson", j("{'unitId':'" + ROLE_UNIT + "'}")).getJSONObject("data").getJSONArray("fields");
		// The unit's condition fields describe FId as a reference to Qs.Role.
		assertEquals("Qs.Role", LayoutJobsTest.find(fields, "name", "FId").getString("entityType"));

		// favourites of the entity-box dropdown; only a collection scheme takes removals by id
		web.ok("Qs.QuerySchema.addToCollection", j("{'schemaId':'" + DROPDOWN + "','unitCode':'Qs.Role','entityIds':['" + sales + "','" + buyers
				+ "'],'entityNames':['','']}"));
		// Both roles were added to the collection and one is removed by id, so the dropdown must
		// show Sales and not Buyers.
		web.ok("Qs.QuerySchema.deleteFromCollection", j("{'schemaId':'" + DROPDOWN + "','entityIds':['" + buyers + "']}"));
		String dropdown = web.ok("Qs.QuerySchema.getEntityBoxDropdownListData", j("{'unitCode':'Qs.Role'}")).toString();
		assertTrue(dropdown.contains("\"text\":\"Q15 Sales\"") && !dropdown.contains("Q15 Buyers"), dropdown);
		// Removal by id is refused on a condition scheme, with the SelectCollection message code.
		assertFailed(web.data("Qs.QuerySchema.deleteFromCollection", j("{'schemaId':'" + mine + "','entityIds':['" + sales + "']}")),
				"Qs.QuerySchema.SelectCollection");
		// Opening the role's form page is what puts the role into the homepage's last-opened list
		// checked next.
		web.page("Qs.Role.Form", "{'entityId':'" + sales + "'}");
		assertTrue(web.ok("Qs.QuerySchema.getHomepageLastOpenListData", j("{}")).toString().contains(sales));

		// the work-item SQL generators named by a scheme
		String todo = web.ok("Qs.QuerySchema.save", j("{'basic':{'FUnitId':'00000000-0000-0000-0001-000000003005','FName':'Q15 todo',"
				+ "'FType':'condition','FSqlSource':'JavaClass','FSql':'com.melrivex.quicksilver.handler.queryschema.WorkItemToDoSqlGenerator'},"
				+ "'condition':[]}")).getString("schemaId");
		// The to-do generator finds no work items for the administrator, so the list is empty.
		assertEquals(0, web.ok("Wf.WorkItem.getListData", j("{'schemaId':'" + todo + "'}")).getJSONObject("data").getJSONArray("records").length());
	}

	@Test
	public void keywordsAndFullText() throws Exception {
		// Two roles whose names share the prefix "Q15K", so the keyword must tell them apart by
		// the letters that follow.
		role("Q15K Alpha");
		role("Q15K Beta");
		assertTrue(web.page("Qs.Keyword.FieldConfig", "{'unitId':'" + ROLE_UNIT + "'}").contains("\"unitId\""));
		// Two keyword fields, with FName also taking equal queries; buildIndex and full text stay
		// off, so the search goes to the database.
		web.ok("Qs.Keyword.saveFieldConfig", j("{'unitId':'" + ROLE_UNIT + "','keywordFieldNames':['FName','FPrivilegeScope'],"
				+ "'equalQueryFieldNames':['FName'],'buildIndex':false,'isFullTextSearch':false,'searchAttachment':false,"
				+ "'supportEqualQuery':true,'extraQueryResultLimit':10}"));
		// The two keyword fields give the two rows stored with FIsEqualQuery 0.
		assertEquals("2", query("select count(*) from TsKeywordField where FUnitId = ? and FIsEqualQuery = 0", ROLE_UNIT));
		// Auto-complete matches on the typed prefix, so "Q15K B" brings Beta and not Alpha.
		String items = web.ok("Qs.Keyword.getAutoCompleteItems", j("{'unitCode':'Qs.Role','text':'Q15K B'}")).getJSONArray("items").toString();
		assertTrue(items.contains("Q15K Beta") && !items.contains("Alpha"), items);
		// A keyword in the list arguments filters by the keyword fields; "Q15K Alp" matches Alpha
		// only.
		assertEquals("[\"Q15K Alpha\"]", names(web.ok("Qs.Role.getListData", j("{'keyword':'Q15K Alp'}"))));
		// the arguments as a JSON body over several lines; a keyword with a quote
		assertEquals("[\"Q15K Alpha\"]", names(web.json("Qs.Role.getListData", "{\n  \"keyword\": \"Q15K Alp\"\n}")));
		// Built with JSONObject so the single quote in the name is sent as it is.
		web.ok("Qs.Role.save", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("FName", "Q15K O'Brien"))));
		assertEquals("[\"Q15K O'Brien\"]", names(web.ok("Qs.Role.getListData", new JSONObject().put("keyword", "O'Bri"))));
		// Solr is off (QsSolrEnabled): deleting the index reaches no server and the call still answers
		web.ok("Qs.FullText.deleteIndex", j("{'unitId':'" + ROLE_UNIT + "'}"));
	}

	@Test
	public void fullTextOnTheSolrStandIn() throws Exception {
		// The full-text server URL lies under the application's own base URL.
		String solr = QsTestEnvironment.baseUrl() + "/solr";
		// Global (isUser false) parameters switch full-text search on; the finally block switches
		// it off and clears the URL, so later tests run without the server.
		web.ok("Qs.Parameter.save", j("{'isUser':false,'data':{'QsSolrEnabled':'true','QsSolrServerUrl':'" + solr + "'}}"));
		try {
			// Turns on the roles' full-text flag; it is turned off first in the finally, before
			// the global parameters are reset.
			fullTextSearch(true);
			// one save of three records, kept open by a slow after-create step, indexes each once committed
			String slow = web.ids("Qs.EntityEvent.save", "[{'FUnitId':'" + ROLE_UNIT + "','FCode':'Create','FOccasion':'After','FIndex':1,"
					+ "'FName':'Slow','FType':'Execution-Sql','FContent':'do sleep(0.3)'}]").getString(0);
			// Three roles in one save while the slow after-create step exists; each must still be
			// found once the save has committed.
			web.ids("Qs.Role.save", "[{'FName':'Q15S Apple Pie'},{'FName':'Q15S Apple Tart'},{'FName':'Q15S Banana Split'}]");
			// The slow step is removed at once, so that only this save is held open by it.
			web.ok("Qs.EntityEvent.delete", j("{'entityIds':['" + slow + "']}"));
			// `fullText` keeps polling until three names come back, or it gives up after about 10
			// s.
			assertEquals(3, fullText("Q15S", 3).length());
			assertEquals("[\"Q15S Apple Pie\"]", fullText("Apple Pie", 1).toString());
			// Lowercase "banana" finds "Q15S Banana Split", so matching ignores case.
			assertEquals("[\"Q15S Banana Split\"]", fullText("banana", 1).toString());
			// "q15s apple" matches both Apple Pie and Apple Tart but not Banana Split, so the
			// count is 2.
			assertEquals(2, fullText("q15s apple", 2).length());
			// An unbalanced parenthesis in the keyword is refused with the InvalidExpression code
			// instead of being searched.
			assertFailed(web.data("Qs.Role.getListData", j("{'keyword':'Apple ('}")), "Qs.FullText.InvalidExpression");
			web.ok("Qs.FullText.deleteIndex", j("{'unitId':'" + ROLE_UNIT + "'}"));
			// Polling for 0 stops as soon as the emptied index returns no roles.
			assertEquals(0, fullText("Apple", 0).length());
			// the rebuild routine, run by hand from its timer, indexes every role again
			String timer = web.ids("Qs.Timer.save", "[{'FName':'Q15S Rebuild','FType':'JavaClass','FRoutine':"
					+ "'com.melrivex.quicksilver.handler.timer.SolrIndexRebuildRoutine','FArguments':'{\\'unitCode\\':\\'Qs.Role\\'}',"
					+ "'FBaseTime':'2026-01-01 00:00:00','FIntervalType':'day','FIntervalLength':1,'FEnabled':false,'FSystemStartupAction':'None'}]")
					.getString(0);
			// The timer is saved disabled, so only this manual run rebuilds the index for every
			// role.
			web.ok("Qs.Timer.runManually", j("{'timerId':'" + timer + "'}"));
			// "tart" finds Apple Tart again, which shows the rebuild indexed roles saved before
			// the index was deleted.
			assertEquals("[\"Q15S Apple Tart\"]", fullText("tart", 1).toString());
		} finally {
			fullTextSearch(false);
			web.ok("Qs.Parameter.save", j("{'isUser':false,'data':{'QsSolrEnabled':'false','QsSolrServerUrl':''}}"));
		}
	}

	/** Sets the full-text flag of roles, with their name as the keyword field, as the keyword configuration dialog does. */
	private void fullTextSearch(boolean on) {
		// Keeps FName as the only keyword field, with no equal queries and no index build, so only
		// the full-text flag differs between the two calls.
		web.ok("Qs.Keyword.saveFieldConfig", j("{'unitId':'" + ROLE_UNIT + "','keywordFieldNames':['FName'],'equalQueryFieldNames':[],"
				+ "'buildIndex':false,'isFullTextSearch':" + on + ",'searchAttachment':false,'supportEqualQuery':false,'extraQueryResultLimit':10}"));
	}

	@Test
	public void duplicatesConversionAndSerialNumbers() throws Exception {
		String existing = role("Q15D Sales");
		// The first rule allows duplicates but checks on save, and shows FName and FDefault as the
		// hint of each match.
		String warn = web.ids("Qs.Duplication.save", "[{'FUnitId':'" + ROLE_UNIT + "','FAllowDuplication':true,'FCheckOnSave':true,'FIndex':1,"
				+ "'duplicationFieldNames':['FName'],'hintFieldNames':['FName','FDefault']}]").getString(0);
		JSONArray found = web.ok("Qs.Duplication.getDuplicationJsonBeforeSave", j("{'unitId':'" + ROLE_UNIT + "','data':{'FName':'Q15D Sales'}}"))
				.getJSONArray("data");
		// The hint joins label:value pairs with commas; a role whose default is false shows as
		// "Default:N".
		assertEquals("Name:Q15D Sales,Default:N", found.getJSONObject(0).getString("hint"));
		// A name no role has gives an empty match list.
		assertEquals(0, web.ok("Qs.Duplication.getDuplicationJsonBeforeSave", j("{'unitId':'" + ROLE_UNIT + "','data':{'FName':'Q15D New'}}"))
				.getJSONArray("data").length());
		assertTrue(web.page("Qs.Duplication.Warning", "{}").contains("<title>Duplicate Records</title>"));
		web.page("Qs.Duplication.Confirm", "{}");
		// The second rule has FIndex 2 and does not allow duplicates on FName.
		String stop = web.ids("Qs.Duplication.save", "[{'FUnitId':'" + ROLE_UNIT + "','FAllowDuplication':false,'FCheckOnSave':true,'FIndex':2,"
				+ "'duplicationFieldNames':['FName'],'hintFieldNames':['FName']}]").getString(0);
		try {
			// The refused save answers with a page to open, the duplication warning page, instead
			// of a saved id.
			JSONObject refused = web.data("Qs.Role.save", j("{'data':[{'FName':'Q15D Sales'}]}"));
			assertEquals("Qs.Duplication.Warning.page", refused.getJSONObject("page").getString("url"), refused.toString());
		} finally {
			// Both rules are deleted even when the assertion fails, so later role saves are not
			// checked for duplicates.
			web.ok("Qs.Duplication.delete", j("{'entityIds':['" + warn + "','" + stop + "']}"));
		}

		// a role converted into a new department by a field mapping
		web.ids("Qs.UnitConvert.save", "[{'FSrcUnitId':'" + ROLE_UNIT + "','FDestUnitId':'" + DEPT_UNIT + "',"
				+ "'mappings':[{'FSrcFieldName':'FName','FDestFieldName':'FName'}]}]");
		// Opens a department form in convert mode from the existing role; the mapping copies
		// FName, so the edit data carries "Q15D Sales".
		JSONObject data = clientData(web.page("Qs.Department.Form", "{'isConvert':true,'srcUnitId':'" + ROLE_UNIT + "','srcEntityId':'"
				+ existing + "'}")).getJSONObject("editJson").getJSONObject("data");
		assertEquals("Q15D Sales", data.getString("FName"), data.toString());

		// serial numbers "Q-<year>-0001" in the privilege scope of new roles
		JSONArray texts = web.ok("Qs.SerialNumber.getTextFields", j("{'unitId':'" + ROLE_UNIT + "'}")).getJSONArray("data");
		// The value of the text field listed as "Privilege Scope" is the field id the serial
		// number is attached to.
		String field = LayoutJobsTest.find(texts, "text", "Privilege Scope").getString("value");
		// Saved disabled, so no role gets a number before the parts exist.
		String serial = web.ids("Qs.SerialNumber.save", "[{'FUnitId':'" + ROLE_UNIT + "','FFieldId':'" + field + "','FEnabled':false}]").getString(0);
		// Three parts in FIndex order: "Q" then "-", the four-digit year then "-", and a
		// four-digit counter that is never reset, which gives for example Q-<year>-0001.
		web.ids("Qs.SerialNumberPart.save", "[{'FSerialNumberId':'" + serial + "','FType':'FixedText','FFixedText':'Q','FSuffix':'-','FIndex':1},"
				+ "{'FSerialNumberId':'" + serial + "','FType':'Date','FDateStyle':'yyyy','FSuffix':'-','FIndex':2},"
				+ "{'FSerialNumberId':'" + serial + "','FType':'Serial','FSerialLength':4,'FSuffix':'','FIndex':3,'FSerialResetType':'Never'}]");
		// The year is read on the test machine to build the expected text.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals("Q-" + year + "-0001", web.ok("Qs.SerialNumber.getSampleSerialNumber", j("{'serialNumberId':'" + serial + "'}")).getString("sample"));
		web.ok("Qs.SerialNumber.setEnabled", j("{'serialNumberId':'" + serial + "','enabled':true}"));
		try {
			// The first role after enabling gets 0001 and the second 0002, because the counter
			// advances once per saved role.
			String first = role("Q15D One"), second = role("Q15D Two");
			assertEquals("Q-" + year + "-0001", query("select FPrivilegeScope from TsRole where FId = ?", first));
			assertEquals("Q-" + year + "-0002", query("select FPrivilegeScope from TsRole where FId = ?", second));
		} finally {
			// Disabled again in the finally, so later roles keep an empty privilege scope.
			web.ok("Qs.SerialNumber.setEnabled", j("{'serialNumberId':'" + serial + "','enabled':false}"));
		}
	}

	@Test
	public void versionsNotesAndDataLinks() throws Exception {
		JSONObject unit = web.ok("Qs.Unit.getItem", j("{'entityId':'" + ROLE_UNIT + "'}"));
		JSONObject update = new JSONObject();
		// Copies the unit's item into a save payload; keys ending in "$" are left out of the copy.
		for (String key : unit.keySet()) {
			if (!key.endsWith("$")) {
				update.put(key, unit.get(key));
			}
		}
		// Turns on versions and notes for roles, which the checks below rely on.
		update.put("FSupportVersion", true).put("FSupportNote", true);
		if (unit.isNull("FModuleId")) {
			// A unit without a module is given the first second-level menu by tree order before it
			// is saved.
			update.put("FModuleId", query("select FId from TsMenu where FTreeLevel = 2 order by FTreeSerial limit 1"));
		}
		web.ok("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(update)));
		String id = role("Q15V First");
		// One create and two updates: the updates leave two versions, and version 1 holds "Q15V
		// First".
		web.ids("Qs.Role.save", "[{'FId':'" + id + "','FName':'Q15V Second'}]");
		web.ids("Qs.Role.save", "[{'FId':'" + id + "','FName':'Q15V Third'}]");

		assertTrue(web.page("Qs.Role.Version", "{'masterEntityId':'" + id + "'}").contains("VersionList.doOpen"));
		// The third argument names the page whose list the call serves.
		JSONArray versions = web.data("Qs.Version.getListData", j("{'masterEntityId':'" + id + "'}"), "Qs.Role.Version")
				.getJSONObject("data").getJSONArray("records");
		assertEquals(2, versions.length(), versions.toString());
		String first = LayoutJobsTest.find(versions, "FNumber", "1").getString("FId");
		assertTrue(web.page("Qs.Version.EntityForm", "{'versionId':'" + first + "'}").contains("Q15V First"));
		// Restoring version 1 writes "Q15V First" back over "Q15V Third".
		web.ok("Qs.Version.restore", j("{'versionId':'" + first + "'}"));
		assertEquals("Q15V First", query("select FName from TsRole where FId = ?", id));

		web.page("Qs.Role.Note", "{'masterEntityId':'" + id + "'}");
		// Two notes saved in one call for the same role, so its note list holds 2 records.
		web.ok("Qs.Note.save", j("{'masterUnitId':'" + ROLE_UNIT + "','masterEntityId':'" + id + "','data':[{'FName':'first'},{'FName':'second'}]}"));
		assertEquals(2, web.data("Qs.Note.getListData", j("{'masterEntityId':'" + id + "'}"), "Qs.Role.Note")
				.getJSONObject("data").getJSONArray("records").length());

		// The first link fills ${entity.FName} from the role and ${user.FLoginName} from the
		// logged-in user; the second has no scheme prefix and is encrypted.
		JSONArray links = web.ids("Qs.DataLink.save", "[{'FUnitId':'" + ROLE_UNIT + "','FName':'Search','FEnabled':true,'FIndex':1,"
				+ "'FUrlAddress':'http://example.org/s?q=${entity.FName}&u=${user.FLoginName}'},"
				+ "{'FUnitId':'" + ROLE_UNIT + "','FName':'Secret','FEnabled':true,'FEncrypt':true,'FIndex':2,'FUrlAddress':'example.org/s?q=${entity.FName}'}]");
		// Placeholders are replaced with the role's name and the login name "administrator",
		// unencoded.
		assertEquals("http://example.org/s?q=Q15V First&u=administrator", web.ok("Qs.DataLink.filterUrlAddress",
				j("{'entityId':'" + links.getString(0) + "','srcEntityId':'" + id + "'}")).getString("FUrlAddress"));
		String secret = web.ok("Qs.DataLink.filterUrlAddress", j("{'entityId':'" + links.getString(1) + "','srcEntityId':'" + id + "'}"))
				.getString("FUrlAddress");
		assertTrue(secret.startsWith("http://example.org/s?") && !secret.contains("Q15V"), secret);
	}

	@Test
	public void operationsAndEntityEvents() throws Exception {
		String open = role("Q15O Open"), other = role("Q15O Other"), locked = role("Q15O Locked");
		// FPrivilegeMode None lets the administrator run the operation without a privilege entry.
		String operation = web.ids("Qs.Operation.save", "[{'FUnitId':'" + ROLE_UNIT + "','FCode':'Q15Mark','FPrivilegeMode':'None'}]").getString(0);
		// Steps run in FIndex order: the validation SQL finds a row only when the name is not
		// "Q15O Locked", and then the execution step marks the role.
		web.ids("Qs.OperationStep.save", "[{'FOperationId':'" + operation + "','FIndex':1,'FType':'Validation-Sql','FMessage':'Role is locked',"
				+ "'FContent':'select 1 from TsRole where FId = ${entity.FId} and FName <> \\'Q15O Locked\\''},"
				+ "{'FOperationId':'" + operation + "','FIndex':2,'FType':'Execution-Sql',"
				+ "'FContent':'update TsRole set FPrivilegeScope = \\'marked\\' where FId = ${entity.FId}'}]");
		web.ok("Qs.Operation.execute", j("{'code':'Q15Mark','entityIds':['" + open + "','" + other + "']}"));
		// Both unlocked roles were marked by the single execute call.
		assertEquals("2", query("select count(*) from TsRole where FPrivilegeScope = 'marked' and FId in (?, ?)", open, other));
		assertFailed(web.data("Qs.Operation.execute", j("{'code':'Q15Mark','entityIds':['" + locked + "']}")), "Role is locked");
		// The failed validation stops the later step, so the locked role's scope stays null.
		assertEquals(null, query("select FPrivilegeScope from TsRole where FId = ?", locked));
		String sql = new String(web.file("Qs.Operation.exportSql", "{'operationId':'" + operation + "'}"), StandardCharsets.UTF_8);
		assertTrue(sql.contains("FCode='Q15Mark'") && sql.contains("FType='Execution-Sql'"), sql);
		// the unit's SQL export writes the steps with their own columns only
		String unitSql = new String(web.file("Qs.Unit.export", "{'unitIds':['" + ROLE_UNIT + "'],'content':'sql'}"), StandardCharsets.UTF_8);
		// Cuts the export from the first TsOperationStep insert; if there is none, indexOf gives
		// -1 and substring throws.
		String steps = unitSql.substring(unitSql.indexOf("insert into TsOperationStep"));
		// Step rows reference their operation through FOperationId and carry none of the
		// operation's own columns, such as FPrivilegeMode.
		assertTrue(steps.contains("FOperationId='" + operation + "'") && !steps.contains("FId='" + operation + "'")
				&& !steps.contains("FPrivilegeMode="), steps);

		// before-create check and after-create stamp on roles
		JSONArray events = web.ids("Qs.EntityEvent.save", "[{'FUnitId':'" + ROLE_UNIT + "','FCode':'Create','FOccasion':'Before','FIndex':1,"
				+ "'FName':'No forbidden','FType':'Validation-Expression','FContent':'${form.FName} != \\'Q15O Forbidden\\'','FMessage':'Name forbidden'},"
				+ "{'FUnitId':'" + ROLE_UNIT + "','FCode':'Create','FOccasion':'After','FIndex':1,'FName':'Stamp','FType':'Execution-Sql',"
				+ "'FContent':'update TsRole set FPrivilegeScope = \\'created\\' where FId = ${entity.FId}'}]");
		try {
			String fresh = role("Q15O Fresh");
			// The after-create step ran on the new row and stamped its scope "created".
			assertEquals("created", query("select FPrivilegeScope from TsRole where FId = ?", fresh));
			assertFailed(web.data("Qs.Role.save", j("{'data':[{'FName':'Q15O Forbidden'}]}")), "Name forbidden");
			// The before-create expression was false, so the save was refused and no row was
			// written.
			assertEquals("0", query("select count(*) from TsRole where FName = 'Q15O Forbidden'"));
		} finally {
			// Both events are removed so later role saves in any test run without them.
			web.ok("Qs.EntityEvent.delete", j("{'entityIds':['" + events.getString(0) + "','" + events.getString(1) + "']}"));
		}
	}

	/**
	 * Saves one role by name and returns the id of the new row.
	 */
	private String role(String name) {
		return web.ids("Qs.Role.save", "[{'FName':'" + name + "'}]").getString(0);
	}

	/** The names of the roles that a keyword finds through the list, once there are as many as expected (or after 10 s). */
	private JSONArray fullText(String keyword, int expected) throws InterruptedException {
		// Up to 50 tries: the first is at once, and then each waits 200 ms, about 9.8 s in all;
		// the last answer is returned even if its size never matched.
		JSONArray names = null;
		for (int i = 0; i < 50 && (names == null || names.length() != expected); i++) {
			Thread.sleep(i == 0 ? 0 : 200);
			names = new JSONArray(names(web.ok("Qs.Role.getListData", j("{'keyword':'" + keyword + "'}"))));
		}
		return names;
	}

	/** The names of a list answer's records. */
	private static String names(JSONObject answer) {
		// Returns JSON text, so callers compare it as a string or parse it back, as `fullText`
		// does.
		JSONArray records = answer.getJSONObject("data").getJSONArray("records");
		JSONArray names = new JSONArray();
		for (int i = 0; i < records.length(); i++) {
			names.put(records.getJSONObject(i).getString("FName"));
		}
		return names.toString();
	}
}
