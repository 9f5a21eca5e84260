/*
 * Integration tests that drive the running web application over HTTP and check each outcome in the
 * JSON answer, in a page body, or directly in the database through the query and update helpers of
 * UserJobsTest. Each test logs in as administrator with a QsTestEnvironment.Client and changes
 * configuration through .data calls. Some tests then repeat a call as a plain user through basic,
 * so that a granted or withheld privilege shows. All tests share one database and one server, so
 * changes to the unit flag, access fields and special paths are undone in finally blocks before
 * later tests run.
 */
package com.melrivex.quicksilver.it;

import static com.melrivex.quicksilver.it.UserJobsTest.assertFailed;
import static com.melrivex.quicksilver.it.UserJobsTest.assertOk;
import static com.melrivex.quicksilver.it.UserJobsTest.encode;
import static com.melrivex.quicksilver.it.UserJobsTest.insertUser;
import static com.melrivex.quicksilver.it.UserJobsTest.query;
import static com.melrivex.quicksilver.it.UserJobsTest.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrivex.quicksilver.constant.QsPrivilege;
import com.melrivex.quicksilver.privilege.PrivilegeTypeHome;
import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.RoleHome;
import com.melrivex.quicksilver.user.UserHome;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Privileges of roles, privilege types, data privileges, slave-unit privileges, access
 * fields, slave-page privileges and special paths, over HTTP against the started application.
 * The default licence lets no other user log in, so the user without a privilege calls in with
 * the old WebService Basic authorization that ContextFilter still accepts.
 */
public class PrivilegeJobsTest {

	/**
	 * The Role unit's id as text, so that it can go both into JSON arguments and into SQL
	 * parameters.
	 */
	private static final String ROLE_UNIT = RoleHome.UNIT_ID.toString();

	/** Qs.Note, a unit whose privileges the tests configure. */
	private static final String NOTE_UNIT = "00000000-0000-0000-0001-000000000031";

