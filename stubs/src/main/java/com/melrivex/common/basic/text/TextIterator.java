package com.melrivex.common.basic.text;

import java.util.ArrayList;
import java.util.List;

/**
 * steps through a text finding the regions that capture matchers mark (such as "${...}"), while
 * regions of remove matchers (comments) are dropped and regions of retain matchers (quoted text)
 * are copied as they are, without looking for captures inside them. After each find(),
 * getBuffer() gives the text since the previous capture; after find() returns false, the rest.<br>
 * Replacement of the maker's library, written for this project.
 */
public class TextIterator {
	/**
	 * a region of text from a start delimiter to an end delimiter
	 */
	public static class Matcher {
		private final String start;
		private final String end;
		private final List<String> escapes = new ArrayList<String>();
		private final List<Integer> escapeOffsets = new ArrayList<Integer>();

		public Matcher(String start, String end) {
			this.start = start;
			this.end = end;
		}

		/**
		 * adds an escape sequence inside the region that does not end it, such as "''" inside
		 * '...'; offset is where the end delimiter stands within the sequence (0 for "''", 1 for
		 * "\'")
		 */
		public Matcher addEscape(String escape, int offset) {
			escapes.add(escape);
			escapeOffsets.add(offset);
			return this;
		}

		/**
		 * the start delimiter
		 */
		private String getStart() {
			return start;
		}

		/**
		 * the end delimiter
		 */
		private String getEnd() {
			return end;
		}

		/**
		 * index just past the end delimiter of the region whose inner text begins at from, or -1
		 * if the end is not found
		 */
		int findEnd(String text, int from) {
			int i = from;
			while (i <= text.length()) {
				int p = text.indexOf(end, i);
				if (p < 0) {
					return -1;
				}
				int skip = escapeAt(text, p, from);
				if (skip > 0) {
					i = skip;
					continue;
				}
				return p + end.length();
			}
			return -1;
		}

		private int escapeAt(String text, int p, int from) {
			for (int k = 0; k < escapes.size(); k++) {
				int begin = p - escapeOffsets.get(k);
				if (begin >= from && text.startsWith(escapes.get(k), begin)) {
					return begin + escapes.get(k).length();
				}
			}
			return -1;
		}
	}

	private static final int CAPTURE = 0;
	private static final int REMOVE = 1;
	private static final int RETAIN = 2;

	private final String text;
	private final List<Matcher> matchers = new ArrayList<Matcher>();
	private final List<Integer> kinds = new ArrayList<Integer>();
	private final List<String> replacements = new ArrayList<String>();
	private int position = 0;
	private final StringBuilder buffer = new StringBuilder();
	private String bufferText = "";
	private Matcher matcher;
	private String matchOuter;
	private String matchInner;

	public TextIterator(String text) {
		this.text = text == null ? "" : text;
	}

	private TextIterator add(Matcher m, int kind, String replacement) {
		matchers.add(m);
		kinds.add(kind);
		replacements.add(replacement);
		return this;
	}

	/**
	 * adds a region that find() stops at
	 */
	public TextIterator addCapture(String start, String end) {
		return addCapture(new Matcher(start, end));
	}

	/**
	 * adds a region that find() stops at; getMatcher() tells which one was found
	 */
	public TextIterator addCapture(Matcher m) {
		return add(m, CAPTURE, null);
	}

	/**
	 * adds a region that is dropped from the text, such as a comment; an unclosed one runs to the
	 * end of the text
	 */
	public TextIterator addRemove(String start, String end) {
		return add(new Matcher(start, end), REMOVE, "");
	}

	/**
	 * adds a region that is dropped and replaced by the replacement; a null replacement keeps the
	 * end delimiter (so "--" to "\n" drops a line comment and keeps the line break)
	 */
	public TextIterator addRemove(String start, String end, String replacement) {
		return add(new Matcher(start, end), REMOVE, replacement);
	}

	/**
	 * adds a region that is copied as it is, such as quoted text
	 */
	public TextIterator addRetain(Matcher m) {
		return add(m, RETAIN, null);
	}

	/**
	 * moves to the next captured region; false when there is none left
	 */
	public boolean find() {
		buffer.setLength(0);
		matcher = null;
		matchOuter = null;
		matchInner = null;
		while (position < text.length()) {
			int index = -1;
			for (int k = 0; k < matchers.size(); k++) {
				if (text.startsWith(matchers.get(k).getStart(), position)) {
					index = k;
					break;
				}
			}
			if (index < 0) {
				buffer.append(text.charAt(position++));
				continue;
			}
			Matcher m = matchers.get(index);
			int innerStart = position + m.getStart().length();
			int endIndex = m.findEnd(text, innerStart);
			switch (kinds.get(index)) {
			case CAPTURE:
				if (endIndex < 0) {
					buffer.append(text.charAt(position++));
					continue;
				}
				matcher = m;
				matchOuter = text.substring(position, endIndex);
				matchInner = text.substring(innerStart, endIndex - m.getEnd().length());
				position = endIndex;
				bufferText = buffer.toString();
				return true;
			case REMOVE:
				String replacement = replacements.get(index);
				if (endIndex < 0) {
					position = text.length();
				} else if (replacement == null) {
					position = endIndex - m.getEnd().length();
				} else {
					buffer.append(replacement);
					position = endIndex;
				}
				continue;
			default:
				int stop = endIndex < 0 ? text.length() : endIndex;
				buffer.append(text, position, stop);
				position = stop;
			}
		}
		bufferText = buffer.toString();
		buffer.setLength(0);
		return false;
	}

	/**
	 * the text between the previous capture (or the start) and the current one; after find()
	 * returned false, the rest of the text
	 */
	public String getBuffer() {
		return bufferText;
	}

	/**
	 * the matcher of the current capture
	 */
	public Matcher getMatcher() {
		return matcher;
	}

	/**
	 * the current capture with its delimiters, such as "${name}"
	 */
	public String getMatchOuter() {
		return matchOuter;
	}

	/**
	 * the current capture without its delimiters, such as "name"
	 */
	public String getMatchInner() {
		return matchInner;
	}
}
