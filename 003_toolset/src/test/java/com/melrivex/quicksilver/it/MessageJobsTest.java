/*
 * Integration tests that drive the running application over HTTP and WebSocket: they change
 * settings and records through the admin Client's data calls, trigger notices, marquees, kick-outs
 * and timers, then check what arrives on a Browser's socket, in the SmtpStandIn's message list and
 * in the unit list data. Browser keeps its own cookie session and queues each WebSocket event as a
 * string ("text …", "close code reason", "error …"), which next() and nextEvent() take in arrival
 * order. Tests that change global parameters or listener registries set them before use, and
 * socketIoCallIns undoes its registration in a finally block.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.melrivex.quicksilver.application.socketio.SocketIoListenerManager;
import com.melrivex.quicksilver.application.socketio.impl.SampleSocketIoListener;
import com.melrivex.quicksilver.user.UserHome;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Notices sent as system messages, e-mail (to a local SMTP stand-in) and SMS (to the
 * recording SMS stand-in), reading system messages, the marquee, and the push channels: the inner
 * and mobile Jocket endpoints, custom WebSocket regions and Socket.IO call-ins, over HTTP and
 * WebSocket from the started application.
 */
public class MessageJobsTest {

	/**
	 * Id of the notice record that the first test switches to also send SMS; its media list is
	 * then expected to hold three entries.
	 */
	private static final String PASSWORD_NOTICE = "0e6689a3-2bbd-45aa-aa7e-715fb976edf9";

	private final String base = QsTestEnvironment.baseUrl();

	/**
	 * JUnit creates a new test instance for each test method by default, so each test gets a fresh
	 * administrator login through this Client.
	 */
	private final QsTestEnvironment.Client admin = new QsTestEnvironment.Client().loginAsAdministrator();

