package com.melrivex.quicksilver.integration.annotation;

/**
 * Format of an open API call's request body.
 */
public enum ApiRequestFormat {
	/**
	 * Not declared: a new declaration reads it as JSON, an extending one keeps its parent's.
	 */
	DEFAULT,
	/**
	 * A JSON object, whose "_header_" carries token and language.
	 */
	JSON,
	/**
	 * An XML document, whose root's "_header_" element carries token and language.
	 */
	XML,
	/**
	 * Plain text, kept as it is; no header is read.
	 */
	TEXT
}
