/*
 * Launches one of five named GUI tools in a child JVM. args[0] picks the main class, args[1] is a
 * comma-separated list of directories whose .jar files form the classpath, and any later arguments
 * are passed through. The command is built twice: once as a readable string saved to
 * log/Command.txt, and once as a token list handed to Runtime.exec. The child's standard error is
 * relayed to standard output until a stop line or the end of the stream decides the exit code.
 */
package com.melrivex.quicksilver.toolset;

import com.melrivex.quicksilver.toolset.common.util.OsUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Toolset starter: launches the selected program in a separate JVM
 */
public class Start {
	private static final String FS = File.separator;
	
	public static void main(String[] args) throws IOException, InterruptedException {
		String program = args[0].trim();
		String[] libs = args[1].trim().split(",");
		String javaHome = System.getProperty("java.home");
		StringBuilder sb = new StringBuilder();
		sb.append(javaHome).append(FS).append("bin").append(FS).append("java").append(" -Xmx1024m")
				.append(" -cp ");
		// cpStart marks where the classpath text begins, so that text can be cut out of the
		// display string as one exec token.
		int cpStart = sb.length();
		char cpSeparator = OsUtil.getClassPathSeparator();
		for (String lib : libs) {
			File[] files = new File(lib).listFiles();
			for (File file : files) {
				if (file.getName().endsWith(".jar")) {
					// Only direct children ending in .jar are added, each followed by the platform
					// classpath separator; subdirectories are not searched.
					sb.append(lib).append(FS).append(file.getName()).append(cpSeparator);
				}
			}
		}
		// Drops the separator after the last jar, so "a/x.jar:a/y.jar:" becomes "a/x.jar:a/y.jar".
		sb.deleteCharAt(sb.length() - 1);
		List<String> cmd = new ArrayList<>(Arrays.asList(javaHome + FS + "bin" + FS + "java", "-Xmx1024m", "-cp",
				sb.substring(Math.min(cpStart, sb.length()))));
		int mainStart = sb.length();
		if (program.equalsIgnoreCase("upgrade")) {
			sb.append(" ").append("com.melrivex.quicksilver.toolset.pack.upgrade.UpgradeGui");
		} else if (program.equalsIgnoreCase("extract")) {
			sb.append(" ").append("com.melrivex.quicksilver.toolset.pack.extract.ExtractGui");
		} else if (program.equalsIgnoreCase("dsconfig")) {
			sb.append(" ").append("com.melrivex.quicksilver.toolset.tool.dsconfig.DsConfigGui");
		} else if (program.equalsIgnoreCase("import")) {
			sb.append(" ").append("com.melrivex.quicksilver.toolset.tool.migrate.ImportGui");
		} else if (program.equalsIgnoreCase("export")) {
			sb.append(" ").append("com.melrivex.quicksilver.toolset.tool.migrate.ExportGui");
		} else {
			throw new RuntimeException("unknown program '" + program + "'.");
		}
		// The class name is taken from the string without its leading space and becomes the
		// main-class token.
		cmd.add(sb.substring(mainStart).trim());
		for (int i = 2; i < args.length; i++) {
			// Extra arguments appear quoted in the logged string but go to cmd unquoted as
			// separate tokens, so spaces inside them need no quoting for exec.
			sb.append(" \"").append(args[i].trim()).append("\"");
			cmd.add(args[i].trim());
		}
		String command = sb.toString();
		writeTextFile("log/Command.txt", command);
		Runtime runtime = Runtime.getRuntime();
		Process process = runtime.exec(cmd.toArray(new String[0]));
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				// The child's error stream has ended, so wait for the child and exit with its
				// status.
				System.exit(process.waitFor());
			}
			if (line != null) {
				// A line that StarterUtil.isStop accepts ends the launcher at once, without
				// waiting for the child, using the code StarterUtil.getExitCode reads from that
				// line.
				if (StarterUtil.isStop(line)) {
					int exitCode = StarterUtil.getExitCode(line);
					System.exit(exitCode);
				} else {
					System.out.println(line);
				}
			}
		}
	}

	/**
	 * Replaces any existing file and writes with the platform default charset; an IOException is
	 * rethrown unchecked.
	 */
	public static void writeTextFile(String fileName, String content) {
		OutputStreamWriter writer = null;
		try {
			File file = new File(fileName);
			prepareFileForWriting(file);
			writer = new OutputStreamWriter(new FileOutputStream(file));
			writer.write(content);
			writer.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
				// do nothing
			}
		}
	}
	
	/**
	 * Creates missing parent directories so the output stream can be opened, and removes an old
	 * file first.
	 */
	private static void prepareFileForWriting(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
	}
}