	@Test
	public void noticesReachMailSmsSystemMessagesAndPush() throws Exception {
		try (SmtpStandIn smtp = new SmtpStandIn(); Browser browser = new Browser()) {
			// Points the application's mail settings at the local SMTP server's ephemeral port, so
			// outgoing mail lands in smtp.messages.
			ok(admin.data("Qs.Parameter.save", new JSONObject().put("isUser", false).put("data", new JSONObject()
					.put("QsSmtpServer", "127.0.0.1").put("QsSmtpPort", String.valueOf(smtp.port()))
					.put("QsSystemEmail", "noreply@example.com"))));
			String adminId = UserHome.ADMINISTRATOR.toString();
			JSONObject user = admin.data("Qs.User.getItem", new JSONObject().put("entityId", adminId));
			// Gives the administrator an address and a mobile number so the notice has somewhere
			// to go by mail and by SMS.
			save("Qs.User", user.put("FEmail", "admin@example.com").put("FMobile", "13800000000"));
			// the password notice edited to go out by SMS as well
			save("Qs.Notice", new JSONObject().put("FId", PASSWORD_NOTICE).put("FSendShortMessage", true)
					.put("FShortMessageContent", "Password of ${recipient.FLoginName} changed."));
			assertEquals(3, admin.data("Qs.Notice.getMedias", new JSONObject().put("noticeId", PASSWORD_NOTICE))
					.getJSONArray("medias").length());
			int unread = admin.data("Qs.SystemMessage.getNewItemCount", new JSONObject()).getInt("count");
			// Connected before the password changes so the pushed notice is caught; the Browser
			// logs in as the administrator and so shares the recipient.
			browser.connect("/jocket/inner");

			// A wrong old password must be rejected first; this call must not count as a change,
			// or the expected mail and message counts below would be off.
			JSONObject wrongOld = admin.data("Qs.User.modifyPassword", password(adminId, "wrong", "Qs-Admin-Next"));
			assertTrue(wrongOld.optBoolean("_failed") && wrongOld.toString().contains("OldPasswordError"), wrongOld.toString());
			ok(admin.data("Qs.User.modifyPassword", password(adminId, QsTestEnvironment.ADMIN_PASSWORD, "Qs-Admin-Next")));
			// Changing the password back keeps ADMIN_PASSWORD valid for later logins; these two
			// successful changes explain every "2" expected below.
			ok(admin.data("Qs.User.modifyPassword", password(adminId, "Qs-Admin-Next", QsTestEnvironment.ADMIN_PASSWORD)));

			assertEquals("Qs.SystemMessage.New", browser.next().getString("name"));
			assertTrue(waitFor(() -> smtp.messages.stream().filter(m -> m.contains("Subject: Password changed")
					&& m.contains("To: Administrator <admin@example.com>")).count() == 2), smtp.messages.toString());
			// Split on the quoted word Sent: two occurrences in the JSON text give three pieces,
			// so ">= 3" means at least two records are marked Sent; the condition is re-read for
			// up to about 10 s.
			assertTrue(waitFor(() -> records("Qs.SystemEmail").toString().split("\"Sent\"").length >= 3),
					records("Qs.SystemEmail").toString());
			assertTrue(waitFor(() -> records("Qs.ShortMessage").toString().split("\"Sent\"").length >= 3),
					records("Qs.ShortMessage").toString());
			// Takes the first record of the list data as the newest SMS and reads its full item to
			// check number and rendered content.
			JSONObject sms = admin.data("Qs.ShortMessage.getItem",
					new JSONObject().put("entityId", records("Qs.ShortMessage").getJSONObject(0).getString("FId")));
			assertEquals("13800000000", sms.getString("FMobile"), sms.toString());
			// The template placeholder ${recipient.FLoginName} must be rendered with the
			// recipient's login name.
			assertEquals("Password of administrator changed.", sms.getString("FContent"));

			JSONObject todo = admin.data("Qs.SystemMessage.getTodoItems", new JSONObject());
			int count = todo.getInt("count");
			assertTrue(count >= unread + 2, todo.toString());
			String first = null;
			// If several items carry the text, the last one in the list wins; any one of them is
			// enough to test reading.
			for (Object item : todo.getJSONArray("items")) {
				if (((JSONObject) item).getString("text").equals("Your password has been changed.")) {
					first = ((JSONObject) item).getString("id");
				}
			}
			assertNotNull(first, todo.toString());
			ok(admin.data("Qs.SystemMessage.read", new JSONObject().put("entityId", first)));
			// Reading a single message lowers the new-item count by exactly one, then readAll
			// brings it to zero.
			assertEquals(count - 1, admin.data("Qs.SystemMessage.getNewItemCount", new JSONObject()).getInt("count"));
			ok(admin.data("Qs.SystemMessage.readAll", new JSONObject()));
			assertEquals(0, admin.data("Qs.SystemMessage.getNewItemCount", new JSONObject()).getInt("count"));
		}
	}

