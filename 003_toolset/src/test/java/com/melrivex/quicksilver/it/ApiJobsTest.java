/*
 * Drives the running application over HTTP as an outside client would: token calls to /openapi
 * paths, Qs.*.data actions through a logged-in administrator session, a local HTTP server standing
 * in as a remote API, and Basic-auth headers. Records are created with save, which posts a one-row
 * array to a unit's save action and hands back the new id. Answers from /openapi carry a _header_
 * object whose success and errorCode the helpers header and ok read. tokenTypes puts the token
 * configuration it disables back in a finally block.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.melrivex.quicksilver.user.DepartmentHome;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The REST API 2.0 gateway with its tokens, the LocalApi 1.0 fallback, remote APIs and
 * their test run, the deprecated WebService providers and Basic-auth calls, the status probe and
 * the demo unit, over HTTP from the started application.
 */
public class ApiJobsTest {

	/**
	 * One client for every request of this instance; it keeps no cookies, so /openapi calls carry
	 * their credentials only in the body or headers.
	 */
	private final HttpClient http = HttpClient.newHttpClient();

	private final String base = QsTestEnvironment.baseUrl();

	/**
	 * JUnit creates a new instance per test method by default, so each test logs the administrator
	 * in again through this client.
	 */
	private final QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();

	@Test
	public void restApiWithTokens() {
		// The status probe needs no token and answers the plain text OK.
		HttpResponse<String> status = send(HttpRequest.newBuilder(URI.create(base + "/openapi/server/status")).GET());
		assertEquals(200, status.statusCode());
		assertEquals("OK", status.body().trim());
		// A wrong password must be refused with the invalid-credentials code; the whole answer is
		// the failure message.
		JSONObject refused = api("qs/user/token/apply", login("wrong"));
		assertEquals("Qs.Auth.InvalidLoginNameOrPassword", header(refused).optString("errorCode"), refused.toString());
		// The token every department call below sends in its _header_.
		String token = api("qs/user/token/apply", login(QsTestEnvironment.ADMIN_PASSWORD)).getString("tokenId");

		// the department tree through EntityApi: two levels created, listed, read, updated, deleted
		String top = DepartmentHome.TOP_DEPARTMENT_ID.toString();
		// Sales hangs under the top department and Sales East under Sales, giving two levels;
		// create answers the new id.
		String sales = ok(api("qs/department/create", withToken(token, new JSONObject().put("data",
				new JSONObject().put("FName", "Sales").put("FParentId", top))))).getString("id");
		String east = ok(api("qs/department/create", withToken(token, new JSONObject().put("data",
				new JSONObject().put("FName", "Sales East").put("FParentId", sales))))).getString("id");
		// The update renames the child while keeping its parent; getItem must then show both
		// fields.
		ok(api("qs/department/update", withToken(token, new JSONObject().put("entityId", east)
				.put("data", new JSONObject().put("FName", "Sales North").put("FParentId", sales)))));
		JSONObject item = ok(api("qs/department/getItem", withToken(token, new JSONObject().put("entityId", east))));
		assertEquals("Sales North", item.getJSONObject("data").getString("FName"));
		assertEquals(sales, item.getJSONObject("data").getString("FParentId"));
		// getList asks for FName only; the records text must hold both the parent's name and the
		// renamed child's.
		JSONArray records = ok(api("qs/department/getList", withToken(token,
				new JSONObject().put("fieldNames", new JSONArray().put("FName"))))).getJSONArray("records");
		assertTrue(records.toString().contains("\"Sales\"") && records.toString().contains("Sales North"), records.toString());
		ok(api("qs/department/delete", withToken(token, new JSONObject().put("entityId", east))));
		// After delete, reading the same id must come back without success.
		JSONObject gone = api("qs/department/getItem", withToken(token, new JSONObject().put("entityId", east)));
		assertFalse(header(gone).getBoolean("success"));

		// A call with no token in _header_ is refused with Qs.Token.Required; after discard the
		// same token is refused with Qs.Token.Invalid.
		JSONObject noToken = api("qs/department/getList", new JSONObject());
		assertEquals("Qs.Token.Required", header(noToken).optString("errorCode"));
		ok(api("qs/token/discard", withToken(token, new JSONObject())));
		JSONObject discarded = api("qs/department/getList", withToken(token, new JSONObject()));
		assertEquals("Qs.Token.Invalid", header(discarded).optString("errorCode"));
	}

