/*
 * Collects everything one page render produces: JSON data for the JSUI client, a map of
 * server-only values, the HTML body, title, path, redirect URL, extra head HTML, load handlers and
 * script paths. Setters return this, so a handler can chain calls. The render step then reads the
 * has/get pairs. getLoadHandlerHtml and getScriptHtml turn the two lists into markup for the page
 * head. The lists stay null until first set or added to. Readers treat null like an empty list.
 */
package com.melrivex.quicksilver.base.type;

import com.melrivex.common.basic.util.ArrayUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.ListUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.application.taglib.util.ScriptHasher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 页面显示结果
 *
 */
public class PageResult {
	private JSONObject clientData = new JSONObject();//返回给JSUI客户端的数据
	private Map<String, Object> serverData = new HashMap<String, Object>();//仅服务端使用的数据，不会返回给客户端

	private String title;//页面标题
	private String html;//html部分代码
	private String path;//页面路径
	private String redirectUrl;//重定向页面的URL
	private List<String> loadHandlers;//页面加载完毕后需要执行的事件处理器
	private List<String> scripts;//需要引入的脚本集合
	private String headStartHtml;//头部开始处的代码
	private String headEndHtml;//头部结尾处的代码
	private boolean htmlBoxExists;//页面上是否存在HtmlBox

	/**
	 * 返回给JSUI客户端的数据，JSONObject对象
	 */
	public JSONObject getClientData() {
		return clientData;
	}

	/**
	 * 仅服务端使用的数据，不会返回给客户端，Map对象
	 */
	public Map<String, Object> getServerData() {
		return serverData;
	}

	public Object getClientValue(String key) {
		return JsonUtil.opt(clientData, key);
	}

	public Object getClientValue(String key, Object defaultValue) {
		// Returns the default only when the key is absent. A present key is returned whatever type
		// its value has.
		return clientData.has(key) ? clientData.opt(key) : defaultValue;
	}

	public JSONObject getClientJsonObject(String key) {
		return clientData.optJSONObject(key);
	}

	public JSONObject getClientJsonObject(String key, JSONObject defaultValue) {
		// The default is used both when the key is missing and when its value is not a JSON
		// object, because optJSONObject yields null in either case.
		JSONObject json = clientData.optJSONObject(key);
		return json == null ? defaultValue : json;
	}

	public JSONArray getClientJsonArray(String key) {
		return clientData.optJSONArray(key);
	}

	public JSONArray getClientJsonArray(String key, JSONArray defaultValue) {
		JSONArray json = clientData.optJSONArray(key);
		return json == null ? defaultValue : json;
	}

	public String getClientString(String key) {
		return clientData.optString(key);
	}

	public String getClientString(String key, String defaultValue) {
		return clientData.optString(key, defaultValue);
	}

	public boolean getClientBoolean(String key) {
		return clientData.optBoolean(key);
	}

	public boolean getClientBoolean(String key, boolean defaultValue) {
		return clientData.optBoolean(key, defaultValue);
	}

	public int getClientInt(String key) {
		return clientData.optInt(key);
	}

	public int getClientInt(String key, int defaultValue) {
		return clientData.optInt(key, defaultValue);
	}

	public double getClientDouble(String key) {
		return clientData.optDouble(key);
	}

	public double getClientDouble(String key, double defaultValue) {
		return clientData.optDouble(key, defaultValue);
	}

	public PageResult putClientValue(String key, Object value) {
		// Null values are dropped instead of stored, so passing null never removes or overwrites a
		// key that already exists.
		if (value != null) {
			JsonUtil.put(clientData, key, value);
		}
		return this;
	}