	/**
	 * The user's check fails with no privileges, then passes once PARAMETER_CONFIG and READ are
	 * granted globally to the role. READ still does not allow a confirm, and the export holds one
	 * insert per granted privilege.
	 */
	@Test
	public void grantPrivilegesToRolesAndCheckGlobalPrivilege() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		UUID user = insertUser("u12_carl", "Carl-123", true);
		String role = assertOk(admin.data("Qs.Role.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "u12 Config").put("FDefault", false))))).getJSONArray("entityIds").getString(0);
		// Membership is written straight into TsRoleUser rather than saved through a .data call.
		update("insert into TsRoleUser (FRoleId, FUserId) values (?, ?)", role, user);
		JSONObject check = new JSONObject().put("privilegeId", QsPrivilege.PARAMETER_CONFIG);
		// Before any grant, the check fails with a message containing "Privilege-Check1".
		assertFailed(basic("u12_carl", "Carl-123", "Qs.Privilege.checkGlobalPrivilege", check), "Privilege-Check1");

		String config = admin.get("/Qs.RolePrivilege.Config.page?args=" + encode(new JSONObject().put("masterEntityId", role))).body();
		// A new role's config page shows an empty rolePrivileges map but still offers
		// PARAMETER_CONFIG.
		assertTrue(config.contains("\"rolePrivileges\": {}") && config.contains(QsPrivilege.PARAMETER_CONFIG.toString()), config);
		// The READ privilege of the Role unit, looked up by unit and type, so the saved set holds
		// one global privilege and one unit privilege.
		String read = query("select FId from TsPrivilege where FUnitId = ? and FPrivilegeTypeId = ?", ROLE_UNIT, PrivilegeTypeHome.READ);
		assertOk(admin.data("Qs.RolePrivilege.saveConfig", new JSONObject().put("roleId", role).put("privileges", new JSONArray()
				.put(new JSONObject().put("FPrivilegeId", QsPrivilege.PARAMETER_CONFIG).put("FGlobal", true))
				.put(new JSONObject().put("FPrivilegeId", read).put("FGlobal", true)))));
		// Compared as the string "2" because query returns the first column as text.
		assertEquals("2", query("select count(*) from TsRolePrivilege where FRoleId = ?", role));
		assertOk(basic("u12_carl", "Carl-123", "Qs.Privilege.checkGlobalPrivilege", check));
		// reading roles is no right to save one through a confirm
		assertFailed(basic("u12_carl", "Carl-123", "Qs.Role.confirm", new JSONObject().put("entityIds", new JSONArray().put(role))
				.put("data", new JSONArray().put(new JSONObject().put("FName", "u12 Taken")))), "Privilege-Check");
		// The unchanged name shows that the refused confirm wrote nothing.
		assertEquals("u12 Config", query("select FName from TsRole where FId = ?", role));

		String sql = admin.get("/Qs.RolePrivilege.export.file?args=" + encode(new JSONObject().put("roleId", role))).body();
		// Splitting on the marker yields one more piece than the number of inserts: two inserts
		// give three pieces, and 3 - 1 = 2.
		assertEquals(2, sql.split("insert into TsRolePrivilege").length - 1, sql);
		assertTrue(sql.contains("FPrivilegeId='" + read + "'"), sql);
	}

	@Test
	public void privilegeTypesPrivilegesAndDataPrivileges() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		// "u12 Approve" takes access bit 9 and requires bit 2, and "u12 Audit" takes bit 10 and
		// requires bits 2 and 9; entityIds[0] is Approve's id.
		String approve = assertOk(admin.data("Qs.PrivilegeType.save", new JSONObject().put("data", new JSONArray()
				.put(type("u12 Approve", 9, "2")).put(type("u12 Audit", 10, "2,9"))))).getJSONArray("entityIds").getString(0);
		// Bit 9 is already held by u12 Approve, saved just above, so this check depends on that
		// save coming first.
		assertFailed(admin.data("Qs.PrivilegeType.save", new JSONObject().put("data", new JSONArray().put(type("u12 Clash", 9, "")))),
				"AccessBitUsed");
		assertFailed(admin.data("Qs.PrivilegeType.save", new JSONObject().put("data", new JSONArray().put(type("u12 Far", 21, "")))),
				"AccessBitOutOfRange");
		// "2,9" was accepted above but "2, 9" is rejected, so the required-bits list must be
		// written without spaces.
		assertFailed(admin.data("Qs.PrivilegeType.save", new JSONObject().put("data", new JSONArray().put(type("u12 Bad", 11, "2, 9")))),
				"RequiredBitsInvalid");
		// A module taken from an existing Role privilege, for the second privilege, which has no
		// type.
		String module = query("select FModuleId from TsPrivilege where FUnitId = ? limit 1", ROLE_UNIT);
		// The first privilege is bound to the new type and the second to a module; getString(1)
		// picks the second one's id.
		String export = assertOk(admin.data("Qs.Privilege.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "Role - u12 Approve").put("FUnitId", ROLE_UNIT).put("FPrivilegeTypeId", approve))
				.put(new JSONObject().put("FName", "Role - u12 Export").put("FUnitId", ROLE_UNIT).put("FModuleId", module)))))
				.getJSONArray("entityIds").getString(1);
		assertTrue(admin.get("/Qs.RolePrivilege.Config.page?args=" + encode(new JSONObject().put("masterEntityId", RoleHome.DEFAULT)))
				.body().contains(export));

