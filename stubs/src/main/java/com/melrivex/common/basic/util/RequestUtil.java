package com.melrivex.common.basic.util;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * servlet request helpers<br>
 * Replacement of the maker's library, written for this project.
 */
public class RequestUtil {
	/**
	 * the client's address: the first address of an X-Forwarded-For header, else X-Real-IP, else
	 * the connection's remote address
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty() && !"unknown".equalsIgnoreCase(forwarded.trim())) {
			return forwarded.split(",")[0].trim();
		}
		String realIp = request.getHeader("X-Real-IP");
		if (realIp != null && !realIp.trim().isEmpty() && !"unknown".equalsIgnoreCase(realIp.trim())) {
			return realIp.trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * the stream of the request body
	 */
	public static InputStream getInputStream(HttpServletRequest request) {
		try {
			return request.getInputStream();
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.IO, e);
		}
	}

	/**
	 * the languages of the Accept-Language header, such as "zh-CN", by descending quality (q=0
	 * left out); empty if there is no header
	 */
	public static List<String> getAcceptLanguages(HttpServletRequest request) {
		String header = request.getHeader("Accept-Language");
		List<String> result = new ArrayList<String>();
		if (header == null || header.trim().isEmpty()) {
			return result;
		}
		List<Object[]> items = new ArrayList<Object[]>();
		String[] parts = header.split(",");
		for (int i = 0; i < parts.length; i++) {
			String[] pieces = parts[i].trim().split(";");
			String tag = pieces[0].trim();
			double q = 1.0;
			for (int k = 1; k < pieces.length; k++) {
				String p = pieces[k].trim();
				if (p.startsWith("q=")) {
					try {
						q = Double.parseDouble(p.substring(2));
					} catch (NumberFormatException e) {
						q = 0;
					}
				}
			}
			if (!tag.isEmpty() && !"*".equals(tag) && q > 0) {
				items.add(new Object[] { tag, q, i });
			}
		}
		Collections.sort(items, (a, b) -> {
			int c = Double.compare((Double)b[1], (Double)a[1]);
			return c != 0 ? c : Integer.compare((Integer)a[2], (Integer)b[2]);
		});
		for (Object[] item : items) {
			result.add((String)item[0]);
		}
		return result;
	}

	/**
	 * the request parameter as a UUID; null if missing or empty
	 */
	public static UUID getUuid(HttpServletRequest request, String name) {
		return Cast.toUuid(request.getParameter(name));
	}

	/**
	 * the request parameter as an int; a missing or non-numeric parameter throws
	 */
	public static int getInt(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		if (value == null || value.trim().isEmpty()) {
			throw new SystemException(BasicExceptionCode.UNEXPECTED, new IllegalArgumentException("missing parameter " + name));
		}
		return Integer.parseInt(value.trim());
	}

	/**
	 * the request parameter parsed as a JSON object; null if missing or empty
	 */
	public static JSONObject getJsonObject(ServletRequest request, String name) {
		String value = request.getParameter(name);
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		Object json = JsonUtil.parse(value);
		if (!(json instanceof JSONObject)) {
			throw new SystemException(BasicExceptionCode.JSON_FORMAT_INVALID, name);
		}
		return (JSONObject)json;
	}
}
