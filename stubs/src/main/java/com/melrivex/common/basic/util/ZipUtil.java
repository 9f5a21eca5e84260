package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip files (entry names in UTF-8)<br>
 * Replacement of the maker's library, written for this project.
 */
public class ZipUtil {
	/**
	 * a zip entry's content that is opened only when the entry is written
	 */
	public interface Readable {
		/**
		 * a new stream of the content; it is closed after reading
		 */
		InputStream getInputStream();
	}

	/**
	 * writes a zip file with one entry per content, named by the name at the same index: a String
	 * (written in UTF-8), a byte[], an InputStream (read and closed), a Readable or a File (a
	 * directory with its content below its name); with names null, a File is named by its file
	 * name
	 */
	public static void zip(Object[] contents, String[] names, String zipFileName) {
		File zipFile = new File(zipFileName);
		if (zipFile.getParentFile() != null) {
			zipFile.getParentFile().mkdirs();
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile), StandardCharsets.UTF_8)) {
			for (int i = 0; i < contents.length; i++) {
				Object content = contents[i];
				String name = names != null ? names[i] : content instanceof File ? ((File)content).getName() : "entry" + i;
				if (content instanceof File) {
					addFile(out, (File)content, name);
				} else if (content instanceof String) {
					addBytes(out, name, ((String)content).getBytes(StandardCharsets.UTF_8));
				} else if (content instanceof byte[]) {
					addBytes(out, name, (byte[])content);
				} else if (content instanceof InputStream) {
					addStream(out, name, (InputStream)content);
				} else if (content instanceof Readable) {
					addStream(out, name, ((Readable)content).getInputStream());
				} else if (content == null) {
					addBytes(out, name, new byte[0]);
				} else {
					throw new IllegalArgumentException("unsupported zip content: " + content.getClass().getName());
				}
			}
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, zipFileName);
		}
	}

	/**
	 * zips the file, or the content of the directory (entries relative to it), into the zip file
	 */
	public static void zipFile(String path, String zipFileName) {
		File file = new File(path);
		if (file.isDirectory()) {
			zipDirectory(path, false, zipFileName);
		} else {
			zip(new Object[] { file }, null, zipFileName);
		}
	}

	/**
	 * zips the directory's content into the zip file; with includeRoot, the entries are below the
	 * directory's own name, otherwise relative to the directory
	 */
	public static void zipDirectory(String directory, boolean includeRoot, String zipFileName) {
		File dir = new File(directory);
		if (!dir.isDirectory()) {
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, directory);
		}
		if (includeRoot) {
			zip(new Object[] { dir }, null, zipFileName);
			return;
		}
		File[] children = dir.listFiles();
		zip(children == null ? new Object[0] : children, null, zipFileName);
	}

	/**
	 * extracts the zip file into the directory; an entry that would leave the directory throws
	 */
	public static void unzip(String zipFileName, String directory) {
		File dir = new File(directory);
		dir.mkdirs();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName), StandardCharsets.UTF_8)) {
			String root = dir.getCanonicalPath() + File.separator;
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, zipFileName);
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(target)) {
						in.transferTo(out);
					}
				}
			}
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, zipFileName);
		}
	}

	private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					addFile(out, child, name + "/" + child.getName());
				}
			}
		} else {
			addStream(out, name, new FileInputStream(file));
		}
	}

	private static void addBytes(ZipOutputStream out, String name, byte[] bytes) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(bytes);
		out.closeEntry();
	}

	private static void addStream(ZipOutputStream out, String name, InputStream stream) throws IOException {
		try (InputStream in = stream) {
			out.putNextEntry(new ZipEntry(name));
			in.transferTo(out);
			out.closeEntry();
		}
	}
}