	@Test
	public void submitIntoWorkflowOverRest() throws InterruptedException {
		// a workflow unit with its API enabled; Qs.Unit.save also makes its default workflow Ft.Ticket.Audit
		save("Qs.Unit", new JSONObject("{FCode:'Ft.Ticket', FName:'Ft Ticket', FTable:'FtTicket', FKeyField:'FId',"
				+ " FKeyType:'Uuid', FNameField:'FName', FEditId:'541c707d-79dd-4dbb-85fc-1a214fd5fce4', FDataSource:'default',"
				+ " FOpenMode:'Tab', FSupportWorkflow:true, FSupportUser:true, FApiEnabled:true}"));
		// the unit is registered once the cluster message of its commit arrives
		for (int i = 0; i < 50 && admin.data("Ft.Ticket.getListData", new JSONObject()).optBoolean("_failed"); i++) {
			Thread.sleep(100);
		}
		String first = save("Ft.Ticket", new JSONObject().put("FName", "Ticket A"));
		String second = save("Ft.Ticket", new JSONObject().put("FName", "Ticket B"));
		// Tickets are saved through the session; only the submit and read calls below go through
		// the REST gateway with a token.
		String token = api("qs/user/token/apply", login(QsTestEnvironment.ADMIN_PASSWORD)).getString("tokenId");

		// Submitting the first ticket starts a workflow process and answers its processId.
		assertTrue(ok(api("ft/ticket/submit", withToken(token, new JSONObject().put("entityId", first)))).has("processId"));
		// Submit with data updates the record as well, so the read below sees the new name
		// alongside the Auditing status.
		ok(api("ft/ticket/submit", withToken(token, new JSONObject().put("entityId", second)
				.put("data", new JSONObject().put("FName", "Ticket B2")))));
		JSONObject read = ok(api("ft/ticket/getItem", withToken(token, new JSONObject().put("entityId", second))));
		assertEquals("Ticket B2 Auditing", read.getJSONObject("data").getString("FName") + " "
				+ read.getJSONObject("data").getString("FStatus"));
		// A second submit of the first ticket is refused while its process still has an item that
		// can be terminated.
		JSONObject again = api("ft/ticket/submit", withToken(token, new JSONObject().put("entityId", first)));
		assertEquals("Wf.Process.HasTerminableItem", header(again).optString("errorCode"), again.toString());
	}

	@Test
	public void tokenTypes() {
		// The first token configuration must be User; its id is kept so the saves below update
		// that record in place.
		JSONArray types = admin.data("Qs.TokenConfig.getListData", new JSONObject()).getJSONObject("data").getJSONArray("records");
		String userType = types.getJSONObject(0).getString("FId");
		assertEquals("User", types.getJSONObject(0).getString("FCode"));
		// The finally block re-enables User with the same 1800-second timeout even when the
		// assertion fails, so later tests can still apply for tokens.
		try {
			save("Qs.TokenConfig", new JSONObject().put("FId", userType).put("FCode", "User").put("FEnabled", false)
					.put("FTimeoutSeconds", 1800));
			JSONObject disabled = api("qs/user/token/apply", login(QsTestEnvironment.ADMIN_PASSWORD));
			assertEquals("Qs.Token.ConfigDisabled", header(disabled).optString("errorCode"), disabled.toString());
		} finally {
			save("Qs.TokenConfig", new JSONObject().put("FId", userType).put("FCode", "User").put("FEnabled", true)
					.put("FTimeoutSeconds", 1800));
		}
		// Once re-enabled, applying for a token works again.
		assertTrue(api("qs/user/token/apply", login(QsTestEnvironment.ADMIN_PASSWORD)).has("tokenId"));
	}

	@Test
	public void localApiFallback() {
		// Two standard-response groups, one JSON and one XML; both enabled APIs and the disabled
		// one target the same action method.
		String json = save("Qs.LocalApiGroup", new JSONObject().put("FCode", "it-json").put("FEnabled", true)
				.put("FRequestFormat", "JSON").put("FResponseFormat", "JSON").put("FIsStandardResponse", true));
		String xml = save("Qs.LocalApiGroup", new JSONObject().put("FCode", "it-xml").put("FEnabled", true)
				.put("FRequestFormat", "XML").put("FResponseFormat", "XML").put("FIsStandardResponse", true));
		save("Qs.LocalApi", localApi("it/json/count", json, true));
		save("Qs.LocalApi", localApi("it/xml/count", xml, true));
		save("Qs.LocalApi", localApi("it/json/off", json, false));

		// A JSON call answers the header plus the action's count field.
		JSONObject count = new JSONObject(post("/openapi/it/json/count", "{\"a\":1}").body());
		assertTrue(header(count).getBoolean("success") && count.has("count"), count.toString());
		// The XML group returns the same answer as XML, with the header element holding success.
		HttpResponse<String> asXml = post("/openapi/it/xml/count", "<xml><a>1</a></xml>");
		assertTrue(asXml.body().contains("<_header_><success>true</success>") && asXml.body().contains("<count>"),
				asXml.body());
		JSONObject off = new JSONObject(post("/openapi/it/json/off", "{}").body());
		// A known but disabled path answers a NotEnabled error, while an unknown path gets HTTP
		// 404 instead.
		assertEquals("Qs.LocalApi.NotEnabled", header(off).optString("errorCode"), off.toString());
		assertEquals(404, post("/openapi/it/none", "{}").statusCode());
	}

