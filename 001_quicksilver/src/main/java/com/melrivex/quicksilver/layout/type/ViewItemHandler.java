/*
 * Declares what a view item supplies for rendering: JSON title, block info and buttons, content
 * class, HTML, visibility and script list.
 */
package com.melrivex.quicksilver.layout.type;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ViewItemHandler {

	void prepare();

	JSONObject getTitle();

	JSONObject getBlockInfo();

	String getContentClass();

	JSONArray getButtons();

	String getContentHtml();
	
	boolean isVisible();
	
	String[] getImportScripts();
}
