package com.melrivex.quicksilver.toolset.pack.i18n.iterator;

import java.util.Map;

/**
 * Rebuilds the text: everything between items is copied unchanged and each item is swapped for its
 * mapped text; items without a mapping are printed and kept as they are.
 */
public class I18nReplaceIterator extends I18nIterator {
	private StringBuilder buffer;
	private Map<String, String> map;
	
	public I18nReplaceIterator(String text, Map<String, String> map) {
		super(text);
		this.map = map;
	}
	
	@Override
	protected void doBegin(String text) {
		buffer = new StringBuilder();
	}

	@Override
	protected void doItem(String text, String item, int index, int start, int end) {
		// The text from the end of the previous item up to this one is copied unchanged.
		buffer.append(text.substring(index, start));
		String s = map.get(item);
		if (s == null) {
			System.out.println("no match found: " + item);
		}
		buffer.append(s == null ? item : s);
	}
	
	@Override
	protected void doEnd(String text, int index) {
		// Copies the text after the last item, or all of it when no item was found.
		buffer.append(text.substring(index));
	}
	
	public String replace() {
		iterate();
		return buffer.toString();
	}

}
