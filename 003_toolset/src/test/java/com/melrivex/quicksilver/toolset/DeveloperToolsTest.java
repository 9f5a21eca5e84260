/*
 * Runs the developer tools as separate programs through Programs.run inside a JUnit temporary
 * directory. Each test feeds a tool files written with write and checks the files or the console
 * text it produces. The tests expect the captured output to end with "exit N", so argument and
 * file errors are checked through that text. SqlReplacer is the only tool called in-process, on
 * the workbook that ExcelGenerator made and that the test then filled in.
 */
package com.melrivex.quicksilver.toolset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melrivex.quicksilver.toolset.pack.i18n.SqlReplacer;

/**
 * The build steps (PackageSettingsGenerator, JuiCompressor), the i18n Excel generator
 * and SQL replacer, DirectoryDiff, FileRowExtractor and ExcelDuplication, each from its
 * command on files made here.
 */
public class DeveloperToolsTest {
	/**
	 * Package prefix joined to each tool's class name.
	 */
	private static final String T = "com.melrivex.quicksilver.toolset.";

	/**
	 * A new empty directory for each test; tools run there, so their relative paths resolve inside
	 * it.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes the text under dir after creating its parent folders, and returns the path.
	 */
	private Path write(String name, String text) throws Exception {
		Path file = dir.resolve(name);
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}

	@Test
	public void packageSettings() throws Exception {
		String generator = T + "pack.anttask.PackageSettingsGenerator";
		// The .temp template holds this build's module, version and build time; the run writes
		// settings.json next to it.
		write("cfg/settings.temp", "{\"module\":\"main\",\"version\":\"6.9.0.0\",\"buildTime\":\"20240101-000000\",\"os\":\"linux\"}");
		// ${package.settings} is passed as plain text; the result keeps only a module entry with
		// name, version and buildTime, and drops os.
		Programs.run(dir, generator, "cfg", "${package.settings}");
		JSONObject settings = new JSONObject(Files.readString(dir.resolve("cfg/settings.json")));
		assertEquals("{\"modules\":[{\"buildTime\":\"20240101-000000\",\"name\":\"main\",\"version\":\"6.9.0.0\"}]}",
				settings.toString());
		// a module package puts the main package's module first; the custom JSON adds its parts
		write("qs/linux/bin/config/settings.json", settings.toString());
		// The main package's settings were placed at qs/linux/bin/config, which matches this
		// template's quicksilver and os values.
		write("cfg/settings.temp", "{\"module\":\"crm\",\"version\":\"1.0\",\"buildTime\":\"b2\",\"os\":\"linux\",\"quicksilver\":\"qs\"}");
		Programs.run(dir, generator, "cfg", "{\"extract\":{\"appName\":\"qs\"},\"module\":{\"x\":1}}");
		settings = new JSONObject(Files.readString(dir.resolve("cfg/settings.json")));
		assertEquals("main", settings.getJSONArray("modules").getJSONObject(0).getString("name"));
		// The custom module object's x ends up in the crm entry, and extract is copied to the top
		// level.
		assertEquals("{\"buildTime\":\"b2\",\"x\":1,\"name\":\"crm\",\"version\":\"1.0\"}",
				settings.getJSONArray("modules").getJSONObject(1).toString());
		assertEquals("qs", settings.getJSONObject("extract").getString("appName"));
		// With one argument, the tool prints the length message and exits with 1.
		String wrong = Programs.run(dir, generator, "cfg");
		assertTrue(wrong.contains("invalid args length: length=2 is expected.") && wrong.endsWith("exit 1"), wrong);
	}

	@Test
	public void juiCompressor() throws Exception {
		// The text between the //--REMOVE--[ and //--REMOVE--] markers must be gone from the
		// output.
		write("jui/js/Jui.js", "var Jui = {};\n//--REMOVE--[\nvar debugOnly = 1;\n//--REMOVE--]\n");
		write("jui/js/util/Util.js", "Jui.util = function (longName) { return longName + 1; };\n");
		write("jui/js/basic/Control.js", "Jui.Control = {};\n");
		write("jui/js/basic/Mixins.js", "Jui.Mixins = {};\n");
		write("jui/js/init/Init.js", "Jui.init = true;\n");
		write("jui/js/w/w.js", "function w(someArgument) {\n  return someArgument * 2;\n}\n");
		write("jui/js/w/w.css", ".w { color: red; }\n");
		Programs.run(dir, T + "pack.anttask.JuiCompressor", "jui");
		// Jui.js becomes the files joined in the order Jui, Util, Mixins, Control, Init, each
		// minified with local names shortened, and without the marked debug line.
		assertEquals("var Jui={};\nJui.util=function(a){return a+1;\n};\nJui.Mixins={};\nJui.Control={};\nJui.init=true;",
				Files.readString(dir.resolve("jui/js/Jui.js")).trim());
		// Other scripts are minified in place, CSS is left unchanged, and the js-temp work folder
		// must be removed.
		assertEquals("function w(a){return a*2;\n}", Files.readString(dir.resolve("jui/js/w/w.js")).trim());
		assertEquals(".w { color: red; }\n", Files.readString(dir.resolve("jui/js/w/w.css")));
		assertFalse(Files.exists(dir.resolve("jui/js-temp")));
		// a tree with no script folder of its own
		for (String file : new String[] { "Jui.js", "util/Util.js", "basic/Control.js", "init/Init.js" }) {
			// Each of the four files holds the same line, so the combined Jui.js shows that line
			// four times.
			write("jui2/js/" + file, "Jui.x = 1;\n");
		}
		Programs.run(dir, T + "pack.anttask.JuiCompressor", "jui2");
		assertEquals("Jui.x=1;\nJui.x=1;\nJui.x=1;\nJui.x=1;", Files.readString(dir.resolve("jui2/js/Jui.js")).trim());
		// Run with no arguments, the tool prints its usage.
		assertTrue(Programs.run(dir, T + "pack.anttask.JuiCompressor").contains("usage:"));
	}

