/*
 * Reads a server description XML file into deploy settings: version, compatible version,
 * directories, a war flag, ignore paths, file-delete regexes grouped by directory, and text
 * replacements grouped by file. loadFromFile is the entry point and fills every field through the
 * setters. The delete and replacement maps keep their raw keys. The two getters that take
 * parameters format those keys with a parameter map and turn them into absolute paths each time
 * they are called.
 */
package com.melrivex.quicksilver.toolset.pack.common.model;

import com.melrivex.common.basic.exception.ExceptionUtil;
import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ServerPropertyModel {
	private String directory;
	private String deployDirectory;
	private boolean deployAsWar;
	private String solrDeployDirectory;
	private String version;
	private String compatibleVersion;
	private String[] ignorePaths;
	private Map<String, List<Pattern>> deleteFiles;
	private Map<String, Map<String, String>> textReplacements;

	@SuppressWarnings("unchecked")
	public static ServerPropertyModel loadFromFile(String filePath) {
		// The stream is closed on both success and failure. Every text element read below is
		// required, because a missing one gives null before trim. Any exception is rethrown
		// through ExceptionUtil as a runtime exception.
		try (InputStream in = new FileInputStream(filePath)) {
			SAXReader reader = new SAXReader();
			// do not resolve external entities or DTDs
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(in);
			Element root = document.getRootElement();
	
			ServerPropertyModel model = new ServerPropertyModel();
			model.setVersion(root.elementText("version").trim());
			model.setCompatibleVersion(root.elementText("compatible-version").trim());
			model.setDirectory(root.elementText("directory").trim());
			model.setDeployDirectory(root.elementText("deploy-directory").trim());
			// Only the text true, in any letter case, gives true; for example TRUE gives true and
			// yes gives false.
			model.setDeployAsWar("true".equalsIgnoreCase(root.elementText("deploy-as-war").trim()));
			model.setSolrDeployDirectory(root.elementText("solr-deploy-directory").trim());
			model.setIgnorePaths(root.elementText("ignore-paths").trim());
			// The double cast turns dom4j's raw node list into a list of elements; both XPath
			// paths are relative to the root element.
			model.setDeleteFiles((List<Element>) (List<?>) root.selectNodes("delete-files/delete-file"));
			model.setTextReplacements((List<Element>) (List<?>) root.selectNodes("text-replacements/text-replacement"));
		
			return model;
		} catch (Exception ex) {
			throw ExceptionUtil.getRuntimeException(ex);
		}
	}

	public String getDirectory() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public String getDeployDirectory() {
		return deployDirectory;
	}

	public void setDeployDirectory(String deployDirectory) {
		this.deployDirectory = deployDirectory;
	}

	public boolean isDeployAsWar() {
		return deployAsWar;
	}

	public void setDeployAsWar(boolean deployAsWar) {
		this.deployAsWar = deployAsWar;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCompatibleVersion() {
		return compatibleVersion;
	}

	public void setCompatibleVersion(String compatibleVersion) {
		this.compatibleVersion = compatibleVersion;
	}

	public String[] getIgnorePaths() {
		return ignorePaths;
	}

	/**
	 * Splits the text on newlines, skips empty pieces and trims the rest; for example "a\n\nb "
	 * gives [a, b].
	 */
	public void setIgnorePaths(String ignorePaths) {
		List<String> list = new ArrayList<String>();
		for (String path : StringUtil.split(ignorePaths, "\n")) {
			if (!StringUtil.isEmpty(path)) {
				list.add(path.trim());
			}
		}
		this.ignorePaths = ArrayUtil.toStringArray(list);
	}

	/**
	 * Returns a new map on each call, keyed by the formatted directory made absolute; the pattern
	 * lists are the model's own, not copies. If two raw keys resolve to the same path, one list
	 * replaces the other. Before loading, the result is an empty map.
	 */
	public Map<String, List<Pattern>> getDeleteFiles(Map<String, String> parameters) {
		Map<String, List<Pattern>> map = new HashMap<String, List<Pattern>>();
		if (deleteFiles != null) {
			for (Entry<String, List<Pattern>> entry : deleteFiles.entrySet()) {
				String dir = StringUtil.formatByKey(entry.getKey(), parameters);
				map.put(new File(dir).getAbsolutePath(), entry.getValue());
			}
			return map;
		} else {
			return map;
		}
	}
	/**
	 * Groups compiled patterns by the dir attribute, so several delete-file elements with the same
	 * dir share one list. An invalid regex makes Pattern.compile throw, which aborts loadFromFile.
	 */
	private void setDeleteFiles(List<Element> nodes) {
		deleteFiles = new HashMap<String, List<Pattern>>();
		for (Element node : nodes) {
			String dir = node.attributeValue("dir");
			String file = node.getTextTrim();
			if (!deleteFiles.containsKey(dir)) {
				deleteFiles.put(dir, new ArrayList<Pattern>());
			}
			deleteFiles.get(dir).add(Pattern.compile(file));
		}
	}

	/**
	 * Works like getDeleteFiles but for replacement maps: the file keys are formatted and made
	 * absolute, and the inner maps are shared rather than copied.
	 */
	public Map<String, Map<String, String>> getTextReplacements(Map<String, String> parameters) {
		Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>();
		if (textReplacements != null) {
			for (Entry<String, Map<String, String>> entry : textReplacements.entrySet()) {
				String file = StringUtil.formatByKey(entry.getKey(), parameters);
				map.put(new File(file).getAbsolutePath(), entry.getValue());
			}
			return map;
		} else {
			return map;
		}
	}
	/**
	 * Each child element maps its expression text to its replacement text. A repeated expression
	 * keeps the last replacement, and a repeated file attribute replaces the earlier map.
	 */
	private void setTextReplacements(List<Element> nodes) {
		this.textReplacements = new HashMap<String, Map<String, String>>();
		for (Element node : nodes) {
			String file = node.attributeValue("file");
			Map<String, String> map = new HashMap<String, String>();
			for (Element item : node.elements()) {
				map.put(item.elementText("expression"), item.elementText("replacement"));
			}
			textReplacements.put(file, map);
		}
	}
	public String getSolrDeployDirectory() {
		return solrDeployDirectory;
	}
	public void setSolrDeployDirectory(String solrDeployDirectory) {
		this.solrDeployDirectory = solrDeployDirectory;
	}

}
