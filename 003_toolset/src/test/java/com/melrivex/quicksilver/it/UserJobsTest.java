/*
 * Drives the user, session, role and department endpoints of the running server through
 * QsTestEnvironment clients, and checks each outcome twice: in the JSON answer and in the database
 * tables behind it. The helpers below write and read those tables over their own JDBC connections,
 * apart from the application, and judge each answer by its "_failed" flag and message. Tests that
 * change system parameters or start a local HTTP or directory listener restore the parameters and
 * stop the listener in a finally block, because the server and its settings outlive each test.
 * Users made here carry a "u11_" login name prefix.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrivex.quicksilver.user.DepartmentHome;
import com.melrivex.quicksilver.user.UserHome;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;

import java.io.ByteArrayOutputStream;
import java.net.CookieManager;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Log in and out, the main frame, users and passwords, roles and departments, outer
 * logins and API tokens, over HTTP against the started application. With no licence file the
 * default licence applies: only the administrator may log in and no user may be created or
 * enabled, so the other users of these tests are written into the database directly. The outer
 * verify server and the Active Directory are stand-ins started by the tests on this machine.
 */
public class UserJobsTest {

	/**
	 * String form of the top department id, used as FDepartmentId and FParentId in inserts and
	 * saves and compared with the departmentId the server reports.
	 */
	private static final String TOP = DepartmentHome.TOP_DEPARTMENT_ID.toString();

	/**
	 * Each step leaves one trace in the database: the error counter, the lock flag, a login log
	 * row, or the online-user row that logout removes.
	 */
	@Test
	public void loginPageLoginAndLogout() throws Exception {
		QsTestEnvironment.Client client = new QsTestEnvironment.Client();
		String page = client.get("/Qs.OnlineUser.Login.page").body();
		assertTrue(page.contains("\"languageItems\"") && page.contains("Qs.License.FileInvalid"), page);
		UUID enabled = insertUser("u11_erin", "Erin-123", true);
		insertUser("u11_dave", "Dave-123", false);

		// a wrong password is refused, logged and counted
		assertFailed(client.login("u11_erin", "wrong"), "InvalidLoginNameOrPassword");
		// The first refused login leaves a count of "1"; the loop further down raises it to five.
		assertEquals("1", query("select FCount from TsUserInputPasswordErrorCount where FLoginName = ?", "u11_erin"));
		assertEquals("LoginFalure", query("select FAction from TsLoginLog where FUserId = ?", enabled));
		// a disabled user is refused; the right password of an enabled user is refused by the licence
		assertFailed(client.login("u11_dave", "Dave-123"), "UserDisabled");
		// The licence refusal here and not a password error shows the password itself was
		// accepted.
		assertFailed(client.login("u11_erin", "Erin-123"), "TooManyRegisteredUsers");
		// the fifth wrong password in a row locks the user out (QsPasswordInputNumber 5, QsUserLockTime 30)
		for (int i = 2; i <= 5; i++) {
			assertFailed(client.login("u11_erin", "wrong" + i), "InvalidLoginNameOrPassword");
		}
		assertEquals("1", query("select FLock from TsUserInputPasswordErrorCount where FLoginName = ?", "u11_erin"));
		// The correct password now gives LockedShortTime instead of the licence refusal above, so
		// the lock is checked before the licence.
		assertFailed(client.login("u11_erin", "Erin-123"), "LockedShortTime");

		client.loginAsAdministrator();
		// The newest online row belongs to the session just opened, so its session id is read
		// before logout removes the row.
		String session = query("select FSessionId from TsOnlineUser order by FLoginTime desc limit 1");
		assertOk(client.data("Qs.OnlineUser.logout", new JSONObject()));
		assertEquals("Logout", query("select FAction from TsLoginLog where FSessionId = ? and FAction = 'Logout'", session));
		assertNull(query("select FId from TsOnlineUser where FSessionId = ?", session));
	}

