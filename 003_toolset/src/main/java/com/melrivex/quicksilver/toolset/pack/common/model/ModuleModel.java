/*
 * Holds the name, version and build time read from one JSON object; PackContext builds one of
 * these for each element of the settings modules array.
 */
package com.melrivex.quicksilver.toolset.pack.common.model;

import com.melrivex.common.basic.util.JsonUtil;

import org.json.JSONObject;

public class ModuleModel {
	public static final String MAIN = "main";

	private String name;
	private String version;
	private String buildTime;

	/**
	 * Reads the three string fields once, and nothing in this class changes them afterwards.
	 */
	public ModuleModel(JSONObject json) {
		this.name = JsonUtil.getString(json, "name");
		this.version = JsonUtil.getString(json, "version");
		this.buildTime = JsonUtil.getString(json, "buildTime");
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getBuildTime() {
		return buildTime;
	}

}
