package com.melrivex.quicksilver.integration.type;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.FileResult;
import com.melrivex.quicksilver.integration.model.LocalApiModel;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;

/**
 * Result object of LocalAPI request processor
 */
public class LocalApiResult {
    /**
     * Response data format: JSON
     */
    public static final String FORMAT_JSON = "JSON";
    /**
     * Response data format: XML
     */
    public static final String FORMAT_XML = "XML";

    private static String xmlRootName = "xml";
    private String format;
    private JSONObject jsonData;
    private Document xmlData;
    private String responseText;
    private FileResult fileResult;

    /**
     * Construct a result object of LocalAPI request processor.
     * @param format response format
     */
    public LocalApiResult(String format) {
        this.format = format;
    }

    /**
     * Construct a result object of LocalAPI request processor.
     * @param context context of LocalAPI invocation
     */
    public LocalApiResult(LocalApiContext context) {
        LocalApiModel api = context.getApi();
        this.format = api.getResponseFormat(api.getGroup());
    }

    /**
     * Get the JSON data.
     * @return JSON object
     */
    public JSONObject getJsonData() {
        ensureDataInitialized();
        return jsonData;
    }

    /**
     * Get the XML data.
     * @return XML document object
     */
    public Document getXmlData() {
        ensureDataInitialized();
        return xmlData;
    }

    /**
     * Get the response text.
     * @return response text
     */
    public String getResponseText() {
        return responseText;
    }

    /**
     * Set the response text.
     * @param responseText response text
     * @return result object itself
     */
    public LocalApiResult setResponseText(String responseText) {
        this.responseText = responseText;
        return this;
    }

    /**
     * Put a key-value pair into response data
     * @param key key
     * @param value value
     * @return result object itself
     */
    public LocalApiResult put(String key, Object value) {
        ensureDataInitialized();
        if (isXmlFormat()) {
            Element child = xmlData.getRootElement().addElement(key);
            if (value != null) {
                child.setText(value.toString());
            }
        } else {
            JsonUtil.put(jsonData, key, value);
        }
        return this;
    }

    /**
     * Put values of all keys in specified JSON object into response data.
     * @param json JSON object
     * @return result object itself
     */
    public LocalApiResult putAll(JSONObject json) {
        for (String key : json.keySet()) {
            put(key, json.opt(key));
        }
        return this;
    }

    /**
     * Put values of all keys in specified map into response data.
     * @param map a Map object
     * @return result object itself
     */
    public LocalApiResult putAll(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
        return this;
    }

    /**
     * Initialize response data object when getting data for the first time.
     */
    private void ensureDataInitialized() {
        if (isXmlFormat()) {
            if (xmlData == null) {
                xmlData = DocumentHelper.createDocument();
                xmlData.addElement(xmlRootName);
            }
        } else if (jsonData == null) {
            jsonData = new JSONObject();
        }
    }

    /**
     * Return whether response format is XML
     * @return whether response format is XML
     */
    private boolean isXmlFormat() {
        return FORMAT_XML.equalsIgnoreCase(format);
    }

    @Override
    public String toString() {
        if (isXmlFormat()) {
            return xmlData == null ? null : xmlData.asXML();
        } else {
            return jsonData == null ? null : jsonData.toString();
        }
    }

    /**
     * Get the result of file downloading
     *
     * @return the fileResult
     */
    public FileResult getFileResult() {
        return this.fileResult;
    }

    /**
     * Set the result of file downloading
     *
     * @param fileResult the fileResult to set
     * @return result object itself
     */
    public LocalApiResult setFileResult(FileResult fileResult) {
        this.fileResult = fileResult;
        return this;
    }
}
