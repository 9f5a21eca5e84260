/*
 * Checks ExportCmd against the seeded shared database and ImportCmd into an empty database that
 * belongs to a home made by this class. The main test exports in two layouts, copies the
 * single-file export into the new home's data folder, imports it and compares five tables row by
 * row with rows. It also checks the messages for missing data, an unknown source and a missing
 * option. windowsOpen starts each migrate window and reads its output up to the toolset's exit
 * marker line.
 */
package com.melrivex.quicksilver.toolset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melrivex.quicksilver.it.QsTestEnvironment;

/**
 * ExportCmd on the seeded database (the shared one of QsTestEnvironment), ImportCmd of
 * the export into an empty database of a home of its own, and the two windows.
 */
public class MigrateToolsTest {
	/**
	 * Package prefix of the migrate programs; the tests append a class name to it.
	 */
	private static final String MIGRATE = "com.melrivex.quicksilver.toolset.tool.migrate.";

	private static String database;

	private static Path home;

	@BeforeAll
	static void createHome() {
		// Random name of the import target database, which dropDatabase removes.
		database = "qs_toolset_" + UUID.randomUUID().toString().substring(0, 8);
		home = QsTestEnvironment.createHome(database);
	}

	@AfterAll
	static void dropDatabase() {
		QsTestEnvironment.execute("drop database if exists " + database);
		FileUtils.deleteQuietly(home.toFile());
	}

	/** Runs ExportCmd in the seeded home's tool folder; the folder it wrote. */
	private static Path export(String... args) {
		// Export always runs in the seeded home's tool folder, whatever the caller's home is.
		String out = Programs.run(QsTestEnvironment.home().resolve("tool"), MIGRATE + "ExportCmd", args);
		// The regex requires "0 failed." to be followed directly by "Data directory:" and a
		// newline, so any failure count other than zero fails the test and shows the whole output.
		// The group captures the printed folder path.
		Matcher m = Pattern.compile("Export finished: \\d+ succeeded, 0 failed\\.Data directory:\\n(\\S+)").matcher(out);
		assertTrue(m.find(), out);
		return Path.of(m.group(1));
	}

	@Test
	public void exportThenImportGivesTheSameRows() throws Exception {
		Path tool = home.resolve("tool");
		// The new home has no data folder yet, so a bare import stops at this message.
		assertTrue(Programs.run(tool, MIGRATE + "ImportCmd", "-ds", "default").contains("The data directory does not exist"));

		// With -gd true the export writes the table DDL into default/000.sql and the rows of each
		// table into numbered insert files such as TsUnit-001.sql.
		Path multi = export("-ds", "default", "-gd", "true");
		String ddl = Files.readString(multi.resolve("default/000.sql"));
		assertTrue(ddl.contains("drop table TsUnit;") && ddl.contains("create table TsUnit"), ddl);
		assertTrue(Files.readString(multi.resolve("default/TsUnit-001.sql")).startsWith("insert into TsUnit set FId="));

		// the single-file export, copied into the empty home's data folder, imported by default
		Path single = export("-ds", "default", "-sf", "true");
		Path data = Files.createDirectories(tool.resolve("data"));
		// The export folder keeps its own name inside tool/data, and ImportCmd without -dir is
		// expected to find it there.
		FileUtils.copyDirectory(single.toFile(), data.resolve(single.getFileName().toString()).toFile());
		String out = Programs.run(tool, MIGRATE + "ImportCmd", "-ds", "default");
		// The (?s) flag lets .* span lines, because the summary line sits inside multi-line
		// output.
		assertTrue(out.matches("(?s).*Import finished: \\d+ succeeded, \\d+ ignored, 0 failed\\..*"), out);
		for (String table : new String[] { "TsUnit", "TsField", "TsMenu", "TsUser", "TsRolePrivilege" }) {
			assertEquals(rows(QsTestEnvironment.database(), table), rows(database, table), table);
		}

		// A -dir that does not exist is reported as having no data for the source, not as a
		// missing folder.
		String missing = Programs.run(tool, MIGRATE + "ImportCmd", "-ds", "default", "-dir", multi.resolve("nope").toString());
		assertTrue(missing.contains("No data of the data source default"), missing);
		assertTrue(Programs.run(tool, MIGRATE + "ExportCmd", "-ds", "nope").contains("Export failed."));
		assertTrue(Programs.run(tool, MIGRATE + "ExportCmd").contains("Missing required option: ds"));
	}

	/**
	 * Renders each row as its column strings, each followed by "|", with one line per row, so a
	 * row (1, a) becomes "1|a|". Ordering by the first two columns makes both databases list their
	 * rows in the same sequence.
	 */
	private static String rows(String db, String table) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = QsTestEnvironment.connect(db); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("select * from " + table + " order by 1, 2")) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				for (int i = 1; i <= md.getColumnCount(); i++) {
					sb.append(rs.getString(i)).append('|');
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	@Test
	public void windowsOpen() throws Exception {
		assumeTrue(Programs.display() != null, "no display");
		for (String window : new String[] { "ExportGui", "ImportGui" }) {
			Process p = Programs.start(home.resolve("tool"), Programs.command(MIGRATE + window));
			try {
				String line;
				BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
				// The loop body is empty because startup lines are skipped. If output ends before
				// the marker, line is null and the assertion below fails.
				while ((line = r.readLine()) != null && !line.startsWith("[qs-toolset-exit]")) {
					// startup lines
				}
				assertEquals("[qs-toolset-exit] 0", line, window);
			} finally {
				// The process is ended even after a failed assertion, so no window outlives the
				// check.
				p.destroyForcibly().waitFor();
			}
		}
	}
}