	@Test
	public void marqueeAndKickOutPushed() throws Exception {
		try (Browser browser = new Browser()) {
			browser.connect("/jocket/inner");
			// Published to everyone, so this Browser gets a Qs.Marquee.Change push; the returned
			// entityId is kept for the delete and cancel steps.
			String all = ok(admin.data("Qs.Marquee.publish", new JSONObject().put("entity", marquee("Office closed")
					.put("FPublishType", "All").put("FIconColor", "red")))).getString("entityId");
			assertEquals("Qs.Marquee.Change", browser.next().getString("name"));
			ok(admin.data("Qs.Marquee.publish", new JSONObject().put("entity", marquee("Team meeting")
					.put("FPublishType", "Department").put("FDepartmentId", "00000000-0000-0000-1001-000000000001")
					.put("FUseHtmlSubject", true).put("FHtmlSubject", "<b>Team</b> meeting"))));
			JSONObject past = admin.data("Qs.Marquee.publish", new JSONObject()
					.put("entity", marquee("Old").put("FPublishType", "All").put("FEndTime", "2020-01-01 00:00:00")));
			// An end time already in the past is refused with TimeCannotAfterNow instead of being
			// published.
			assertTrue(past.optBoolean("_failed") && past.toString().contains("TimeCannotAfterNow"), past.toString());
			String active = admin.data("Qs.Marquee.getActiveItems", new JSONObject()).getJSONArray("items").toString();
			// FIconColor comes back as "ball", and the HTML subject is checked as org.json writes
			// it, which escapes "</" as "<\/".
			assertTrue(active.contains("\"ball\":\"red\"") && active.contains("<b>Team<\\/b> meeting"), active);
			JSONObject deleteActive = admin.data("Qs.Marquee.delete", new JSONObject().put("entityIds", new JSONArray().put(all)));
			// Deleting a marquee that is still active is refused; it has to be cancelled first
			// through publish with cancel set.
			assertTrue(deleteActive.toString().contains("CannotDeleteActive"), deleteActive.toString());
			ok(admin.data("Qs.Marquee.publish", new JSONObject().put("entityId", all).put("cancel", true)));
			assertFalse(admin.data("Qs.Marquee.getActiveItems", new JSONObject()).toString().contains("Office closed"));

			// Kicks out the online-user row of this Browser's own HTTP session, found through its
			// session cookie.
			ok(admin.data("Qs.OnlineUser.kickOut", new JSONObject().put("entityIds", new JSONArray().put(browser.onlineUserId()))));
			JSONObject kicked = browser.next();
			// Marquee pushes from the publish and cancel calls above may still be queued ahead of
			// the kick-out, so they are skipped.
			while ("Qs.Marquee.Change".equals(kicked.getString("name"))) {
				kicked = browser.next();
			}
			assertEquals("Qs.Session.Invalidate", kicked.getString("name"));
			assertEquals("KickOut", kicked.getJSONObject("data").getString("action"));
		}
		// A socket opened without a logged-in session is closed by the server with code 4900.
		try (Browser stranger = new Browser(false)) {
			stranger.connect("/jocket/inner");
			assertTrue(stranger.nextEvent().startsWith("close 4900"));
		}
	}

	@Test
	public void menuNumberPushedByAutoPushTimer() throws Exception {
		// a badge on the Online User menu counting each user's sessions, pushed by the AutoPush timer
		String menu = "150791f0-df96-50ad-9311-b5c80724a6b1";
		save("Qs.MenuNumber", new JSONObject().put("FMenuId", menu).put("FType", "Custom").put("FIndex", 1)
				.put("FQuerySql", "select FUserId, count(*) from TsOnlineUser group by FUserId"));
		// The timer is saved disabled so that it fires only through runManually below; the routine
		// class is named as a JavaClass routine.
		String timer = ok(admin.data("Qs.Timer.save", new JSONObject().put("data", new JSONArray().put(new JSONObject()
				.put("FName", "Auto push").put("FType", "JavaClass").put("FEnabled", false).put("FIntervalType", "Day")
				.put("FIntervalLength", 1).put("FSystemStartupAction", "None")
				.put("FRoutine", "com.melrivex.quicksilver.handler.timer.AutoPushRoutine"))))).getJSONArray("entityIds").getString(0);
		try (Browser browser = new Browser()) {
			browser.connect("/jocket/inner");
			ok(admin.data("Qs.Timer.runManually", new JSONObject().put("timerId", timer)));
			JSONObject pushed = browser.next();
			// Other pushes may come before the menu number, so events are skipped until
			// Qs.Menu.NumberChange arrives.
			while (!"Qs.Menu.NumberChange".equals(pushed.getString("name"))) {
				pushed = browser.next();
			}
			// The admin Client and this Browser each hold an administrator session, so the
			// per-user session count pushed for the menu is at least 2.
			assertTrue(pushed.getJSONObject("data").getJSONArray(menu).getInt(0) >= 2, pushed.toString());
		}
	}

