/*
 * Runs the data-source tools each in a JVM of its own through Programs, in the tool folder of a
 * throwaway home, and checks them by substrings of the captured output, whose last line is "exit
 * N". createHome builds the home once for the class, bound to a randomly named database, and also
 * creates a password-protected H2 database; dropDatabase removes both at the end. All tests share
 * one datasource.xml, so each test first rewrites it with writeSources and never relies on what
 * another test left there. The window test is skipped without a display and drives the editor
 * through press and GuiDriver.
 */
package com.melrivex.quicksilver.toolset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melrivex.quicksilver.it.QsTestEnvironment;

/**
 * The data-source editor window, the connection test, the password encryption and the
 * refusals of the database initialisation (its run is DsInitCmdTest's), in &lt;home&gt;/tool of a
 * copy of home/ whose default source is an empty database of its own.
 */
public class DsConfigToolsTest {
	/**
	 * Package prefix of the dsconfig programs; the tests append a class name such as DsTestCmd to
	 * it.
	 */
	private static final String DS = "com.melrivex.quicksilver.toolset.tool.dsconfig.";

	private static String database;

	private static Path home;

	private static Path tool;

	private static Path dsFile;

	@BeforeAll
	static void createHome() throws Exception {
		// A short random suffix keeps this class's database apart from others; for example a UUID
		// starting 1a2b3c4d gives qs_toolset_1a2b3c4d.
		database = "qs_toolset_" + UUID.randomUUID().toString().substring(0, 8);
		home = QsTestEnvironment.createHome(database);
		tool = home.resolve("tool");
		// The tools read their sources from this file, and writeSources overwrites it before each
		// test.
		dsFile = home.resolve("jetty/extension/quicksilver/config/datasource.xml");
		// an H2 database whose user has a password, for the encrypted-password source
		DriverManager.getConnection("jdbc:h2:" + home + "/h2/enc", "sa", "s3cret").close();
	}

	@AfterAll
	static void dropDatabase() {
		// The database is dropped before the home is deleted; deleteQuietly ignores a home that is
		// already gone.
		QsTestEnvironment.execute("drop database if exists " + database);
		FileUtils.deleteQuietly(home.toFile());
	}

	/**
	 * Builds one datasource element by plain concatenation, with no escaping, so the values must
	 * hold no XML special characters. A URL starting with jdbc:h2 selects the H2 driver and any
	 * other URL selects MariaDB; translate-sql is always true.
	 */
	private static String item(String id, String url, String user, String password, boolean encrypted) {
		String driver = url.startsWith("jdbc:h2") ? "org.h2.Driver" : "org.mariadb.jdbc.Driver";
		return "<datasource><id>" + id + "</id><driver-class>" + driver + "</driver-class><url>" + url + "</url><user>" + user
				+ "</user><password>" + password + "</password><translate-sql>true</translate-sql><encrypt-password>"
				+ encrypted + "</encrypt-password></datasource>";
	}

	/**
	 * The default source always comes first, as root on the local MariaDB, followed by the extra
	 * items in the given order and a filter element that the editor test expects a save to keep.
	 */
	private static void writeSources(String defaultPassword, String... more) throws Exception {
		String url = "jdbc:mariadb://127.0.0.1:3306/" + database;
		Files.writeString(dsFile, "<datasources>" + item("default", url, "root", defaultPassword, false) + String.join("", more)
				+ "<filter>Qs.Keep</filter></datasources>");
	}

	@Test
	public void connectionTest() throws Exception {
		// "wrong" points at the same database as default and differs only in its password.
		writeSources("", item("wrong", "jdbc:mariadb://127.0.0.1:3306/" + database, "root", "wrong", false));
		assertTrue(Programs.run(tool, DS + "DsTestCmd", "-ds", "default").contains("Connected successfully."));
		String wrong = Programs.run(tool, DS + "DsTestCmd", "-ds", "wrong");
		assertTrue(wrong.contains("Connection failed:") && wrong.contains("Access denied"), wrong);
		String unknown = Programs.run(tool, DS + "DsTestCmd", "-ds", "nope");
		// An unknown id is reported as a failure, but the process still exits with 0, and the test
		// relies on that exit status.
		assertTrue(unknown.contains("Connection failed:") && unknown.contains("exit 0"), unknown);
		assertTrue(Programs.run(tool, DS + "DsTestCmd").contains("Missing required option: ds"));
	}

