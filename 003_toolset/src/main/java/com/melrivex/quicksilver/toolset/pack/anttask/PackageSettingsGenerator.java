/*
 * Builds settings.json in a config folder from the generated settings.temp and an optional JSON
 * string from the command line. The module list holds, in order, the first module of a Quicksilver
 * package's own settings, if one is given, then this project's module. That module is the custom
 * "module" object with name, version and buildTime from the generated file, and a custom "extract"
 * object is carried over as it is.
 */
package com.melrivex.quicksilver.toolset.pack.anttask;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSettingsGenerator {
	/**
	 * args[0] is the config folder; args[1] is custom settings JSON or the literal unreplaced Ant
	 * property.
	 */
	public static void main(String[] args) throws IOException, JSONException {
		if (args.length != 2) {
			throw new RuntimeException("invalid args length: length=2 is expected.");
		}

		// 读取自动生成的配置信息文件
		String configFolder = args[0];
		String tempFileText = FileUtil.readTextFile(new File(configFolder, "settings.temp"));
		// When the Ant property is not set, the placeholder text comes through unchanged, which
		// counts as no custom settings.
		boolean hasCustomSettings = !args[1].equals("${package.settings}");

		// 解析JSON
		JSONObject autoData = (JSONObject) JsonUtil.parse(StringUtil.replace(tempFileText, "\\", "/"));
		JSONObject customData = hasCustomSettings ? new JSONObject(args[1]) : new JSONObject();
		JSONObject extract = JsonUtil.getJsonObject(customData, "extract", null);

		// 取配置信息
		String moduleName = JsonUtil.getString(autoData, "module");
		String version = JsonUtil.getString(autoData, "version");
		String buildTime = JsonUtil.getString(autoData, "buildTime");
		String os = JsonUtil.getString(autoData, "os");
		String qsPackage = JsonUtil.getString(autoData, "quicksilver", null);

		JSONArray modules = new JSONArray();

		// 引入Quicksilver系统依赖包（变量${quicksilver.package}未被替换时跳过）
		if (!moduleName.equals("main") && qsPackage != null && !qsPackage.equals("${quicksilver.package}")) {
			String path = FileUtil.joinPath(qsPackage, os, "bin/config/settings.json");
			String qsSettingsText = FileUtil.readTextFile(path);
			JSONObject qsSettings = (JSONObject) JsonUtil.parse(qsSettingsText);
			JSONArray qsModules = qsSettings.getJSONArray("modules");
			// Only the first entry of that package's modules array is taken.
			JSONObject mainModule = qsModules.getJSONObject(0);
			modules.put(mainModule);
		}

		// 读取项目正式的配置信息
		JSONObject module = JsonUtil.getJsonObject(customData, "module", new JSONObject());
		module.put("name", moduleName);
		module.put("version", version);
		module.put("buildTime", buildTime);
		modules.put(module);

		// 生成最终的settings.json
		JSONObject settings = new JSONObject();
		settings.put("modules", modules);
		if (extract != null) {
			settings.put("extract", extract);
		}
		// Written with a four-space indent.
		FileUtil.writeTextFile(new File(configFolder, "settings.json"), settings.toString(4));
	}
}
