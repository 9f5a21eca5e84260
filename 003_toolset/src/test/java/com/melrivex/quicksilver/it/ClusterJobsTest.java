/*
 * Starts two separate JVMs running ClusterNodeMain, each on its own copy of one initialized home
 * and both on one fresh database, then checks what they do together: a start-up listener runs on
 * each node, a unit or timer saved on node A reloads on node B, and node A skips an exclusive
 * timer node B is running. Tests run in @Order against the same two processes, which startNodes
 * launches one after the other and stopNodes kills before dropping the database and deleting both
 * homes.
 */
package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import com.melrivex.quicksilver.unit.UnitHome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The cluster jobs and the start-up listeners as a user runs two nodes on this
 * machine: two web applications (each in a JVM of its own, ClusterNodeMain) on one database of
 * their own, in cluster mode (jgroups on 127.0.0.1, Redis for the Jocket storage).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class ClusterJobsTest {

	/**
	 * Written into each node's cluster.node.name; the index lines up with PORTS and homes.
	 */
	private static final String[] NODES = { "nodeA", "nodeB" };

	private static final int[] PORTS = { 8111, 8112 };

	/**
	 * Filled in start order, so stopNodes stops node A before node B.
	 */
	private static final List<Process> processes = new ArrayList<>();

	private static final Path[] homes = new Path[2];

	private static String database;

	@BeforeAll
	public static void startNodes() throws Exception {
		// A random 8-hex-digit suffix keeps repeated runs from colliding on the database name.
		database = "qs_cluster_" + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
		homes[0] = QsTestEnvironment.createHome(database);
		// Only home 0 gets the data-source initialization; its output must report completion and
		// no ERROR.
		String output = QsTestEnvironment.runDsInit(homes[0]);
		assertTrue(output.contains("Execution finished:") && !output.contains("ERROR"), output);
		homes[1] = Files.createTempDirectory("qs-home-");
		// Files.walk lists each directory before its contents, so target directories exist before
		// files are copied in; home 1 becomes a full copy of home 0.
		try (Stream<Path> paths = Files.walk(homes[0])) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = homes[1].resolve(homes[0].relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// a start-up listener that each node runs as it starts
		sql("insert into TsStartupListener (FId, FClassName, FEnabled, FIndex) values (?, ?, 1, 1)",
				UUID.randomUUID().toString(), ClusterStartupListener.class.getName());
		// the node rows carry the addresses of the host name, loopback left out: each node JVM
		// resolves this host's name to its first other IPv4 address
		Path hosts = homes[0].resolve("hosts");
		// Both JVMs read this file through jdk.net.hosts.file, mapping the host name to the
		// address otherAddress picks.
		Files.writeString(hosts, "127.0.0.1 localhost\n" + otherAddress() + " " + InetAddress.getLocalHost().getHostName() + "\n");
		for (int i = 0; i < 2; i++) {
			// Each node's properties turn cluster mode on, set its name, and keep
			// application.runalltimers true only for index 0, so node A runs exclusive timers and
			// node B does not.
			Path properties = homes[i].resolve("jetty/extension/quicksilver/config/application.properties");
			Files.writeString(properties, Files.readString(properties).replace("cluster.enabled=false", "cluster.enabled=true")
					.replaceAll("cluster.node.name=.*", "cluster.node.name=" + NODES[i])
					.replace("application.runalltimers=true", "application.runalltimers=" + (i == 0)));
			// The child JVM uses this JVM's java binary and class path, with the home and port as
			// arguments.
			ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-Djava.net.preferIPv4Stack=true", "-Djdk.net.hosts.file=" + hosts, "-cp",
					System.getProperty("java.class.path"), ClusterNodeMain.class.getName(), homes[i].toString(),
					String.valueOf(PORTS[i]));
			// stdout and stderr both go to node.log, which the wait loop reads for the start
			// marker.
			pb.redirectErrorStream(true).redirectOutput(homes[i].resolve("node.log").toFile());
			processes.add(pb.start());
			// Up to 180 one-second checks per node; node B is started only after node A prints
			// QS-NODE-STARTED or the checks run out.
			for (int s = 0; s < 180 && !Files.readString(homes[i].resolve("node.log")).contains("QS-NODE-STARTED"); s++) {
				// A node that died while starting fails the run at once, with its log as the
				// message.
				assertTrue(processes.get(i).isAlive(), Files.readString(homes[i].resolve("node.log")));
				Thread.sleep(1000);
			}
		}
	}

	@AfterAll
	public static void stopNodes() throws Exception {
		for (Process p : processes) {
			// Waiting for exit ensures the JVM is gone before its database is dropped and its
			// files deleted.
			p.destroy();
			p.waitFor();
		}
		QsTestEnvironment.execute("drop database if exists " + database);
		for (Path home : homes) {
			if (home != null) {
				try (Stream<Path> paths = Files.walk(home)) {
					// Reverse order deletes each entry before its parent directory, so directories
					// are empty when deleted.
					paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
				}
			}
		}
	}

	@Test
	@Order(1)
	public void startupListenersRunAsEachNodeStarts() throws Exception {
		for (int i = 0; i < 2; i++) {
			// The listener writes the node's name into its home, so each home must hold its own
			// node name.
			assertEquals(NODES[i], Files.readString(homes[i].resolve("jetty/startup-listener.txt")));
		}
	}

	@Test
	@Order(2)
	public void unitAndTimerChangesReloadOnTheOtherNode() throws Exception {
		Node a = new Node(0);
		Node b = new Node(1);
		// Before the save, node B must fail on the unit's list action and its unit script must not
		// name the unit.
		assertTrue(b.data("Test20.Book.getListData", new JSONObject()).optBoolean("_failed"), "no such unit yet");
		String script = "Qs.Unit.getFullScript.script?args=" + URLEncoder.encode("{\"language\":\"en-us\"}", StandardCharsets.UTF_8);
		assertFalse(b.get(script).body().contains("\"Test20.Book\""));
		JSONObject unit = new JSONObject().put("FCode", "Test20.Book")
				.put("FName", "Book").put("FTable", "Tt20Book").put("FDataSource", "default")
				.put("FEditId", UnitHome.EDITID_ENTITY.toString()).put("FKeyField", "FId").put("FKeyType", "Uuid")
				.put("FNameField", "FName").put("FOpenMode", "Tab").put("FIsTreeStructure", false).put("FMaxTreeLevel", 5)
				.put("FModuleId", "82e4ff19-2aaa-573d-a73f-9c616bd728f2").put("FApiEnabled", true);
		// The saved id is put back into unit, so the later save of the same object updates this
		// unit rather than creating another.
		unit.put("FId", a.ok("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(unit))).getJSONArray("entityIds").get(0));
		boolean reloaded = false;
		// Polls node B up to 20 times at 500 ms, about 10 seconds, for the unit to be registered
		// there.
		for (int s = 0; s < 20 && !reloaded; s++) {
			Thread.sleep(500);
			reloaded = !b.data("Test20.Book.getListData", new JSONObject()).optBoolean("_failed");
		}
		assertTrue(reloaded, "the unit saved on node A is registered on node B");
		assertTrue(b.get(script).body().contains("\"Test20.Book\""), "node B's unit script has the new unit");
		String api = "openapi/test20/book/getList";
		assertEquals(200, b.get(api).statusCode());
		// node B reloads the unit's changed definition, not the one it had cached
		a.ok("Qs.Unit.save", new JSONObject().put("data", new JSONArray().put(unit.put("FApiEnabled", false))));
		// Waits up to about 10 seconds for node B to stop serving the API, showing it dropped the
		// definition it had cached.
		for (int s = 0; s < 20 && b.get(api).statusCode() != 404; s++) {
			Thread.sleep(500);
		}
		// Both status codes in one string make one assertion whose message shows both.
		assertEquals("404 404", a.get(api).statusCode() + " " + b.get(api).statusCode(), "neither node serves the unit's API");
		// a timer that every node runs: node B runs it once the change reloads its timers
		String timer = timer(a, "T20-Both", "Sql", "update TsTimer set FMonthEnd = 0 where FName = 'T20-Both'", null, true);
		// The timer fires every 2 seconds and allows concurrent runs; within 20 seconds node B
		// must log a success for it.
		assertTrue(waitFor("select count(*) from TsTimerLog where FStatus = 'Success' and FClusterNode = 'nodeB' and FTimerId = ?",
				1, 20, timer), "node B runs the timer saved on node A");
		a.ok("Qs.Timer.disable", new JSONObject().put("timerId", timer));
	}

	@Test
	@Order(3)
	public void anExclusiveTimerAsksTheNodeThatRunsIt() throws Exception {
		// the node rows (address, port, context path) are written at the next whole minute
		assertTrue(waitFor("select count(*) from TsClusterNode where FHttpPort is not null and FIpAddress <> ''", 2, 75));
		Node a = new Node(0);
		// A 40-second sleeper without concurrent runs, so it is still busy when node A's schedule
		// comes round.
		String timer = timer(a, "T20-One", "JavaClass", "com.melrivex.quicksilver.handler.timer.SleepRoutine",
				"{\"seconds\":40}", false);
		// Disabled before node B starts it by hand, so node B's manual run is the only one in
		// progress.
		a.ok("Qs.Timer.disable", new JSONObject().put("timerId", timer));
		new Node(1).ok("Qs.Timer.runManually", new JSONObject().put("timerId", timer));
		assertTrue(waitFor("select count(*) from TsTimerLog where FStatus = 'Running' and FClusterNode = 'nodeB' and FTimerId = ?",
				1, 10, timer));
		// node B runs no exclusive timer of its own (application.runalltimers=false): node A takes
		// the slots and, as node B ran the timer last, asks it over Qs.Timer.isRunningOnThisClusterNode
		a.ok("Qs.Timer.enable", new JSONObject().put("timerId", timer));
		String log = "select group_concat(concat(FClusterNode, ' ', FCallType, ' ', FStatus)) from TsTimerLog where FTimerId = ?";
		// Within 30 seconds node A must log a Skip; on failure the message lists each log row of
		// the timer as node, call type and status.
		assertTrue(waitFor("select count(*) from TsTimerLog where FStatus = 'Skip' and FClusterNode = 'nodeA' and FTimerId = ?",
				1, 30, timer), string(log, timer));
		// Exactly one row that is not a Skip, node B's manual run, so node A started no second
		// run.
		assertEquals("1", string("select count(*) from TsTimerLog where FStatus <> 'Skip' and FTimerId = ?", timer), string(log, timer));
		a.ok("Qs.Timer.disable", new JSONObject().put("timerId", timer));
	}

	/**
	 * Saves an enabled timer firing every 2 seconds from a fixed base time, never overlapping its
	 * own runs; null arguments go as JSONObject.NULL so the key is still sent. Returns the new id.
	 */
	private static String timer(Node node, String name, String type, String routine, String arguments, boolean concurrent) {
		return node.ok("Qs.Timer.save", new JSONObject().put("data", new JSONArray().put(new JSONObject().put("FName", name)
				.put("FType", type).put("FRoutine", routine).put("FArguments", arguments == null ? JSONObject.NULL : arguments)
				.put("FBaseTime", "2026-01-01 00:00:00").put("FIntervalType", "second").put("FIntervalLength", 2)
				.put("FEnabled", true).put("FSystemStartupAction", "None").put("FAllowConcurrentRun", concurrent)
				.put("FAllowOverlapRun", false)))).getJSONArray("entityIds").getString(0);
	}

	private static String otherAddress() throws IOException {
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(n.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
					return address.getHostAddress();
				}
			}
		}
		return "127.0.0.1";
	}

	private static void sql(String sql, Object... values) throws Exception {
		// Each call opens its own connection to the cluster database and binds values in order to
		// the ? markers, starting at 1.
		try (Connection c = QsTestEnvironment.connect(database); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				s.setObject(i + 1, values[i]);
			}
			s.execute();
		}
	}

	private static String string(String sql, Object... values) throws Exception {
		try (Connection c = QsTestEnvironment.connect(database); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				s.setObject(i + 1, values[i]);
			}
			try (ResultSet rs = s.executeQuery()) {
				// First column of the first row, or null when the query returns no row.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/**
	 * Polls once a second, up to seconds times, until the number in the first column reaches
	 * expected; e.g. expected 1 and seconds 20 allow about 20 seconds.
	 */
	private static boolean waitFor(String sql, long expected, int seconds, Object... values) throws Exception {
		for (int i = 0; i < seconds; i++) {
			if (Long.parseLong(string(sql, values)) >= expected) {
				return true;
			}
			Thread.sleep(1000);
		}
		return false;
	}

	/** The administrator logged in on one node. */
	private static class Node {

		/**
		 * The cookie manager keeps the session cookie from login, so later calls on this Node run
		 * as the administrator.
		 */
		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

		private final String base;

		Node(int index) {
			// Opens the login page before posting the credentials; ok fails the test if the login
			// answer reports _failed.
			base = "http://127.0.0.1:" + PORTS[index] + "/quicksilver/";
			get("Qs.OnlineUser.Login.page");
			ok("Qs.OnlineUser.login", new JSONObject().put("loginName", QsTestEnvironment.ADMIN_LOGIN)
					.put("password", QsTestEnvironment.ADMIN_PASSWORD));
		}

		JSONObject data(String method, JSONObject args) {
			// Actions take their arguments as one form field, args, holding the JSON text.
			String body = send(HttpRequest.newBuilder(URI.create(base + method + ".data"))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8").POST(HttpRequest.BodyPublishers
							.ofString("args=" + URLEncoder.encode(args.toString(), StandardCharsets.UTF_8)))).body().trim();
			// An empty body becomes an empty object, which callers read as not failed.
			return body.isEmpty() ? new JSONObject() : new JSONObject(body);
		}

		JSONObject ok(String method, JSONObject args) {
			JSONObject answer = data(method, args);
			assertFalse(answer.optBoolean("_failed"), answer.toString());
			return answer;
		}

		HttpResponse<String> get(String path) {
			return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
		}

		private HttpResponse<String> send(HttpRequest.Builder request) {
			// Both checked exceptions are wrapped unchecked so the helpers need no throws clause.
			try {
				return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
