package com.melrivex.common.basic.http;

import com.melrivex.common.basic.constant.BasicExceptionCode;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.authorization.Authorization;
import com.melrivex.common.basic.http.mime.InputStreamContent;
import com.melrivex.common.basic.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.json.JSONObject;

/**
 * one HTTP request to another server over java.net.HttpURLConnection: set the URL parameters,
 * headers and credentials, send with get() or post(...), then read the status and the response
 (also the body of an error status)<br>
 * Replacement of the maker's library, written for this project.
 */
public class HttpQuery {
	private final String url;
	private final String encoding;
	private int connectionTimeout = 0;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private Authorization authorization;
	private int status = -1;
	private byte[] responseBytes;
	private String responseCharset;

	/**
	 * a query of the URL, text in UTF-8
	 */
	public HttpQuery(String url) {
		this(url, "UTF-8");
	}

	/**
	 * a query of the URL, text (parameters, posted text, response without a charset) in the
	 * encoding
	 */
	public HttpQuery(String url, String encoding) {
		this.url = url;
		this.encoding = encoding == null ? "UTF-8" : encoding;
	}

	/**
	 * an Apache HttpClient with the connection and read timeout in milliseconds (0 for none); a
	 * pooled DefaultHttpClient, the kind solrj's HttpSolrServer needs to switch compression on
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient createHttpClient(int timeout) {
		DefaultHttpClient client = new SystemDefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
		return client;
	}

	/**
	 * the connection (and read) timeout in milliseconds; 0 for none
	 */
	public void setConnectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
	}

	/**
	 * sets a request header
	 */
	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * sets the URL parameters (added to the query string); a collection or array value gives the
	 * parameter once per item
	 */
	public void setParameters(Map<String, Object> parameters) {
		this.parameters.clear();
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
	}

	/**
	 * sets the credentials sent in the "Authorization" header
	 */
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

	/**
	 * sends a GET request
	 */
	public void get() {
		send("GET", null, null);
	}

	/**
	 * posts the text (content type text/plain unless a Content-Type header is set)
	 */
	public void post(String text) {
		send("POST", "text/plain; charset=" + encoding, (text == null ? "" : text).getBytes(Charset.forName(encoding)));
	}

	/**
	 * posts the JSON object (content type application/json unless a Content-Type header is set)
	 */
	public void post(JSONObject json) {
		send("POST", "application/json; charset=" + encoding,
		    (json == null ? "null" : json.toString()).getBytes(Charset.forName(encoding)));
	}

	/**
	 * posts the content as the part "file" of a multipart/form-data request; the content's stream
	 * is read to its end and closed
	 */
	public void post(InputStreamContent content) {
		String boundary = "----HttpQuery" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String fileName = content.getFileName() == null ? "file" : content.getFileName().replace("\"", "");
		String head = "--" + boundary + "\r\n" + "Content-Disposition: form-data; name=\"file\"; filename=\""
		    + fileName + "\"\r\n" + "Content-Type: application/octet-stream\r\n\r\n";
		try (InputStream in = content.getInputStream()) {
			body.write(head.getBytes(StandardCharsets.UTF_8));
			in.transferTo(body);
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.HTTP_ERROR, e, url);
		}
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		send("POST", null, body.toByteArray());
	}

	private String getFullUrl() {
		if (parameters.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, Object> entry : parameters.entrySet()) {
			Object value = entry.getValue();
			Iterable<?> values;
			if (value instanceof Collection) {
				values = (Collection<?>)value;
			} else if (value instanceof Object[]) {
				values = java.util.Arrays.asList((Object[])value);
			} else {
				values = java.util.Collections.singletonList(value);
			}
			for (Object item : values) {
				sb.append(separator).append(encode(entry.getKey())).append('=')
				    .append(item == null ? "" : encode(item.toString()));
				separator = '&';
			}
		}
		return sb.toString();
	}

	private String encode(String text) {
		try {
			return URLEncoder.encode(text, encoding);
		} catch (UnsupportedEncodingException e) {
			throw new SystemException(BasicExceptionCode.HTTP_ERROR, e, url);
		}
	}

	private void send(String method, String defaultContentType, byte[] body) {
		String fullUrl = getFullUrl();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(fullUrl).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(connectionTimeout);
			connection.setInstanceFollowRedirects(true);
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (authorization != null) {
				connection.setRequestProperty("Authorization", authorization.getHeaderValue());
			}
			if (body != null) {
				if (!hasHeader("Content-Type") && defaultContentType != null) {
					connection.setRequestProperty("Content-Type", defaultContentType);
				}
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body);
				}
			}
			status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			responseBytes = in == null ? new byte[0] : readAll(in);
			responseCharset = getCharset(connection.getContentType());
		} catch (IOException e) {
			throw new SystemException(BasicExceptionCode.HTTP_ERROR, e, fullUrl);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private boolean hasHeader(String name) {
		for (String key : headers.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}

	private static String getCharset(String contentType) {
		if (contentType == null) {
			return null;
		}
		for (String part : contentType.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith("charset=")) {
				return p.substring(8).replace("\"", "").trim();
			}
		}
		return null;
	}

	/**
	 * the HTTP status code of the response; -1 before a request was sent
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * the bytes of the response body; null before a request was sent
	 */
	public byte[] getResponseBytes() {
		return responseBytes;
	}

	/**
	 * the text of the response body in the charset of its content type (otherwise the query's
	 * encoding); null before a request was sent
	 */
	public String getResponseText() {
		if (responseBytes == null) {
			return null;
		}
		Charset charset;
		try {
			charset = Charset.forName(responseCharset == null ? encoding : responseCharset);
		} catch (RuntimeException e) {
			charset = Charset.forName(encoding);
		}
		return new String(responseBytes, charset);
	}

	/**
	 * the response body as a JSON object; null if it is empty or not a JSON object
	 */
	public JSONObject getResponseJson() {
		String text = getResponseText();
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			Object value = JsonUtil.parse(text);
			return value instanceof JSONObject ? (JSONObject)value : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * the response body as an XML document; null if it is empty or not XML
	 */
	public Document getResponseXml() {
		String text = getResponseText();
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			return DocumentHelper.parseText(text.trim());
		} catch (DocumentException e) {
			return null;
		}
	}
}
