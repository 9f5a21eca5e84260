package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import com.melrivex.quicksilver.user.UserHome;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Issue 10: the started web application answers the login page at its root, the administrator
 * logs in over HTTP and a data call answers.
 */
public class WebStartTest {

	@Test
	public void rootPageLoginAndDataCall() {
		QsTestEnvironment.Client client = new QsTestEnvironment.Client();
		HttpResponse<String> root = client.get("/");
		assertEquals(200, root.statusCode());
		assertTrue(root.body().contains("\"pageCode\": \"Qs.OnlineUser.Login\""), root.body());
		JSONObject wrong = client.login(QsTestEnvironment.ADMIN_LOGIN, "wrong");
		assertTrue(wrong.optBoolean("_failed"), wrong.toString());
		client.loginAsAdministrator();
		JSONObject answer = client.data("Qs.OnlineUser.getCurrentUserInformation", new JSONObject());
		assertFalse(answer.optBoolean("_failed"), answer.toString());
		assertEquals(UserHome.ADMINISTRATOR.toString(), answer.optString("userId"), answer.toString());
	}
}
