/*
 * Sets up layouts, pages, toolbars, menus and homepages through the application's data methods,
 * then checks the rendered pages, JSON answers, exported files and database rows. Each test holds
 * one logged-in Web, which saves records through ".data" methods (usually through ids(), which
 * returns the new ids) and renders through ".page" and ".file" paths. query() reads single values
 * with bound parameters to find seed rows and to check what a save wrote. The static helpers pull
 * clientData out of page HTML, find array entries by key, and assert expected failures by their
 * message code. The nested Routine class is named by class in a tool item so the server can load
 * it for sub-items.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.page.model.ToolSubItemModel;
import com.melrivex.quicksilver.page.type.ToolSubItemRoutine;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Layouts, pages, toolbars, menus and the homepage, over HTTP against the started
 * application as the administrator. Arguments are written with single quotes (see {@link #j}).
 */
public class LayoutJobsTest {

	/**
	 * Unit ids sent as FUnitId, unitId or masterEntityId in the calls below: users, roles and
	 * departments.
	 */
	static final String USER_UNIT = "00000000-0000-0000-0001-000000001002";
	static final String ROLE_UNIT = "00000000-0000-0000-0001-000000001004";
	static final String DEPT_UNIT = "00000000-0000-0000-0001-000000001001";
	/**
	 * Ids of seed records: TOP_DEPT is used as a department entityId, and ADMIN as the id of the
	 * user whose FLoginName the test expects to be "administrator".
	 */
	static final String TOP_DEPT = "00000000-0000-0000-1001-000000000001";
	static final String ADMIN = "00000000-0000-0000-1002-000000000001";

	/**
	 * JUnit Jupiter creates a new test instance for each test method by default, so each test gets
	 * its own login and session.
	 */
	private final Web web = new Web();

	/**
	 * Sets slave page visibility of the user unit's edit, builds a department view page with a
	 * field group, saves list colours, filters, forms and field groups, checks two refused
	 * deletes, and renders each page type.
	 */
	@Test
	public void editsViewItemsAndPageTypes() throws Exception {
		String edit = query("select FId from TsEdit where FUnitId = ?", USER_UNIT);
		// "allItems" lists every slave page of the edit; its size is the expected full selection
		// further on.
		JSONArray all = web.ok("Qs.Edit.getSlavePages", j("{'entityId':'" + edit + "'}")).getJSONArray("allItems");
		assertTrue(all.length() > 0, all.toString());
		// the pages not chosen are hidden; choosing none shows them all again
		web.ok("Qs.Edit.setVisibleSlavePages", j("{'entityId':'" + edit + "','selectedValues':['" + ADMIN + "']}"));
		// ADMIN is a user id, not one of the edit's slave pages, so saving it as the only choice
		// leaves nothing selected.
		assertEquals(0, web.ok("Qs.Edit.getSlavePages", j("{'entityId':'" + edit + "'}")).getJSONArray("selectedValues").length());
		// An empty selection resets visibility, and every page in allItems counts as selected
		// again.
		web.ok("Qs.Edit.setVisibleSlavePages", j("{'entityId':'" + edit + "','selectedValues':[]}"));
		assertEquals(all.length(), web.ok("Qs.Edit.getSlavePages", j("{'entityId':'" + edit + "'}")).getJSONArray("selectedValues").length());

		// a view page of departments: a field group with two fields and a button
		String item = web.ids("Qs.ViewItem.save", "[{'FUnitId':'" + DEPT_UNIT + "','FType':'FieldGroup','FTitleText':'Basic',"
				+ "'FTitleType':'Text','FVisible':true,'FIndex':1,'FColumnCount':2}]").getString(0);
		web.ids("Qs.ViewItemField.save", "[{'FViewItemId':'" + item + "','FFieldName':'FName','FIndex':1},"
				+ "{'FViewItemId':'" + item + "','FFieldName':'FEnabled','FIndex':2}]");
		web.ids("Qs.ViewItemButton.save", "[{'FViewItemId':'" + item + "','FCode':'Hi','FName':'Hi','FEventHandler':'doHi','FIndex':1}]");
		// The page row ties the code Qs.Department.View to the entity view template and to the
		// prepareView action that fills it.
		web.ids("Qs.Page.save", "[{'FCode':'Qs.Department.View','FName':'Department View','FTitle':'View','FType':'Other',"
				+ "'FUnitId':'" + DEPT_UNIT + "','FActionMethodName':'Qs.Department.prepareView',"
				+ "'FUrl':'quicksilver/page/template/EntityView.jsp','FVisible':true}]");
		// The department's name is read from the database rather than written into the test. The
		// field FEnabled is expected to appear with the title "Enabled".
		String view = web.page("Qs.Department.View", "{'entityId':'" + TOP_DEPT + "'}");
		assertTrue(view.contains("\"handler\":\"doHi\"") && view.contains("\"text\":\"" + query("select FName from TsDepartment where FId = ?", TOP_DEPT) + "\"") && view.contains("\"title\":\"Enabled\""), view);

		// list colours, list filters, field groups and a form are rows of the unit's layout
		web.ids("Qs.ListColor.save", "[{'FUnitId':'" + USER_UNIT + "','FName':'Off','FColor':'#f00','FExpression':'FEnabled==false','FIndex':1},"
				+ "{'FUnitId':'" + USER_UNIT + "','FName':'Admin','FColor':'#0f0','FExpression':'true','FIndex':2}]");
		web.ids("Qs.ListFilter.save", "[{'FUnitId':'" + USER_UNIT + "','FCode':'on','FSql':'FEnabled=1'},"
				+ "{'FUnitId':'" + USER_UNIT + "','FCode':'off','FSql':'FEnabled=0'}]");
		// The form is saved with "selectedFields", and the save turns each listed field into a
		// TsFormField row, hence the count of two.
		String form = web.ids("Qs.Form.save", "[{'FUnitId':'" + USER_UNIT + "','FName':'Short','FIndex':2,'FPlatform':'Computer',"
				+ "'hasGroup':false,'selectedFields':['FName','FLoginName']}]").getString(0);
		assertEquals("2", query("select count(*) from TsFormField where FFormId = ?", form));
		// A count of exactly two expects no other list colours on the user unit besides the two
		// saved above.
		assertEquals("2", query("select count(*) from TsListColor where FUnitId = ?", USER_UNIT));
		// A sub-group is saved under the new group, so deleting the parent is refused with
		// CannotDelete1.
		String group = web.ids("Qs.FieldGroup.save", "[{'FUnitId':'" + ROLE_UNIT + "','FName':'L14 Group','FIndex':5}]").getString(0);
		web.ids("Qs.FieldGroup.save", "[{'FUnitId':'" + ROLE_UNIT + "','FName':'L14 Sub','FParentId':'" + group + "','FIndex':1}]");
		assertFailed(web.data("Qs.FieldGroup.delete", j("{'entityIds':['" + group + "']}")), "CannotDelete1");
		// The unit's default form, found by FDefault = 1, cannot be deleted; its code is matched
		// with dashes, as assertFailed rewrites it.
		assertFailed(web.data("Qs.Form.delete", j("{'entityIds':['" + query("select FId from TsForm where FUnitId = ? and FDefault = 1",
				USER_UNIT) + "']}")), "Qs.Form.CannotDeleteDefault");

		// each page type through its JSP: list, form and a configuration page
		assertTrue(web.page("Qs.User.List", "{}").contains("\"toolBarJson\""));
		assertTrue(web.page("Qs.User.Form", "{}").contains("<title>User</title>"));
		assertTrue(web.page("Qs.List.Form", "{'masterEntityId':'" + USER_UNIT + "'}").contains("\"value\": \"center\""));
		assertTrue(web.page("Qs.ViewItem.Form", "{'masterEntityId':'" + DEPT_UNIT + "'}").contains("\"fields\""));
	}

