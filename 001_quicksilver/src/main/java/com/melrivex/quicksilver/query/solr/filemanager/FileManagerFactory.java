/*
 * Picks a text extractor by lower-cased file extension from a fixed table and creates a new
 * extractor instance through reflection on each lookup. Several extensions share a class, e.g.
 * bat, log, sql and txt all map to TxtManager. The main method is a manual timing run that
 * extracts text once and compares four ways of writing it to disk and reading it back.
 */
package com.melrivex.quicksilver.query.solr.filemanager;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.ReflectUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FileManagerFactory {
	/**
	 * Keys are lower-case extensions without a dot; both lookups lower-case their input, so an
	 * upper-case key would never match.
	 */
	public static Map<String, Class<? extends FileManager>> map = new HashMap<String, Class<? extends FileManager>>();

	static {
		map.put("bat", TxtManager.class);
		map.put("doc", WordManager.class);
		map.put("docx", Word2007Manager.class);
		map.put("htm", HtmlManager.class);
		map.put("html", HtmlManager.class);
		map.put("log", TxtManager.class);
		map.put("pdf", PdfManager.class);
		map.put("ppt", PptManager.class);
		map.put("pptx", Ppt2007Manager.class);
		map.put("sql", TxtManager.class);
		map.put("txt", TxtManager.class);
		map.put("xls", ExcelManager.class);
		map.put("xlsx", ExcelManager.class);
	}

	public static boolean canAccept(String fileName) {
		// e.g. "Report.PDF" yields "pdf" and is accepted; a name whose extension is not in the
		// table is rejected.
		String extension = FileUtil.extractFileExtension(fileName).toLowerCase();
		return map.containsKey(extension);
	}

	public static FileManager getFileManager(String path) {
		String extension = FileUtil.extractFileExtension(path).toLowerCase();
		Class<? extends FileManager> cls = map.get(extension);
		// Returns null for an unmapped extension, so callers check canAccept or the result first;
		// each call returns a fresh instance, so a manager's file is not shared between callers.
		return cls == null ? null : (FileManager) ReflectUtil.newInstance(cls);
	}

	public static void main(String[] args) {
		String fileNames[] = new String[] { "D:/document/开发/Solr/solr_web20.ppt",//
				"D:/document/客户/eC6.0修正建議.pptx" };
		String tempPath = "L:/temp/fmtest/";
		long z1 = 0, z2 = 0, z3 = 0, z4 = 0;
		for (String fileName : fileNames) {
			// Each round-trip method writes under its own numbered subfolder, 0 to 3, with a
			// random file name so runs do not overwrite each other.
			String tempFile = tempPath + 0 + "/" + UUID.randomUUID();
			FileUtil.copyFile(fileName, tempFile);
			FileManager manager = FileManagerFactory.getFileManager(fileName);
			long start = System.currentTimeMillis();
			String content1 = manager.getContent();
			long t1 = System.currentTimeMillis() - start;
			z1 += t1;
			System.out.println(content1);
			
			tempFile = tempPath + 1 + "/" + UUID.randomUUID();
			FileUtil.writeTextFile(tempFile, content1);
			start = System.currentTimeMillis();
			String content2 = FileUtil.readTextFile(tempFile);
			long t2 = System.currentTimeMillis() - start;
			z2 += t2;
			
			tempFile = tempPath + 2 + "/" + UUID.randomUUID();
			FileUtil.writeBinaryFile(tempFile, content1.getBytes());
			start = System.currentTimeMillis();
			String content3 = new String(FileUtil.readBinaryFile(tempFile));
			long t3 = System.currentTimeMillis() - start;
			z3 += t3;
			
			tempFile = tempPath + 3 + "/" + UUID.randomUUID();
			FileUtil.writeObjectFile(tempFile, content1);
			start = System.currentTimeMillis();
			String content4 = (String) FileUtil.readObjectFile(tempFile, String.class);
			long t4 = System.currentTimeMillis() - start;
			z4 += t4;

			// Prints whether each read-back text equals the extracted text, followed by the four
			// timings; the final line prints the timings summed over all files.
			System.out.println(fileName + " - " + content1.equals(content2) + "-" + content1.equals(content3) + "-"
					+ content1.equals(content4) + " - " + t1 + "," + t2 + "," + t3 + "," + t4);
		}
		System.out.println(z1 + "," + z2 + "," + z3 + "," + z4);
	}
}
