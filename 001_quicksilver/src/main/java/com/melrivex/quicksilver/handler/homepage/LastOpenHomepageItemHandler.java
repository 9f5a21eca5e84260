/*
 * Renders the homepage item that lists recently opened entries. The constructor fetches the list
 * data once from the query schema service, and both the content height and the visibility come
 * from that array. getContentHtml writes a script that creates a client list, wires its
 * double-click handler, loads the column titles at once and loads the rows on window load.
 * getToolBarJson supplies a name label with View and Refresh buttons.
 */
package com.melrivex.quicksilver.handler.homepage;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.query.QuerySchemaHome;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastOpenHomepageItemHandler extends BaseHomepageItemHandler {
	private JSONArray dataJson = null;

	public LastOpenHomepageItemHandler(ServiceContext sc, HomepageItemModel item) {
		super(sc, item);
		dataJson = QuerySchemaHome.getService().getHomepageLastOpenListDataJson(sc);
	}

	@Override
	public int getContentHeight() {
		// One header row plus at least one data row at 25 each: no rows gives (1 + 1) * 25 = 50,
		// and four rows give (1 + 4) * 25 = 125.
		return (1 + Math.max(1, dataJson.length())) * 25;
	}

	/**
	 * Describes two InputBox columns, Type at width 80 and Name at width 100, with rows keyed by
	 * the Id field and named by Name. Column titles come from the text resources.
	 */
	private static JSONObject getTitleJson() {
		JSONArray fieldsJson = new JSONArray();
		JSONObject object = new JSONObject();
		JsonUtil.put(object, "name", "Type");
		JsonUtil.put(object, "title", TextResourceHome.getText("Qs.Homepage.LastOpen.Type"));
		JsonUtil.put(object, "control", "InputBox");
		JsonUtil.put(object, "width", 80);
		fieldsJson.put(object);

		object = new JSONObject();
		JsonUtil.put(object, "name", "Name");
		JsonUtil.put(object, "title", TextResourceHome.getText("Qs.Homepage.LastOpen.Name"));
		JsonUtil.put(object, "control", "InputBox");
		JsonUtil.put(object, "width", 100);
		fieldsJson.put(object);

		JSONObject titleJson = new JSONObject();
		JsonUtil.put(titleJson, "keyField", "Id");
		JsonUtil.put(titleJson, "nameField", "Name");
		JsonUtil.put(titleJson, "fields", fieldsJson);

		return titleJson;
	}

	@Override
	public String getContentHtml() {
		String item = "Homepage.items['" + getItemId() + "']";
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("<script>\n");
		sb.append("\t").append(item)
				.append(".list = Jui.option.List.create({showRowNumber:false,multiSelect:false,multiPage:false});\n");
		sb.append("\t").append(item).append(".list.ondoubleclick = Homepage.doLastOpenItemDoubleClick;\n");
		sb.append("\t").append(item).append(".list.loadTitle(").append(getTitleJson()).append(");\n");
		sb.append("\tJui.event.attach(window, 'load', function(){\n");
		// The fetched array is written straight into the script as JSON text, so the rows shown
		// are the ones fetched when the handler was built.
		sb.append("\t\t").append(item).append(".list.loadData(").append(dataJson).append(")");
		sb.append("\t});\n");
		sb.append("</script>\n");

		return sb.toString();
	}

	@Override
	public JSONObject getToolBarJson() {
		JSONArray left = new JSONArray();
		JSONObject item = new JSONObject();
		JsonUtil.put(item, "control", "Label");
		JsonUtil.put(item, "text", getItem().getName());
		left.put(item);

		JSONArray right = new JSONArray();
		item = new JSONObject();
		JsonUtil.put(item, "control", "Button");
		JsonUtil.put(item, "icon", "quicksilver/image/16/Open.png");
		JsonUtil.put(item, "text", TextResourceHome.getText("Public.View"));
		JsonUtil.put(item, "onclick", "Homepage.doLastOpenItemOpen");
		right.put(item);
		item = new JSONObject();
		JsonUtil.put(item, "control", "Button");
		JsonUtil.put(item, "icon", "quicksilver/image/16/Refresh.png");
		JsonUtil.put(item, "text", TextResourceHome.getText("Public.Refresh"));
		JsonUtil.put(item, "onclick", "Homepage.doLastOpenItemRefresh");
		right.put(item);

		JSONObject json = new JSONObject();
		JsonUtil.put(json, "left", left);
		JsonUtil.put(json, "right", right);

		return json;
	}

	@Override
	public boolean isContentVisible() {
		// Hides the content when there are no rows, even though getContentHeight still reserves
		// room for one.
		return dataJson.length() > 0;
	}

}
