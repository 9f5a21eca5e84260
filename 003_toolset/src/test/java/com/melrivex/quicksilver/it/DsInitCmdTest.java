package com.melrivex.quicksilver.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * DsInitCmd creates the database (every unit in TsUnit, the module version recorded)
 * and refuses to run a second time on it, and a folder with no versioned file.
 */
public class DsInitCmdTest {

	@Test
	public void initializesOnceAndRefusesSecondRun() throws Exception {
		String database = QsTestEnvironment.database();
		int units = 0;
		try (Connection c = QsTestEnvironment.connect(database); Statement s = c.createStatement()) {
			try (ResultSet rs = s.executeQuery("select FId, FCode, FHomeClassName from TsUnit")) {
				while (rs.next()) {
					// each row is a unit of the code: a home class with a UNIT_ID names the row's id
					Class<?> home = Class.forName(rs.getString("FHomeClassName"));
					for (java.lang.reflect.Field unitId : home.getFields()) {
						if (unitId.getName().equals("UNIT_ID")) {
							assertEquals(unitId.get(null), UUID.fromString(rs.getString("FId")), rs.getString("FCode"));
						}
					}
					units++;
				}
			}
			try (ResultSet rs = s.executeQuery("select FSqlVersion from TsModuleVersion where FName='main'")) {
				assertTrue(rs.next(), "module version of main");
			}
		}
		assertTrue(units >= 112, "units: " + units);
		String output = QsTestEnvironment.runDsInit(QsTestEnvironment.home());
		assertTrue(output.contains("cannot be initialized again"), output);
	}

	@Test
	public void initializesFromAFolderWithNoVersionedFile() throws Exception {
		String name = "qs_test_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
		Path home = QsTestEnvironment.createHome(name);
		try {
			Files.delete(home.resolve("tool/sql/_init/main/default/main-20261217-01.sql"));
			String output = QsTestEnvironment.runDsInit(home);
			assertTrue(output.contains("Execution finished:") && !output.contains("ERROR"), output);
		} finally {
			QsTestEnvironment.execute("drop database " + name);
			FileUtils.deleteQuietly(home.toFile());
		}
	}
}