	@Test
	public void i18nExcelAndSqlReplacer() throws Exception {
		// The quoted strings include Chinese text, a value inside doubled quotes and a value with
		// spaces around it; FCode abc has no Chinese.
		String sql = "insert into T set FName='中文名稱', FCode='abc', FText='<a title=''說明''>x</a>', X=' 前後空白 ';";
		write("a.sql", sql);
		String out = Programs.run(dir, T + "pack.i18n.ExcelGenerator", "", "", "a.sql", "out.xlsx");
		assertTrue(out.contains("Excel generated successfully."), out);
		Path excel = dir.resolve("out.xlsx");
		List<String> todo = rows(excel, "todo");
		assertEquals("zh-tw|zh-cn|en-us|file", todo.get(0));
		// Texts are taken from inside the doubled quotes and trimmed, so ' 前後空白 ' becomes 前後空白.
		assertTrue(todo.contains("中文名稱|||a.sql") && todo.contains("說明|||a.sql") && todo.contains("前後空白|||a.sql"), todo.toString());

		// a translator enters the full rows into the translation sheet; the replacer then turns the
		// SQL's strings into one of its languages
		try (InputStream in = Files.newInputStream(excel); Workbook wb = WorkbookFactory.create(in)) {
			Sheet sheet = wb.getSheet("translation");
			String[][] rows = { { "中文名稱", "中文名称", "Chinese name" }, { "說明", "说明", "Note" } };
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i + 1);
				for (int j = 0; j < 3; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			// The workbook is written back over the same file it was read from.
			try (OutputStream o = Files.newOutputStream(excel)) {
				wb.write(o);
			}
		}
		// Going from zh-tw to en-us, known texts are replaced, the untranslated text is kept but
		// trimmed, and abc stays as it is.
		assertEquals("insert into T set FName='Chinese name', FCode='abc', FText='<a title=''Note''>x</a>', X='前後空白';",
				SqlReplacer.replace(sql, excel.toString(), "zh-tw", "en-us"));
	}

	/**
	 * Reads a sheet as lines of four |-joined cells; a missing cell gives empty text.
	 */
	private static List<String> rows(Path excel, String sheetName) throws Exception {
		List<String> list = new ArrayList<String>();
		try (InputStream in = Files.newInputStream(excel); Workbook wb = WorkbookFactory.create(in)) {
			for (Row row : wb.getSheet(sheetName)) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 4; i++) {
					Cell cell = row.getCell(i);
					sb.append(i > 0 ? "|" : "").append(cell == null ? "" : cell.getStringCellValue());
				}
				list.add(sb.toString());
			}
		}
		return list;
	}

	@Test
	public void directoryDiffAndRowExtractor() throws Exception {
		write("old/a.txt", "1");
		write("old/b/c.txt", "1");
		write("old/b/e.log", "1");
		write("new/a.txt", "1");
		write("new/d.txt", "1");
		// Only .txt files are compared: b/e.log is ignored and a.txt exists on both sides, so the
		// report lists b/c.txt as deleted and d.txt as added.
		String out = Programs.run(dir, T + "develop.DirectoryDiff", "-old", "old", "-new", "new", "-pattern", ".*\\.txt", "-incdir", "true");
		assertTrue(out.contains("pattern: .*\\.txt"), out);
		assertEquals("Delete:\n\nb/c.txt\n\nAdd:\n\nd.txt\n", Files.readString(dir.resolve("DirectoryDiff.txt")));
		// Without -new, the option parser reports that option as missing.
		assertTrue(Programs.run(dir, T + "develop.DirectoryDiff", "-old", "old").contains("Missing required option: new"));

		// The file starts with a byte order mark and uses CRLF endings; the output must drop both
		// and keep only the lines containing a match of fo+.
		write("src.txt", "\uFEFFfoo 1\r\nbar\r\nfoo 2\r\n");
		Programs.run(dir, T + "develop.FileRowExtractor", "src.txt", "fo+", "rows.txt");
		assertEquals("foo 1\nfoo 2\n", Files.readString(dir.resolve("rows.txt")));
		String missing = Programs.run(dir, T + "develop.FileRowExtractor", "nope.txt", "foo", "rows.txt");
		// A missing input file makes the output end with exit 1.
		assertTrue(missing.contains("File not found") && missing.endsWith("exit 1"), missing);
	}

	@Test
	public void excelDuplication() throws Exception {
		try (Workbook wb = new XSSFWorkbook(); OutputStream o = Files.newOutputStream(dir.resolve("i18n.xlsx"))) {
			// The rows hold a value that repeats with a leading space, an empty en-us cell and a
			// row with no en-us cell at all.
			String[][] rows = { { "zh-cn", "en-us" }, { "a", "x" }, { " a", "" }, { "b" } };
			Sheet sheet = wb.createSheet();
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < rows[i].length; j++) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
			wb.write(o);
		}
		String out = Programs.run(dir, T + "develop.ExcelDuplication", "i18n.xlsx");
		// The expected output names the zh-cn column followed by 2 a, reports an empty-cell
		// position and ends with exit 0.
		assertTrue(out.contains("zh-cn\n2 a\n") && out.contains("empty cell: [1, 3]") && out.endsWith("exit 0"), out);
	}
}
