/*
 * Renders a chart homepage item. The constructor loads the chart named by the item's chart id.
 * getContentHtml then emits an inline script that records the chart id and optional unit code on
 * the client-side Homepage.items entry and calls Homepage.loadChart once the window has loaded.
 * getToolBarJson offers an expand link labelled with the item name and a refresh button.
 */
package com.melrivex.quicksilver.handler.homepage;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.ChartHome;
import com.melrivex.quicksilver.chart.model.ChartModel;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.unit.UnitHome;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartHomepageItemHandler extends BaseHomepageItemHandler {
	private ChartModel chart = null;

	public ChartHomepageItemHandler(ServiceContext sc, HomepageItemModel item) {
		super(sc, item);

		DaoContext dc = sc.getDaoContext();
		// Loaded once here and read by getContentHtml, so the chart must exist when the handler is
		// built.
		chart = ChartHome.getDao().getItem(dc, item.getChartId());
	}

	@Override
	public String getContentHtml() {
		DaoContext dc = super.getServiceContext().getDaoContext();
		String item = "Homepage.items['" + getItemId() + "']";
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("<script>\n");
		sb.append("\t").append(item).append(".chartId = '").append(chart.getId()).append("';\n");

		// The unit code is looked up and written only when the chart has a unit; for a chart
		// without one, the script sets chartId alone.
		if (chart.getUnitId() != null) {
			String unitCode = UnitHome.getDao().getItem(dc, chart.getUnitId()).getCode();
			sb.append("\t").append(item).append(".unitCode = '").append(unitCode).append("';\n");
		}

		sb.append("\tJui.event.attach(window, 'load', function(){\n");
		sb.append("\t\t").append("Homepage.loadChart(").append(item).append(");");
		sb.append("\t});\n");
		sb.append("</script>\n");

		return sb.toString();
	}

	@Override
	public JSONObject getToolBarJson() {
		JSONArray left = new JSONArray();
		JSONObject item = new JSONObject();
		JsonUtil.put(item, "control", "Link");
		JsonUtil.put(item, "text", getItem().getName());
		JsonUtil.put(item, "onclick", "Homepage.doChartItemExpand");
		left.put(item);

		JSONArray right = new JSONArray();
		item = new JSONObject();
		JsonUtil.put(item, "control", "Button");
		JsonUtil.put(item, "icon", "quicksilver/image/16/Refresh.png");
		JsonUtil.put(item, "text", TextResourceHome.getText("Public.Refresh"));
		JsonUtil.put(item, "onclick", "Homepage.doChartItemRefresh");
		right.put(item);

		JSONObject json = new JSONObject();
		JsonUtil.put(json, "left", left);
		JsonUtil.put(json, "right", right);

		return json;
	}

}
