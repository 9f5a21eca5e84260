package com.melrivex.common.advanced.db.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * reads and writes datasource.xml:
 * <pre>
 * &lt;datasources&gt;
 *   &lt;datasource&gt;
 *     &lt;id&gt;default&lt;/id&gt;
 *     &lt;driver-class&gt;org.mariadb.jdbc.Driver&lt;/driver-class&gt;
 *     &lt;url&gt;jdbc:mariadb://127.0.0.1:3306/quicksilver&lt;/url&gt;
 *     &lt;user&gt;root&lt;/user&gt;
 *     &lt;password&gt;&lt;/password&gt;
 *     &lt;encrypt-password&gt;false&lt;/encrypt-password&gt;
 *     &lt;min-pool-size&gt;3&lt;/min-pool-size&gt;
 *     &lt;max-pool-size&gt;100&lt;/max-pool-size&gt;
 *     &lt;translate-sql&gt;false&lt;/translate-sql&gt;
 *   &lt;/datasource&gt;
 *   &lt;filter&gt;...&lt;/filter&gt;
 * &lt;/datasources&gt;
 * </pre>
 * The URL may hold ${root}, ${extension}, ${config}... replaced from the context arguments.<br>
 * Replacement of the maker's library, written for this project.
 */
public class DataSourceConfigManager {
	private static final String ROOT = "datasources";
	private static final String ITEM = "datasource";
	private static final String FILTER = "filter";

	/**
	 * the configuration in the file (empty if there is no file); the items' URLs are resolved with
	 * the context arguments (may be null)
	 */
	public static DataSourceConfig load(String fileName, Map<String, String> context) {
		DataSourceConfig config = new DataSourceConfig();
		if (!new File(fileName).exists()) {
			return config;
		}
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = factory.newDocumentBuilder().parse(new File(fileName));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException("Cannot read data source file " + fileName + ": " + e.getMessage(), e);
		}
		NodeList nodes = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element e = (Element) node;
			if (ITEM.equals(e.getTagName())) {
				DataSourceItem item = new DataSourceItem();
				item.setId(text(e, "id", "default"));
				item.setDriver(text(e, "driver-class", null));
				item.setDisplayUrl(text(e, "url", null), context);
				item.setUser(text(e, "user", null));
				item.setEncryptPassword(Boolean.parseBoolean(text(e, "encrypt-password", "false")));
				item.setDisplayPassword(text(e, "password", ""));
				item.setMinPoolSize(Integer.parseInt(text(e, "min-pool-size", "3")));
				item.setMaxPoolSize(Integer.parseInt(text(e, "max-pool-size", "100")));
				item.setTranslateSql(Boolean.parseBoolean(text(e, "translate-sql", "false")));
				config.addItem(item);
			} else if (FILTER.equals(e.getTagName())) {
				config.addFilter(e.getTextContent().trim());
			}
		}
		return config;
	}

	private static String text(Element parent, String name, String defaultValue) {
		NodeList list = parent.getElementsByTagName(name);
		if (list.getLength() == 0) {
			return defaultValue;
		}
		return list.item(0).getTextContent().trim();
	}

	/**
	 * writes the configuration to the file (the URLs as written, with their placeholders; the
	 * passwords encrypted where asked); the context arguments are not needed for that and may be
	 * null
	 */
	public static void save(DataSourceConfig config, String fileName, Map<String, String> context) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT);
			doc.appendChild(root);
			for (DataSourceItem item : config.getItems()) {
				Element e = doc.createElement(ITEM);
				root.appendChild(e);
				add(doc, e, "id", item.getId());
				add(doc, e, "driver-class", item.getDriver());
				add(doc, e, "url", item.getDisplayUrl());
				add(doc, e, "user", item.getUser());
				add(doc, e, "password", item.getDisplayPassword());
				add(doc, e, "encrypt-password", String.valueOf(item.isEncryptPassword()));
				add(doc, e, "min-pool-size", String.valueOf(item.getMinPoolSize()));
				add(doc, e, "max-pool-size", String.valueOf(item.getMaxPoolSize()));
				add(doc, e, "translate-sql", String.valueOf(item.isTranslateSql()));
			}
			for (String filter : config.getFilters()) {
				add(doc, root, FILTER, filter);
			}
			File file = new File(fileName);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			try (OutputStream out = new FileOutputStream(file)) {
				t.transform(new DOMSource(doc), new StreamResult(out));
			}
		} catch (ParserConfigurationException | TransformerException | IOException e) {
			throw new IllegalStateException("Cannot write data source file " + fileName + ": " + e.getMessage(), e);
		}
	}

	private static void add(Document doc, Element parent, String name, String value) {
		Element e = doc.createElement(name);
		e.setTextContent(value == null ? "" : value);
		parent.appendChild(e);
	}
}