	@Test
	public void encryptedPasswordConnects() throws Exception {
		// EncPwdCmd prints the encrypted text after a fixed label, and the regex takes the first
		// token after it that holds no whitespace.
		String out = Programs.run(tool, DS + "EncPwdCmd", "-pwd", "s3cret");
		Matcher m = Pattern.compile("The encrypted password is: (\\S+)").matcher(out);
		assertTrue(m.find(), out);
		assertNotEquals("s3cret", m.group(1));
		// The test expects ${root} to stand for the home folder, which is where createHome made
		// the enc database.
		String h2 = "jdbc:h2:${root}/h2/enc";
		// Both sources carry the same encrypted text, and only the encrypt-password flag differs
		// between them.
		writeSources("", item("enc", h2, "sa", m.group(1), true), item("plain", h2, "sa", m.group(1), false));
		assertTrue(Programs.run(tool, DS + "DsTestCmd", "-ds", "enc").contains("Connected successfully."));
		// the same text taken as a plain password is refused
		assertTrue(Programs.run(tool, DS + "DsTestCmd", "-ds", "plain").contains("Wrong user name or password"));
		assertTrue(Programs.run(tool, DS + "EncPwdCmd").contains("Missing required option: pwd"));
	}

	@Test
	public void initializationRefusals() throws Exception {
		writeSources("");
		String unknown = Programs.run(tool, DS + "DsInitCmd", "-ds", "nope");
		// DsInitCmd reports an unknown id as a failure and still exits with 0.
		assertTrue(unknown.contains("Connecting or executing failed") && unknown.contains("exit 0"), unknown);
		assertTrue(Programs.run(tool, DS + "DsInitCmd").contains("Missing required option: ds"));
	}

	@Test
	public void editorTestsAndSavesTheSources() throws Exception {
		assumeTrue(Programs.display() != null, "no display");
		// Because the default password is "wrong", the editor's Test button logs a failed
		// connection for default.
		writeSources("wrong", item("second", "jdbc:h2:${root}/h2/second", "sa", "", false),
				item("third", "jdbc:h2:${root}/h2/third", "sa", "", false));
		String before = Files.readString(dsFile);
		Path log = tool.resolve("log/DsConfig.log");
		press(DS + "DsConfigGui", "Test", () -> Files.exists(log) && Files.readString(log).contains("Connection failed"));
		// The wait ends only when the file has changed and ends with a newline after the closing
		// tag. writeSources writes no trailing newline, so this shows that the editor finished
		// writing.
		press(DS + "DsConfigGui", "OK", () -> !Files.readString(dsFile).equals(before)
				&& Files.readString(dsFile).endsWith("</datasources>\n"));
		String saved = Files.readString(dsFile);
		assertTrue(Files.readString(log).contains("Access denied"));
		assertNotEquals(before, saved);
		// The ids are collected in file order, so the expected "default second third " checks both
		// the content and the order of the saved sources.
		Matcher m = Pattern.compile("<id>(\\w+)</id>").matcher(saved);
		StringBuilder ids = new StringBuilder();
		while (m.find()) {
			ids.append(m.group(1)).append(' ');
		}
		assertEquals("default second third ", ids.toString(), saved);
		assertTrue(saved.contains("<filter>Qs.Keep</filter>") && saved.contains("/h2/second</url>"), saved);
	}

	/**
	 * Opens the window (GuiDriver), presses the buttons and waits up to a minute for the condition;
	 * then ends the window.
	 */
	static void press(String window, String button, Callable<Boolean> until) throws Exception {
		Process p = Programs.start(tool, Programs.command(GuiDriver.class.getName(), window, button));
		try {
			// There are at most 600 polls of 100 ms each, about one minute. If the condition never
			// holds, the method returns without an error and the caller's assertions fail. The
			// finally block ends the window even when the condition throws.
			for (int i = 0; i < 600 && !until.call(); i++) {
				Thread.sleep(100);
			}
		} finally {
			p.destroyForcibly().waitFor();
		}
	}
}
