/*
 * Collects each distinct item reported by I18nIterator into a set; extract runs the scan and
 * returns that set.
 */
package com.melrivex.quicksilver.toolset.pack.i18n.iterator;

import java.util.HashSet;
import java.util.Set;

public class I18nExtractIterator extends I18nIterator {
	private Set<String> items;
	
	public I18nExtractIterator(String text) {
		super(text);
	}
	
	@Override
	protected void doBegin(String text) {
		this.items = new HashSet<>();
	}

	@Override
	protected void doItem(String text, String item, int index, int start, int end) {
		items.add(item);
	}
	
	public Set<String> extract() {
		iterate();
		return items;
	}
}
