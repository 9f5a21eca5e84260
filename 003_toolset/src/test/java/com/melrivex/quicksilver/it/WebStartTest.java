/*
 * Drives the running web application over HTTP through the shared test client. The first test
 * loads the root page, tries a wrong password, logs in as administrator and reads the current user
 * through a data call. The second checks that an anonymous data call and a direct JSP request are
 * both refused by the session filter. The third sends a raw CORS preflight from a foreign origin.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrivex.quicksilver.user.UserHome;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The started web application answers the login page at its root, the administrator
 * logs in over HTTP and a data call answers; the session and CORS filters.
 */
public class WebStartTest {

	@Test
	public void rootPageLoginAndDataCall() {
		QsTestEnvironment.Client client = new QsTestEnvironment.Client();
		// The root page must be the login page, recognised by its pageCode in the body.
		HttpResponse<String> root = client.get("/");
		assertEquals(200, root.statusCode());
		assertTrue(root.body().contains("\"pageCode\": \"Qs.OnlineUser.Login\""), root.body());
		// A wrong password comes back as an answer carrying the _failed flag, not as an HTTP
		// error, and is tried before the real login.
		JSONObject wrong = client.login(QsTestEnvironment.ADMIN_LOGIN, "wrong");
		assertTrue(wrong.optBoolean("_failed"), wrong.toString());
		client.loginAsAdministrator();
		JSONObject answer = client.data("Qs.OnlineUser.getCurrentUserInformation", new JSONObject());
		// The answer's userId is compared with the administrator's id in string form.
		assertEquals(UserHome.ADMINISTRATOR.toString(), answer.optString("userId"), answer.toString());
		assertTrue(client.get("/Qs.MainFrame.page").body().contains("\"pageCode\": \"Qs.MainFrame\""));
	}

	@Test
	public void sessionFilterRefusesAnonymousCallsAndDirectJsp() {
		QsTestEnvironment.Client client = new QsTestEnvironment.Client();
		// This call is made before any login, so the session filter has no session to accept.
		JSONObject answer = client.data("Qs.OnlineUser.getCurrentUserInformation", new JSONObject());
		// the answer's texts have their dots replaced (QsProcessHttpResponseForVscan)
		assertTrue(answer.optString("message").contains("Qs-Auth-SessionInvalid"), answer.toString());
		client.loginAsAdministrator();
		// Even after a login, the JSP under the page folder is refused when requested by its own
		// path.
		String jsp = client.get("/quicksilver/page/user/Login.jsp").body();
		assertTrue(jsp.contains("Qs-Auth-CannotAccessJspDirectly"), jsp);
	}

	@Test
	public void corsAllowsAnotherOriginByDefault() throws Exception {
		// The request is built by hand because a preflight needs the OPTIONS method plus Origin
		// and Access-Control-Request-Method headers.
		HttpRequest preflight = HttpRequest.newBuilder(URI.create(QsTestEnvironment.baseUrl() + "/Qs.OnlineUser.login.data"))
				.method("OPTIONS", HttpRequest.BodyPublishers.noBody()).header("Origin", "http://other.example")
				.header("Access-Control-Request-Method", "POST").build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(preflight, HttpResponse.BodyHandlers.ofString());
		// The allowed origin must echo the requesting origin exactly, so a wildcard answer would
		// fail here.
		assertEquals("http://other.example", response.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
		assertFalse(response.headers().firstValue("Access-Control-Allow-Methods").isEmpty());
	}
}
