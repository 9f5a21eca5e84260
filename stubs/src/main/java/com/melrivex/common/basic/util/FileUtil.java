package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * file helpers; failures throw SystemException (FILE_NOT_FOUND for a missing file, FILE_IO_ERROR
 * otherwise, with the path as argument); text is UTF-8 unless an encoding is given<br>
 * Replacement of the maker's library, written for this project.
 */
public class FileUtil {
	/**
	 * decides, file by file, whether copyDirectory copies a file
	 */
	public interface FileCopyCallback {
		/**
		 * whether the file at the source path is copied to the destination path
		 */
		boolean canCopy(String src, String dest);
	}

	private static SystemException ioError(IOException e, Object path) {
		if (e instanceof FileNotFoundException || e instanceof NoSuchFileException) {
			return new SystemException(BasicExceptionCode.FILE_NOT_FOUND, e, String.valueOf(path));
		}
		return new SystemException(BasicExceptionCode.FILE_IO_ERROR, e, String.valueOf(path));
	}

	/**
	 * the parts joined by the system's file separator, with no doubled separators between them;
	 * null and empty parts are skipped
	 */
	public static String joinPath(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.isEmpty()) {
				continue;
			}
			if (sb.length() == 0) {
				sb.append(part);
				continue;
			}
			boolean tail = sb.charAt(sb.length() - 1) == '/' || sb.charAt(sb.length() - 1) == '\\';
			int start = 0;
			while (start < part.length() && (part.charAt(start) == '/' || part.charAt(start) == '\\')) {
				start++;
			}
			if (!tail) {
				sb.append(File.separatorChar);
			}
			sb.append(part, start, part.length());
		}
		return sb.toString();
	}

	/**
	 * the path without separators ("/" or "\") at its end; a root such as "/" stays
	 */
	public static String trimTailSeparators(String path) {
		if (path == null) {
			return null;
		}
		int end = path.length();
		while (end > 1 && (path.charAt(end - 1) == '/' || path.charAt(end - 1) == '\\')) {
			end--;
		}
		return path.substring(0, end);
	}

	/**
	 * the file name of the path (after the last "/" or "\")
	 */
	public static String extractFileName(String path) {
		if (path == null) {
			return null;
		}
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/**
	 * the extension of the file name without the dot, such as "txt"; "" if it has none
	 */
	public static String extractFileExtension(String fileName) {
		String name = extractFileName(fileName);
		if (name == null) {
			return "";
		}
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index + 1);
	}

	/**
	 * whether the path is an existing file
	 */
	public static boolean fileExists(String path) {
		return path != null && new File(path).isFile();
	}

	/**
	 * whether the path is an existing directory
	 */
	public static boolean dirExists(String path) {
		return path != null && new File(path).isDirectory();
	}

	/**
	 * all bytes of the file
	 */
	public static byte[] readBinaryFile(String fileName) {
		return readBinaryFile(new File(fileName));
	}

	/**
	 * all bytes of the file
	 */
	public static byte[] readBinaryFile(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw ioError(e, file);
		}
	}

	/**
	 * the UTF-8 text of the file (a leading byte order mark dropped)
	 */
	public static String readTextFile(String fileName) {
		return readTextFile(new File(fileName));
	}

	/**
	 * the UTF-8 text of the file (a leading byte order mark dropped)
	 */
	public static String readTextFile(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return readTextFile(in);
		} catch (IOException e) {
			throw ioError(e, file);
		}
	}

	/**
	 * the UTF-8 text of the stream (a leading byte order mark dropped); the stream is not closed
	 */
	public static String readTextFile(InputStream in) {
		try {
			String text = IOUtils.toString(in, StandardCharsets.UTF_8);
			return text.startsWith("\uFEFF") ? text.substring(1) : text;
		} catch (IOException e) {
			throw ioError(e, "stream");
		}
	}

	/**
	 * writes the text to the file in UTF-8, creating its directories
	 */
	public static void writeTextFile(String fileName, String text) {
		writeTextFile(new File(fileName), text, "UTF-8");
	}

	/**
	 * writes the text to the file in the encoding, creating its directories
	 */
	public static void writeTextFile(String fileName, String text, String encoding) {
		writeTextFile(new File(fileName), text, encoding);
	}

	/**
	 * writes the text to the file in UTF-8, creating its directories
	 */
	public static void writeTextFile(File file, String text) {
		writeTextFile(file, text, "UTF-8");
	}

	/**
	 * writes the text to the file in the encoding, creating its directories
	 */
	public static void writeTextFile(File file, String text, String encoding) {
		try {
			FileUtils.writeStringToFile(file, text == null ? "" : text, Charset.forName(encoding));
		} catch (IOException e) {
			throw ioError(e, file);
		}
	}

	/**
	 * writes the text to the stream in the encoding; the stream is flushed, not closed
	 */
	public static void writeTextFile(OutputStream out, String text, String encoding) {
		try {
			out.write((text == null ? "" : text).getBytes(Charset.forName(encoding)));
			out.flush();
		} catch (IOException e) {
			throw ioError(e, "stream");
		}
	}

	/**
	 * writes the bytes to the file, creating its directories
	 */
	public static void writeBinaryFile(String fileName, byte[] bytes) {
		writeBinaryFile(new File(fileName), bytes);
	}

	/**
	 * writes the bytes to the file, creating its directories
	 */
	public static void writeBinaryFile(File file, byte[] bytes) {
		try {
			FileUtils.writeByteArrayToFile(file, bytes);
		} catch (IOException e) {
			throw ioError(e, file);
		}
	}

	/**
	 * writes the rest of the stream to the file, creating its directories; the stream is not closed
	 */
	public static void writeBinaryFile(File file, InputStream in) {
		try {
			FileUtils.copyInputStreamToFile(IOUtils.toBufferedInputStream(in), file);
		} catch (IOException e) {
			throw ioError(e, file);
		}
	}

	/**
	 * writes the bytes to the stream; the stream is flushed, not closed
	 */
	public static void writeBinaryFile(OutputStream out, byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			throw ioError(e, "stream");
		}
	}

	/**
	 * writes the rest of the input stream to the output stream; neither is closed
	 */
	public static void writeBinaryFile(OutputStream out, InputStream in) {
		copyStream(in, out);
	}

	/**
	 * copies the rest of the input stream to the output stream and flushes it; neither is closed
	 */
	public static long copyStream(InputStream in, OutputStream out) {
		try {
			long count = IOUtils.copyLarge(in, out);
			out.flush();
			return count;
		} catch (IOException e) {
			throw ioError(e, "stream");
		}
	}

	/**
	 * writes the object in Java serialized form to the file, creating its directories
	 */
	public static void writeObjectFile(String fileName, Object object) {
		File file = new File(fileName);
		try {
			FileUtils.forceMkdirParent(file);
			try (OutputStream out = new FileOutputStream(file)) {
				writeObjectFile(out, object);
			}
		} catch (IOException e) {
			throw ioError(e, fileName);
		}
	}

	/**
	 * writes the object in Java serialized form to the stream; the stream is flushed, not closed
	 */
	public static void writeObjectFile(OutputStream out, Object object) {
		try {
			ObjectOutputStream oos = new ObjectOutputStream(out);
			oos.writeObject(object);
			oos.flush();
		} catch (IOException e) {
			throw ioError(e, "stream");
		}
	}

	/**
	 * the object read from its Java serialized form in the file, checked to be of the class
	 */
	public static <T> T readObjectFile(String fileName, Class<T> cls) {
		try (InputStream in = new FileInputStream(fileName)) {
			return readObjectFile(in, cls);
		} catch (IOException e) {
			throw ioError(e, fileName);
		}
	}

	/**
	 * the object read from its Java serialized form in the stream, checked to be of the class; the
	 * stream is not closed
	 */
	public static <T> T readObjectFile(InputStream in, Class<T> cls) {
		try {
			Object object = new ObjectInputStream(in).readObject();
			return cls.cast(object);
		} catch (IOException e) {
			throw ioError(e, "stream");
		} catch (ClassNotFoundException e) {
			throw new SystemException(BasicExceptionCode.FILE_FORMAT_ERROR, e, "stream");
		}
	}

	/**
	 * copies the file, replacing the destination and creating its directories
	 */
	public static void copyFile(String src, String dest) {
		copyFile(new File(src), new File(dest));
	}

	/**
	 * copies the file, replacing the destination and creating its directories
	 */
	public static void copyFile(File src, File dest) {
		try {
			FileUtils.forceMkdirParent(dest);
			Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
			    StandardCopyOption.COPY_ATTRIBUTES);
		} catch (IOException e) {
			throw ioError(e, src);
		}
	}

	/**
	 * copies the directory with all its content into the destination (merged with what is there)
	 */
	public static void copyDirectory(String src, String dest) {
		copyDirectory(src, dest, null);
	}

	/**
	 * copies the directory with all its content into the destination (merged with what is there);
	 * each file is copied only if the callback (when given) allows it
	 */
	public static void copyDirectory(String src, String dest, FileCopyCallback callback) {
		File srcDir = new File(src);
		if (!srcDir.isDirectory()) {
			throw new SystemException(BasicExceptionCode.FILE_NOT_FOUND, src);
		}
		File destDir = new File(dest);
		destDir.mkdirs();
		File[] children = srcDir.listFiles();
		if (children == null) {
			throw new SystemException(BasicExceptionCode.FILE_IO_ERROR, src);
		}
		for (File child : children) {
			File target = new File(destDir, child.getName());
			if (child.isDirectory()) {
				copyDirectory(child.getPath(), target.getPath(), callback);
			} else if (callback == null || callback.canCopy(child.getPath(), target.getPath())) {
				copyFile(child, target);
			}
		}
	}

	/**
	 * deletes the file; a missing file is no error
	 */
	public static void deleteFile(String fileName) {
		deleteFile(new File(fileName));
	}

	/**
	 * deletes the file; a missing file is no error
	 */
	public static void deleteFile(File file) {
		try {
			Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			throw ioError(e, file);
		}
	}

	/**
	 * deletes the file if it can; never throws
	 */
	public static void deleteFileSilently(String fileName) {
		if (fileName != null) {
			deleteFileSilently(new File(fileName));
		}
	}

	/**
	 * deletes the file if it can; never throws
	 */
	public static void deleteFileSilently(File file) {
		if (file != null) {
			try {
				Files.deleteIfExists(file.toPath());
			} catch (IOException | RuntimeException e) {
				// silently: the caller does not care
			}
		}
	}

	/**
	 * deletes the directory with all its content; a missing directory is no error
	 */
	public static void deleteDirectory(String path) {
		try {
			FileUtils.deleteDirectory(new File(path));
		} catch (IOException e) {
			throw ioError(e, path);
		}
	}

	/**
	 * deletes the directory with all its content as far as it can; never throws
	 */
	public static void deleteDirectorySilently(String path) {
		if (path != null) {
			FileUtils.deleteQuietly(new File(path));
		}
	}
}
