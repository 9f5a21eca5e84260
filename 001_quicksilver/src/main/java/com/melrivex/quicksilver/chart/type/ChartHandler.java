/*
 * Declares the single operation every chart handler offers: producing the chart's JSON payload.
 */
package com.melrivex.quicksilver.chart.type;

import org.json.JSONObject;

public interface ChartHandler {

    JSONObject getJson();

}
