/*
 * Renders a homepage tile that embeds a report in an iframe. The report id is read from the
 * homepage item at construction. The template file and default parameters are looked up each time
 * getContentHtml runs. The emitted script stores these on the tile's Homepage.items entry and
 * waits for the window load event before calling Homepage.loadReport. The toolbar holds an expand
 * link and a refresh button.
 */
package com.melrivex.quicksilver.handler.homepage;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.base.type.DaoContext;
import com.melrivex.quicksilver.base.type.ServiceContext;
import com.melrivex.quicksilver.chart.util.ChartReportUtil;
import com.melrivex.quicksilver.homepage.model.HomepageItemModel;
import com.melrivex.quicksilver.i18n.TextResourceHome;
import com.melrivex.quicksilver.report.ReportHome;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportHomepageItemHandler extends BaseHomepageItemHandler {
    private UUID reportId = null;

    public ReportHomepageItemHandler(ServiceContext sc, HomepageItemModel item) {
        super(sc, item);
        this.reportId = item.getReportId();
    }

    @Override
    public String getContentHtml() {
        ServiceContext sc = getServiceContext();
        DaoContext dc = sc.getDaoContext();

        // Default parameter values for this report under the report unit, as JSON. They are
        // embedded below as an object literal, not a quoted string.
        JSONObject parameters = ChartReportUtil.getDefaultParameterJson(sc, ReportHome.UNIT_ID, reportId);
        // getItem must find the report, because getTemplateFile is called on its result directly.
        String templateFile = ReportHome.getDao().getItem(dc, reportId).getTemplateFile();

        String item = "Homepage.items['" + getItemId() + "']";
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("<iframe style='width:100%;height:100%' frameborder=0");
        sb.append(" id='").append(reportId).append("'></iframe>\n");
        sb.append("<script>\n");
        sb.append("\t").append(item).append(".reportId = '").append(reportId).append("';\n");
        sb.append("\t").append(item).append(".templateFile = '").append(templateFile).append("';\n");
        sb.append("\t").append(item).append(".parameters = ").append(parameters).append(";\n");
        // loadReport is attached to window load rather than called inline. The iframe and the
        // properties set above therefore all exist before it runs.
        sb.append("\tJui.event.attach(window, 'load', function(){\n");
        sb.append("\t\t").append("Homepage.loadReport(").append(item).append(");");
        sb.append("\t});\n");
        sb.append("</script>\n");
        return sb.toString();
    }

    @Override
    public JSONObject getToolBarJson() {
        // The left side is a single link with the item name that expands the tile. Unlike the list
        // tiles, there is no Count label.
        JSONArray left = new JSONArray();
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "control", "Link");
        JsonUtil.put(item, "text", getItem().getName());
        JsonUtil.put(item, "onclick", "Homepage.doReportItemExpand");
        left.put(item);

        JSONArray right = new JSONArray();
        item = new JSONObject();
        JsonUtil.put(item, "control", "Button");
        JsonUtil.put(item, "icon", "quicksilver/image/16/Refresh.png");
        JsonUtil.put(item, "text", TextResourceHome.getText("Public.Refresh"));
        JsonUtil.put(item, "onclick", "Homepage.doReportItemRefresh");
        right.put(item);

        JSONObject json = new JSONObject();
        JsonUtil.put(json, "left", left);
        JsonUtil.put(json, "right", right);
        return json;
    }

}
