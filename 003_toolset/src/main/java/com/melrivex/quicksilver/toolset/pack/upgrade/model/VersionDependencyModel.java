/*
 * Holds one entry of the versionDependencies setting: the required module name and an optional
 * minimum SQL version, which is null when its key is absent.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.model;

import com.melrivex.common.basic.util.JsonUtil;

import org.json.JSONObject;

public class VersionDependencyModel {

    private String module;

    private String minSqlVersion;

    public VersionDependencyModel(JSONObject json) {
        this.module = JsonUtil.getString(json, "module");
        this.minSqlVersion = JsonUtil.getString(json, "minSqlVersion", null);
    }

    public String getModule() {
        return module;
    }

    public String getMinSqlVersion() {
        return minSqlVersion;
    }
}
