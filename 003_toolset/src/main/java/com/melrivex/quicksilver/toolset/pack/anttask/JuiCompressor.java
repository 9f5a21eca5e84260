/*
 * Rebuilds a script folder in place: the js folder is copied to js-temp and deleted, and js is
 * then filled again from js-temp. Each subfolder other than basic, init and util is recreated in
 * js with its .js files compressed and its other files copied. Jui.js and the util, basic and init
 * folders are instead joined into one temporary bundle, with marked blocks dropped, and that
 * bundle is compressed to js/Jui.js. The order of these steps matters, since every read goes to
 * js-temp, which is removed only at the end.
 */
package com.melrivex.quicksilver.toolset.pack.anttask;

import com.melrivex.common.basic.util.Closer;
import com.melrivex.common.basic.util.FileUtil;
import com.yahoo.platform.yui.compressor.JavaScriptCompressor;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.ErrorReporter;
import org.mozilla.javascript.EvaluatorException;

public class JuiCompressor {
	/**
	 * Takes exactly one argument, the folder that holds js; any other count prints the usage line
	 * and returns without touching files.
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.out.println("usage: java -jar melrivex-juicompressor.jar <JuiFolder>");
			return;
		}
		String juiPath = args[0];
		String srcPath = new File(juiPath, "js-temp").getAbsolutePath();
		String destPath = new File(juiPath, "js").getAbsolutePath();
		
		// The copy has to come before the delete, or the sources would be lost; every later read
		// uses js-temp.
		FileUtil.copyDirectory(destPath, srcPath);
		FileUtil.deleteDirectory(destPath);
		
		// Only subfolders are handled in this loop; of the top-level files, only Jui.js is read
		// again, below.
		for (File file : new File(srcPath).listFiles()) {
			if (file.isDirectory()) {
				String fileName = file.getName();
				// These three folders are skipped because their scripts go into the single Jui.js
				// bundle instead.
				if (!fileName.equals("basic") &&
					!fileName.equals("init") &&
					!fileName.equals("util")) {
					copyAndCompressScriptFolder(file, new File(destPath, fileName));
				}
			}
		}
		
		// 最后处理Jui.js文件
		File tempJuiFile = new File(destPath, "JuiTemp.js");
		// js/ was deleted above and only script subfolders recreate it.
		tempJuiFile.getParentFile().mkdirs();
		// The writer is closed in the finally block before compression starts, so the bundle file
		// is complete when compressScriptFile reads it.
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempJuiFile), "UTF-8"));
			// Bundle order is Jui.js first, then util, basic and init, so later parts can use what
			// earlier parts define.
			append(writer, new File(srcPath, "Jui.js"));
			appendDirectory(writer, new File(srcPath, "util"), null);
			// Ranks for the basic folder: Mixins.js, Control.js and Box.js come first, in that
			// order, and unlisted files rank 999.
			Map<String, Integer> indexMap = new HashMap<String, Integer>();
			indexMap.put("Mixins.js", 1);
			indexMap.put("Control.js", 2);
			indexMap.put("Box.js", 3);
			appendDirectory(writer, new File(srcPath, "basic"), indexMap);
			appendDirectory(writer, new File(srcPath, "init"), null);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		compressScriptFile(tempJuiFile, new File(destPath, "Jui.js"));
		FileUtil.deleteFileSilently(tempJuiFile);
		
		// 删除临时目录
		FileUtil.deleteDirectory(srcPath);
	}
	
	/**
	 * Sorts the folder's entries by rank from indexMap, or leaves them all equal when it is null,
	 * then appends each .js file. Arrays.sort on objects is stable, so files with equal rank keep
	 * the order listFiles gave.
	 */
	private static void appendDirectory(final PrintWriter writer, File directory, final Map<String, Integer> indexMap) throws IOException {
		File[] files = directory.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				Integer i = indexMap == null ? null : indexMap.get(file1.getName());
				Integer j = indexMap == null ? null : indexMap.get(file2.getName());
				// Example: Box.js (3) against Util.js (unlisted, 999) gives 3 - 999 = -996, so
				// Box.js sorts first; two unlisted files give 0.
				return (i == null ? 999 : i) - (j == null ? 999 : j);
			}
		});
		for (File file : files) {
			if (file.getName().endsWith(".js")) {
				// A blank line goes before each file, so the last line of one script never runs
				// into the first line of the next.
				writer.println();
				append(writer, file);
			}
		}
	}
	
	/**
	 * Works on one level only: names ending in .js are compressed into destFolder and all other
	 * entries are copied under the same name.
	 */
	private static void copyAndCompressScriptFolder(File srcFolder, File destFolder) throws IOException {
		destFolder.mkdirs();
		for (File file : srcFolder.listFiles()) {
			String fileName = file.getName();
			File destFile = new File(destFolder, fileName);
			if (fileName.endsWith(".js")) {
				compressScriptFile(file, destFile);
			} else {
				FileUtil.copyFile(file.getAbsolutePath(), destFile.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Reads srcFile as UTF-8, compresses it with YUI Compressor and writes the result as UTF-8 to
	 * destFile; problems are printed to stderr, tagged with the source path.
	 */
	private static void compressScriptFile(final File srcFile, File destFile) throws IOException {
		Reader in = null;
		Writer out = null;
		try {
			in = new InputStreamReader(new FileInputStream(srcFile), "UTF-8");
			JavaScriptCompressor compressor = new JavaScriptCompressor(in, new ErrorReporter() {
				public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
					System.err.println("\n[WARNING] in " + srcFile.getAbsolutePath());
					// A negative line means no position is known, so only the message is printed;
					// otherwise it prints line:offset:message.
					if (line < 0) {
						System.err.println("  " + message);
					} else {
						System.err.println("  " + line + ':' + lineOffset + ':' + message);
					}
				}
				public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
					System.err.println("[ERROR] in " + srcFile.getAbsolutePath());
					if (line < 0) {
						System.err.println("  " + message);
					} else {
						System.err.println("  " + line + ':' + lineOffset + ':' + message);
					}
				}
				// Logs the error like any other, then returns an EvaluatorException for the parser
				// to throw, which stops compression of this file.
				public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
					error(message, sourceName, line, lineSource, lineOffset);
					return new EvaluatorException(message);
				}
			});
			out = new OutputStreamWriter(new FileOutputStream(destFile), "UTF-8");
			// Arguments follow YUI Compressor's order: line-break column 0, munge local names, not
			// verbose, keep all semicolons, optimizations left on.
			compressor.compress(out, 0, true, false, true, false);
		} finally {
			Closer.close(new Closeable[] {in, out});
		}
	}
	
	/**
	 * Copies the file line by line into the writer, dropping each line from a //--REMOVE--[ marker
	 * to the next //--REMOVE--] marker, both markers included. Markers are compared after
	 * trimming, so they may be indented; they don't nest, and an unclosed start drops the rest of
	 * that file only.
	 */
	private static void append(PrintWriter writer, File file) throws IOException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			boolean ignore = false;
			while ((line = reader.readLine()) != null) {
				String trimed = line.trim();
				if (trimed.equals("//--REMOVE--[")) {
					ignore = true;
				} else if (trimed.equals("//--REMOVE--]")) {
					ignore = false;
				} else {
					if (!ignore) {
						// The untrimmed line is written, so indentation is kept.
						writer.println(line);
					}
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
}