		// record-level privileges of two users on one role record
		UUID dana = insertUser("u12_dana", "Dana-123", false);
		JSONObject target = new JSONObject().put("masterUnitId", ROLE_UNIT).put("masterEntityId", RoleHome.DEFAULT);
		// The data-privilege page offers access bit 9 of the new type.
		String page = admin.get("/Qs.Privilege.DataPrivilege.page?args=" + encode(target)).body();
		assertTrue(page.contains("\"accessBit\": 9"), page);
		// target is copied through toString so that it stays free of "data" for the calls below.
		// The mask 2|4|256 = 262 sets values 1<<1, 1<<2 and 1<<8, which the list below shows as
		// access bits 2, 3 and 9.
		JSONArray ids = assertOk(admin.data("Qs.Privilege.saveDataPrivileges", new JSONObject(target.toString()).put("data", new JSONArray()
				.put(new JSONObject().put("FUserId", dana).put("FAccessRight", 2 | 4 | 256))
				.put(new JSONObject().put("FUserId", "00000000-0000-0000-1002-000000000001").put("FAccessRight", 2))))).getJSONArray("ids");
		JSONArray rows = assertOk(admin.data("Qs.Privilege.getDataPrivilegeListData", target)).getJSONArray("data");
		// The rows come in no fixed order, so Dana's row is picked by user id.
		JSONObject danaRow = rows.getJSONObject(rows.getJSONObject(0).getString("FUserId").equals(dana.toString()) ? 0 : 1);
		// Bit 4 (value 8) was not in 262, so the row has no "4" key.
		assertTrue(danaRow.optBoolean("2") && danaRow.optBoolean("3") && danaRow.optBoolean("9") && !danaRow.has("4"), rows.toString());
		// Only Dana's row is deleted; the second row must stay with its right of 2.
		assertOk(admin.data("Qs.Privilege.deleteDataPrivileges", new JSONObject(target.toString()).put("ids", new JSONArray().put(ids.get(0)))));
		assertNull(query("select FId from TsDataPrivilege where FId = ?", ids.getString(0)));
		assertEquals("2", query("select FAccessRight from TsDataPrivilege where FId = ?", ids.getString(1)));
	}

	@Test
	public void slaveUnitPrivilegesAccessFieldsAndSlavePagePrivileges() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		// Saves the Note unit's slave-unit privilege: READ and UPDATE types, with FCreateUserId as
		// the field naming the updating user.
		assertOk(admin.data("Qs.Privilege.saveSlaveUnitPrivilege", new JSONObject().put("unitId", NOTE_UNIT).put("data", new JSONObject()
				.put("readPrivilegeTypeId", PrivilegeTypeHome.READ).put("updatePrivilegeTypeId", PrivilegeTypeHome.UPDATE)
				.put("updateUserFieldName", "FCreateUserId"))));
		assertEquals("FCreateUserId", query("select FUpdateUserFieldName from TsSlaveUnitPrivilege where FUnitId = ? and FReadPrivilegeTypeId = ?",
				NOTE_UNIT, PrivilegeTypeHome.READ));
		JSONObject list = new JSONObject().put("masterEntityId", NOTE_UNIT);
		assertTrue(admin.get("/Qs.Privilege.UnitPrivilegeList.page?args=" + encode(list)).body()
				.contains("\"pageCode\": \"Qs.Privilege.UnitPrivilegeList\""));
		// The page's relation id is read from TsPage; the list should hold exactly the Note unit's
		// rows in TsPrivilege.
		JSONArray own = assertOk(admin.data("Qs.Privilege.getListData", new JSONObject(list.toString()).put("relationId",
				query("select FRelationId from TsPage where FCode = 'Qs.Privilege.UnitPrivilegeList'")))).getJSONObject("data").getJSONArray("records");
		assertEquals(query("select count(*) from TsPrivilege where FUnitId = ?", NOTE_UNIT), String.valueOf(own.length()), own.toString());

		// the fields that decide who may see a record: of a unit, and of the user
		JSONObject unit = new JSONObject().put("entityId", NOTE_UNIT);
		assertTrue(admin.get("/Qs.Privilege.UnitAccessFieldConfig.page?args=" + encode(unit)).body().contains("Qs.Privilege.setUnitAccessFields"));
		assertOk(admin.data("Qs.Privilege.setUnitAccessFields", new JSONObject(unit.toString()).put("supports", true)
				.put("selectedValues", new JSONArray().put("FCreateUserId").put("FUpdateUserId"))));
		// as a slave unit (setting its access fields reloads the unit) it gets the slave-unit page
		update("update TsUnit set FIsSlaveUnit = 1 where FId = ?", NOTE_UNIT);
		// The finally block clears the flag and saves the fields again, so the reload leaves Note
		// a normal unit for later tests.
		try {
			assertOk(admin.data("Qs.Privilege.setUnitAccessFields", new JSONObject(unit.toString()).put("supports", true)
					.put("selectedValues", new JSONArray().put("FCreateUserId").put("FUpdateUserId"))));
			String slavePage = admin.get("/Qs.Privilege.UnitPrivilegeList.page?args=" + encode(list)).body();
			// The same list page now answers with the slave-unit privilege page, showing the field
			// saved at the start of this test.
			assertTrue(slavePage.contains("\"pageCode\": \"Qs.Unit.SlaveUnitPrivilege\"")
					&& slavePage.contains("\"updateUserFieldName\": \"FCreateUserId\""), slavePage);
		} finally {
			update("update TsUnit set FIsSlaveUnit = 0 where FId = ?", NOTE_UNIT);
			assertOk(admin.data("Qs.Privilege.setUnitAccessFields", new JSONObject(unit.toString()).put("supports", true)
					.put("selectedValues", new JSONArray().put("FCreateUserId").put("FUpdateUserId"))));
		}
		JSONObject fields = assertOk(admin.data("Qs.Privilege.getUnitAccessFields", unit));
		assertTrue(fields.getBoolean("supports"), fields.toString());
		// The selected fields come back in the order they were sent.
		assertEquals("[\"FCreateUserId\",\"FUpdateUserId\"]", fields.getJSONArray("selectedValues").toString());
		String relation = UUID.randomUUID().toString();
		// A ManyToOne relation from User to Department, inserted straight into TsRelation, whose
		// offered fields are read next.
		update("insert into TsRelation (FId, FName, FType, FUnitId1, FUnitId2) values (?, 'u12 User - Department', 'ManyToOne', ?, ?)",
				relation, UserHome.UNIT_ID, DepartmentHome.UNIT_ID);
		JSONArray offered = assertOk(admin.data("Qs.Privilege.getPrivilegableFields", new JSONObject().put("relationId", relation)))
				.getJSONArray("fields");
		assertTrue(offered.toString().contains("\"value\":\"FParentId\""), offered.toString());
		// The third entry names a field that does not exist; the page below must not show it as a
		// field value.
		assertOk(admin.data("Qs.Privilege.setUserAccessFields", new JSONObject().put("fields", new JSONArray()
				.put(new JSONObject().put("FType", "Field").put("FFieldName", "FDepartmentId"))
				.put(new JSONObject().put("FType", "RelationField").put("FRelationId", relation).put("FFieldName", "FParentId"))
				.put(new JSONObject().put("FType", "Field").put("FFieldName", "FNoSuchField")))));
		String users = admin.get("/Qs.Privilege.UserAccessFieldConfig.page").body();
		assertTrue(users.contains("\"FFieldName\": \"FDepartmentId\"") && users.contains("\"FRelationName\": \"u12 User - Department\"")
				&& !users.contains("FNoSuchField\","), users);

		// slave-page privileges of a master unit keep a temp privilege table per slave unit
		String master = query("select FId from TsPrivilege where FUnitId = ? and FPrivilegeTypeId = ?", ROLE_UNIT, PrivilegeTypeHome.READ);
		String slave = query("select FId from TsPrivilege where FUnitId = ? and FPrivilegeTypeId = ?", NOTE_UNIT, PrivilegeTypeHome.READ);
		// FRelationId is a random id that matches no stored relation.
		JSONObject configs = new JSONObject().put("masterUnitId", ROLE_UNIT).put("configs", new JSONArray().put(new JSONObject()
				.put("FMasterUnitId", ROLE_UNIT).put("FSlaveUnitId", NOTE_UNIT).put("FRelationId", UUID.randomUUID())
				.put("FMasterPrivilegeId", master).put("FSlavePrivilegeId", slave)));
		assertOk(admin.data("Qs.SlavePagePrivilege.saveConfigs", configs));
		// Saving a config creates the table TsNoteTp in the current database, found through
		// information_schema.
		assertEquals("TsNoteTp", query("select table_name from information_schema.tables where table_schema = database() and table_name = 'TsNoteTp'"));
		String forMaster = admin.get("/Qs.SlavePagePrivilege.ForMaster.page?args=" + encode(new JSONObject().put("masterEntityId", ROLE_UNIT))).body();
		assertTrue(forMaster.contains("\"slavePrivilegeId\": \"" + slave + "\""), forMaster);
		// put replaces the configs array on the same object, so saving an empty list must drop
		// TsNoteTp again.
		assertOk(admin.data("Qs.SlavePagePrivilege.saveConfigs", configs.put("configs", new JSONArray())));
		assertNull(query("select table_name from information_schema.tables where table_schema = database() and table_name = 'TsNoteTp'"));
	}

	@Test
	public void specialPathsTakeEffect() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		QsTestEnvironment.Client guest = new QsTestEnvironment.Client();
		// Without a session, a guest's .data call is refused with SessionInvalid.
		assertFailed(guest.data("Qs.Demo.test", new JSONObject()), "SessionInvalid");
		// By default, a JSP requested directly answers with CannotAccessJspDirectly.
		assertTrue(admin.get("/quicksilver/page/template/Blank.jsp").body().contains("CannotAccessJspDirectly"));
		assertTrue(admin.get("/Qs.SpecialPath.Config.page").body().contains("\"value\": \"RegularExpression\""));
		// The three items are: a plain-text path that lets the guest's Qs.Demo.test.data skip the
		// session, a regular expression (with an escaped dot) that opens Blank.jsp, and a virtual
		// directory for u12files paths.
		JSONArray items = new JSONArray()
				.put(path("BypassSession", "PlainText", "Qs.Demo.test.data", "true"))
				.put(path("JspDirectlyAccessible", "RegularExpression", "quicksilver/page/template/Blank\\.jsp", "true"))
				.put(path("VirtualDirectory", "RegularExpression", "u12files/.*", "/srv/u12"));
		try {
			// A pattern that does not compile is rejected with InvalidRegularExpression.
			assertFailed(admin.data("Qs.SpecialPath.saveConfig", new JSONObject().put("items", new JSONArray()
					.put(path("BypassSession", "RegularExpression", "(bad", "true")))), "InvalidRegularExpression");
			assertOk(admin.data("Qs.SpecialPath.saveConfig", new JSONObject().put("items", items)));
			assertOk(guest.data("Qs.Demo.test", new JSONObject()));
			assertTrue(!admin.get("/quicksilver/page/template/Blank.jsp").body().contains("CannotAccessJspDirectly"));
			// The guest can fetch the script, which carries only the virtual-directory entries as
			// a JSON array.
			String script = guest.get("/Qs.SpecialPath.getFullScript.script?args=" + encode(new JSONObject().put("language", "en-us"))).body();
			assertEquals("Utility.loadVirtualDirectories([{\"path\":\"u12files/.*\",\"virtualDirectory\":\"/srv/u12\"}]);", script);
		} finally {
			// Saving an empty list clears every special path, and the final guest call confirms
			// that the session check is back.
			assertOk(admin.data("Qs.SpecialPath.saveConfig", new JSONObject().put("items", new JSONArray())));
		}
		assertFailed(guest.data("Qs.Demo.test", new JSONObject()), "SessionInvalid");
	}

	/**
	 * FIndex is set to the access bit, and every type built here is a data privilege.
	 */
	private static JSONObject type(String name, int bit, String requiredBits) {
		return new JSONObject().put("FName", name).put("FAccessBit", bit).put("FRequiredBits", requiredBits)
				.put("FIsDataPrivilege", true).put("FIndex", bit);
	}

	private static JSONObject path(String key, String mode, String path, String value) {
		return new JSONObject().put("FKey", key).put("FMatchMode", mode).put("FPath", path).put("FValue", value);
	}

	/** Calls a .data method with the old WebService Basic authorization, as ContextFilter reads it. */
	private static JSONObject basic(String loginName, String password, String method, JSONObject args) throws Exception {
		HttpResponse<String> response = basicPost(loginName, password, method + ".data", args);
		// A blank body becomes an empty object, so assertOk and assertFailed always receive JSON.
		return new JSONObject(response.body().trim().isEmpty() ? "{}" : response.body());
	}

	/** Posts the arguments to a path with the old WebService Basic authorization. */
	static HttpResponse<String> basicPost(String loginName, String password, String path, JSONObject args) throws Exception {
		// The Basic scheme sends "name:password", here UTF-8 bytes encoded as Base64.
		String auth = Base64.getEncoder().encodeToString((loginName + ":" + password).getBytes(StandardCharsets.UTF_8));
		// A new client without a cookie handler on each call, so no session carries over and only
		// the Authorization header identifies the caller.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl()
				+ "/" + path)).header("Authorization", "Basic " + auth)
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("args=" + encode(args))).build(), HttpResponse.BodyHandlers.ofString());
	}
}
