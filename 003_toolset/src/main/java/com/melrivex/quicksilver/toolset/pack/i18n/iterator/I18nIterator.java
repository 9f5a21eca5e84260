/*
 * Scans SQL text for single-quoted literals that contain any character above 255, outside the
 * Latin-1 range, and reports them in text order. iterate calls doBegin, then doItem for each item
 * with the offset where the previous item ended and the item's own bounds, then doEnd with the
 * last offset, so subclasses can copy the text between items. hasNext finds the next literal and
 * next moves past it. A literal whose non-Latin text lies only inside doubled-quote pairs is
 * reported as one sub-item per pair.
 */
package com.melrivex.quicksilver.toolset.pack.i18n.iterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class I18nIterator implements Iterator<String> {
	private static final Logger logger = LoggerFactory.getLogger(I18nIterator.class);
	
	private String text;
	private String item;
	private int searchIndex = 0;
	/**
	 * Offset just after the last reported item; passed to doItem and doEnd as the start of the
	 * text that has not been processed yet.
	 */
	private int processIndex = 0;
	private int start = 0;
	/**
	 * Bounds of the current literal's content without its quotes; end is -1 when no closing quote
	 * is found.
	 */
	private int end = 0;
	/**
	 * Non-null while a literal's sub-items are still being returned; hasNext then returns true
	 * without searching again.
	 */
	private List<SubItem> subItems;
	private int subItemIndex;
	
	public I18nIterator(String text) {
		this.text = text;
	}
	
	public void iterate() {
		doBegin(text);
		while(hasNext()) {
			if (subItems != null) {
				SubItem subItem = subItems.get(subItemIndex);
				logger.trace("item = {}", subItem.text);
				// Sub-item offsets are relative to the literal's content, so they are shifted by
				// start.
				doItem(text, subItem.text, processIndex, start + subItem.start, start + subItem.end);
				processIndex = start + subItem.end;
			}
			else {
				logger.trace("item = {}", item);
				// The reported text is trimmed, but start and end cover the whole content, so a
				// replacement also replaces the surrounding spaces.
				doItem(text, item, processIndex, start, end);
				processIndex = end;
			}
			next();
		}
		doEnd(text, processIndex);
	}
	
	protected void doBegin(String text) {
		
	}
	
	protected void doItem(String text, String item, int index, int start, int end) {
		
	}

	protected void doEnd(String text, int index) {
		
	}

	@Override
	public boolean hasNext() {
		logger.trace("searchIndex = {}", searchIndex);
		
		if (subItems != null) {
			return true;
		}
		
		item = null;
		subItems = null;
		for (int i = searchIndex, n = text.length(); i < n; ) {
			start = getQuoteIndex(text, i, false) + 1;
			// getQuoteIndex returns -1 when there is no opening quote, so start becomes 0, which
			// marks that no literal remains.
			end = start == 0 ? -1 : getQuoteIndex(text, start, true);
			if (end == -1) {
				break;
			}
			
			if (!isI18nString(text, start, end)) {
				// A literal with no character above 255 is skipped, and the search resumes after
				// its closing quote.
				i = end + 1;
				continue;
			}
			
			String s = text.substring(start, end);
			item = s.trim();
			subItems = getSubItems(s);
			subItemIndex = 0;
			break;
		}
		
		if (item != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String next() {
		if (subItems == null) {
			// Moves the search past the closing quote so the same literal is not found again.
			searchIndex = end == -1 ? text.length() : end + 1;
			return item;
		}
		
		SubItem subItem = subItems.get(subItemIndex);
		if (++subItemIndex == subItems.size()) {
			searchIndex = end == -1 ? text.length() : end + 1;
			subItems = null;
		}
		
		return subItem.text;
	}

	@Override
	public void remove() {
		throw new RuntimeException("remove method is not supported here");
	}
	
	// Returns the index of the next quote, skipping SQL comments outside strings
	// and doubled quotes inside strings; -1 if there is none
	private static int getQuoteIndex(String text, int start, boolean inString) {
		int index = start;
		for (int n = text.length(); index < n; ) {
            char c = text.charAt(index);
            if (c == '\'') {
            	// Inside a literal, a doubled quote is an escape, not a closing quote: in 'it''s'
            	// the search skips both and stops at the final quote.
            	if (inString && index < n - 1 && text.charAt(index + 1) == '\'') {
            		index += 2;
            	}
            	else {
            		return index;
            	}
            }
            else if (!inString && c == '-' && index < n - 1 && text.charAt(index + 1) == '-') {
            	int end = text.indexOf('\n', index + 1);
            	index = end == -1 ? n : end + 1;
            }
            else if (!inString && c == '/' && index < n - 1 && text.charAt(index + 1) == '*') {
            	int end = text.indexOf("*/", index + 1);
            	index = end == -1 ? n : end + 1;
            }
            else {
            	index++;
            }
        }
		
		return -1;
	}
	
	private boolean isI18nString(String s, int start, int end) {
		for (int i = start; i < end; i++) {
			if (s.charAt(i) > 255) {
				return true;
			}
		}
		
		return false;
	}
	
	private static class SubItem {
		private int start;
		private int end;
		private String text;
		
		public SubItem(int start, int end, String text) {
			this.start = start;
			this.end = end;
			this.text = text;
		}
	}
	
	/**
	 * For content a''X''b, where only X has characters above 255, returns one sub-item X at
	 * offsets 3 to 4. It returns null when any such character lies outside the doubled-quote
	 * pairs, so the whole literal becomes one item, and also when no pair contains one.
	 */
	private List<SubItem> getSubItems(String s) {
		List<SubItem> list = null;
		for (int i = 0, n = s.length(); i < n; ) {
			int start = s.indexOf("''", i);
			int end = start == -1 ? -1 : s.indexOf("''", start + 2);
			// Checks the text before the next pair, or the rest of the content when no complete
			// pair is left.
			if (isI18nString(s, i, start == -1 || end == -1 ? n : start)) {
				return null;
			}
			
			if (end != -1 && isI18nString(s, start + 2, end)) {
				if (list == null) {
					list = new ArrayList<>();
				}
				list.add(new SubItem(start + 2, end, s.substring(start + 2, end)));
			}
			
			i = end == -1 ? n : end + 2;
		}
		
		return list;
	}
	
}
