/*
 * Builds the parameter map for an extraction by loading common parameters from the package's
 * bin/config/parameter.xml and then overriding selected keys with values from the "extract" object
 * of the inherited settings. It also holds the extraction window for other code to reach, and
 * reports whether a WildFly server is bundled in the package.
 */
package com.melrivex.quicksilver.toolset.pack.extract.model;

import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.toolset.common.util.ParameterUtil;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;
import com.melrivex.quicksilver.toolset.pack.extract.shell.ExtractWindow;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentException;
import org.json.JSONObject;

public class ExtractContext extends PackContext {

	/**
	 * Maps each install parameter key to the key in the "extract" settings that may override it.
	 */
	private static final Map<String, String> attributeMap = new HashMap<String, String>();

	static {
		attributeMap.put("Ets.Install.AppName", "appName");
		attributeMap.put("Ets.Install.ProductName", "productName");
		attributeMap.put("Ets.Install.ServiceName", "serviceName");

		attributeMap.put("Ets.Install.Port.Http", "httpPort");
		attributeMap.put("Ets.Install.Port.Https", "httpsPort");
		attributeMap.put("Ets.Install.Port.Ajp", "ajpPort");
		attributeMap.put("Ets.Install.Port.Shutdown", "shutdownPort");
	}

	public ExtractContext(String packagePath) throws DocumentException {
		super(packagePath);

		// load common parameters from parameter files
		String commonParamFile = getPackagePath("bin/config/parameter.xml");
		Map<String, String> parameters = ParameterUtil.load(commonParamFile);

		// override parameters with the "extract" settings
		JSONObject extract = JsonUtil.getJsonObject(settings, "extract");
		for (Map.Entry<String, String> entry : attributeMap.entrySet()) {
			String key = entry.getKey();
			String jsonKey = entry.getValue();
			// Only keys present in the settings replace the loaded values; for example
			// {"httpPort":"8080"} sets Ets.Install.Port.Http to 8080 and leaves the other keys as
			// loaded.
			if (extract.has(jsonKey)) {
				parameters.put(key, JsonUtil.getString(extract, jsonKey));
			}
		}

		// update parameters
		setParameters(parameters);
	}

	private ExtractWindow window;

	@Override
	public ExtractWindow getWindow() {
		return window;
	}

	public void setWindow(ExtractWindow window) {
		this.window = window;
	}

	/**
	 * True only when the bundled server's README file exists in the package.
	 */
	public boolean isServerSelectable() {
		File file = getPackageFile("server/wildfly/home/wildfly/README.txt");
		return file.exists();
	}
}