	@Test
	public void remoteApiTestRun() throws IOException {
		List<String> received = new CopyOnWriteArrayList<>();
		// Port 0 lets the system choose a free port, read back below for the group's base path.
		HttpServer remote = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		remote.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			received.add(exchange.getRequestURI() + " " + body);
			// Any body containing the key fail makes the echo server answer success false, which
			// the second run must surface as a failure.
			boolean fail = body.contains("\"fail\"");
			// The echo answer wraps the parsed request next to a standard _header_; errorCode and
			// errorMessage are always present, only success varies.
			String answer = new JSONObject().put("echo", new JSONObject(body))
					.put("_header_", new JSONObject().put("success", !fail).put("errorCode", "Remote.Refused")
							.put("errorMessage", "refused")).toString();
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			// The content length is the UTF-8 byte count, not the string length.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		remote.start();
		try {
			String group = save("Qs.RemoteApiGroup", new JSONObject().put("FCode", "it-remote").put("FEnabled", true)
					.put("FBasePath", "http://127.0.0.1:" + remote.getAddress().getPort() + "/base/")
					.put("FRequestFormat", "JSON").put("FResponseFormat", "JSON").put("FIsStandardRequest", true));
			String remoteApi = save("Qs.RemoteApi", new JSONObject().put("FCode", "it-echo").put("FEnabled", true)
					.put("FRemoteApiGroupId", group).put("FPath", "/echo").put("FHttpMethod", "POST"));
			save("Qs.RemoteApiParameter", new JSONObject().put("FRemoteApiId", remoteApi).put("FCode", "lang")
					.put("FValue", "en").put("FPosition", "Url").put("FEnabled", true));
			String testCase = save("Qs.RemoteApiTestCase", new JSONObject().put("FRemoteApiId", remoteApi).put("FRequestData", "{\"n\":2}"));
			// The Run page for the saved test case must show the API code and the full URL, the
			// base path joined with /echo.
			HttpResponse<String> page = admin.get("/Qs.RemoteApiTestCase.Run.page?args="
					+ URLEncoder.encode(new JSONObject().put("entityId", testCase).toString(), StandardCharsets.UTF_8));
			assertTrue(page.statusCode() == 200 && page.body().contains("\"apiCode\": \"it-echo\"")
					&& page.body().contains(":" + remote.getAddress().getPort() + "/base/echo\""), page.body());

			// run sends the request data through the remote API; the echo returns n, and the first
			// request received must carry the lang URL parameter and the standard _header_
			// wrapper.
			JSONObject run = admin.data("Qs.RemoteApiTestCase.run",
					new JSONObject().put("apiCode", "it-echo").put("requestData", "{\"n\":2}"));
			JSONObject response = new JSONObject(run.getString("responseData"));
			assertEquals(2, response.getJSONObject("echo").getInt("n"), run.toString());
			assertTrue(received.get(0).startsWith("/base/echo?lang=en ") && received.get(0).contains("_header_"),
					received.toString());
			// A request containing fail makes the remote header report failure, which run answers
			// as a failed action mentioning RemoteApiException.
			JSONObject refused = admin.data("Qs.RemoteApiTestCase.run",
					new JSONObject().put("apiCode", "it-echo").put("requestData", "{\"fail\":1}"));
			assertTrue(refused.optBoolean("_failed") && refused.toString().contains("RemoteApiException"), refused.toString());
		} finally {
			// Stopped with no delay whatever the assertions did.
			remote.stop(0);
		}
	}

