package com.melrivex.common.basic.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * reader of a text stream whose encoding is told by its byte order mark (UTF-8, UTF-16 BE/LE,
 * UTF-32 BE/LE), the mark itself skipped; UTF-8 when there is none<br>
 * Replacement of the maker's library, written for this project.
 */
public class UnicodeReader extends Reader {
	private final PushbackInputStream in;
	private InputStreamReader reader;

	public UnicodeReader(InputStream in) {
		this.in = new PushbackInputStream(in, 4);
	}

	private Reader getReader() throws IOException {
		if (reader == null) {
			byte[] bom = new byte[4];
			int n = in.readNBytes(bom, 0, 4);
			Charset charset = StandardCharsets.UTF_8;
			int skip = 0;
			if (n >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xff) == 0xfe && (bom[3] & 0xff) == 0xff) {
				charset = Charset.forName("UTF-32BE");
				skip = 4;
			} else if (n >= 4 && (bom[0] & 0xff) == 0xff && (bom[1] & 0xff) == 0xfe && bom[2] == 0 && bom[3] == 0) {
				charset = Charset.forName("UTF-32LE");
				skip = 4;
			} else if (n >= 3 && (bom[0] & 0xff) == 0xef && (bom[1] & 0xff) == 0xbb && (bom[2] & 0xff) == 0xbf) {
				skip = 3;
			} else if (n >= 2 && (bom[0] & 0xff) == 0xfe && (bom[1] & 0xff) == 0xff) {
				charset = StandardCharsets.UTF_16BE;
				skip = 2;
			} else if (n >= 2 && (bom[0] & 0xff) == 0xff && (bom[1] & 0xff) == 0xfe) {
				charset = StandardCharsets.UTF_16LE;
				skip = 2;
			}
			if (n > skip) {
				in.unread(bom, skip, n - skip);
			}
			reader = new InputStreamReader(in, charset);
		}
		return reader;
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException {
		return getReader().read(buffer, offset, length);
	}

	@Override
	public void close() throws IOException {
		if (reader != null) {
			reader.close();
		} else {
			in.close();
		}
	}
}