	public PageResult putAllClientValue(JSONObject json) {
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Goes through putClientValue, so the same null-skipping rule applies to bulk copies.
			// The Map overload below does the same.
			putClientValue(key, json.opt(key));
		}
		return this;
	}

	public PageResult putAllClientValue(Map<String, Object> map) {
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			putClientValue(entry.getKey(), entry.getValue());
		}
		return this;
	}

	public boolean containsClientKey(String key) {
		return clientData.has(key);
	}

	public Object getServerValue(String key) {
		return serverData.get(key);
	}

	public Object getServerValue(String key, Object defaultValue) {
		return serverData.containsKey(key) ? serverData.get(key) : defaultValue;
	}

	public String getServerString(String key) {
		return (String) serverData.get(key);
	}

	public String getServerString(String key, String defaultValue) {
		return serverData.containsKey(key) ? (String) serverData.get(key) : defaultValue;
	}

	public boolean getServerBoolean(String key) {
		// An absent key gives false. A present key must hold a Boolean, or the cast throws
		// ClassCastException.
		return serverData.containsKey(key) ? (Boolean) serverData.get(key) : false;
	}

	public boolean getServerBoolean(String key, boolean defaultValue) {
		return serverData.containsKey(key) ? (Boolean) serverData.get(key) : defaultValue;
	}

	public int getServerInt(String key) {
		return (Integer) serverData.get(key);
	}

	public int getServerInt(String key, int defaultValue) {
		return serverData.containsKey(key) ? (Integer) serverData.get(key) : defaultValue;
	}

	public double getServerDouble(String key) {
		return (Double) serverData.get(key);
	}

	public double getServerDouble(String key, double defaultValue) {
		return serverData.containsKey(key) ? (Double) serverData.get(key) : defaultValue;
	}

	public boolean containsServerKey(String key) {
		return serverData.containsKey(key);
	}

	public PageResult putServerValue(String key, Object value) {
		serverData.put(key, value);
		return this;
	}

	public boolean hasHtml() {
		// Only null counts as missing here, unlike hasPath and hasTitle. An empty string passed to
		// setHtml still makes this true.
		return html != null;
	}

	public PageResult setHtml(String html) {
		this.html = html;
		return this;
	}

	public String getHtml() {
		return html;
	}

	public boolean hasPath() {
		return !StringUtil.isEmpty(path);
	}

	public String getPath() {
		return path;
	}

	public PageResult setPath(String path) {
		this.path = path;
		return this;
	}

	public boolean hasRedirectUrl() {
		return redirectUrl != null;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public PageResult setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
		return this;
	}

	public String[] getLoadHandlers() {
		// Returns an empty array instead of null when no handler list exists yet.
		return loadHandlers == null ? new String[0] : ArrayUtil.toStringArray(loadHandlers);
	}

	public PageResult setLoadHandlers(String... loadHandlers) {
		this.loadHandlers = ListUtil.toList(loadHandlers);
		return this;
	}

	public PageResult addLoadHandlers(String... loadHandlers) {
		// Appends at the end. The insert index is the current size, or 0 when no list exists yet.
		return addLoadHandlers(this.loadHandlers == null ? 0 : this.loadHandlers.size(), loadHandlers);
	}

	public PageResult addLoadHandlers(int index, String... loadHandlers) {
		// An empty varargs array leaves the list untouched. Empty strings are filtered out before
		// insertion. The index must lie between 0 and the current size, or addAll throws
		// IndexOutOfBoundsException. Example: with [a, b], addLoadHandlers(0, "c", "") gives [c,
		// a, b].
		if (!ArrayUtil.isEmpty(loadHandlers)) {
			if (this.loadHandlers == null) {
				this.loadHandlers = new ArrayList<String>();
			}
			List<String> list = new ArrayList<String>();
			for (String handler : loadHandlers) {
				if (!StringUtil.isEmpty(handler)) {
					list.add(handler);
				}
			}
			this.loadHandlers.addAll(index, list);
		}
		return this;
	}

	public boolean hasLoadHandlerHtml() {
		return loadHandlers != null && !loadHandlers.isEmpty();
	}

	public String getLoadHandlerHtml() {
		StringBuilder sb = new StringBuilder();
		if (loadHandlers != null && !loadHandlers.isEmpty()) {
			// All handlers share one script element, and each gets its own window load listener,
			// so they run in list order after the page loads. Each name is HTML-escaped and placed
			// inside a single-quoted string passed to Jui.util.execute.
			sb.append("\n\t\t<script>");
			for (String handler : loadHandlers) {
				sb.append("\n\t\t\twindow.addEventListener('load', function(){");
				sb.append("Jui.util.execute('").append(StringUtil.escapeHtml(handler)).append("');");
				sb.append("});");
			}
			sb.append("\n\t\t</script>");
		}
		return sb.toString();
	}

	public String[] getScripts() {
		return scripts == null ? new String[0] : ArrayUtil.toStringArray(scripts);
	}

	public PageResult setScripts(String... scripts) {
		this.scripts = ListUtil.toList(scripts);
		return this;
	}

	public PageResult addScripts(String... scripts) {
		return addScripts(this.scripts == null ? 0 : this.scripts.size(), scripts);
	}

	public PageResult addScripts(int index, String... scripts) {
		if (!ArrayUtil.isEmpty(scripts)) {
			if (this.scripts == null) {
				this.scripts = new ArrayList<String>();
			}
			// Unlike addLoadHandlers, entries are inserted without filtering out empty strings.
			// The same 0-to-size index range applies.
			this.scripts.addAll(index, ListUtil.toList(scripts));
		}
		return this;
	}

	public boolean hasScriptHtml() {
		return scripts != null && !scripts.isEmpty();
	}

	public String getScriptHtml(ServletContext servletContext) {
		StringBuilder sb = new StringBuilder();
		if (scripts != null) {
			for (String script : scripts) {
				// A .css suffix selects ScriptHasher's CSS markup, and any other path gets its
				// script markup. Each entry goes on its own indented line.
				if (script.endsWith(".css")) {
					sb.append("\n\t\t").append(ScriptHasher.getCssHtml(servletContext, script));
				} else {
					sb.append("\n\t\t").append(ScriptHasher.getScriptHtml(servletContext, script));
				}
			}
		}
		return sb.toString();
	}

	public boolean hasHeadStartHtml() {
		return !StringUtil.isEmpty(headStartHtml);
	}

	public String getHeadStartHtml() {
		return headStartHtml;
	}

	public PageResult setHeadStartHtml(String headStartHtml) {
		this.headStartHtml = headStartHtml;
		return this;
	}

	public boolean hasHeadEndHtml() {
		return !StringUtil.isEmpty(headEndHtml);
	}

	public String getHeadEndHtml() {
		return headEndHtml;
	}

	public PageResult setHeadEndHtml(String headEndHtml) {
		this.headEndHtml = headEndHtml;
		return this;
	}

	public boolean hasTitle() {
		return !StringUtil.isEmpty(title);
	}

	public String getTitle() {
		return title;
	}

	public PageResult setTitle(String title) {
		this.title = title;
		return this;
	}

	public boolean isHtmlBoxExists() {
		return htmlBoxExists;
	}

	public PageResult setHtmlBoxExists(boolean htmlBoxExists) {
		this.htmlBoxExists = htmlBoxExists;
		return this;
	}

}
