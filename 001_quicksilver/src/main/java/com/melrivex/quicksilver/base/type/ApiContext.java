package com.melrivex.quicksilver.base.type;

import com.melrivex.common.basic.util.XmlUtil;
import com.melrivex.quicksilver.constant.QsTokenType;
import com.melrivex.quicksilver.integration.model.Token;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.dom4j.Document;
import org.json.JSONObject;

/**
 * Context of one open API call (API 2.0): the request and response, what the request carried
 * (JSON, XML or text, uploaded files), the caller's token and language, and the user the call runs
 * as. ApiService builds it and publishes it for the thread; ThreadFilter clears it when the request
 * ends.
 */
public class ApiContext extends BaseContext {
	private static ThreadLocal<ApiContext> threadInstance = new ThreadLocal<ApiContext>();

	private HttpServletRequest request;
	private HttpServletResponse response;
	private String path;
	private String language = "en-us";
	private Token token;
	private String requestText;
	private JSONObject requestJson;
	private Document requestXml;
	private List<FileItem> fileItems = null;
	private ActionContext actionContext;

	public ApiContext(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	/**
	 * The call running on this thread, or null outside an API call.
	 */
	public static ApiContext getThreadInstance() {
		return threadInstance.get();
	}

	public static void setThreadInstance(ApiContext context) {
		threadInstance.set(context);
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * The API path that was called, without a leading slash, e.g. "qs/file/download/a/b.png".
	 */
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * Language of the call: the token's, else the header's, else "en-us".
	 */
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The caller's valid token, or null when the call came without one.
	 */
	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	/**
	 * Id of the user the call runs as: the account of a user token, otherwise null.
	 */
	public UUID getUserId() {
		if (token != null && QsTokenType.USER.equals(token.getType())) {
			return token.getAccountId();
		}
		return null;
	}

	/**
	 * The raw request body, when it was sent as a body.
	 */
	public String getRequestText() {
		return requestText;
	}

	public void setRequestText(String requestText) {
		this.requestText = requestText;
	}

	/**
	 * The request's JSON arguments; an empty object when the request carried none, so callers can
	 * read optional arguments without a null check.
	 */
	public JSONObject getRequestJson() {
		if (requestJson == null) {
			requestJson = new JSONObject();
		}
		return requestJson;
	}

	public void setRequestJson(JSONObject requestJson) {
		this.requestJson = requestJson;
	}

	/**
	 * The request's XML document, or null when it was not sent as XML.
	 */
	public Document getRequestXml() {
		return requestXml;
	}

	public void setRequestXml(Document requestXml) {
		this.requestXml = requestXml;
	}

	/**
	 * First uploaded file, or null when there is none.
	 */
	public FileItem getFileItem() {
		return (fileItems == null || fileItems.isEmpty()) ? null : fileItems.get(0);
	}

	/**
	 * All uploaded files; a fresh empty list when there are none.
	 */
	public List<FileItem> getFileItems() {
		return fileItems == null ? new ArrayList<FileItem>() : fileItems;
	}

	public void addFileItem(FileItem fileItem) {
		if (fileItems == null) {
			fileItems = new ArrayList<FileItem>();
		}
		fileItems.add(fileItem);
	}

	/**
	 * The ActionContext the call runs in, built on first use for the call's user and language,
	 * marked as coming from outside, with the request's arguments, and published for the thread.
	 */
	public ActionContext getActionContext() {
		if (actionContext == null) {
			ActionContext ac = new ActionContext();
			ac.setRequest(request);
			ac.setResponse(response);
			ac.setLanguage(language);
			ac.setUserId(getUserId());
			ac.setFromWebService(true);
			if (requestJson != null) {
				ac.setArguments(requestJson);
			} else if (requestXml != null) {
				ac.setArguments(XmlUtil.toJsonObject(requestXml));
			}
			ac.getServiceContext().setToken(token);
			ActionContext.setThreadInstance(ac);
			actionContext = ac;
		}
		return actionContext;
	}

	public ServiceContext getServiceContext() {
		return getActionContext().getServiceContext();
	}

	public DaoContext getDaoContext() {
		return getActionContext().getDaoContext();
	}

	@Override
	public String toString() {
		return "path=" + path + ", queryString=" + (request == null ? null : request.getQueryString()) + ", content="
				+ requestText;
	}
}
