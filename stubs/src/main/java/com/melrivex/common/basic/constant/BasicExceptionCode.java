package com.melrivex.common.basic.constant;

import com.melrivex.common.basic.exception.DefaultMessageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * exception codes of the basic library, with their English message texts (${n} is the n-th
 * argument of the exception)<br>
 * Replacement of the maker's library, written for this project.
 */
public class BasicExceptionCode {
	/** an input/output operation failed */
	public static final String IO = "Basic.IO";
	/** a file was not found; ${0} - the file */
	public static final String FILE_NOT_FOUND = "Basic.FileNotFound";
	/** a file could not be read or written; ${0} - the file */
	public static final String FILE_IO_ERROR = "Basic.FileIoError";
	/** a file's content is not in the expected format; ${0} - the file */
	public static final String FILE_FORMAT_ERROR = "Basic.FileFormatError";
	/** text is not valid JSON */
	public static final String JSON_FORMAT_INVALID = "Basic.JsonFormatInvalid";
	/** a required JSON value is missing; ${0} - the key */
	public static final String JSON_VALUE_MISSING = "Basic.JsonValueMissing";
	/** text is not well-formed XML */
	public static final String XML_FORMAT_INVALID = "Basic.XmlFormatInvalid";
	/** an HTTP request failed; ${0} - the URL */
	public static final String HTTP_ERROR = "Basic.HttpError";
	/** an error that should not happen */
	public static final String UNEXPECTED = "Basic.Unexpected";

	static {
		Map<String, String> map = new HashMap<String, String>();
		map.put(IO, "I/O error");
		map.put(FILE_NOT_FOUND, "File not found: ${0}");
		map.put(FILE_IO_ERROR, "Failed to read or write the file: ${0}");
		map.put(FILE_FORMAT_ERROR, "The file is not in the expected format: ${0}");
		map.put(JSON_FORMAT_INVALID, "The text is not valid JSON");
		map.put(JSON_VALUE_MISSING, "The JSON value \"${0}\" is missing");
		map.put(XML_FORMAT_INVALID, "The text is not well-formed XML");
		map.put(HTTP_ERROR, "The HTTP request failed: ${0}");
		map.put(UNEXPECTED, "Unexpected error");
		DefaultMessageLoader.addMessages(map);
	}
}