	@Test
	public void mobilePushEcho() throws Exception {
		String body = new JSONObject().put("loginName", QsTestEnvironment.ADMIN_LOGIN)
				.put("password", QsTestEnvironment.ADMIN_PASSWORD).put("deviceType", "Phone").toString();
		try (Browser phone = new Browser(false)) {
			// The token request is sent as a JSON body, since send picks JSON for any body not
			// starting with "args=".
			String token = new JSONObject(phone.post("/openapi/qs/user/token/apply", body)).getString("tokenId");
			phone.connect("/jocket/mobile?token=" + token);
			phone.socket.sendText(new JSONObject().put("name", "Test.Echo").put("data", new JSONObject().put("n", 1))
					.toString(), true);
			JSONObject echo = phone.next();
			assertEquals("Test.Echo", echo.getString("name"));
			// data is turned into text and parsed again, so the check passes whether the echo
			// carries it as a JSON object or as a JSON string.
			assertEquals(1, new JSONObject(echo.get("data").toString()).getInt("n"));
		}
		try (Browser phone = new Browser(false)) {
			phone.connect("/jocket/mobile?token=00000000-0000-0000-0000-000000000000");
			// connect joined without error, so the refusal comes after the handshake as a close
			// event with code 4901.
			assertTrue(phone.nextEvent().startsWith("close 4901"));
		}
	}

	@Test
	public void outerWebSocketRegion() throws Exception {
		// Registers a region under the code "it-echo" with a handler class; the code becomes the
		// last path segment of the socket URL.
		save("Qs.OuterWebSocketRegion", new JSONObject().put("FCode", "it-echo").put("FEnabled", true).put("FTimeoutMinutes", 5)
				.put("FHandlerClassName", "com.melrivex.quicksilver.handler.websocket.DemoEchoWebSocketHandler"));
		try (Browser client = new Browser(false)) {
			client.connect("/websocket/outer/it-echo");
			client.socket.sendText("{\"content\":\"hello\"}", true);
			// The handler answers each frame with its content followed by the length, here 5 for
			// "hello".
			assertEquals("hello (length=5)", client.next().getString("content"));
			client.socket.sendText("{\"content\":\"again\"}", true);
			assertEquals("again (length=5)", client.next().getString("content"));
		}
		try (Browser client = new Browser(false)) {
			client.connect("/websocket/outer/no-such-region");
			// A region code with no saved record ends in close code 1011.
			assertTrue(client.nextEvent().startsWith("close 1011"));
		}
	}