	/**
	 * Kicking out works on the id of the TsOnlineUser row, not on a user id, so the second
	 * session's row id is read from the table first.
	 */
	@Test
	public void mainFrameWhoAmIAndKickOut() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		String frame = admin.get("/Qs.MainFrame.page").body();
		assertTrue(frame.contains("\"pageCode\": \"Qs.MainFrame\"") && frame.contains("\"menuJson\""), frame);
		// A JSON null parent asks for the top level of the menu tree; more than one entry is
		// required.
		JSONArray tree = assertOk(admin.data("Qs.Menu.getTree", new JSONObject().put("parentId", JSONObject.NULL)))
				.getJSONArray("data");
		assertTrue(tree.length() > 1, tree.toString());
		JSONObject me = assertOk(admin.data("Qs.OnlineUser.getCurrentUserInformation", new JSONObject()));
		assertEquals(TOP, me.getString("departmentId"));
		JSONObject id = assertOk(admin.data("Qs.OnlineUser.getUserId", new JSONObject()
				.put("loginName", QsTestEnvironment.ADMIN_LOGIN).put("password", QsTestEnvironment.ADMIN_PASSWORD)));
		assertEquals(UserHome.ADMINISTRATOR.toString(), id.getString("userId"));

		// A second, separate administrator session; it becomes the newest row in TsOnlineUser and
		// is the one kicked out below.
		new QsTestEnvironment.Client().loginAsAdministrator();
		String other = query("select FId from TsOnlineUser order by FLoginTime desc limit 1");
		String session = query("select FSessionId from TsOnlineUser where FId = ?", other);
		JSONArray online = assertOk(admin.data("Qs.OnlineUser.getListData", new JSONObject()))
				.getJSONObject("data").getJSONArray("records");
		assertTrue(online.toString().contains(other), online.toString());
		assertOk(admin.data("Qs.OnlineUser.kickOut", new JSONObject().put("entityIds", new JSONArray().put(other))));
		assertNull(query("select FId from TsOnlineUser where FId = ?", other));
		assertEquals("KickOut", query("select FAction from TsLoginLog where FSessionId = ? and FAction = 'KickOut'", session));
	}

	/**
	 * Covers creating and editing users under the licence limit, enabling and deleting, password
	 * policy and history, reset by mail, the picker, the on-duty flag and the avatar, in that
	 * order on shared users.
	 */
	@Test
	public void manageUsersAndPasswords() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		// Creating a user is refused by the licence, so the users edited below are inserted
		// directly and saved with their FId as updates.
		assertFailed(admin.data("Qs.User.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FLoginName", "u11_new").put("FName", "New").put("FEnabled", true)))),
				"LicenseLimitExceedOnCreate");
		UUID amy = insertUser("u11_amy", "Amy-1234", true);
		UUID ben = insertUser("u11_ben", "Ben-1234", true);
		assertOk(admin.data("Qs.User.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FId", amy).put("FLoginName", "u11_amy").put("FName", "Amy Adams").put("FMobile", "555"))
				.put(new JSONObject().put("FId", ben).put("FLoginName", "u11_ben").put("FName", "Ben Brown")))));
		assertEquals("Amy Adams", query("select FName from TsUser where FId = ?", amy));
		// Giving Ben Amy's login name must fail on the duplicate name.
		assertFailed(admin.data("Qs.User.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FId", ben).put("FLoginName", "u11_amy").put("FName", "Ben")))), "LoginNameExist");
		// The same object is changed by each put, so "enabled" is false for the first call and
		// true for the second.
		JSONObject both = new JSONObject().put("entityIds", new JSONArray().put(amy).put(ben));
		assertOk(admin.data("Qs.User.setEnabled", both.put("enabled", false)));
		assertEquals("0", query("select sum(FEnabled) from TsUser where FId in (?, ?)", amy, ben));
		assertFailed(admin.data("Qs.User.setEnabled", both.put("enabled", true)), "LicenseLimitExceedOnEnable");
		assertOk(admin.data("Qs.User.delete", new JSONObject().put("entityIds", new JSONArray().put(ben))));
		assertNull(query("select FId from TsUser where FId = ?", ben));

		// an administrator sets a password: the policy and the history apply
		JSONObject modify = new JSONObject().put("userId", amy);
		// A three-letter password breaks the policy; the next call sets a valid one, and the call
		// after resends the same object, so the same password hits the history.
		assertFailed(admin.data("Qs.User.modifyPassword", modify.put("newPassword", "abc")), "PasswordInvalidLength");
		assertOk(admin.data("Qs.User.modifyPassword", modify.put("newPassword", "Amy-5678")));
		assertEquals(digest("Amy-5678"), query("select FPassword from TsUser where FId = ?", amy));
		assertFailed(admin.data("Qs.User.modifyPassword", modify), "PasswordDuplicateWithHistory");
		JSONObject own = new JSONObject().put("userId", UserHome.ADMINISTRATOR).put("newPassword", "x");
		// Even with the too-short new password "x", the answer is OldPasswordError, so the old
		// password is checked before the policy.
		assertFailed(admin.data("Qs.User.modifyPassword", own.put("oldPassword", "wrong")), "OldPasswordError");
		assertTrue(assertOk(admin.data("Qs.User.checkPassword", new JSONObject())).has("needModify"));
		JSONObject mine = new JSONObject().put("userId", UserHome.ADMINISTRATOR);
		assertOk(admin.data("Qs.User.modifyPassword", mine.put("newPassword", "Qs-Admin-2027")));
		// The answer is taken while the new password is set, but asserted only after the original
		// password is restored, so a failed check cannot leave the administrator with a changed
		// password.
		JSONObject changed = admin.data("Qs.User.checkPassword", new JSONObject());
		assertOk(admin.data("Qs.User.modifyPassword", mine.put("newPassword", QsTestEnvironment.ADMIN_PASSWORD)));
		assertFalse(assertOk(changed).has("needModify"));

		// forgotten password: the mail with the key, the reset page, the reset
		QsTestEnvironment.Client guest = new QsTestEnvironment.Client();
		assertTrue(guest.get("/Qs.User.PasswordForget.page").body().contains("\"pageCode\": \"Qs.User.PasswordForget\""));
		JSONObject forget = new JSONObject().put("loginName", "u11_amy");
		assertFailed(guest.data("Qs.User.sendPasswordResetEmail", forget.put("email", "x@example.com")), "PasswordResetError");
		assertOk(guest.data("Qs.User.sendPasswordResetEmail", forget.put("email", "u11_amy@example.com")));
		String key = query("select FPasswordResetKey from TsUser where FId = ?", amy);
		String mail = null;
		// The mail row may appear only after the call returns, so the table is polled up to 50
		// times at 100 ms, about five seconds, until a mail for Amy carries the key.
		for (int i = 0; i < 50 && mail == null; i++, Thread.sleep(100)) {
			mail = query("select FContent from TsSystemEmail where FUserId = ? and FContent like ?", amy, "%" + key + "%");
		}
		assertTrue(mail != null && mail.contains("Qs.User.PasswordReset.page"), String.valueOf(mail));
		JSONObject reset = new JSONObject().put("loginName", "u11_amy").put("key", key);
		// The page gets its arguments as URL-encoded JSON in the args parameter.
		String resetPage = guest.get("/Qs.User.PasswordReset.page?args=" + encode(reset)).body();
		assertTrue(resetPage.contains("\"valid\": true"), resetPage);
		// A copy of reset carries the wrong key, so reset itself keeps the real key for the
		// successful call that follows.
		assertFailed(guest.data("Qs.User.resetPassword", new JSONObject(reset.toString()).put("key", "bad").put("password", "Amy-9012")),
				"InvalidPasswordResetKey");
		assertOk(guest.data("Qs.User.resetPassword", reset.put("password", "Amy-9012")));
		assertEquals(digest("Amy-9012"), query("select FPassword from TsUser where FId = ?", amy));

		// picker, on/off duty, avatar
		String pick = admin.get("/Qs.User.Pick.page?args=" + encode(new JSONObject().put("type", "User").put("value", amy.toString()))).body();
		assertTrue(pick.contains("\"text\": \"Amy Adams\"") && pick.contains("\"value\": \"Department\""), pick);
		// Acts on the logged-in user, so the administrator's FOnGuard becomes 0.
		assertOk(admin.data("Qs.User.setOnGuard", new JSONObject().put("isOnGuard", false)));
		assertEquals("0", query("select FOnGuard from TsUser where FId = ?", UserHome.ADMINISTRATOR));
		// A second administrator session of its own, able to post a multipart body and read raw
		// bytes.
		Upload upload = new Upload();
		JSONObject picture = upload.send("Qs.Picture.uploadAvatar", new JSONObject().put("x", 10).put("y", 5).put("size", 60));
		String pictureId = assertOk(picture).getString("pictureId");
		assertOk(admin.data("Qs.Picture.setMyAvatar", new JSONObject().put("pictureId", pictureId)));
		assertEquals(pictureId, query("select FAvatarId from TsUser where FId = ?", UserHome.ADMINISTRATOR));
		assertTrue(admin.get("/Qs.Picture.MyAvatar.page").body().contains(pictureId));
		HttpResponse<byte[]> image = upload.get("/Qs.Picture.viewAvatar.file?args=" + encode(new JSONObject().put("pictureId", pictureId)));
		// ImageIO.read returns null for bytes no reader understands, so a non-image answer fails
		// the test here.
		assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(image.body())).getWidth() > 0);
	}

	/**
	 * Role saving, copying and membership from both sides, then the department tree with its
	 * ancestor table and its delete rules.
	 */
	@Test
	public void rolesAndDepartmentTree() throws Exception {
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		// Index 0 is taken as Sales and 1 as Support, so the ids are expected back in the order
		// the rows were sent.
		JSONArray ids = assertOk(admin.data("Qs.Role.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "u11 Sales").put("FDefault", false))
				.put(new JSONObject().put("FName", "u11 Support").put("FDefault", false))))).getJSONArray("entityIds");
		assertFailed(admin.data("Qs.Role.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "u11 Sales").put("FDefault", false)))), "NameExist");
		String sales = ids.getString(0);
		// Two menus are granted to Sales directly in the table; copying the role with srcEntityId
		// must carry both over, giving a count of "2".
		update("insert into TsRoleMenu (FMenuId, FRoleId) select FId, ? from TsMenu limit 2", sales);
		String copy = assertOk(admin.data("Qs.Role.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "u11 Sales copy").put("FDefault", false).put("srcEntityId", sales)))))
				.getJSONArray("entityIds").getString(0);
		assertEquals("2", query("select count(*) from TsRoleMenu where FRoleId = ?", copy));
		// a user put into a role on the role's Users page, and given a role on the user's Roles page
		UUID ann = insertUser("u11_ann", "Ann-1234", false);
		// The relation id comes from the TsPage row of the role's user list page; setRelation
		// pairs entityId1, the role, with each user in entityId2.
		String users = query("select FRelationId from TsPage where FCode = 'Qs.Role.UserList'");
		assertOk(admin.data("Qs.User.setRelation", new JSONObject().put("relationId", users).put("entityId1", sales)
				.put("entityId2", new JSONArray().put(ann))));
		JSONArray members = assertOk(admin.data("Qs.User.getListData", new JSONObject().put("relationId", users)
				.put("masterEntityId", sales))).getJSONObject("data").getJSONArray("records");
		assertTrue(members.length() == 1 && members.toString().contains(ann.toString()), members.toString());
		assertOk(admin.data("Qs.Role.setRelation", new JSONObject().put("relationId", query("select FRelationId from TsPage where FCode"
				+ " = 'Qs.User.RoleList'")).put("entityId1", ann).put("entityId2", new JSONArray().put(ids.getString(1)))));
		// Ann now holds Sales, from the role side, and Support, from the user side, so two
		// TsRoleUser rows.
		assertEquals("2", query("select count(*) from TsRoleUser where FUserId = ?", ann));

		JSONArray depts = assertOk(admin.data("Qs.Department.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "u11 Sales").put("FParentId", TOP).put("FEnabled", true))
				.put(new JSONObject().put("FName", "u11 R&D").put("FParentId", TOP).put("FEnabled", true))))).getJSONArray("entityIds");
		String east = assertOk(admin.data("Qs.Department.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FName", "u11 East").put("FParentId", depts.getString(0)).put("FEnabled", true)))))
				.getJSONArray("entityIds").getString(0);
		// East under Sales under the top department has three ancestor rows, matching its tree
		// level of 3 below.
		assertEquals("3", query("select count(*) from TsDepartmentAd where FDescendantId = ?", east));
		assertEquals("3", query("select FTreeLevel from TsDepartment where FId = ?", east));
		// a department that has sub-departments or users is not deleted
		assertFailed(admin.data("Qs.Department.delete", new JSONObject().put("entityIds", new JSONArray().put(depts.getString(0)))),
				"CannotDelete1");
		// Moving Ann into R&D gives that department a user but no sub-department, so its delete
		// fails with CannotDelete2 instead.
		update("update TsUser set FDepartmentId = ? where FId = ?", depts.getString(1), ann);
		assertFailed(admin.data("Qs.Department.delete", new JSONObject().put("entityIds", new JSONArray().put(depts.getString(1)))),
				"CannotDelete2");
		// Disabling is allowed for a department that has a sub-department.
		assertOk(admin.data("Qs.Department.setEnabled", new JSONObject().put("entityIds", new JSONArray().put(depts.getString(0)))
				.put("enabled", false)));
		assertEquals("0", query("select FEnabled from TsDepartment where FId = ?", depts.getString(0)));
	}

	/**
	 * A local HTTP verify server backs both outer login by token and password checks in Http mode;
	 * the token apply endpoint is tried afterwards with the default settings restored.
	 */
	@Test
	public void outerLoginTokenAndPasswordVerifyServer() throws Exception {
		// the outer system's verify server, on this machine
		HttpServer verifier = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		verifier.createContext("/verify", exchange -> {
			JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The verifier answers success only for the token "good" or the password "remote-ok";
			// any other body, or one missing both fields, gets success false.
			boolean ok = "good".equals(body.optString("token")) || "remote-ok".equals(body.optString("password"));
			byte[] answer = new JSONObject().put("success", ok).toString().getBytes(StandardCharsets.UTF_8);
			// The exact body length is sent as the content length before the bytes are written.
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		verifier.start();
		String url = "http://127.0.0.1:" + verifier.getAddress().getPort() + "/verify";
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		try {
			setParameters(admin, new JSONObject().put("QsOuterLoginEnabled", "true").put("QsOuterLoginVerifyUrl", url));
			QsTestEnvironment.Client outer = new QsTestEnvironment.Client();
			HttpResponse<String> failed = outer.get("/openapi/user/autologin?loginName=administrator&token=bad");
			// The refusal is judged by the URI of the final response, which must carry the
			// OuterLoginFailed jump code.
			assertTrue(failed.uri().toString().contains("jumpCode=OuterLoginFailed"), failed.uri().toString());
			HttpResponse<String> frame = outer.get("/openapi/user/autologin?loginName=administrator&token=good");
			assertTrue(frame.body().contains("\"pageCode\": \"Qs.MainFrame\""), frame.body());
			// Among login log rows whose auth source is this verifier URL, the auth type must be
			// OuterLogin.
			assertEquals("OuterLogin", query("select max(FAuthType) from TsLoginLog where FAuthSource = ?", url));

			// password check by the HTTP verify server: it decides, the licence still refuses
			insertUser("u11_remote", "Local-123", true);
			setParameters(admin, new JSONObject().put("QsPasswordVerifyMode", "Http").put("QsPasswordVerifyUrl", url));
			// In Http mode the locally stored password no longer counts; only the verifier's
			// "remote-ok" gets past the password check, and then the licence refuses.
			assertFailed(outer.login("u11_remote", "Local-123"), "InvalidLoginNameOrPassword");
			assertFailed(outer.login("u11_remote", "remote-ok"), "TooManyRegisteredUsers");
		} finally {
			// Restores the default password mode and turns outer login off even when an assertion
			// above failed, so later tests log in as usual.
			setParameters(admin, new JSONObject().put("QsPasswordVerifyMode", "Default").put("QsOuterLoginEnabled", "false"));
			verifier.stop(0);
		}

		// A plain client without cookies, since the token endpoint takes a JSON body and needs no
		// session.
		HttpClient http = HttpClient.newHttpClient();
		// The same object is reused; each put replaces the password, first the right one, then
		// "bad".
		JSONObject apply = new JSONObject().put("loginName", QsTestEnvironment.ADMIN_LOGIN).put("deviceType", "Android");
		JSONObject token = new JSONObject(http.send(HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl()
				+ "/openapi/qs/user/token/apply")).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(apply
				.put("password", QsTestEnvironment.ADMIN_PASSWORD).toString())).build(), HttpResponse.BodyHandlers.ofString()).body());
		assertEquals(UserHome.ADMINISTRATOR.toString(), token.getJSONObject("user").getString("id"), token.toString());
		// Parsing throws if tokenId is not a UUID, which serves as the check.
		UUID.fromString(token.getString("tokenId"));
		JSONObject refused = new JSONObject(http.send(HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl()
				+ "/openapi/qs/user/token/apply")).header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(apply.put("password", "bad")
				.toString())).build(), HttpResponse.BodyHandlers.ofString()).body());
		// The refusal is reported inside the "_header_" object, not through the "_failed" flag
		// that assertOk reads.
		assertFalse(refused.getJSONObject("_header_").getBoolean("success"), refused.toString());
	}

	@Test
	public void passwordCheckByActiveDirectory() throws Exception {
		// the directory server, on this machine: "name@domain" binds as uid=name,dc=example,dc=com
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addInMemoryOperationInterceptor(new InMemoryOperationInterceptor() {
			@Override
			public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException {
				String name = request.getRequest().getBindDN();
				if (name.endsWith("@example.com")) {
					request.setRequest(new SimpleBindRequest("uid=" + name.substring(0, name.indexOf('@')) + ",dc=example,dc=com",
							request.getRequest().getPassword().getValue()));
				}
			}
		});
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		// The base entry must exist before the user entry beneath it can be added.
		directory.add("dn: dc=example,dc=com", "objectClass: top", "objectClass: domain", "dc: example");
		directory.add("dn: uid=u11_ad,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: u11_ad", "cn: AD", "sn: AD",
				"userPassword: Directory-123");
		directory.startListening();
		// Local and directory passwords differ, so the answers show which of the two decides.
		insertUser("u11_ad", "Local-123", true);
		QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();
		try {
			// The login page reads these parameters; the server is given as host and the port the
			// directory bound to.
			setParameters(admin, new JSONObject().put("QsPasswordVerifyMode", "ActiveDirectory").put("QsAdDomain1", "example.com")
					.put("QsAdServer1", "127.0.0.1:" + directory.getListenPort()));
			QsTestEnvironment.Client client = new QsTestEnvironment.Client();
			String page = client.get("/Qs.OnlineUser.Login.page").body();
			assertTrue(page.contains("\"isDomainLogin\": true") && page.contains("\"domain\": \"example.com\""), page);
			// In this mode the locally stored password is refused.
			assertFailed(client.login("u11_ad", "Local-123"), "InvalidLoginNameOrPassword");
			// the directory accepts the password; the default licence still refuses the user
			assertFailed(client.login("u11_ad", "Directory-123"), "TooManyRegisteredUsers");
		} finally {
			setParameters(admin, new JSONObject().put("QsPasswordVerifyMode", "Default"));
			// Stops the directory after the mode is reset, closing any open connections.
			directory.shutDown(true);
		}
	}

	/**
	 * Saves system parameters with isUser false; a failed save fails the calling test.
	 */
	private static void setParameters(QsTestEnvironment.Client admin, JSONObject data) {
		assertOk(admin.data("Qs.Parameter.save", new JSONObject().put("isUser", false).put("data", data)));
	}

	/** An enabled or disabled user of the top department, written into the database. */
	static UUID insertUser(String loginName, String password, boolean enabled) throws Exception {
		UUID id = UUID.randomUUID();
		update("insert into TsUser (FId, FLoginName, FName, FPassword, FEnabled, FEmail, FDepartmentId) values (?, ?, ?, ?, ?, ?, ?)",
				id, loginName, loginName, digest(password), enabled, loginName + "@example.com", TOP);
		return id;
	}

	/**
	 * The password form these tests expect in TsUser.FPassword: the SHA-1 of the UTF-8 bytes,
	 * Base64-encoded, so every digest is 28 characters (20 bytes).
	 */
	static String digest(String password) throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(sha1);
	}

	/**
	 * URL-encodes the JSON text for an args query parameter or form field.
	 */
	static String encode(JSONObject args) {
		return java.net.URLEncoder.encode(args.toString(), StandardCharsets.UTF_8);
	}

	/**
	 * An answer without "_failed" counts as success, since optBoolean gives false when the key is
	 * missing; the failure message shows the server's message and stack trace.
	 */
	static JSONObject assertOk(JSONObject answer) {
		assertFalse(answer.optBoolean("_failed"), answer.optString("message") + " " + answer.optString("stackTrace"));
		return answer;
	}

	/**
	 * Needs "_failed" true and the message to contain the code as a substring; the whole answer is
	 * shown on failure.
	 */
	static void assertFailed(JSONObject answer, String code) {
		assertTrue(answer.optBoolean("_failed") && answer.optString("message").contains(code), answer.toString());
	}

	/** The first column of the first row, or null. */
	static String query(String sql, Object... args) throws Exception {
		// Opens a new connection per call; a SQL NULL in the first column also gives null, and
		// counts and flags come back as strings such as "0".
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database());
				PreparedStatement s = prepare(c, sql, args); ResultSet rs = s.executeQuery()) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/**
	 * Writes with a new connection per call, outside any session of the application.
	 */
	static void update(String sql, Object... args) throws Exception {
		try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database()); PreparedStatement s = prepare(c, sql, args)) {
			s.executeUpdate();
		}
	}

	/**
	 * Binds parameters from index 1; a UUID is bound as its string form, every other value as it
	 * is; the caller closes the statement.
	 */
	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws Exception {
		PreparedStatement s = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			s.setObject(i + 1, args[i] instanceof UUID ? args[i].toString() : args[i]);
		}
		return s;
	}

	/** A browser session of the administrator that uploads a file as a multipart form. */
	private static class Upload {

		/**
		 * The cookie manager keeps the session cookie from the login in the constructor for every
		 * later request of this client.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

		/**
		 * Logs in by posting the administrator's credentials as a URL-encoded form to the login
		 * data endpoint; the answer is not checked here.
		 */
		Upload() throws Exception {
			String form = "args=" + encode(new JSONObject().put("loginName", QsTestEnvironment.ADMIN_LOGIN)
					.put("password", QsTestEnvironment.ADMIN_PASSWORD));
			http.send(HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl() + "/Qs.OnlineUser.login.data"))
					.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form))
					.build(), HttpResponse.BodyHandlers.ofString());
		}

		/**
		 * Posts the args JSON and a freshly drawn 120 by 90 black PNG as a multipart form,
		 * separated by a random boundary, and parses the answer as JSON.
		 */
		JSONObject send(String method, JSONObject args) throws Exception {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new java.awt.image.BufferedImage(120, 90, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
			String boundary = "qs" + UUID.randomUUID();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"args\"\r\n\r\n" + args + "\r\n--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			body.write(png.toByteArray());
			// The closing boundary ends with two dashes after the boundary text, which closes the
			// multipart body.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
			HttpResponse<String> response = http.send(HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl() + "/" + method + ".data"))
					.header("Content-Type", "multipart/form-data; boundary=" + boundary)
					.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
			return new JSONObject(response.body());
		}

		/**
		 * Returns the raw bytes, so an image answer can be decoded by the caller.
		 */
		HttpResponse<byte[]> get(String path) throws Exception {
			return http.send(HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl() + path)).build(),
					HttpResponse.BodyHandlers.ofByteArray());
		}
	}
}