	/**
	 * Saves an import configuration for roles, fills its downloaded template with four rows,
	 * imports them with updates on duplicate names, and checks counts, the error file, and that
	 * another user cannot read the result. It then checks SQL and HTML-table exports.
	 */
	@Test
	public void excelImportAndExport() throws Exception {
		// The template has columns FName and FDefault; duplicates are found by FName (group 1),
		// and a column titled "Role" maps to FName.
		web.ok("Qs.Import.saveConfig", j("{'unitId':'" + ROLE_UNIT + "','templateFieldNames':['FName','FDefault'],"
				+ "'duplicationConfigs':[{'FFieldName':'FName','FGroupIndex':1}],'fieldMappings':[{'FColumnTitle':'Role','FFieldName':'FName'}]}"));
		assertTrue(web.page("Qs.Import.Config", "{'masterEntityId':'" + ROLE_UNIT + "'}").contains("\"FColumnTitle\": \"Role\""));
		// The downloaded template's header row holds the field labels, so the first cell reads
		// "Name".
		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(web.file("Qs.Import.downloadTemplate", "{'unitId':'" + ROLE_UNIT + "'}")));
		Sheet sheet = wb.getSheetAt(0);
		assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
		// The third row repeats the first row's name, and the fourth asks for a default role,
		// which the import refuses.
		String[][] rows = { { "L14 Sales", "N" }, { "L14 Buyers", "N" }, { "L14 Sales", "N" }, { "L14 Bad", "Y" } };
		for (int i = 0; i < rows.length; i++) {
			// Data rows start at index 1, under the header row.
			Row row = sheet.createRow(i + 1);
			row.createCell(0).setCellValue(rows[i][0]);
			row.createCell(1).setCellValue(rows[i][1]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The import runs in the background; the answer gives only its id, and progress is polled
		// below.
		String id = web.upload("Qs.Import.importData", "{'unitId':'" + ROLE_UNIT + "','duplicationAction':'update'}", out.toByteArray())
				.getString("importId");
		JSONObject progress = null;
		// Polls every 100 ms, at most 50 times, until "finished". The loop runs at least once, so
		// progress is never null afterwards; if the import is not done in time, the count
		// assertions meet an unfinished state.
		for (int i = 0; i < 50 && (progress == null || !progress.getBoolean("finished")); i++) {
			Thread.sleep(100);
			progress = web.ok("Qs.Import.getImportProgress", j("{'importId':'" + id + "'}"));
		}
		// Four rows: two inserts, one update through the duplicate name, and one error.
		assertEquals(4, progress.getInt("totalCount"), progress.toString());
		assertEquals(3, progress.getInt("successCount"), progress.toString());
		assertEquals(1, progress.getInt("errorCount"), progress.toString());
		// the third row updated the first (duplicate name); the default role is refused
		assertEquals("2", query("select count(*) from TsRole where FName like ?", "L14 %"));
		// Row 1 of the error file is the refused row; column 2 holds its message.
		Sheet errors = WorkbookFactory.create(new ByteArrayInputStream(web.file("Qs.Import.downloadResult",
				"{'importId':'" + id + "','resultType':'error'}"))).getSheetAt(0);
		assertEquals("L14 Bad", errors.getRow(1).getCell(0).getStringCellValue());
		assertTrue(errors.getRow(1).getCell(2).getStringCellValue().contains("CannotAddDefaultRole"));
		// the result files are their importer's alone
		UserJobsTest.insertUser("l14_olga", "Olga-123", true);
		String foreign = PrivilegeJobsTest.basicPost("l14_olga", "Olga-123", "Qs.Import.downloadResult.file",
				new JSONObject().put("importId", id).put("resultType", "success")).body();
		assertTrue(foreign.contains("UserNotMatch"), foreign);

		assertTrue(web.page("Qs.Export.SqlExport", "{}").contains("\"table\": \"TsRole\""));
		// The table export is SQL text that contains the imported role and insert statements into
		// TsDepartment.
		String sql = new String(web.file("Qs.Export.exportTables", "{'dataSourceId':'default','tableNames':['TsRole','TsDepartment']}"),
				StandardCharsets.UTF_8);
		assertTrue(sql.contains("FName='L14 Buyers'") && sql.contains("into TsDepartment"), sql);
		// Cell "a" spans two columns, which gives one merged region; cell "b" sits at row 1,
		// column 1.
		Sheet grid = WorkbookFactory.create(new ByteArrayInputStream(web.file("Qs.Export.exportHtmlTable",
				"{'cells':[{'rowIndex':0,'colIndex':0,'text':'a','colSpan':2},{'rowIndex':1,'colIndex':1,'text':'b'}]}"))).getSheetAt(0);
		assertEquals("b", grid.getRow(1).getCell(1).getStringCellValue());
		assertEquals(1, grid.getNumMergedRegions());
	}

	/**
	 * Puts the user list on a menu, adds scripts and two combo buttons to it, and checks the
	 * rendered toolbar. It then relates users to departments, generates and shows the slave page,
	 * lists users through a view item, and regenerates the page as editable.
	 */
	@Test
	public void pagesToolbarsAndSlavePages() throws Exception {
		String userList = query("select FId from TsPage where FCode = 'Qs.User.List'");
		// The first top-level menu in tree order is used as the parent module here and in the menu
		// test.
		String myWork = query("select FId from TsMenu where FTreeLevel = 1 order by FTreeSerial limit 1");
		web.ok("Qs.Page.addToMenu", j("{'pageId':'" + userList + "','moduleId':'" + myWork + "'}"));
		assertTrue(web.ok("Qs.Menu.getTree", j("{'parentId':'" + myWork + "'}")).toString().contains("\"page\":\"Qs.User.List.page\""));
		assertEquals("List", web.ok("Qs.Page.getClientItemJson", j("{'pageCode':'Qs.User.List'}")).getString("title"));
		// text() sends args unconverted, so this call writes its JSON with double quotes.
		assertTrue(web.text("Qs.Page.getFullScript.script", "{\"language\":\"en-us\"}").contains("[\"Qs.User.List\","));

		// page scripts, a combo button with table sub-items and properties, a JavaClass sub-item routine
		web.ids("Qs.Script.save", "[{'FPageId':'" + userList + "','FUrl':'a/L14.js','FIndex':1},{'FPageId':'" + userList + "','FUrl':'a/L14b.js','FIndex':2}]");
		// "More" takes its sub-items from the sub-item table and sits on the right; "Gen" gets
		// them from the Routine class and sits on the left. FAlign picks the toolbar side, "right"
		// or "left".
		JSONArray tools = web.ids("Qs.ToolItem.save", "[{'FPageId':'" + userList + "','FCode':'More','FName':'More','FType':'ComboButton',"
				+ "'FHandleType':'JavaScript','FDefaultEventHandler':'doMore','FSubItemSource':'SubItemTable','FIndex':5,'FAlign':'right'},"
				+ "{'FPageId':'" + userList + "','FCode':'Gen','FName':'Gen','FType':'ComboButton','FHandleType':'JavaScript',"
				+ "'FSubItemSource':'JavaClass','FSubItemRoutine':'" + Routine.class.getName() + "','FIndex':6,'FAlign':'left'}]");
		// The common script list holds no page-bound scripts, so the two just saved for the user
		// list do not appear.
		String common = web.data("Qs.Script.getListData", j("{}"), "Qs.Script.CommonList").toString();
		assertTrue(common.contains("records") && !common.contains("a/L14.js"), common);
		String more = tools.getString(0);
		web.ids("Qs.ToolSubItem.save", "[{'FToolItemId':'" + more + "','FCode':'S1','FName':'One','FIndex':1,'FEventHandler':'doS1'},"
				+ "{'FToolItemId':'" + more + "','FCode':'S2','FName':'Two','FIndex':2,'FEventHandler':'doS2'}]");
		// Saved properties reappear as plain keys on the tool item in the toolbar JSON: "color" as
		// "red" and "width" as the number 120.
		web.ok("Qs.ToolItem.setProperties", j("{'toolItemId':'" + more + "','data':[{'FName':'width','FValue':'120'},{'FName':'color','FValue':'red'}]}"));
		assertEquals(2, web.ok("Qs.ToolItem.getProperties", j("{'toolItemId':'" + more + "'}")).getJSONArray("data").length());
		assertTrue(web.page("Qs.ToolItem.PropertyList", "{'masterEntityId':'" + more + "'}").contains("\"toolItemId\": \"" + more + "\""));
		String props = new String(web.file("Qs.ToolItem.exportProperties", "{'toolItemId':'" + more + "'}"), StandardCharsets.UTF_8);
		assertTrue(props.contains("FName='color'") && props.contains("FValue='120'"), props);
		// The page writes one script tag for each script saved above, and its clientData carries
		// the toolbar.
		String list = web.page("Qs.User.List", "{}");
		assertTrue(list.contains("<script src='a/L14.js'></script>") && list.contains("<script src='a/L14b.js'></script>"), list);
		JSONObject bar = clientData(list).getJSONObject("toolBarJson");
		JSONObject combo = find(bar.getJSONArray("right"), "name", "More");
		assertEquals("red", combo.getString("color"));
		assertEquals(120, combo.getInt("width"));
		// In the toolbar JSON, a sub-item's FCode becomes "id" and its FEventHandler becomes
		// "onclick".
		assertEquals("doS2", find(combo.getJSONArray("items"), "id", "S2").getString("onclick"));
		// The Routine's second item has the code R2 and the name RoutineTwo, which arrive as "id"
		// and "text".
		assertEquals("RoutineTwo", find(find(bar.getJSONArray("left"), "name", "Gen").getJSONArray("items"), "id", "R2").getString("text"));

		// a relation from departments to users gives a generated slave page, then made visible
		String relation = web.ids("Qs.Relation.save", "[{'FUnitId1':'" + USER_UNIT + "','FUnitId2':'" + DEPT_UNIT + "','FName':'L14 user dept',"
				+ "'FOppositeName':'L14 dept users','FType':'field','FField1':'FId','FField2':'FDepartmentId','FDeleteAction1':'unset',"
				+ "'FDeleteAction2':'cancel'}]").getString(0);
		String opposite = query("select FOppositeId from TsRelation where FId = ?", relation);
		assertTrue(web.page("Qs.Page.SlavePageGenerate", "{'relationId':'" + relation + "'}").contains("\"relationId\": \"" + opposite + "\""));
		// One flag in "editables" per relation id; false generates a read-only list page, found by
		// its FRelationId.
		web.ok("Qs.Page.generateSlavePage", j("{'relationIds':['" + opposite + "'],'editables':[false]}"));
		String slave = query("select FId from TsPage where FRelationId = ?", opposite);
		JSONObject pages = web.ok("Qs.Page.getSlavePages", j("{'entityId':'" + DEPT_UNIT + "'}"));
		assertTrue(pages.getJSONArray("allItems").toString().contains(slave), pages.toString());
		// The generated page becomes the only visible slave page of the department unit, so
		// selectedValues is exactly it.
		web.ok("Qs.Page.setVisibleSlavePages", j("{'entityId':'" + DEPT_UNIT + "','selectedValues':['" + slave + "']}"));
		assertEquals("[\"" + slave + "\"]", web.ok("Qs.Page.getSlavePages", j("{'entityId':'" + DEPT_UNIT + "'}")).getJSONArray("selectedValues").toString());
		assertTrue(web.page("Qs.Department.UserList", "{'masterEntityId':'" + TOP_DEPT + "'}").contains("\"unitCode\": \"Qs.User\""));
		// a view item listing a department's users through the relation
		String item = web.ids("Qs.ViewItem.save", "[{'FUnitId':'" + DEPT_UNIT + "','FType':'List','FRelationId':'" + opposite + "',"
				+ "'FTitleText':'Users','FTitleType':'Text','FVisible':true,'FIndex':2,'FRecordCount':10}]").getString(0);
		// The page code goes as the "pageCode" parameter, as the department list page sends it.
		JSONObject users = web.data("Qs.ViewItem.getViewPageListJson", j("{'viewItemId':'" + item + "','entityId':'" + TOP_DEPT + "'}"),
				"Qs.Department.List");
		// The administrator is expected among the top department's users.
		assertEquals("administrator", find(users.getJSONArray("data"), "FId", ADMIN).getString("FLoginName"), users.toString());
		// generated again as an editable list, rendered through EditableList.jsp
		web.ok("Qs.Page.generateSlavePage", j("{'relationIds':['" + opposite + "'],'editables':[true]}"));
		assertTrue(web.page("Qs.Department.UserList", "{'masterEntityId':'" + TOP_DEPT + "'}").contains("\"pageType\": \"EditableList\""));
	}

	/**
	 * Creates menus and checks the module dropdown, refused deletes, a menu made from a page, role
	 * and workbench menus with their exports, a per-user badge count, and mobile menu order.
	 */
	@Test
	public void menusWorkbenchAndBadges() throws Exception {
		String myWork = query("select FId from TsMenu where FTreeLevel = 1 order by FTreeSerial limit 1");
		// Two child menus of the first top-level menu; the answer's ids come back in the same
		// order, as a and b.
		JSONArray menus = web.ids("Qs.Menu.save", "[{'FName':'L14 A','FParentId':'" + myWork + "','FEnabled':true,'FLicensed':true},"
				+ "{'FName':'L14 B','FParentId':'" + myWork + "','FEnabled':true,'FLicensed':true}]");
		String a = menus.getString(0), b = menus.getString(1);
		assertTrue(web.ok("Qs.Menu.getModuleDropdownJson", j("{}")).toString().contains("\"text\":\"L14 B\""));
		// a menu with children is not deleted; a menu added on a page's Menus page takes the page, which is then not deleted
		assertFailed(web.data("Qs.Menu.delete", j("{'entityIds':['" + myWork + "']}")), "CannotDelete1");
		String page = query("select FId from TsPage where FCode = 'Qs.Dictionary.List'");
		// Saved through the relation of the page's Menus page with the page as master, the new
		// menu takes that page's id and the name "List".
		String made = web.ok("Qs.Menu.save", j("{'relationId':'" + query("select FRelationId from TsPage where FCode = 'Qs.Page.MenuList'")
				+ "','masterEntityId':'" + page + "','data':[{'FEnabled':true,'FLicensed':true}]}")).getJSONArray("entityIds").getString(0);
		assertEquals("List", query("select FName from TsMenu where FId = ? and FPageId = ?", made, page));
		// The page is now used by a menu, so its delete is refused with CannotDelete2.
		assertFailed(web.data("Qs.Page.delete", j("{'entityIds':['" + page + "']}")), "CannotDelete2");
		byte[] png = web.file("Qs.Menu.getModuleTextImage", "{'moduleId':'" + a + "'}");
		// Bytes 1 to 3 of every PNG file are the ASCII letters "PNG".
		assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

		String role = web.ids("Qs.Role.save", "[{'FName':'L14 menu role'}]").getString(0);
		web.ok("Qs.Menu.setRoleMenus", j("{'roleId':'" + role + "','menuIds':['" + a + "','" + b + "']}"));
		assertTrue(web.page("Qs.Menu.RoleMenuConfig", "{'masterEntityId':'" + role + "'}").contains(b));
		String roleSql = new String(web.file("Qs.Menu.exportRoleMenus", "{'roleId':'" + role + "'}"), StandardCharsets.UTF_8);
		assertTrue(roleSql.contains("FMenuId='" + a + "'") && roleSql.contains("FMenuId='" + b + "'"), roleSql);
		// isUser picks whether entityId is a user or a role. The admin gets two workbench menus
		// and the role one, and only the admin's two rows carry FUserId.
		web.ok("Qs.Menu.setWorkbenchMenus", j("{'entityId':'" + ADMIN + "','isUser':true,'menuIds':['" + a + "','" + b + "']}"));
		web.ok("Qs.Menu.setWorkbenchMenus", j("{'entityId':'" + role + "','isUser':false,'menuIds':['" + a + "']}"));
		assertTrue(web.page("Qs.Menu.RoleWorkbenchConfig", "{'masterEntityId':'" + role + "'}").contains(a));
		assertEquals("2", query("select count(*) from TsWorkbench where FUserId = ?", ADMIN));
		assertTrue(web.page("Qs.User.Workbench", "{}").contains(b));
		assertTrue(web.page("Qs.Menu.Export", "{}").contains("L14 A"));
		String menuSql = new String(web.file("Qs.Menu.export", "{'menuIds':['" + a + "','" + b + "']}"), StandardCharsets.UTF_8);
		assertTrue(menuSql.contains("FName='L14 A'") && menuSql.contains("FName='L14 B'"), menuSql);

		// a badge on the users' menu, counted by a custom query per user
		String users = query("select FId from TsMenu where FPageId = (select FId from TsPage where FCode = 'Qs.User.List') order by FTreeSerial limit 1");
		// The custom query must return FUserId and FCount. Grouping TsUser by its own id gives
		// each user a count of one, so the admin's badge on the users' menu is [1].
		web.ids("Qs.MenuNumber.save", "[{'FMenuId':'" + users + "','FUnitId':'" + USER_UNIT + "','FType':'Custom','FIndex':1,"
				+ "'FQuerySql':'select FId as FUserId, count(*) as FCount from TsUser group by FId'}]");
		// "numbers" is keyed by menu id, with an array of counts under each key.
		JSONObject numbers = web.ok("Qs.MenuNumber.getNumbers", j("{'unitIds':['" + USER_UNIT + "']}")).getJSONObject("numbers");
		assertEquals("[1]", numbers.getJSONArray(users).toString(), numbers.toString());

		// Mobile menus come back ordered by FIndex, so M2 (index 1) comes before M1 (index 2).
		web.ids("Qs.MobileMenu.save", "[{'FName':'L14 M1','FEnabled':true,'FLicensed':true,'FIndex':2},{'FName':'L14 M2','FEnabled':true,'FLicensed':true,'FIndex':1}]");
		String mobile = web.ok("Qs.MobileMenu.prepareMenu", j("{}")).toString();
		assertTrue(mobile.indexOf("L14 M2") >= 0 && mobile.indexOf("L14 M2") < mobile.indexOf("L14 M1"), mobile);
	}

	/**
	 * Creates homepage items, gives a public one to a role, lays out a user and then a system
	 * homepage, switches to a graph homepage, and checks mobile homepage order and arguments.
	 */
	@Test
	public void homepagesAndPortlets() throws Exception {
		String other = "224aa0c8-3461-4bd7-9fd6-3283cdbc9867";
		// A public item with the recently-opened handler and a private item for the admin with the
		// work item handler, both five rows tall.
		JSONArray items = web.ids("Qs.HomepageItem.save", "[{'FName':'L14 Recent','FEditId':'" + other + "','FPublic':true,"
				+ "'FHandlerClassName':'com.melrivex.quicksilver.handler.homepage.LastOpenHomepageItemHandler','FHeight':200,'FRowCount':5},"
				+ "{'FName':'L14 Todo','FEditId':'" + other + "','FPublic':false,'FUserId':'" + ADMIN + "',"
				+ "'FHandlerClassName':'com.melrivex.quicksilver.handler.homepage.WorkItemHomepageItemHandler','FHeight':300,'FRowCount':5}]");
		String recent = items.getString(0), todo = items.getString(1);
		// the public item shows to the users of the (default) role that it is given to on the role's Homepage Items page
		web.ok("Qs.HomepageItem.setRelation", j("{'relationId':'" + query("select FRelationId from TsPage where FCode = 'Qs.Role.HomepageItemList'")
				+ "','entityId1':'00000000-0000-0000-1004-000000000001','entityId2':['" + recent + "']}"));
		// A saved condition schema on roles: FName has data.
		String schema = web.ok("Qs.QuerySchema.save", j("{'basic':{'FUnitId':'" + ROLE_UNIT + "','FName':'L14 roles','FType':'condition'},"
				+ "'condition':[{'fieldName':'FName','operator':'HasData'}]}")).getString("schemaId");
		// An item built on the query schema; the homepage then opens its records with the role
		// list page code.
		String roles = web.ids("Qs.HomepageItem.save", "[{'FName':'L14 Roles','FEditId':'9cc262fe-70e4-420e-9be9-6a74f63f412c','FPublic':false,"
				+ "'FUserId':'" + ADMIN + "','FQuerySchemaId':'" + schema + "','FRowCount':5}]").getString(0);
		// The format must be a list of numbers separated by colons; "50:abc" is refused.
		assertFailed(web.data("Qs.HomepageItem.saveUserConfig", j("{'format':'50:abc','items':[]}")), "Qs.Homepage.InvalidFormat");
		// "50:50" gives two regions: region 1 holds the recent item, and region 2 holds the work
		// item and then the roles item.
		web.ok("Qs.HomepageItem.saveUserConfig", j("{'format':'50:50','items':[{'FHomepageItemId':'" + recent + "','FRegion':1,'FIndex':1},"
				+ "{'FHomepageItemId':'" + todo + "','FRegion':2,'FIndex':1},{'FHomepageItemId':'" + roles + "','FRegion':2,'FIndex':2}]}"));
		String home = web.page("Qs.Homepage", "{}");
		assertTrue(home.contains("Homepage.items['" + roles + "'].pageCode = 'Qs.Role.List';"), home);
		assertTrue(home.contains("<td class=HomepageZone valign=top style='width:50%'><div _mark='HomepageItem' class='HomepageItem QsBorder' id='"
				+ recent + "'>") && home.contains("Homepage.doTodoItemOpen"), home);
		assertTrue(web.page("Qs.HomepageItem.UserConfig", "{}").contains("\"format\": \"50:50\""));
		assertEquals("L14 Todo", web.ok("Qs.HomepageItem.getItemJson", j("{'entityId':'" + todo + "'}")).getString("text"));
		// With the user layout deleted, the homepage falls back to the system layout, a single
		// region with the recent item.
		web.ok("Qs.HomepageItem.deleteUserConfig", j("{}"));
		web.ok("Qs.HomepageItem.saveSystemConfig", j("{'format':'100','items':[{'FHomepageItemId':'" + recent + "','FRegion':1,'FIndex':1}]}"));
		assertTrue(web.page("Qs.HomepageItem.SystemConfig", "{}").contains("\"format\": \"100\""));
		assertTrue(web.page("Qs.Homepage", "{}").contains("id='" + recent + "'"));

		// Node n1 carries the user list's page id and n2 no data. setHomepage true makes the main
		// frame open the graph homepage, with every page id resolved, hence no missingPageCodes.
		web.ok("Qs.HomepageItem.saveGraphHomepageConfig", j("{'data':{'FNodeWidth':80,'FNodeHeight':40,'nodes':[{'id':'n1','x':1,'y':1,"
				+ "'text':'Users','data':{'pageId':'" + query("select FId from TsPage where FCode = 'Qs.User.List'") + "'}},"
				+ "{'id':'n2','x':100,'y':1,'text':'B'}],'lines':[{'from':'n1','to':'n2'}]},'setHomepage':true}"));
		String frame = web.page("Qs.MainFrame", "{}");
		assertTrue(frame.contains("\"code\": \"Qs.GraphHomepage\"") && !frame.contains("missingPageCodes"), frame);
		String graph = web.page("Qs.GraphHomepage", "{}");
		assertTrue(graph.contains("\"pageCode\": \"Qs.User.List\"") && graph.contains("\"nodeWidth\": 80"), graph);

		// After j() turns every single quote into a double quote, the Java text {\'a\':1} becomes
		// the JSON-escaped string "{\"a\":1}", so FArguments holds the text {"a":1}, returned as
		// "args" with a = 1.
		web.ids("Qs.MobileHomepageItem.save", "[{'FName':'L14 H1','FIndex':2,'FFunctionName':'f1'},{'FName':'L14 H2','FIndex':1,'FFunctionName':'f2','FArguments':'{\\'a\\':1}'}]");
		String mobile = web.ok("Qs.MobileHomepageItem.prepareHomepage", j("{}")).toString();
		assertEquals(1, find(new JSONObject(mobile).getJSONArray("items"), "text", "L14 H2").getJSONObject("args").getInt("a"));
		// Mobile homepage items come back ordered by FIndex, so H2 (index 1) comes before H1.
		assertTrue(mobile.indexOf("L14 H2") < mobile.indexOf("L14 H1"), mobile);
	}

	/** A sub-item routine of a tool item, named by class in TsToolItem.FSubItemRoutine. */
	public static class Routine implements ToolSubItemRoutine {
		/**
		 * Builds a new list of two items on every call: codes R1 and R2, named RoutineOne and
		 * RoutineTwo. The service context is not used.
		 */
		@Override
		public Iterable<ToolSubItemModel> getSubItems(ServiceContext sc) {
			List<ToolSubItemModel> list = new ArrayList<>();
			for (int i = 1; i <= 2; i++) {
				ToolSubItemModel item = new ToolSubItemModel();
				item.put("FCode", "R" + i);
				item.put("FName", "Routine" + (i == 1 ? "One" : "Two"));
				list.add(item);
			}
			return list;
		}
	}

	/** The clientData object that a page writes into its head. */
	static JSONObject clientData(String html) {
		// 17 is the length of "var clientData = ". The object ends at the first "};" after it, and
		// +1 keeps its closing brace, so that "};" must be the one that closes the object.
		int start = html.indexOf("var clientData = ") + 17;
		return new JSONObject(html.substring(start, html.indexOf("};", start) + 1));
	}

	/** The first object of the array whose key has the value. */
	static JSONObject find(JSONArray array, String key, String value) {
		for (int i = 0; i < array.length(); i++) {
			// optString gives "" for a missing key, so objects without the key are skipped, not an
			// error.
			if (value.equals(array.getJSONObject(i).optString(key))) {
				return array.getJSONObject(i);
			}
		}
		// Failing here ends the test with the searched value and the whole array in the message.
		throw new AssertionError(value + " not in " + array);
	}

	/** JSON from single-quoted text. */
	static JSONObject j(String text) {
		return new JSONObject(text.replace('\'', '"'));
	}

	static void assertFailed(JSONObject answer, String message) {
		// The code is matched with its dots replaced by dashes, so "Qs.Form.CannotDeleteDefault"
		// is found as "Qs-Form-CannotDeleteDefault". The answer must also carry "_failed" true.
		assertTrue(answer.optBoolean("_failed") && answer.toString().contains(message.replace('.', '-')), answer.toString());
	}

	static String query(String sql, Object... args) throws Exception {
		// Opens a new connection per call and binds the arguments in order, as parameters 1, 2 and
		// so on.
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first column of the first row is read, as text; with no row the result
				// is null.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The administrator's session over HTTP: data, pages, files and uploads as the browser sends them. */
	static class Web {

		/**
		 * This cookie jar keeps the session that the constructor's login opens.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		/**
		 * The base already ends in "/", so the paths appended to it have no leading slash.
		 */
		private final String base = QsTestEnvironment.baseUrl() + "/";

		/**
		 * Logging in on construction means every Web here acts as the administrator; a failed
		 * login fails the test at once.
		 */
		Web() {
			ok("Qs.OnlineUser.login", new JSONObject().put("loginName", QsTestEnvironment.ADMIN_LOGIN)
					.put("password", QsTestEnvironment.ADMIN_PASSWORD));
		}

		JSONObject data(String method, JSONObject args) {
			return data(method, args, null);
		}

		/** A data call from a page: the page code goes as the parameter "pageCode", as a list page sends it. */
		JSONObject data(String method, JSONObject args, String pageCode) {
			// The page code is appended to the form without encoding. Status codes are not
			// checked, so error answers are still parsed, and an empty body becomes an empty
			// object.
			String body = new String(post(method + ".data", form(args.toString()) + (pageCode == null ? "" : "&pageCode=" + pageCode), false),
					StandardCharsets.UTF_8).trim();
			return body.isEmpty() ? new JSONObject() : new JSONObject(body);
		}

		/** A data call with the arguments as the request's JSON body. */
		JSONObject json(String method, String body) {
			// Unlike data(), the JSON text goes as the request body and not as the "args" form
			// field, and an empty body is not allowed for.
			HttpRequest request = HttpRequest.newBuilder(URI.create(base + method + ".data")).header("Content-Type", "application/json")
					.POST(HttpRequest.BodyPublishers.ofString(body)).build();
			return new JSONObject(new String(send(request).body(), StandardCharsets.UTF_8));
		}

		JSONObject ok(String method, JSONObject args) {
			JSONObject answer = data(method, args);
			// Only the "_failed" flag is checked here; a "_header_" answer is not looked at.
			assertFalse(answer.optBoolean("_failed"), answer.toString());
			return answer;
		}

		/** Saves records of a unit (data in single-quoted JSON); their ids. */
		JSONArray ids(String method, String data) {
			// Wraps the records in {'data': ...}. The tests take entityIds in the order the
			// records were given.
			return ok(method, j("{'data':" + data + "}")).getJSONArray("entityIds");
		}

		String page(String code, String args) {
			// Single quotes are converted here, unlike in text(). A page that renders the error
			// marker QsErrorMessage fails the test.
			String html = text(code + ".page", args.replace('\'', '"'));
			assertFalse(html.contains("QsErrorMessage"), html);
			return html;
		}

		/** The body of any path with its arguments (JSON text). */
		String text(String path, String args) {
			// The args text is sent as given, with no quote conversion.
			return new String(post(path, form(args), false), StandardCharsets.UTF_8);
		}

		byte[] file(String method, String args) {
			// The only call that checks the status: a file must answer 200, and on failure the
			// body is shown as the message.
			return post(method + ".file", form(args.replace('\'', '"')), true);
		}

		private byte[] post(String path, String form, boolean checkStatus) {
			HttpRequest request = HttpRequest.newBuilder(URI.create(base + path))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(form)).build();
			HttpResponse<byte[]> response = send(request);
			if (checkStatus) {
				assertEquals(200, response.statusCode(), new String(response.body(), StandardCharsets.UTF_8));
			}
			return response.body();
		}

		private static String form(String args) {
			// All arguments travel as the single form field "args", URL-encoded as UTF-8.
			return "args=" + URLEncoder.encode(args, StandardCharsets.UTF_8);
		}

		/** Posts a multipart form: the arguments and one file, as the upload dialog does. */
		JSONObject upload(String method, String args, byte[] content) {
			// A fixed boundary and the fixed file name data.xlsx under field "file"; the args go
			// in with their single quotes converted.
			String boundary = "----L14Boundary";
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"args\"\r\n\r\n" + args.replace('\'', '"')
					+ "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"data.xlsx\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			body.writeBytes(head.getBytes(StandardCharsets.UTF_8));
			body.writeBytes(content);
			body.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpRequest request = HttpRequest.newBuilder(URI.create(base + method + ".data"))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
			// The answer must be JSON and must not report "_failed".
			JSONObject answer = new JSONObject(new String(send(request).body(), StandardCharsets.UTF_8));
			assertFalse(answer.optBoolean("_failed"), answer.toString());
			return answer;
		}

		private HttpResponse<byte[]> send(HttpRequest request) {
			try {
				// Any exception, interrupts included, is rethrown unchecked and ends the test.
				return http.send(request, HttpResponse.BodyHandlers.ofByteArray());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