	@Test
	public void socketIoCallIns() throws Exception {
		// A local HTTP server on an ephemeral port answers the application's token request: token
		// T1 only when args.password is "shared-secret", otherwise 401.
		HttpServer socketIo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		socketIo.createContext("/token", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean ok = new JSONObject(body).getJSONObject("args").optString("password").equals("shared-secret");
			byte[] answer = (ok ? "{\"data\":{\"token\":\"T1\"}}" : "{\"error\":{}}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(ok ? 200 : 401, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		socketIo.start();
		// Listeners are held by the static SocketIoListenerManager and outlive this test, hence
		// the removal in the finally block.
		SocketIoListenerManager.setListener("/sample", new SampleSocketIoListener());
		try (Browser server = new Browser(false)) {
			// Sets the URL of the local token server and the shared password as application
			// parameters before any call-in.
			ok(admin.data("Qs.Parameter.save", new JSONObject().put("isUser", false).put("data", new JSONObject()
					.put("QsSocketIoUrl", "http://127.0.0.1:" + socketIo.getAddress().getPort() + "/")
					.put("QsSocketIoPassword", "shared-secret"))));
			// Call-ins with token T1 under the registered "/sample" namespace succeed for connect,
			// message and disconnect.
			assertEquals(200, server.status("/api/socketio/connect", callIn("/sample#1", "T1").put("options", new JSONObject())));
			assertEquals(200, server.status("/api/socketio/message", callIn("/sample#1", "T1")));
			assertEquals(200, server.status("/api/socketio/disconnect", callIn("/sample#1", "T1")
					.put("args", new JSONObject().put("reason", "client left"))));
			// A token other than T1 gets 401, an unregistered namespace gets 404, and an unknown
			// action path gets 404 too.
			assertEquals(401, server.status("/api/socketio/message", callIn("/sample#1", "T0")));
			assertEquals(404, server.status("/api/socketio/message", callIn("/unknown#1", "T1")));
			assertEquals(404, server.status("/api/socketio/upload", callIn("/sample#1", "T1")));
		} finally {
			SocketIoListenerManager.removeListener("/sample");
			socketIo.stop(0);
		}
	}

	/**
	 * Builds a call-in body: sid is the namespace followed by "#" and an id, and args carry a
	 * short text.
	 */
	private static JSONObject callIn(String sid, String token) {
		return new JSONObject().put("sid", sid).put("token", token).put("args", new JSONObject().put("text", "hi"));
	}

	private static JSONObject marquee(String name) {
		// Start and end times wide enough that the marquee counts as active while the tests run;
		// callers override FEndTime to test the past-end check.
		return new JSONObject().put("FName", name).put("FStartTime", "2026-01-01 00:00:00").put("FEndTime", "2099-01-01 00:00:00");
	}

	private static JSONObject password(String userId, String oldPassword, String newPassword) {
		return new JSONObject().put("userId", userId).put("oldPassword", oldPassword).put("newPassword", newPassword);
	}

	/**
	 * Fails the test when the answer carries "_failed": true, otherwise hands the answer back so
	 * calls can be chained.
	 */
	private static JSONObject ok(JSONObject answer) {
		assertFalse(answer.optBoolean("_failed"), answer.toString());
		return answer;
	}

	private JSONArray records(String unit) {
		return ok(admin.data(unit + ".getListData", new JSONObject())).getJSONObject("data").getJSONArray("records");
	}

	private void save(String unit, JSONObject record) {
		ok(admin.data(unit + ".save", new JSONObject().put("data", new JSONArray().put(record))));
	}

	/**
	 * Polls up to 100 times with 100 ms sleeps (about 10 s), then checks once more so the result
	 * reflects the final state.
	 */
	private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/**
	 * A browser tab: its own HTTP session (logged in as the administrator unless told otherwise)
	 * and one WebSocket whose text frames and close are queued.
	 */
	private final class Browser implements WebSocket.Listener, AutoCloseable {

		/**
		 * Holds the session cookie for every request and for the WebSocket handshake made through
		 * the same client.
		 */
		private final CookieManager cookies = new CookieManager();

		private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies).build();

		/**
		 * Queued by the WebSocket listener thread and taken by the test thread;
		 * LinkedBlockingQueue makes the hand-over and the timed poll work.
		 */
		private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

		/**
		 * Collects a text message that arrives in several fragments until the last one.
		 */
		private final StringBuilder partial = new StringBuilder();

		private WebSocket socket;

		Browser() {
			this(true);
		}

		Browser(boolean login) {
			if (login) {
				// The page is fetched first through the same cookie-holding client, so the login
				// call that follows runs in whatever session that request set up.
				post("/Qs.OnlineUser.Login.page", "");
				String answer = post("/Qs.OnlineUser.login.data", "args=" + URLEncoder.encode(new JSONObject()
						.put("loginName", QsTestEnvironment.ADMIN_LOGIN).put("password", QsTestEnvironment.ADMIN_PASSWORD)
						.toString(), StandardCharsets.UTF_8));
				assertFalse(answer.contains("_failed"), answer);
			}
		}

		void connect(String path) throws InterruptedException {
			// Only an "http:" prefix is turned into "ws:"; join blocks until the handshake
			// completes and throws if it fails.
			socket = http.newWebSocketBuilder().buildAsync(URI.create(base.replace("http:", "ws:") + path), this).join();
			// the handshake's answer may arrive while the server's onOpen still registers the session
			Thread.sleep(1000);
		}

		/** The next text frame as JSON; fails after 10 s. */
		JSONObject next() throws InterruptedException {
			String event = nextEvent();
			// A close or error event fails here with the event text as the message.
			assertTrue(event.startsWith("text "), event);
			return new JSONObject(event.substring(5));
		}

		String nextEvent() throws InterruptedException {
			String event = events.poll(10, TimeUnit.SECONDS);
			assertNotNull(event, "no WebSocket event within 10 s");
			return event;
		}

		/** The TsOnlineUser id of this tab's HTTP session. */
		String onlineUserId() throws Exception {
			String sessionId = null;
			for (HttpCookie cookie : cookies.getCookieStore().getCookies()) {
				if (cookie.getName().equals("JSESSIONID")) {
					// Removes a trailing ".suffix" from the cookie value, e.g. "ABC.node1" becomes
					// "ABC"; a value without a dot is kept. With no JSESSIONID cookie the query
					// gets null and the assertion fails.
					sessionId = cookie.getValue().replaceAll("\\.[^.]*$", "");
				}
			}
			try (Connection c = QsTestEnvironment.connect(QsTestEnvironment.database());
					PreparedStatement ps = c.prepareStatement("select FId from TsOnlineUser where FSessionId = ?")) {
				ps.setString(1, sessionId);
				try (ResultSet rs = ps.executeQuery()) {
					assertTrue(rs.next(), "no online user for session " + sessionId);
					return rs.getString(1);
				}
			}
		}

		String post(String path, String body) {
			return send(path, body).body();
		}

		int status(String path, JSONObject body) {
			return send(path, body.toString()).statusCode();
		}

		private HttpResponse<String> send(String path, String body) {
			// Form encoding for login bodies starting with "args=", JSON for everything else,
			// including the empty login-page body.
			String type = body.startsWith("args=") ? "application/x-www-form-urlencoded" : "application/json";
			try {
				return http.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", type)
						.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				// Wraps interruption in an unchecked exception so post and status can be called
				// from lambdas and constructors without a throws clause.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
			partial.append(data);
			if (last) {
				events.add("text " + partial);
				partial.setLength(0);
			}
			// The Java WebSocket client delivers further messages only after request, so without
			// this call no later frame would reach the queue.
			webSocket.request(1);
			// Returning null tells the client the data was handled at once, which is fine because
			// it was already copied into partial.
			return null;
		}

		@Override
		public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
			events.add("close " + statusCode + " " + reason);
			return null;
		}

		@Override
		public void onError(WebSocket webSocket, Throwable error) {
			// Queued so a waiting next() fails with the error text instead of timing out.
			events.add("error " + error);
		}

		@Override
		public void close() {
			// socket is null when connect was never called, and a socket already closed by the
			// server needs no close frame.
			if (socket != null && !socket.isOutputClosed()) {
				socket.sendClose(WebSocket.NORMAL_CLOSURE, "done");
			}
		}
	}

	/** A local SMTP stand-in: accepts every message and keeps its text (headers and body). */
	private static final class SmtpStandIn implements Runnable, AutoCloseable {

		/**
		 * Port 0 picks a free ephemeral port and the loopback address keeps the server local; 50
		 * is the connection backlog.
		 */
		private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

		/**
		 * Written by the accept thread and read by the test thread inside waitFor, so a
		 * copy-on-write list is used.
		 */
		private final List<String> messages = new CopyOnWriteArrayList<>();

		SmtpStandIn() throws IOException {
			Thread thread = new Thread(this, "smtp-stand-in");
			// A daemon thread lets the JVM exit even though the thread may still be blocked in
			// accept.
			thread.setDaemon(true);
			thread.start();
		}

		int port() {
			return server.getLocalPort();
		}

		@Override
		public void run() {
			// Serves one connection at a time; closing the server makes accept throw, the
			// exception is swallowed and this loop ends.
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					// ISO-8859-1 maps each byte to one char, so any byte of the mail text is kept
					// without decoding errors.
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1);
					reply(out, "220 stand-in");
					// null means command mode; a non-null builder means the lines are message text
					// after DATA.
					StringBuilder data = null;
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						if (data != null) {
							// A line holding only a dot ends the message, which is then stored and
							// acknowledged.
							if (line.equals(".")) {
								messages.add(data.toString());
								data = null;
								reply(out, "250 queued");
							} else {
								data.append(line).append('\n');
							}
						} else if (line.toUpperCase().startsWith("DATA")) {
							data = new StringBuilder();
							reply(out, "354 go on");
						} else if (line.toUpperCase().startsWith("QUIT")) {
							reply(out, "221 bye");
							break;
						} else {
							// Every other command, such as HELO, MAIL or RCPT, is simply accepted.
							reply(out, "250 OK");
						}
					}
				} catch (IOException e) {
					// closed, or the client went away
				}
			}
		}

		private static void reply(Writer out, String line) throws IOException {
			out.write(line + "\r\n");
			out.flush();
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}
}
