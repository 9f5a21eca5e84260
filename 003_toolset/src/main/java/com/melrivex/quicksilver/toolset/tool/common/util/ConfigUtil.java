/*
 * Static helpers that locate a tool's configuration from the install's home directory and read
 * JSON settings files.
 */
package com.melrivex.quicksilver.toolset.tool.common.util;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.toolset.common.util.ParameterUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class ConfigUtil
{
  public static String getDataSourceFile(String homeDirectory)
  {
    return FileUtil.joinPath(new String[] { getExtensionDirectory(homeDirectory), "config", "datasource.xml" });
  }

  public static String getExtensionDirectory(String homeDirectory)
  {
    // Example: home /opt/q, with ServerDirectory "server" and AppName "app" in
    // /opt/q/tool/config/parameter.xml, yields /opt/q/server/extension/app.
    String parameterFilePath = FileUtil.joinPath(new String[] { homeDirectory, "tool", "config", "parameter.xml" });
    Map<String, String> parameters = ParameterUtil.load(parameterFilePath);
    String serverDirectory = parameters.get("Ets.Install.ServerDirectory");
    String appName = parameters.get("Ets.Install.AppName");
    return FileUtil.joinPath(new String[] { homeDirectory, serverDirectory, "extension", appName });
  }

  public static JSONObject loadSettingsJson(File file)
  {
    String text = FileUtil.readTextFile(file);
    // The cast throws ClassCastException when the file's top level is not a JSON object.
    return (JSONObject)JsonUtil.parse(text);
  }
}