	@Test
	public void webServiceProvidersAndBasicAuth() {
		// A provider that shares one account; reading it back must give the share account
		// unchanged.
		String provider = save("Qs.WebServiceProvider", new JSONObject().put("FCode", "it-ws").put("FName", "Partner")
				.put("FRootUrl", "http://127.0.0.1/ws").put("FAccountMode", "Share").put("FShareAccount", "qs"));
		assertEquals("qs", admin.data("Qs.WebServiceProvider.getItem", new JSONObject().put("entityId", provider)).get("FShareAccount"));
		save("Qs.WebServiceInterface", new JSONObject().put("FWebServiceProviderId", provider).put("FCode", "orders")
				.put("FWebServiceUrl", "orders"));
		// Saving a second provider with the same code must fail with DuplicatedCode.
		JSONObject duplicate = admin.data("Qs.WebServiceProvider.save", new JSONObject().put("data", new JSONArray()
				.put(new JSONObject().put("FCode", "it-ws").put("FName", "Again"))));
		assertTrue(duplicate.optBoolean("_failed") && duplicate.toString().contains("DuplicatedCode"), duplicate.toString());

		// A .data action called with Basic auth and no session: the right password gives the
		// count, a wrong one a _failed answer.
		HttpResponse<String> basic = send(HttpRequest.newBuilder(URI.create(base + "/Qs.SystemMessage.getNewItemCount.data"))
				.header("Authorization", basic(QsTestEnvironment.ADMIN_PASSWORD)).GET());
		assertTrue(new JSONObject(basic.body()).has("count"), basic.body());
		HttpResponse<String> wrong = send(HttpRequest.newBuilder(URI.create(base + "/Qs.SystemMessage.getNewItemCount.data"))
				.header("Authorization", basic("wrong")).GET());
		assertTrue(new JSONObject(wrong.body()).optBoolean("_failed"), wrong.body());
	}

	@Test
	public void demoUnit() {
		// Only checks that the demo action does not report failure.
		JSONObject answer = admin.data("Qs.Demo.test", new JSONObject());
		assertFalse(answer.optBoolean("_failed"), answer.toString());
	}

	/**
	 * Login body for the token endpoint, with deviceType sent as Test.
	 */
	private JSONObject login(String password) {
		return new JSONObject().put("loginName", QsTestEnvironment.ADMIN_LOGIN).put("password", password)
				.put("deviceType", "Test");
	}

	/**
	 * Adds the token in _header_ to the given body and returns that same object.
	 */
	private static JSONObject withToken(String token, JSONObject body) {
		return body.put("_header_", new JSONObject().put("tokenId", token));
	}

	private static JSONObject header(JSONObject answer) {
		return answer.getJSONObject("_header_");
	}

	/**
	 * Fails the test unless the answer's header says success; returns the answer for chaining.
	 */
	private static JSONObject ok(JSONObject answer) {
		assertTrue(header(answer).getBoolean("success"), answer.toString());
		return answer;
	}

	/**
	 * Each API maps onto Qs.SystemMessage.getNewItemCount, which is why the local API calls above
	 * expect a count field.
	 */
	private static JSONObject localApi(String path, String group, boolean enabled) {
		return new JSONObject().put("FPath", path).put("FLocalApiGroupId", group).put("FEnabled", enabled)
				.put("FTargetType", "ActionMethod").put("FTarget", "Qs.SystemMessage.getNewItemCount")
				.put("FHandleType", "Standard");
	}

	/**
	 * Credentials login:password as UTF-8, Base64-encoded; e.g. the pair name:pw becomes Basic
	 * bmFtZTpwdw==.
	 */
	private static String basic(String password) {
		String pair = QsTestEnvironment.ADMIN_LOGIN + ":" + password;
		return "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(StandardCharsets.UTF_8));
	}

	/** Saves one new record of the unit through Qs.Unit.save.data as the form does; its id. */
	private String save(String unit, JSONObject record) {
		// Fails on _failed, then returns the first entity id of the answer.
		JSONObject answer = admin.data(unit + ".save", new JSONObject().put("data", new JSONArray().put(record)));
		assertFalse(answer.optBoolean("_failed"), answer.toString());
		return answer.getJSONArray("entityIds").getString(0);
	}

	/** Posts a JSON body to /openapi/path; the JSON answer. */
	private JSONObject api(String path, JSONObject body) {
		return new JSONObject(post("/openapi/" + path, body.toString()).body());
	}

	private HttpResponse<String> post(String path, String body) {
		return send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body)));
	}

	private HttpResponse<String> send(HttpRequest.Builder request) {
		// Checked exceptions become unchecked, so the tests and helpers need no throws clauses.
		try {
			return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
