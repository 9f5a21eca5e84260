package com.melrivex.quicksilver.base.type;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/**
 * XML result of an open API call. ApiService adds a "_header_" element (success, time cost) under
 * the root and writes it as text/xml.
 */
public class XmlResult implements ApiResult {
	private Document xml;

	/**
	 * A result whose document has an empty root element "xml", the root the error answers use too.
	 */
	public XmlResult() {
		this.xml = DocumentHelper.createDocument();
		this.xml.addElement("xml");
	}

	/**
	 * A result holding the given document, which must have a root element.
	 */
	public XmlResult(Document xml) {
		this.xml = xml;
	}

	/**
	 * The result document.
	 */
	public Document getXml() {
		return xml;
	}

	@Override
	public String toString() {
		return xml.asXML();
	}
}
