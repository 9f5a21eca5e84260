package com.melrivex.quicksilver.toolset;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Runs the toolset's programs as their users do: each in a JVM of its own on this class path, in
 * the working directory that the program expects (&lt;home&gt;/tool or the package folder); windows
 * on an Xvfb display that this class starts (and stops at exit, which ends the windows too).
 */
final class Programs {
	private static String display;

	private static Process xvfb;

	private Programs() {
	}

	/** The java command with this JVM's class path and the main class; args follow. */
	static List<String> command(String mainClass, String... args) {
		List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java")
				.toString(), "-cp", System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		return command;
	}

	/** Runs the program in dir and returns its output (stdout and stderr), ending with "exit N". */
	static String run(Path dir, String mainClass, String... args) {
		return run(dir, command(mainClass, args));
	}

	static String run(Path dir, List<String> command) {
		Process p = start(dir, command);
		try {
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			p.waitFor(5, TimeUnit.MINUTES);
			return out + "\nexit " + p.exitValue();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the command in dir (on the Xvfb display, if there is one) with stderr in stdout. */
	static Process start(Path dir, List<String> command) {
		try {
			ProcessBuilder pb = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
			if (display != null) {
				pb.environment().put("DISPLAY", display);
			}
			return pb.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The display for the windows: a private Xvfb server (Debian's xvfb package), else the DISPLAY
	 * this JVM has; null when none can be had (tests that need a window are then skipped).
	 */
	static synchronized String display() {
		if (display == null && xvfb == null) {
			if (new File("/usr/bin/Xvfb").canExecute()) {
				int n = 90 + (int) (ProcessHandle.current().pid() % 100);
				try {
					xvfb = new ProcessBuilder("/usr/bin/Xvfb", ":" + n, "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
							.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
					Runtime.getRuntime().addShutdownHook(new Thread(xvfb::destroy));
					for (int i = 0; i < 50 && xvfb.isAlive() && !new File("/tmp/.X11-unix/X" + n).exists(); i++) {
						Thread.sleep(100);
					}
					display = xvfb.isAlive() ? ":" + n : System.getenv("DISPLAY");
				} catch (IOException | InterruptedException e) {
					display = System.getenv("DISPLAY");
				}
			} else {
				display = System.getenv("DISPLAY");
			}
		}
		return display;
	}

	/**
	 * A folder holding one jar whose manifest class path is this JVM's class path: the library
	 * folder that Start lists its jars from.
	 */
	static Path libDirectory(Path parent) throws IOException {
		Path dir = Files.createDirectories(parent.resolve("lib"));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			cp.append(new File(entry).toURI().toURL()).append(' ');
		}
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, cp.toString().trim());
		try (OutputStream out = new JarOutputStream(Files.newOutputStream(dir.resolve("classpath.jar")), manifest)) {
			out.flush();
		}
		return dir;
	}
}
