/*
 * Builds a chart description as one JSON object in stages: a chart object of display settings, a
 * categories array whose first element holds the labels, and a dataset array of named series. The
 * constructor seeds the settings. Every later call mutates the same object that getJson returns,
 * so changes made after getJson still reach the caller.
 */
package com.melrivex.quicksilver.chart.util;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.i18n.TextResourceHome;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChartJsonBuilder {
    private JSONObject json;

    /**
     * Each setting is stored as a string. The two text values come from TextResourceHome lookups
     * by key.
     */
    public ChartJsonBuilder() {
        this.json = new JSONObject();
        this.setProperty("baseFontSize", "12");
        this.setProperty("animation", "1");
        this.setProperty("palette", "2");
        this.setProperty("showPrintMenuItem", "0");
        this.setProperty("aboutMenuItemLabel", TextResourceHome.getText("Qs.Chart.AboutMenuLabel"));
        this.setProperty("aboutMenuItemLink", "n-" + TextResourceHome.getText("Qs.System.CompanyHomepage"));
    }

    public JSONObject getJson() {
        return this.json;
    }

    /**
     * Appends to element 0 of categories, creating that wrapper on first use. Returns the new item
     * so callers can add keys to it.
     */
    public JSONObject addCategory(String label) {
        JSONArray categories = this.json.optJSONArray("categories");
        if (categories == null) {
            categories = new JSONArray();
            categories.put(JsonUtil.put(new JSONObject(), "category", new JSONArray()));
            JsonUtil.put(this.json, "categories", categories);
        }

        JSONArray category = JsonUtil.getJsonObject(categories, 0).optJSONArray("category");
        JSONObject item = new JSONObject();
        JsonUtil.put(item, "label", label);
        category.put(item);
        return item;
    }

    /**
     * Replaces any existing categories, which drops labels added earlier by addCategory. A null
     * array throws NullPointerException on labels.length.
     */
    public JSONArray setCategories(String[] labels) {
        JSONArray category = new JSONArray();
        String[] arr = labels;
        int len = labels.length;

        for(int i = 0; i < len; ++i) {
            String label = arr[i];
            category.put(JsonUtil.put(new JSONObject(), "label", label));
        }

        JSONArray categories = new JSONArray();
        categories.put(JsonUtil.put(new JSONObject(), "category", category));
        JsonUtil.put(this.json, "categories", categories);
        return category;
    }

    /**
     * Appends one series. Each value is stored through string concatenation, so 3 becomes "3.0"
     * and 0.5 becomes "0.5".
     */
    public JSONObject addDataSet(String seriesName, double[] values) {
        JSONArray dataset = this.json.optJSONArray("dataset");
        if (dataset == null) {
            dataset = new JSONArray();
            JsonUtil.put(this.json, "dataset", dataset);
        }

        JSONArray data = new JSONArray();
        double[] arr = values;
        int len = values.length;

        for(int i = 0; i < len; ++i) {
            double value = arr[i];
            data.put(JsonUtil.put(new JSONObject(), "value", value + ""));
        }

        JSONObject item = new JSONObject();
        JsonUtil.put(item, "seriesName", seriesName);
        JsonUtil.put(item, "data", data);
        dataset.put(item);
        return item;
    }

    /**
     * Creates the chart object on the first call, so the constructor's first setProperty builds
     * it.
     */
    public void setProperty(String name, String value) {
        JSONObject chart = this.json.optJSONObject("chart");
        if (chart == null) {
            chart = new JSONObject();
            JsonUtil.put(this.json, "chart", chart);
        }

        JsonUtil.put(chart, name, value);
    }
}
