package com.melrivex.quicksilver.it;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.CookieManager;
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
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;

/**
 * The shared test environment of the web and toolset jobs, set up once per test JVM: a copy of
 * the repository's home/ tree whose data source names a fresh database (qs_test_&lt;random&gt;),
 * that database created by the toolset's DsInitCmd as the README does it, and, on first use,
 * the web application in an embedded Jetty 9.4 on a free port (context /quicksilver). The
 * database is dropped when the JVM exits.
 */
public final class QsTestEnvironment {

	/** Login name of the administrator in the seed data. */
	public static final String ADMIN_LOGIN = "administrator";

	/** Password of the administrator in the seed data. */
	public static final String ADMIN_PASSWORD = "Qs-Admin-2026";

	private static final String SERVER_URL = "jdbc:mariadb://127.0.0.1:3306/";

	/** Root of the repository (holds home/ and 001_quicksilver/). */
	public static final Path ROOT = findRoot();

	private static String database;

	private static Path home;

	private static Server server;

	private static int port;

	private QsTestEnvironment() {
	}

	/**
	 * The name of the shared test database, created and initialised by DsInitCmd on first call.
	 */
	public static synchronized String database() {
		if (database == null) {
			String name = "qs_test_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			Path copy = createHome(name);
			Runtime.getRuntime().addShutdownHook(new Thread(QsTestEnvironment::shutdown));
			database = name;
			String output = runDsInit(copy);
			if (!output.contains("Execution finished:") || output.contains("ERROR")) {
				throw new IllegalStateException("DsInitCmd failed:\n" + output);
			}
			home = copy;
		}
		return database;
	}

	/** The copy of home/ that the shared database and the web application use. */
	public static Path home() {
		database();
		return home;
	}

	/**
	 * Copies home/ into a temporary directory, points its default data source at the named
	 * database and creates that database (empty). Returns the copy.
	 */
	public static Path createHome(String name) {
		try {
			Path copy = Files.createTempDirectory("qs-home-");
			Path source = ROOT.resolve("home");
			try (Stream<Path> paths = Files.walk(source)) {
				for (Path p : (Iterable<Path>) paths::iterator) {
					Path target = copy.resolve(source.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(target);
					} else {
						Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			Path ds = copy.resolve("jetty/extension/quicksilver/config/datasource.xml");
			String xml = Files.readString(ds).replaceAll("3306/\\w+", "3306/" + name);
			Files.writeString(ds, xml);
			execute("create database " + name + " character set utf8mb4 collate utf8mb4_general_ci");
			return copy;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Runs DsInitCmd -ds default in &lt;home&gt;/tool in a subprocess with this JVM's class path
	 * and returns its output (stdout and stderr). DsInitCmd exits 0 even when it fails: callers
	 * check the output.
	 */
	public static String runDsInit(Path home) {
		try {
			Path java = Paths.get(System.getProperty("java.home"), "bin", "java");
			ProcessBuilder pb = new ProcessBuilder(java.toString(), "-cp", System.getProperty("java.class.path"),
					"com.melrivex.quicksilver.toolset.tool.dsconfig.DsInitCmd", "-ds", "default");
			pb.directory(home.resolve("tool").toFile());
			pb.redirectErrorStream(true);
			Process process = pb.start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			process.waitFor();
			return output;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JDBC connection to the shared test database (or to the server with a null name). */
	public static Connection connect(String name) throws SQLException {
		return DriverManager.getConnection(SERVER_URL + (name == null ? "" : name), "root", "");
	}

	/** Executes one statement on the database server. */
	public static void execute(String sql) {
		try (Connection c = connect(null); Statement s = c.createStatement()) {
			s.execute(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the web application on first call (on the shared database) and returns the base URL,
	 * e.g. http://127.0.0.1:PORT/quicksilver.
	 */
	public static synchronized String baseUrl() {
		if (server == null) {
			try {
				System.setProperty("jetty.home", home().resolve("jetty").toString());
				// Sigar's native library, unpacked by the build of 001 (as for jetty:run)
				System.setProperty("org.hyperic.sigar.path", ROOT.resolve("001_quicksilver/target/sigar").toString());
				Server s = new Server(0);
				WebAppContext context = new WebAppContext(ROOT.resolve("001_quicksilver/src/main/webapp").toString(),
						"/quicksilver");
				// the web application's classes are on the test class path: scan them (and the JSP
				// and websocket implementations) for annotations and initializers
				context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
						".*/quicksilver-[^/]*\\.jar$|.*/001_quicksilver/target/classes/?$|.*/apache-jsp-[^/]*\\.jar$"
								+ "|.*/javax-websocket-server-impl-[^/]*\\.jar$");
				context.setThrowUnavailableOnStartupException(true);
				org.eclipse.jetty.webapp.Configuration.ClassList.setServerDefault(s).addBefore(
						"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
						"org.eclipse.jetty.annotations.AnnotationConfiguration");
				s.setHandler(context);
				s.start();
				server = s;
				port = ((ServerConnector) s.getConnectors()[0]).getLocalPort();
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the web application", e);
			}
		}
		return "http://127.0.0.1:" + port + "/quicksilver";
	}

	private static void shutdown() {
		try {
			if (server != null) {
				server.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (database != null) {
			execute("drop database if exists " + database);
		}
		if (home != null) {
			try (Stream<Path> paths = Files.walk(home)) {
				paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static Path findRoot() {
		Path p = Paths.get("").toAbsolutePath();
		while (p != null && !Files.isDirectory(p.resolve("home/tool"))) {
			p = p.getParent();
		}
		if (p == null) {
			throw new IllegalStateException("repository root not found");
		}
		return p;
	}

	/**
	 * An HTTP client of the web application as the browser is one: it keeps the session cookie.
	 */
	public static class Client {

		private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
				.followRedirects(HttpClient.Redirect.NORMAL).build();

		private final String base = baseUrl();

		/** GETs a path under the context (e.g. "/" or "/Qs.OnlineUser.Login.page"); the body. */
		public HttpResponse<String> get(String path) {
			return send(HttpRequest.newBuilder(URI.create(base + path)).GET());
		}

		/**
		 * Calls Qs.Unit.method.data with the arguments posted as the form parameter "args", as the
		 * browser does; returns the JSON answer (with "_failed" and "message" on failure).
		 */
		public JSONObject data(String method, JSONObject args) {
			String form = "args=" + URLEncoder.encode(args == null ? "{}" : args.toString(), StandardCharsets.UTF_8);
			HttpResponse<String> response = send(HttpRequest.newBuilder(URI.create(base + "/" + method + ".data"))
					.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
					.POST(HttpRequest.BodyPublishers.ofString(form)));
			String body = response.body().trim();
			return body.isEmpty() ? new JSONObject() : new JSONObject(body);
		}

		/** Logs in with the given name and password; the answer of Qs.OnlineUser.login.data. */
		public JSONObject login(String loginName, String password) {
			get("/Qs.OnlineUser.Login.page");
			return data("Qs.OnlineUser.login", new JSONObject().put("loginName", loginName).put("password", password));
		}

		/** Logs the administrator in; fails when the login fails. */
		public Client loginAsAdministrator() {
			JSONObject answer = login(ADMIN_LOGIN, ADMIN_PASSWORD);
			if (answer.optBoolean("_failed")) {
				throw new IllegalStateException("administrator login failed: " + answer.optString("message"));
			}
			return this;
		}

		private HttpResponse<String> send(HttpRequest.Builder request) {
			try {
				return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
