/*
 * Calls a configured remote HTTP API by its code and returns the parsed JSON or XML reply. The
 * private invoke loads the API and its group through getApi, evaluates the API's URL parameters
 * with replaceParameters, builds the address with getUrl, sends a POST body from getRequestText or
 * a plain GET, and passes the finished HttpQuery to getResult. getApi has to run first, because it
 * stores the group on the model, and the request and response format checks read it back through
 * api.getGroup().
 */
package com.melrivex.quicksilver.integration.util;

import com.melrivex.common.basic.exception.PlainSystemException;
import com.melrivex.common.basic.exception.SystemException;
import com.melrivex.common.basic.http.HttpQuery;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.common.basic.util.XmlUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.integration.RemoteApiGroupHome;
import com.melrivex.quicksilver.integration.RemoteApiHome;
import com.melrivex.quicksilver.integration.RemoteApiParameterHome;
import com.melrivex.quicksilver.integration.model.RemoteApiGroupModel;
import com.melrivex.quicksilver.integration.model.RemoteApiModel;
import com.melrivex.quicksilver.integration.model.RemoteApiParameterModel;
import com.melrivex.quicksilver.integration.type.LocalApiContext;
import com.melrivex.quicksilver.integration.type.RemoteApiException;
import com.melrivex.quicksilver.unit.util.PlaceHolderContext;
import com.melrivex.quicksilver.unit.util.PlaceHolderUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteApiUtil {

	private static final Logger logger = LoggerFactory.getLogger(RemoteApiUtil.class);

	/**
	 * Each public overload casts data to Object so the call resolves to the private invoke rather
	 * than a typed public overload. The caller picks T, but the result is a JSONObject when the
	 * response format is JSON and a Document otherwise, whatever the request type.
	 */
	public static <T> T invoke(String code, JSONObject data) {
		return invoke(code, (Map<String, Object>) null, (Object) data);
	}

	public static <T> T invoke(String code, Document data) {
		return invoke(code, (Map<String, Object>) null, (Object) data);
	}

	public static <T> T invoke(String code, Map<String, Object> parameters, JSONObject data) {
		return invoke(code, parameters, (Object) data);
	}

	public static <T> T invoke(String code, Map<String, Object> parameters, Document data) {
		return invoke(code, parameters, (Object) data);
	}

	@SuppressWarnings("unchecked")
	private static <T> T invoke(String code, Map<String, Object> parameters, Object data) {
		DaoContext dc = DaoContext.getDefaultInstance();
		// phase 1: get remote API
		RemoteApiModel api = getApi(code);
		// phase 2: replace parameters by placeholder
		UUID apiId = api.getId();
		List<RemoteApiParameterModel> urlParameters =
				RemoteApiParameterHome.getDao().getUrlParameters(dc, apiId);
		// With a null map the evaluated URL parameters become the whole query. Otherwise putAll
		// writes them into the caller's own map, and an API-defined parameter replaces a caller
		// entry that has the same code.
		if (parameters == null) {
			parameters = replaceParameters(urlParameters);
		} else {
			parameters.putAll(replaceParameters(urlParameters));
		}
		// phase 3: generate URL
		String url = getUrl(api, api.getGroup());
		// phase 4: invoke HTTP query
		HttpQuery query = new HttpQuery(url, "UTF-8");
		query.setParameters(parameters);
		query.setHeader("Content-Type", "application/json; charset=utf-8");
		logger.debug("[RemoteAPI] invocation start. url={}, parameters={}, data={}", url, parameters, data);
		// Only an exact, case-sensitive "POST" sends a body. Any other method value, including
		// null, issues a GET, and the data argument is not sent.
		if ("POST".equals(api.getHttpMethod())) {
			String requestText = getRequestText(api, data);
			query.post(requestText);
		} else {
			query.get();
		}
		logger.debug("[RemoteAPI] HTTP finished. url={}, data={}, status={}, result={}", url, data,
				query.getStatus(), query.getResponseText());
		// phase 5: get result, and handle exception
		return getResult(api, query);
	}

	/**
	 * Checks run in this order: the API is enabled, its group id is set, the group row exists, and
	 * the group is enabled. The first failing check throws SystemException carrying the API code,
	 * except the last, which carries the group code.
	 */
	private static RemoteApiModel getApi(String code) {
		DaoContext dc = DaoContext.getDefaultInstance();
		RemoteApiModel api = RemoteApiHome.getDao().getItem(dc, code);
		if (!api.isEnabled()) {
			throw new SystemException("Qs.RemoteApi.NotEnabled", code);
		}
		UUID groupId = api.getGroupId();
		if (groupId == null) {
			throw new SystemException("Qs.RemoteApi.GroupIsNull", code);
		}
		RemoteApiGroupModel group = RemoteApiGroupHome.getDao().optItem(dc, groupId);
		if (group == null) {
			throw new SystemException("Qs.RemoteApi.GroupNotExist", code);
		}
		if (!group.isEnabled()) {
			throw new SystemException("Qs.RemoteApiGroup.NotEnabled", group.getCode());
		}
		api.setGroup(group);
		return api;
	}

	/**
	 * Evaluates each parameter's value as placeholder text. When the thread has a LocalApiContext,
	 * its URL parameters are exposed under localapi.url, with multi-valued entries joined into one
	 * string. Its body is exposed under localapi.data as a flat map, taken from the JSON body or,
	 * when there is none, from the XML body converted to JSON.
	 */
	private static Map<String, Object> replaceParameters(List<RemoteApiParameterModel> parameters) {
		PlaceHolderContext phc = new PlaceHolderContext(ServiceContext.getDefaultInstance());
		LocalApiContext localApiContext = LocalApiContext.getThreadInstance();
		if (localApiContext != null) {
			Map<String, Object> urlParameters = new HashMap<>();
			for (Map.Entry<String, String[]> entry: localApiContext.getRequest().getParameterMap().entrySet()) {
				urlParameters.put(entry.getKey(), StringUtil.join(entry.getValue()));
			}
			phc.setValues("localapi.url", urlParameters);
			JSONObject data = localApiContext.getJsonData();
			if (data == null) {
				Document doc = localApiContext.getXmlData();
				if (doc != null) {
					data = XmlUtil.toJsonObject(doc);
				}
			}
			if (data != null) {
				phc.setValues("localapi.data", JsonUtil.toFlatMap(data));
			}
		}
		Map<String, Object> map = new HashMap<>();
		for (RemoteApiParameterModel parameter : parameters) {
			// A failing expression is logged and its parameter is left out of the map, so the
			// request still goes ahead without it.
			try {
				String text = PlaceHolderUtil.replaceForText(parameter.getValue(), phc);
				map.put(parameter.getCode(), text);
			} catch (Exception e) {
				logger.error("Failed to evaluate expresson {}", parameter.getValue(), e);
			}
		}
		return map;
	}

	public static String getUrl(RemoteApiModel api, RemoteApiGroupModel group) {
		String path = api.getPath();
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String basePath = group.getBasePath();
		while (basePath.endsWith("/")) {
			basePath = basePath.substring(0, basePath.length() - 1);
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return basePath + "/" + path;
	}

	/**
	 * A request format of "JSON" produces JSON text, and any other value produces XML. Data of the
	 * other kind is converted. Null data gives an empty object or a bare xml root, and a standard
	 * request gets an empty _header_ added.
	 */
	private static String getRequestText(RemoteApiModel api, Object data) {
		RemoteApiGroupModel group = api.getGroup();
		if ("JSON".equals(api.getRequestFormat(group))) {
			JSONObject json = new JSONObject();
			if (data != null) {
				if (data instanceof JSONObject) {
					json = (JSONObject) data;
				} else if (data instanceof Document) {
					json = XmlUtil.toJsonObject((Document) data);
				}
			}
			if (api.isStandardRequest(group)) {
				JSONObject header = new JSONObject();
				JsonUtil.put(json, "_header_", header);
			}
			return json.toString();
		} else {
			Document xml = DocumentHelper.createDocument();
			xml.addElement("xml");
			if (data != null) {
				if (data instanceof Document) {
					xml = (Document) data;
				} else if (data instanceof JSONObject) {
					xml = JsonUtil.toXmlDocument((JSONObject) data);
				}
			}
			if (api.isStandardRequest(group)) {
				xml.getRootElement().addElement("_header_");
			}
			return xml.asXML();
		}
	}

	/**
	 * Any status other than 200, even another 2xx, throws RemoteApiException with the code "HTTP."
	 * plus the status (for example "HTTP.404") and the response text. A _header_ reporting failure
	 * is logged and thrown with its errorCode, errorMessage and stackTrace.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T getResult(RemoteApiModel api, HttpQuery query) {
		if (query.getStatus() != 200) {
			throw new RemoteApiException("HTTP." + query.getStatus(), query.getResponseText(), null);
		}
		RemoteApiGroupModel group = api.getGroup();
		if ("JSON".equals(api.getResponseFormat(group))) {
			JSONObject json = query.getResponseJson();
			String text = query.getResponseText();
			if (json == null && text == null) {
				String message = "The response type is not text. the content type header" +
						" should be 'application/json' or starts with 'text/'";
				throw new PlainSystemException(message);
			}

			// A parse error, or a top-level JSON value that is not an object and so fails the
			// cast, becomes a PlainSystemException quoting the text.
			try {
				json = (JSONObject) JsonUtil.parse(text);
			} catch (Throwable e) {
				throw new PlainSystemException("The response content is not JSON format: " + text);
			}
			JSONObject header = json.optJSONObject("_header_");
			// Only an explicit success of false counts as a failure. A missing header, or a header
			// with no success key, lets the object through.
			if (header != null && header.has("success") && !header.optBoolean("success")) {
				String errorCode = header.optString("errorCode");
				String errorMessage = header.optString("errorMessage");
				String stackTrace = header.optString("stackTrace");
				String logMessage = "[RemoteAPI] invocation failed. errorCode={}," +
						" errorMessage={}, stackTrace={}";
				logger.error(logMessage, errorCode, errorMessage, stackTrace);
				throw new RemoteApiException(errorCode, errorMessage, stackTrace);
			}
			return (T) json;
		} else {
			Document xml = query.getResponseXml();
			String text = query.getResponseText();
			if (xml == null && text == null) {
				String message = "The response type is not text. the content type header" +
						" should be 'application/xml' or starts with 'text/'";
				throw new PlainSystemException(message);
			}

			try {
				xml = XmlUtil.parse(text);
			} catch (Throwable e) {
				throw new PlainSystemException("The response content is not XML format: " + text);
			}
			Element header = xml.getRootElement().element("_header_");
			// The default of true means a missing success element counts as success, the same as
			// in the JSON branch.
			if (header != null && !XmlUtil.getBoolean(header, "success", true)) {
				String errorCode = XmlUtil.getString(header, "errorCode");
				String errorMessage = XmlUtil.getString(header, "errorMessage");
				String stackTrace = XmlUtil.getString(header, "stackTrace");
				String logMessage = "[RemoteAPI] invocation failed. errorCode={}, " +
						"errorMessage={}, stackTrace={}";
				logger.error(logMessage, errorCode, errorMessage, stackTrace);
				throw new RemoteApiException(errorCode, errorMessage, stackTrace);
			}
			return (T) xml;
		}
	}
}
