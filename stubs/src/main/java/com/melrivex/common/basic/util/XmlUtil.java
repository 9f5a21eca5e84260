package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * XML helpers over dom4j; XML to JSON is the reverse of JsonUtil.toXmlDocument<br>
 * Replacement of the maker's library, written for this project.
 */
public class XmlUtil {
	/**
	 * the document of the XML text; text that is not well-formed XML throws
	 */
	public static Document parse(String text) {
		try {
			return DocumentHelper.parseText(text);
		} catch (DocumentException e) {
			throw new SystemException(BasicExceptionCode.XML_FORMAT_INVALID, e);
		}
	}

	/**
	 * the child elements of the document's root element as a JSON object (see
	 * toJsonObject(Element))
	 */
	public static JSONObject toJsonObject(Document document) {
		Element root = document.getRootElement();
		return root == null ? new JSONObject() : toJsonObject(root);
	}

	/**
	 * the child elements of the element as a JSON object: one key per element name; an element
	 * with child elements gives an object, otherwise its text; a name used more than once gives an
	 * array
	 */
	public static JSONObject toJsonObject(Element element) {
		JSONObject json = new JSONObject();
		for (Element child : element.elements()) {
			String name = child.getName();
			Object value = child.elements().isEmpty() ? child.getText() : toJsonObject(child);
			Object existing = json.opt(name);
			if (existing == null) {
				json.put(name, value);
			} else if (existing instanceof JSONArray) {
				((JSONArray)existing).put(value);
			} else {
				json.put(name, new JSONArray().put(existing).put(value));
			}
		}
		return json;
	}

	/**
	 * the text of the element's first child element of the name; null if there is none
	 */
	public static String getString(Element element, String name) {
		return getString(element, name, null);
	}

	/**
	 * the text of the element's first child element of the name; the default if there is none
	 */
	public static String getString(Element element, String name, String defaultValue) {
		List<Element> children = element.elements(name);
		return children.isEmpty() ? defaultValue : children.get(0).getText();
	}

	/**
	 * the text of the element's child element of the name as a boolean (see Cast.toBoolean); the
	 * default if there is none or its text is blank
	 */
	public static boolean getBoolean(Element element, String name, boolean defaultValue) {
		String text = getString(element, name, null);
		return text == null || text.trim().isEmpty() ? defaultValue : Cast.toBoolean(text.trim());
	}
}
