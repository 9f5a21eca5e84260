/*
 * Supplies a fixed list of six-digit hex colour strings, picked by index, and a fresh object of
 * default chart settings. The defaults share baseFontSize, animation, palette and
 * showPrintMenuItem with ChartJsonBuilder's constructor, but here integers and strings are mixed.
 */
package com.melrivex.quicksilver.chart.util;

import com.melrivex.common.basic.util.JsonUtil;

import org.json.JSONObject;

public class ChartUtil {
    private static final String[] COLORS = new String[]{"0000FF", "00FF00", "FF0000", "FF00FF", "FFFF00", "00007F", "007F00", "7F0000", "007F7F", "7F007F", "7F7F00", "007FFF", "00FF7F", "7F00FF", "7FFF00", "FF007F", "FF7F00", "00003F", "003F00", "3F0000", "003F3F", "3F003F", "3F3F00", "0000BF", "00BF00", "BF0000", "00BFBF", "BF00BF", "BFBF00", "003FFF", "00FF3F", "3F00FF", "3FFF00", "FF003F", "FF3F00", "00BFFF", "00FFBF", "BF00FF", "BFFF00", "FF00BF", "FFBF00", "003F7F", "007F3F", "3F007F", "3F7F00", "7F003F", "7F3F00", "00BF7F", "007FBF", "BF007F", "BF7F00", "7F00BF", "7FBF00", "003FBF", "00BF3F", "3F00BF", "3FBF00", "BF003F", "BF3F00"};

    public ChartUtil() {
    }

    /**
     * Valid indexes are 0 to 58. An index of 59 or more returns null, and a negative index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getColor(int index) {
        return index < COLORS.length ? COLORS[index] : null;
    }

    /**
     * Returns a new object on each call, so callers may modify it.
     */
    public static JSONObject getDefaultChartDefinition() {
        JSONObject chart = new JSONObject();
        JsonUtil.put(chart, "canvasBorderThickness", 1);
        JsonUtil.put(chart, "showShadow", 0);
        JsonUtil.put(chart, "showValues", 0);
        JsonUtil.put(chart, "anchorRadius", 2);
        JsonUtil.put(chart, "animation", 1);
        JsonUtil.put(chart, "useRoundEdges", 1);
        JsonUtil.put(chart, "baseFontSize", "12");
        JsonUtil.put(chart, "palette", "2");
        JsonUtil.put(chart, "showPrintMenuItem", 0);
        JsonUtil.put(chart, "decimals", 2);
        JsonUtil.put(chart, "formatNumberScale", 0);
        return chart;
    }
}
