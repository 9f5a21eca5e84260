/*
 * Reads and writes flat key-value parameters stored as XML: a "parameters" root holding
 * "parameter" elements, each with a key attribute and text value. load merges several files into
 * one map, and a key found in a later file replaces the same key from an earlier one. save writes
 * one whole map to one file. save writes every key, but load keeps only keys starting with an
 * uppercase letter, so other keys are not read back.
 */
package com.melrivex.quicksilver.toolset.common.util;

import com.melrivex.common.basic.exception.ExceptionUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * The parameter I/O utility.
 *
 */
public class ParameterUtil {

    /**
     * Loads the parameters whose keys start with an uppercase letter from the given files.
     * Missing files are skipped.
     * 
     * @param files file names
     * @return the map with the parameter key-values
     */
    public static Map<String, String> load(String... files) {
        // Any failure, such as bad XML in one file, reaches the catch below and is rethrown
        // through ExceptionUtil, so the caller gets an exception and never a partly filled map.
        try {
            Map<String, String> map = new HashMap<String, String>();
            for (String file : files) {
                if (!new File(file).exists()) {
                    continue;
                }
                try (FileInputStream fis = new FileInputStream(file)) {
                    SAXReader reader = new SAXReader();
                    // Turning off these two features stops the parser from resolving external
                    // entity references, so a file cannot pull in content from outside itself.
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    Document document = reader.read(fis);
                    Element rootElement = document.getRootElement();

                    for (Element parameter : rootElement.elements("parameter")) {
                        String key = parameter.attributeValue("key");
                        // An empty key attribute makes charAt throw, which ends the whole load
                        // through the catch below.
                        if (Character.isUpperCase(key.charAt(0))) {
                            map.put(key, parameter.getText());
                        }
                    }
                }
            }
            return map;
        }
        catch (Exception e) {
            throw ExceptionUtil.getRuntimeException(e);
        }
    }

    /**
     * Save the parameter key-values to the given file.
     * 
     * @param map the parameter key-values
     * @param file file name
     */
    public static void save(Map<String, String> map, String file) {
        XMLWriter writer = null;
        try {
            Document document = DocumentHelper.createDocument();
            Element rootElement = document.addElement("parameters");

            List<String> keys = new ArrayList<>(map.keySet());
            // Sorting the keys gives a stable element order, so saving the same map twice produces
            // the same file.
            Collections.sort(keys);
            for (String key : keys) {
                Element parameterElement = rootElement.addElement("parameter");
                parameterElement.addAttribute("key", key);
                parameterElement.setText(map.get(key));
            }

            writer = new XMLWriter(new FileOutputStream(file), OutputFormat.createPrettyPrint());
            writer.write(document);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        finally {
            // Errors from close are swallowed so they cannot replace an exception thrown in the
            // try block.
            try {
                if (writer != null) {
                    writer.close();
                }
            }
            catch (Exception e) {
            }
        }
    }
}
