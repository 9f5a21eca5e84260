/*
 * Defines units, fields and relations through the same JSON calls the browser makes, then runs the
 * generic record jobs on them and checks the results in the database. defineUnits runs once for
 * the class and keeps the unit ids and the logged-in client in static fields that every test
 * reads. The @Order sequence matters: the first test renames the tag unit to "Label", and the
 * second adds the FAuthor, FShelfId and FTagIds fields, the copy-ignore setting and the link table
 * that the third test relies on. The helpers turn each call into an assertion: ok demands success,
 * failed demands a refusal and returns its message code, page rejects error pages, and sql and
 * columns read the database straight over JDBC.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.unit.UnitHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Units, fields and relations defined over HTTP as the browser does it, and the generic
 * entity jobs on the records of those units. The units Test13.Book, Test13.Shelf (a tree) and
 * Test13.Tag are defined once for the class; the fields defined by the second test serve the third.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UnitJobsTest {

	private static QsTestEnvironment.Client client;

	/**
	 * Id of the Test13.Book unit; the field helper reads it, so fields can only be built after
	 * defineUnits has run.
	 */
	private static String book;

	private static String shelf;

	private static String tag;

	@BeforeAll
	public static void defineUnits() {
		client = new QsTestEnvironment.Client().loginAsAdministrator();
		// Book sorts by FIndex and records create and update info, a business log and versions;
		// these options add the columns and the Sort page checked in the first test.
		book = ok("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(unit("Book", false)
				.put("FIndexField", "FIndex").put("FSupportSort", true).put("FRecordCreateInfo", true)
				.put("FRecordUpdateInfo", true).put("FSupportBusinessLog", true).put("FSupportVersion", true))))
				.getJSONArray("entityIds").getString(0);
		// the tag unit is in no module: its menu item is at the top
		JSONObject tagUnit = unit("Tag", false);
		// Without FModuleId the tag unit belongs to no module.
		tagUnit.remove("FModuleId");
		// Shelf and Tag are saved in one call and their ids come back in that order.
		JSONArray ids = ok("Qs.Unit.save", new JSONObject().put("data",
				new JSONArray().put(unit("Shelf", true).put("FSupportSort", true)).put(tagUnit))).getJSONArray("entityIds");
		shelf = ids.getString(0);
		tag = ids.getString(1);
	}

	@Test
	@Order(1)
	public void defineUnitAndExportIt() throws Exception {
		// the table, the pages and the menu item of the new unit exist; it is registered at once
		assertTrue(columns("Tt13Book").startsWith("FId,FName,FIndex,FCreateUserId,"));
		// Three pages, including Sort because FSupportSort is on.
		assertEquals("3", sql("select count(*) from TsPage where FUnitId = '" + book + "' and FCode in"
				+ " ('Test13.Book.List', 'Test13.Book.Form', 'Test13.Book.Sort')"));
		assertEquals("1", sql("select count(*) from TsMenu where FName = 'Book'"));
		assertTrue(page("Test13.Book.List", new JSONObject()).contains("\"toolBarJson\""));
		// a table that exists: its conventional columns are reported before the unit is created
		JSONObject check = ok("Qs.Unit.checkBeforeCreate", new JSONObject().put("data", unit("Book", false)));
		assertEquals("[\"FId\",\"FName\"]", check.getJSONArray("columns").toString());
		// the same code twice, and a code that is not one, are refused
		assertEquals("E-Qs-Unit-DuplicateCode", failed("Qs.Unit.save",
				new JSONObject().put("data", new JSONArray().put(unit("Book", false).put("FName", "Book 2")))));
		// A code starting with a digit is refused as invalid.
		assertEquals("E-Qs-Unit-InvalidCode", failed("Qs.Unit.save",
				new JSONObject().put("data", new JSONArray().put(unit("Bad", false).put("FCode", "1Bad")))));
		// edit: the menu item follows the new name, sorting adds its column; delete drops the table
		JSONObject label = ok("Qs.Unit.getItem", new JSONObject().put("entityId", tag)).put("FName", "Label").put("FSupportSort", true);
		ok("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(label)));
		assertEquals("Label", sql("select FName from TsMenu where FPageId = (select FId from TsPage where FCode = 'Test13.Tag.List')"));
		assertEquals("FId,FName,FIndex", columns("Tt13Tag"));
		// A slave unit of Book, linked through the master field FBookId.
		String gone = ok("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(unit("Gone", false).put("FIsSlaveUnit", true)
				.put("FMasterUnitId", book).put("FMasterField", "FBookId"))))
				.getJSONArray("entityIds").getString(0);
		// as a slave unit its rows are read with the master's read right
		assertEquals(PrivilegeTypeHome.READ.toString(), sql("select FReadPrivilegeTypeId from TsSlaveUnitPrivilege where FUnitId = '"
				+ gone + "'"));
		// Deleting the unit drops its table, so columns finds no row and returns null.
		ok("Qs.Unit.delete", new JSONObject().put("entityIds", new JSONArray().put(gone)));
		assertEquals(null, columns("Tt13Gone"));
		// The unit id from UnitHome names a system unit, which cannot be deleted.
		assertEquals("E-Qs-Unit-CannotDeleteSystemUnit", failed("Qs.Unit.delete",
				new JSONObject().put("entityIds", new JSONArray().put(UnitHome.UNIT_ID.toString()))));
		// client metadata and the export as SQL and as Java code
		assertEquals("Book", ok("Qs.Unit.getClientItemJson", new JSONObject().put("unitCode", "Test13.Book")).get("name"));
		assertTrue(client.get("/Qs.Unit.getFullScript.script?args=" + enc(new JSONObject().put("language", "en-us")))
				.body().contains("\"Test13.Book\""));
		// The same object is reused: the second put replaces "content" "sql" with "java", so both
		// exports cover only the Book unit.
		JSONObject ids = new JSONObject().put("unitIds", new JSONArray().put(book));
		String sql = client.get("/Qs.Unit.export.file?args=" + enc(ids.put("content", "sql"))).body();
		assertTrue(sql.contains("create table Tt13Book") && sql.contains("'Test13.Book.List'"), sql);
		HttpResponse<String> zip = client.get("/Qs.Unit.export.file?args=" + enc(ids.put("content", "java")));
		// The Java export is a zip that holds the model class of the unit.
		assertTrue(zip.body().startsWith("PK") && zip.body().contains("BookModel.java"), zip.body());
	}

	@Test
	@Order(2)
	public void defineFieldsAndRelations() throws Exception {
		// shown in the unit's form and default list, as the field form's check boxes ask
		JSONObject author = field("FAuthor", "InputBox-Text").put("FSize", 100)
				.put("$F-" + sql("select FId from TsForm where FUnitId = '" + book + "'"), true)
				.put("$L-" + sql("select FId from TsList where FUnitId = '" + book + "' and FDefault = 1"), true);
		// The "$F-" and "$L-" keys carry the ids of the unit's form and default list, as the
		// form's check boxes send them. FAuthor does not exist yet as a column.
		assertEquals(false, ok("Qs.Field.checkBeforeCreate", new JSONObject().put("data", author)).get("columnExists"));
		// saved from the unit's Fields page as the browser does: the relation gives the unit
		String fields = sql("select FRelationId from TsPage where FCode = 'Qs.Unit.FieldList'");
		assertTrue(page("Qs.Unit.FieldList", new JSONObject().put("masterEntityId", book)).contains("\"Qs.Field\""));
		// FUnitId is removed so that the unit comes from the relation of the Fields page and
		// masterEntityId; the next query confirms it is the Book unit.
		author.remove("FUnitId");
		String authorId = ok("Qs.Field.save", new JSONObject().put("relationId", fields).put("masterEntityId", book)
				.put("data", new JSONArray().put(author))).getJSONArray("entityIds").getString(0);
		assertEquals(book, sql("select FUnitId from TsField where FId = '" + authorId + "'"));
		// The new column is appended after all existing ones.
		assertTrue(columns("Tt13Book").endsWith(",FAuthor"));
		// edit: the column follows the new size
		JSONObject edited = ok("Qs.Field.getItem", new JSONObject().put("entityId", authorId)).put("FSize", 200);
		save("Qs.Field", edited);
		assertEquals("varchar(200)", sql("select column_type from information_schema.columns where table_schema"
				+ " = database() and table_name = 'Tt13Book' and column_name = 'FAuthor'"));
		// an entity box makes a relation and a uuid column; a multi-entity box a link table
		String shelfFieldId = save("Qs.Field", field("FShelfId", "EntityBox").put("FEntityUnitId", shelf));
		// The link table takes its two columns from the unit names, Book and Tag; it is the table
		// the third test links tags through.
		save("Qs.Field", field("FTagIds", "MultiEntityBox").put("FEntityUnitId", tag)
				.put("FRelationTable", "Tt13BookTag").put("FSourceType", "table"));
		assertEquals("FBookId,FTagId", columns("Tt13BookTag"));
		// FShelfId made exactly one relation from Shelf to Book, and its first unit code is
		// Test13.Shelf.
		JSONArray relations = ok("Qs.Field.getRelationDropdownJson", new JSONObject().put("masterUnitId", shelf)
				.put("slaveUnitId", book)).getJSONArray("items");
		assertEquals(1, relations.length());
		assertEquals("Test13.Shelf", ok("Qs.Relation.getItem", new JSONObject().put("relationId",
				relations.getJSONObject(0).getString("value"))).getJSONObject("data").get("unitCode1"));
		// properties, default order, visibility by role, fields ignored on copy
		ok("Qs.Field.setProperties", new JSONObject().put("fieldId", authorId).put("data",
				new JSONArray().put(new JSONObject().put("FName", "maxLength").put("FValue", "80"))));
		assertEquals("maxLength", ok("Qs.Field.getProperties", new JSONObject().put("fieldId", authorId))
				.getJSONArray("data").getJSONObject(0).get("FName"));
		ok("Qs.Field.setOrderFields", new JSONObject().put("contextId", book).put("fields",
				new JSONArray().put(new JSONObject().put("FFieldName", "FName").put("FDirection", 1))));
		assertEquals("FName 1", sql("select concat(FFieldName, ' ', FDirection) from TsOrderField where FContextId = '" + book + "'"));
		// With filterByRole one role row is stored; resaving with the filter off and no roles
		// clears the flag.
		ok("Qs.Field.setRoles", new JSONObject().put("fieldId", authorId).put("filterByRole", true)
				.put("roleIds", new JSONArray().put("00000000-0000-0000-1004-000000000001")));
		assertEquals("1", sql("select count(*) from TsRoleField where FFieldId = '" + authorId + "'"));
		ok("Qs.Field.setRoles", new JSONObject().put("fieldId", authorId).put("filterByRole", false).put("roleIds", new JSONArray()));
		assertEquals("0", sql("select FFilterByRole from TsField where FId = '" + authorId + "'"));
		// FAuthor is set to be left out when a Book record is copied, which the copy check in the
		// third test relies on.
		ok("Qs.Field.setCopyIgnoreFields", new JSONObject().put("entityId", book).put("selectedValues", new JSONArray().put("FAuthor")));
		assertTrue(ok("Qs.Field.getCopyIgnoreFieldData", new JSONObject().put("entityId", book))
				.getJSONArray("selectedValues").toList().contains("FAuthor"));
		// cascading values: choosing a shelf fills the author from SQL and the name from the shelf
		String fiction = save("Test13.Shelf", new JSONObject().put("FName", "Fiction"));
		// Two linkages on FShelfId run in FIndex order. The first fills FAuthor from SQL, with
		// ${form.FShelfId} taken from the posted form. The second copies the chosen shelf's FName
		// into FName.
		ok("Qs.FieldLinkage.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FFieldId", shelfFieldId).put("FLinkFieldName", "FAuthor").put("FIndex", 1)
						.put("FValueExpressionType", "Sql").put("FValueExpression",
								"select concat(FName, ' shelf') from Tt13Shelf where FId = ${form.FShelfId}"))
				.put(new JSONObject().put("FFieldId", shelfFieldId).put("FLinkFieldName", "FName").put("FIndex", 2)
						.put("FValueExpressionType", "EntityField").put("FValueExpression", "FName"))));
		// Choosing the Fiction shelf yields "Fiction" + " shelf" for FAuthor and "Fiction" for
		// FName.
		JSONObject linked = ok("Qs.FieldLinkage.getLinkageData", new JSONObject().put("fieldId", shelfFieldId)
				.put("form", new JSONObject().put("FShelfId", fiction))).getJSONObject("data");
		assertEquals("{\"FAuthor\":\"Fiction shelf\",\"FName\":\"Fiction\"}", linked.toString());
		// a list field gets its buttons; grid columns and links are kept
		String list = save("Qs.Field", field("FChapters", "List").put("FEntityUnitId", tag).put("FSourceType", "constant"));
		assertEquals("6", sql("select count(*) from TsFieldButton where FFieldId = '" + list + "'"));
		String grid = save("Qs.Field", field("FScores", "Grid").put("FSourceType", "constant")
				.put("$F-" + sql("select FId from TsForm where FUnitId = '" + book + "'"), true));
		String column = save("Qs.FieldGridColumn", new JSONObject().put("FFieldId", grid).put("FKey", "judge").put("FType", "Control")
				.put("FIndex", 1));
		JSONObject link = new JSONObject().put("FFieldGridColumnId", column).put("FName", "Open").put("FIndex", 1);
		// The new id is stored on the link, so the save with the new name updates that row instead
		// of adding one.
		link.put("FId", save("Qs.FieldGridLink", link));
		assertEquals("1", sql("select count(*) from TsFieldGridLink where FFieldGridColumnId = '" + column + "'"));
		// the form's grid header shows a link as it is edited
		assertTrue(page("Test13.Book.Form", new JSONObject()).contains("\"Open\""));
		save("Qs.FieldGridLink", link.put("FName", "Opened"));
		assertTrue(page("Test13.Book.Form", new JSONObject()).contains("\"Opened\""));
		// Deleting the field also removes its buttons.
		ok("Qs.Field.delete", new JSONObject().put("entityIds", new JSONArray().put(list)));
		assertEquals("0", sql("select count(*) from TsField where FId = '" + list + "'"));
		assertEquals("0", sql("select count(*) from TsFieldButton where FFieldId = '" + list + "'"));
		assertTrue(page("Qs.Field.PropertyList", new JSONObject().put("masterEntityId", authorId)).contains("\"titleJson\""));
	}

	@Test
	@Order(3)
	public void recordsOfADefinedUnit() throws Exception {
		// Ids come back in record order; only the second record has an author.
		JSONArray ids = ok("Test13.Book.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "Dune")).put(new JSONObject().put("FName", "Emma").put("FAuthor", "Austen"))
				.put(new JSONObject().put("FName", "Ulysses")))).getJSONArray("entityIds");
		String dune = ids.getString(0);
		String emma = ids.getString(1);
		// update: a version snapshot and business log entries
		save("Test13.Book", new JSONObject().put("FId", dune).put("FName", "Dune Messiah"));
		assertEquals("1", sql("select count(*) from TsVersion where FEntityId = '" + dune + "'"));
		assertEquals("Create Update", sql("select group_concat(FOperation order by FTime separator ' ') from"
				+ " TsBusinessLog where FEntityId = '" + dune + "' and FOperation in ('Create', 'Update')"));
		JSONArray found = ok("Test13.Book.getListData", new JSONObject().put("keyword", "Messiah"))
				.getJSONObject("data").getJSONArray("records");
		assertEquals("Dune Messiah", found.getJSONObject(0).get("FName"));
		assertEquals("Emma", ok("Test13.Book.getItem", new JSONObject().put("entityId", emma)).get("FName"));
		// getFormData needs pageCode; the creator id's display text comes back under
		// "FCreateUserId$".
		JSONObject form = new JSONObject(client.get("/Test13.Book.getFormData.data?pageCode=Test13.Book.Form&args="
				+ enc(new JSONObject().put("entityId", emma))).body());
		assertEquals("Administrator", form.getJSONObject("editDataJson").get("FCreateUserId$"));
		assertTrue(page("Test13.Book.Form", new JSONObject().put("entityId", emma)).contains("\"Austen\""));
		// a copy leaves out the fields ignored on copy
		String copy = page("Test13.Book.Form", new JSONObject().put("entityId", emma).put("isCopy", true));
		assertTrue(copy.contains("\"Emma\"") && !copy.contains("Austen"), copy);
		// delete, and an event that writes the record; its validation step refuses another one
		ok("Test13.Book.delete", new JSONObject().put("entityIds", new JSONArray().put(ids.getString(2))));
		assertEquals("0", sql("select count(*) from Tt13Book where FName = 'Ulysses'"));
		// Both events carry the code "Publish" and the message "Not yet" from the event helper.
		// The After event renames the record; the Before validation query finds a row only when
		// the name starts with E.
		ok("Qs.EntityEvent.save", new JSONObject().put("data", new JSONArray()
				.put(event("After", "Execution-Sql", "update Tt13Book set FName = 'Emma (published)' where FId = ${entity.FId}"))
				.put(event("Before", "Validation-Sql", "select 1 from Tt13Book where FId = ${entity.FId} and FName like 'E%'"))));
		// The record name starts with E, so validation passes and the After event renames the
		// record.
		ok("Test13.Book.confirm", new JSONObject().put("entityEventCode", "Publish").put("entityIds", new JSONArray().put(emma)));
		assertEquals("Emma (published)", sql("select FName from Tt13Book where FId = '" + emma + "'"));
		// a confirm with the form's data writes it to the confirmed record
		ok("Test13.Book.confirm", new JSONObject().put("entityEventCode", "Check").put("entityIds", new JSONArray().put(emma))
				.put("data", new JSONArray().put(new JSONObject().put("FAuthor", "J. Austen"))));
		// The confirm with code "Check" wrote the posted FAuthor, though no event with that code
		// is saved in this class.
		assertEquals("J. Austen", sql("select FAuthor from Tt13Book where FId = '" + emma + "'"));
		// "Dune Messiah" does not match 'E%', so the validation query finds no row and the confirm
		// fails with the event's message.
		assertEquals("Not yet", failed("Test13.Book.confirm", new JSONObject().put("entityEventCode", "Publish")
				.put("entityIds", new JSONArray().put(dune))));
		// link and unlink tags, read back through the relation
		String classic = save("Test13.Tag", new JSONObject().put("FName", "classic"));
		String novel = save("Test13.Tag", new JSONObject().put("FName", "novel"));
		// The relation row made for the Tt13BookTag link table in the second test.
		String relation = sql("select FId from TsRelation where FTable = 'Tt13BookTag' and FUnitId1 = '" + book + "'");
		JSONObject link = new JSONObject().put("relationId", relation).put("entityId1", emma);
		// The same object is reused: the second put replaces entityId2, so the unset call names
		// only classic.
		ok("Test13.Book.setRelation", link.put("entityId2", new JSONArray().put(classic).put(novel)));
		ok("Test13.Book.unsetRelation", link.put("entityId2", new JSONArray().put(classic)));
		// Read back through the relation, only novel is left linked.
		JSONArray tags = ok("Test13.Tag.getListData", new JSONObject().put("relationId", relation).put("masterEntityId", emma))
				.getJSONObject("data").getJSONArray("records");
		// Each record becomes a Map under toList; only the FName values are compared.
		assertEquals("[novel]", tags.toList().stream().map(r -> ((java.util.Map<?, ?>) r).get("FName")).toList().toString());
		// the multi-entity picker of the tags field
		String tagField = sql("select FId from TsField where FUnitId = '" + book + "' and FName = 'FTagIds'");
		// The picker shows the unit under the name "Label" given in the first test.
		assertTrue(page("Qs.Misc.MultiEntityBoxItems", new JSONObject().put("unitCode", "Test13.Tag").put("fieldId", tagField))
				.contains("\"unitName\": \"Label\""));
		assertEquals("novel", ok("Qs.Misc.getMultiEntityBoxItemListData", new JSONObject().put("unitId", tag)
				.put("entityIds", new JSONArray().put(novel))).getJSONArray("data").getJSONObject(0).get("text"));
		// sort by hand, export to Excel, the mobile list
		ok("Test13.Book.saveIndex", new JSONObject().put("entityIds", new JSONArray().put(emma).put(dune)).put("indices", new JSONArray().put(1).put(2)));
		assertEquals("Emma (published),Dune Messiah", sql("select group_concat(FName order by FIndex) from Tt13Book"));
		assertTrue(page("Test13.Book.Sort", new JSONObject()).contains("\"Test13.Book.saveIndex\""));
		ok("Test13.Book.checkListExport", new JSONObject());
		String listId = sql("select FId from TsList where FUnitId = '" + book + "' and FDefault = 1");
		// the second time after another JVM that used POI has deleted the shared folder on exit
		for (int i = 0; i < 2; i++) {
			// The temporary folder is removed before each export, so the export must work both
			// when the folder is absent at the start and after an earlier export.
			new File(System.getProperty("java.io.tmpdir"), "poifiles").delete();
			HttpResponse<String> xlsx = client.get("/Test13.Book.exportList.file?args=" + enc(new JSONObject().put("listId", listId)));
			// The download must be a zip workbook named after the unit code.
			assertTrue(xlsx.body().startsWith("PK") && xlsx.headers().firstValue("Content-Disposition").get().contains("Test13.Book.xlsx"));
		}
		// Two records remain after the delete.
		assertEquals(2, ok("Test13.Book.getMobileListData", new JSONObject().put("listId", listId)).getJSONArray("records").length());
		// the record shell page, the entity name and the owner dialog
		assertTrue(page("Qs.Entity.Info", new JSONObject().put("unitCode", "Test13.Book").put("entityId", emma))
				.contains("\"Test13.Book.Form.page\""));
		// getEntityName reads the unit's name field, which now holds the updated title.
		assertEquals("Dune Messiah", ok("Qs.Misc.getEntityName", new JSONObject().put("unitCode", "Test13.Book").put("entityId", dune)).get("name"));
		assertEquals(false, ok("Qs.Misc.isOpenViewPage", new JSONObject().put("unitCode", "Test13.Book").put("entityId", dune)).get("isOpenViewPage"));
		assertTrue(page("Qs.Misc.EntityAssign", new JSONObject()).contains("\"userId\""));
	}

	@Test
	@Order(4)
	public void treeUnitRecords() throws Exception {
		String science = save("Test13.Shelf", new JSONObject().put("FName", "Science"));
		String physics = save("Test13.Shelf", new JSONObject().put("FName", "Physics").put("FParentId", science));
		// Asking for the children of Science returns Physics first.
		JSONArray tree = ok("Test13.Shelf.getTreeData", new JSONObject().put("parentId", science)).getJSONArray("data");
		assertEquals(physics, tree.getJSONObject(0).get("id"));
		assertEquals(science, ok("Test13.Shelf.getTreeDataById", new JSONObject().put("entityIds", new JSONArray().put(physics)))
				.getJSONArray("data").getJSONObject(0).get("parentId"));
		// A child of a top-level record sits at tree level 2.
		assertEquals("2", sql("select FTreeLevel from Tt13Shelf where FId = '" + physics + "'"));
	}

	/**
	 * Builds the unit record: the code is "Test13." plus the name and the table "Tt13" plus the
	 * name, so "Book" gives Test13.Book and Tt13Book. Every unit is put in the same fixed module.
	 */
	private static JSONObject unit(String name, boolean tree) {
		return new JSONObject().put("FCode", "Test13." + name).put("FName", name).put("FTable", "Tt13" + name)
				.put("FDataSource", "default").put("FEditId", UnitHome.EDITID_ENTITY.toString()).put("FKeyField", "FId")
				.put("FKeyType", "Uuid").put("FNameField", "FName").put("FOpenMode", "Tab").put("FIsTreeStructure", tree)
				.put("FMaxTreeLevel", 5).put("FModuleId", "82e4ff19-2aaa-573d-a73f-9c616bd728f2");
	}

	/**
	 * Fields always belong to Book; the title drops the leading letter, so "FAuthor" gets the
	 * title "Author".
	 */
	private static JSONObject field(String name, String type) {
		return new JSONObject().put("FUnitId", book).put("FName", name).put("FTitle", name.substring(1)).put("FType", type)
				.put("FSourceType", "local").put("FVisible", true).put("FColSpan", 1).put("FRowSpan", 1);
	}

	/**
	 * Every event built here has the code "Publish" and the message "Not yet", which the confirm
	 * checks expect.
	 */
	private static JSONObject event(String occasion, String type, String content) {
		return new JSONObject().put("FUnitId", book).put("FCode", "Publish").put("FName", type).put("FOccasion", occasion)
				.put("FType", type).put("FContent", content).put("FMessage", "Not yet");
	}

	/**
	 * Saves a single record to the unit's save method and returns its new id.
	 */
	private static String save(String unitCode, JSONObject record) {
		return ok(unitCode + ".save", new JSONObject().put("data", new JSONArray().put(record)))
				.getJSONArray("entityIds").getString(0);
	}

	/**
	 * The message is built only when the assertion fails. It joins the error message with the
	 * stack trace, and the regex drops trace lines that mention proxy, reflection, aop, jetty or
	 * servlet frames.
	 */
	private static JSONObject ok(String method, JSONObject args) {
		JSONObject answer = client.data(method, args);
		assertFalse(answer.optBoolean("_failed"), () -> method + ": " + answer.optString("message") + " "
				+ answer.optString("stackTrace").replaceAll("\\s+at [^\\n]*(Proxy|reflect|aop|jetty|servlet)[^\\n]*", ""));
		return answer;
	}

	/**
	 * Returns the refusal's message code, or "" when the answer has none.
	 */
	private static String failed(String method, JSONObject args) {
		JSONObject answer = client.data(method, args);
		assertTrue(answer.optBoolean("_failed"), method + ": " + answer);
		return answer.optString("message");
	}

	/**
	 * A page that renders an error still answers, so its body is searched for the error marker.
	 */
	private static String page(String code, JSONObject args) {
		HttpResponse<String> response = client.get("/" + code + ".page?args=" + enc(args));
		assertFalse(response.body().contains("QsErrorMessage"), response.body());
		return response.body();
	}

	private static String enc(JSONObject args) {
		return URLEncoder.encode(args.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * Returns the column names joined by commas in table order, or null when the table does not
	 * exist, since group_concat over no rows gives NULL.
	 */
	private static String columns(String table) throws Exception {
		return sql("select group_concat(column_name order by ordinal_position) from information_schema.columns"
				+ " where table_schema = database() and table_name = '" + table + "'");
	}

	/**
	 * Returns the first column of the first row as text, or null when the query finds no row.
	 */
	private static String sql(String query) throws Exception {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
