/*
 * Builds a minimal package folder in a temporary directory and runs the install tools against it:
 * config files, settings.json, a Tomcat description, two web pages and SQL for the main module's
 * default source. The tests run in @Order sequence and share state. Test 1 extracts into inst;
 * test 2 adds SQL files, changes the settings and description, and upgrades that same install;
 * test 3 starts the launcher from it; test 4 removes the versioned SQL files and extracts into a
 * second folder. query reads the installed embedded H2 database directly. A test run alone lacks
 * the earlier steps it depends on.
 */
package com.melrivex.quicksilver.toolset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.melrivex.quicksilver.it.QsTestEnvironment;

/**
 * A fresh install from a package made here (ExtractCmd, embedded H2), its upgrade by a
 * newer package (UpgradeCmd: SQL files in version order, dialect files, file rules, version
 * dependencies) and the launcher Start; a module with no versioned SQL file.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PackToolsTest {
	/**
	 * Package prefix of the pack programs; the launcher test strips "pack." from it to reach
	 * Start.
	 */
	private static final String PACK = "com.melrivex.quicksilver.toolset.pack.";

	private static Path dir;

	private static Path pkg;

	/**
	 * Install target, not created here; ExtractCmd is expected to install into it as a new folder.
	 */
	private static Path inst;

	/**
	 * SQL folder of the main module's default source, where later tests add and delete files.
	 */
	private static Path sql;

	@BeforeAll
	static void makePackage() throws Exception {
		dir = Files.createTempDirectory("qs-pack-");
		pkg = dir.resolve("pkg");
		inst = dir.resolve("inst");
		// Config files are copied from the repository's home/tool/config; commons-io copyFile
		// creates the missing parent folders.
		Path config = QsTestEnvironment.ROOT.resolve("home/tool/config");
		FileUtils.copyFile(config.resolve("log4j2.xml").toFile(), pkg.resolve("bin/config/log4j2.xml").toFile());
		FileUtils.copyFile(config.resolve("log4j2.xml").toFile(), pkg.resolve("home/tool/config/log4j2.xml").toFile());
		FileUtils.copyFile(config.resolve("i18n/en-us.xml").toFile(), pkg.resolve("bin/config/i18n/en-us.xml").toFile());
		// Starts with an empty minSqlVersion and an empty description, which the upgrade test
		// replaces later.
		settings("");
		description("", "", "");
		// The placeholders are expected to be filled at extract from settings.json, giving "<p>qs
		// on 8107</p>".
		write(pkg.resolve("application/webroot/index.html"), "<p>${Ets.Install.AppName} on ${Ets.Install.Port.Http}</p>");
		// The upgrade test checks that ignore-paths keeps the installed copy of this page in place
		// of this "new" one.
		write(pkg.resolve("application/webroot/keep.html"), "new");
		sql = pkg.resolve("home/tool/sql/main/default");
		// The statements are joined by ";\n", so the last one has no trailing semicolon. TsDept
		// rows leave FTreeLevel and FTreeSerial empty, and TsRelation holds one side only, so the
		// extract test can see what installing fills in.
		write(sql.resolve("initialization.sql"), String.join(";\n",
				"create table TsUnit (FId uuid primary key, FCode varchar(100), FDataSource varchar(50), FTable varchar(50),"
						+ " FMasterField varchar(50), FIsTreeStructure int, FMasterUnitId uuid, FIsSlaveUnit int)",
				"insert into TsUnit (FId, FCode, FDataSource, FTable, FIsTreeStructure) values"
						+ " ('00000000-0000-0000-0001-000000000001', 'Qs.Unit', 'default', 'TsUnit', 0)",
				"insert into TsUnit (FId, FCode, FDataSource, FTable, FIsTreeStructure, FMasterUnitId) values"
						+ " ('00000000-0000-0000-0001-000000000002', 'Qs.Dept', 'default', 'TsDept', 1, '00000000-0000-0000-0001-000000000001')",
				"create table TsDept (FId varchar(36) primary key, FParentId varchar(36), FIndex int, FTreeLevel int, FTreeSerial varchar(100))",
				"insert into TsDept (FId, FIndex) values ('d1', 1)",
				"insert into TsDept (FId, FParentId, FIndex) values ('d2', 'd1', 1)",
				"create table TsRelation (FId uuid primary key, FOppositeId uuid, FName varchar(50), FOppositeName varchar(50),"
						+ " FUnitId1 uuid, FUnitId2 uuid)",
				"insert into TsRelation (FId, FName, FOppositeName, FUnitId1, FUnitId2) values ('00000000-0000-0000-0009-000000000001',"
						+ " 'depts', 'unit', '00000000-0000-0000-0001-000000000001', '00000000-0000-0000-0001-000000000002')",
				"create table TsSystemParameter (FKey varchar(100), FValue varchar(255))",
				"create table TsSqlUpgradeLog (FId uuid primary key, FName varchar(50), FUpgradeTime timestamp, FContent varchar(2000))"));
		// File names hold a prefix, a date and a serial; this one sets the version of a fresh
		// database but is not run.
		write(sql.resolve("a-20240101-01.sql"), "create table TsA (FId int primary key)");
	}

	@AfterAll
	static void removeFolders() {
		FileUtils.deleteQuietly(dir.toFile());
	}

	/**
	 * Creates the parent folders first, so a file can go into any depth of the package.
	 */
	private static void write(Path file, String text) throws Exception {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/**
	 * Rewrites settings.json completely. The module version, appName and httpPort stay fixed, and
	 * only the main module's minSqlVersion changes, which the upgrade checks against the installed
	 * SQL version.
	 */
	private static void settings(String minSqlVersion) throws Exception {
		write(pkg.resolve("bin/config/settings.json"), "{\"modules\":[{\"name\":\"main\",\"version\":\"1.0\",\"buildTime\":\"b1\"}],"
				+ "\"extract\":{\"appName\":\"qs\",\"httpPort\":\"8107\"},\"upgrade\":{\"versionDependencies\":"
				+ "[{\"module\":\"main\",\"minSqlVersion\":\"" + minSqlVersion + "\"}]}}");
	}

	/**
	 * The three parts are inserted as raw XML. ignorePaths is the text of ignore-paths, while
	 * deleteFiles and textReplacements must be whole elements or empty.
	 */
	private static void description(String ignorePaths, String deleteFiles, String textReplacements) throws Exception {
		write(pkg.resolve("server/tomcat/description.xml"), "<description><version>9</version><compatible-version/>"
				+ "<directory>srv</directory><deploy-directory>srv/webapps</deploy-directory><deploy-as-war>false</deploy-as-war>"
				+ "<solr-deploy-directory/><ignore-paths>" + ignorePaths + "</ignore-paths>" + deleteFiles + textReplacements
				+ "</description>");
	}

	/**
	 * Returns the first column of each row joined by spaces, so rows depts and unit give "depts
	 * unit" and no rows give "". The path matches the installed source URL
	 * jdbc:h2:${root}/h2/data/default.
	 */
	private static String query(String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + inst + "/h2/data/default", "sa", "");
				Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				sb.append(rs.getString(1)).append(' ');
			}
		}
		return sb.toString().trim();
	}

	@Test
	@Order(1)
	public void extractInstallsIntoANewFolder() throws Exception {
		assertTrue(Programs.run(pkg, PACK + "extract.ExtractCmd").contains("Missing required option: path"));
		String out = Programs.run(pkg, PACK + "extract.ExtractCmd", "-path", inst.toString());
		assertTrue(out.contains("Installation finished."), out);
		assertEquals("<p>qs on 8107</p>", Files.readString(inst.resolve("srv/webapps/qs/index.html")));
		String parameters = Files.readString(inst.resolve("tool/config/parameter.xml"));
		// Each entry is checked as a fragment of parameter.xml, covering a key's end and its
		// value.
		for (String p : new String[] { "AppName\">qs<", "ServerDirectory\">srv<", "ServerType\">Tomcat<", "ReportSolution\">BIRT<" }) {
			assertTrue(parameters.contains(p), parameters);
		}
		assertTrue(Files.readString(inst.resolve("srv/extension/qs/config/datasource.xml")).contains("jdbc:h2:${root}/h2/data/default"));
		// The version is taken from a-20240101-01.sql even though that file is not run.
		assertEquals("20240101-01", query("select FSqlVersion from TsModuleVersion where FName = 'main'"));
		assertEquals("initialization.sql", query("select FName from TsSqlUpgradeLog"));
		// a-20240101-01.sql is only the version of a fresh database: not run
		assertEquals("0", query("select count(*) from information_schema.tables where table_name = 'TSA'"));
		// refreshSerial, complementRelations and refreshUnits
		assertEquals("0001 0001.0001", query("select FTreeSerial from TsDept order by FTreeSerial"));
		// Installing adds the opposite side "unit" to the one stored relation, "depts".
		assertEquals("depts unit", query("select FName from TsRelation order by FName"));
		// Ordering by code descending lists Qs.Unit (0) before Qs.Dept (1), and Qs.Dept is marked
		// as a slave unit because it has a master unit id.
		assertEquals("0 1", query("select FIsSlaveUnit from TsUnit order by FCode desc"));
	}

	@Test
	@Order(2)
	public void upgradeRunsTheNewerSqlFiles() throws Exception {
		// Three files share the date 20240201. The -h2 file runs on this H2 install and the -mysql
		// file does not, so TsNew holds only 1.
		write(sql.resolve("b-20240201-01.sql"), "create table TsNew (FId int primary key)");
		write(sql.resolve("b-20240201-02-h2.sql"), "insert into TsNew (FId) values (1)");
		write(sql.resolve("b-20240201-03-mysql.sql"), "insert into TsNew (FId) values (2)");
		Path war = inst.resolve("srv/webapps/qs");
		// old-1.js matches the delete-file pattern old-.*\.js, and keep.html with "mine" lies
		// under ignore-paths.
		write(war.resolve("old-1.js"), "old");
		write(war.resolve("keep.html"), "mine");
		// The replacement rule turns "<p>qs on 8107</p>" into "<p>qs port 8107</p>" in the
		// installed index.html.
		description("srv/webapps/qs/keep.html", "<delete-files><delete-file dir=\"${Ets.Install.Path}/srv/webapps/qs\">old-.*\\.js"
				+ "</delete-file></delete-files>", "<text-replacements><text-replacement file=\"${Ets.Install.Path}/srv/webapps/qs/"
				+ "index.html\"><r><expression>on (\\d+)</expression><replacement>port $1</replacement></r></text-replacement>"
				+ "</text-replacements>");
		String upgrade = PACK + "upgrade.UpgradeCmd";
		// A required version of 20990101-01 is above the installed 20240101-01, so this upgrade
		// must refuse before it changes anything.
		settings("20990101-01");
		String refused = Programs.run(pkg, upgrade, "-path", inst.toString());
		assertTrue(refused.contains("(20240101-01) is less than required version (20990101-01)"), refused);
		settings("20240101-01");
		String out = Programs.run(pkg, upgrade, "-path", inst.toString());
		assertTrue(out.contains("Upgrade finished."), out);
		assertEquals("1", query("select FId from TsNew"));
		// The version moves to the highest file, the -mysql one at 03, even though that file did
		// not run.
		assertEquals("20240201-03", query("select FSqlVersion from TsModuleVersion where FName = 'main'"));
		// The log lists only the files that ran: the skipped -mysql file and the fresh-install a-
		// file are absent.
		assertEquals("b-20240201-01.sql b-20240201-02-h2.sql initialization.sql", query("select FName from TsSqlUpgradeLog order by FName"));
		assertEquals("<p>qs port 8107</p>", Files.readString(war.resolve("index.html")));
		assertEquals("mine", Files.readString(war.resolve("keep.html")));
		assertFalse(Files.exists(war.resolve("old-1.js")));

		// A second run finds no newer file and executes none of the b- files again.
		String again = Programs.run(pkg, upgrade, "-path", inst.toString());
		assertTrue(again.contains("Upgrade finished.") && !again.contains("Executing b-"), again);
		// c- and d- share version 20240301-01 under different prefixes, which the upgrade refuses.
		write(sql.resolve("c-20240301-01.sql"), "select 1");
		write(sql.resolve("d-20240301-01.sql"), "select 1");
		assertTrue(Programs.run(pkg, upgrade, "-path", inst.toString()).contains("have the same version"));
		Files.delete(sql.resolve("d-20240301-01.sql"));
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + inst + "/h2/data/default", "sa", "");
				Statement s = c.createStatement()) {
			// With d- removed, clearing the main module's version row makes the upgrade stop on an
			// empty current version.
			s.execute("delete from TsModuleVersion where FName = 'main'");
		}
		assertTrue(Programs.run(pkg, upgrade, "-path", inst.toString()).contains("Current SQL version of main module is empty."));
	}

	@Test
	@Order(3)
	public void launcherStartsTheWindows() throws Exception {
		assumeTrue(Programs.display() != null, "no display");
		// Start lists its jars from this folder, and its single jar carries this JVM's class path
		// in its manifest.
		String lib = Programs.libDirectory(dir).toString();
		Path tool = inst.resolve("tool");
		// Run in the install's tool folder, "dsconfig" is expected to record the DsConfigGui
		// command in log/Command.txt.
		String out = Programs.run(tool, PACK.replace("pack.", "") + "Start", "dsconfig", lib);
		assertTrue(out.endsWith("exit 0"), out);
		assertTrue(Files.readString(tool.resolve("log/Command.txt")).endsWith("DsConfigGui"));
		// The test expects "EXTRACT" in capitals to be accepted as well as "upgrade", both run
		// from the package folder.
		for (String window : new String[] { "EXTRACT", "upgrade" }) {
			assertTrue(Programs.run(pkg, PACK.replace("pack.", "") + "Start", window, lib).endsWith("exit 0"), window);
		}
		String unknown = Programs.run(tool, PACK.replace("pack.", "") + "Start", "nope", lib);
		// An unknown program name is the one case here that ends with exit 1.
		assertTrue(unknown.contains("unknown program 'nope'.") && unknown.endsWith("exit 1"), unknown);
	}

	@Test
	@Order(4)
	public void extractInstallsAModuleWithNoVersionedFile() throws Exception {
		// Everything but initialization.sql goes, including the a-, b- and c- files left by
		// earlier tests.
		try (java.util.stream.Stream<Path> files = Files.list(sql)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!f.endsWith("initialization.sql")) {
					Files.delete(f);
				}
			}
		}
		// inst2 is a new folder, so this is a fresh install with no versioned file to take a
		// version from.
		String out = Programs.run(pkg, PACK + "extract.ExtractCmd", "-path", dir.resolve("inst2").toString());
		assertTrue(out.contains("Installation finished."), out);
	}
}
