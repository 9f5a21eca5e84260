/*
 * Shared state for one packaging or install run. The constructor reads bin/config/settings.json
 * under the package path and builds the module list. Install settings live in one parameter map
 * keyed by names such as Ets.Install.ServerType, and the setters for server type, deploy mode and
 * report solution write into that map. loadServerProperty needs the server type to be set first;
 * it then stores the server version and directory as parameters, and the extension and deploy
 * directory helpers depend on it having run. Subclasses supply the window, and when there is none,
 * messages go to standard output.
 */
package com.melrivex.quicksilver.toolset.pack.common.model;

import com.melrivex.common.advanced.db.config.DataSourceConfig;
import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.common.basic.util.StringUtil;
import com.melrivex.quicksilver.toolset.pack.common.form.ExecuteForm;
import com.melrivex.quicksilver.toolset.pack.common.shell.PackWindow;
import com.melrivex.quicksilver.toolset.pack.common.util.SqlExecutionContext;
import com.melrivex.quicksilver.toolset.tool.common.util.ConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PackContext {
	private Element configXmlRoot = null;
	private String packagePath;
	private String installPath;
	private Map<String, String> parameters = new HashMap<String, String>();
	private ServerPropertyModel serverProperty;
	private List<String[]> homeFolderMapping;
	private List<String[]> webFolderMapping;
	private List<ModuleModel> modules = new ArrayList<ModuleModel>();
	protected JSONObject settings;
	private DataSourceConfig dsConfig;
	private SqlExecutionContext sqlExecutionContext;

	/**
	 * packagePath is assigned first because getPackageFile resolves the settings file against it;
	 * each element of the modules array becomes a ModuleModel, in array order.
	 */
	public PackContext(String packagePath) {
		this.packagePath = packagePath;
		this.settings = ConfigUtil.loadSettingsJson(getPackageFile("bin/config/settings.json"));
		JSONArray modules = JsonUtil.getJsonArray(settings, "modules");
		for (int i = 0; i < modules.length(); i++) {
			this.modules.add(new ModuleModel(JsonUtil.getJsonObject(modules, i)));
		}
	}

	public String getPackagePath() {
		return packagePath;
	}

	public String getInstallPath() {
		return installPath;
	}

	/**
	 * Keeps the field and the Ets.Install.Path parameter in step, so code that reads either one
	 * sees the same value.
	 */
	public void setInstallPath(String installPath) {
		this.installPath = installPath;
		setParameter("Ets.Install.Path", installPath);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Replaces the whole map, then writes the current install path into it again so the new map
	 * still carries Ets.Install.Path. The caller's map object is stored and written to, not
	 * copied.
	 */
	public void setParameters(Map<String, String> parameters) {
		this.parameters = parameters;
		setParameter("Ets.Install.Path", installPath);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public ServerPropertyModel getServerProperty() {
		return serverProperty;
	}

	/**
	 * Example: server type MyServer is lowercased to myserver, so the description is read from
	 * server/myserver/description.xml under the package path. If loadFromFile throws, the field
	 * and both parameters keep their old values.
	 */
	public void loadServerProperty() {
		String serverType = getParameter("Ets.Install.ServerType").toLowerCase();
		String path = getPackagePath("server", serverType, "description.xml");
		serverProperty = ServerPropertyModel.loadFromFile(path);
		setParameter("Ets.Install.ServerVersion", serverProperty.getVersion());
		setParameter("Ets.Install.ServerDirectory", serverProperty.getDirectory());
	}

	/**
	 * Joins the parts and prefixes them with packagePath unless it is empty. With an empty package
	 * path the relative result resolves against the working directory once it is wrapped in a
	 * File.
	 */
	public String getPackagePath(String... paths) {
		String path = FileUtil.joinPath(paths);
		if (!StringUtil.isEmpty(packagePath)) {
			return FileUtil.joinPath(packagePath, path);
		}
		return path;
	}

	public File getPackageFile(String... path) {
		return new File(getPackagePath(path));
	}

	/**
	 * Unlike getPackagePath, this has no empty check, so the result relies on setInstallPath
	 * having been called.
	 */
	public String getInstallPath(String... paths) {
		String path = FileUtil.joinPath(paths);
		return FileUtil.joinPath(installPath, path);
	}

	public File getInstallFile(String... path) {
		return new File(getInstallPath(path));
	}

	public String getAppName() {
		return getParameter("Ets.Install.AppName");
	}

	public String getServerType() {
		return getParameter("Ets.Install.ServerType");
	}

	public void setServerType(String serverType) {
		setParameter("Ets.Install.ServerType", serverType);
	}

	public String getDeployMode() {
		return getParameter("Ets.Install.DeployMode");
	}

	public void setDeployMode(String deployMode) {
		setParameter("Ets.Install.DeployMode", deployMode);
	}

	public String getReportSolution() {
		return getParameter("Ets.Install.ReportSolution");
	}

	public void setReportSolution(String reportSolution) {
		setParameter("Ets.Install.ReportSolution", reportSolution);
	}

	/**
	 * Combines the install path, the server directory from description.xml, a fixed extension
	 * folder and the app name parameter, so loadServerProperty must have run.
	 */
	public String getExtensionDirectory() {
		return FileUtil.joinPath(installPath, serverProperty.getDirectory(), "extension", getAppName());
	}

	public String getDeployDirectory() {
		return FileUtil.joinPath(installPath, serverProperty.getDeployDirectory());
	}

	public abstract PackWindow getWindow();

	/**
	 * getWindow returns null in console runs (see isGui), so call this only when a window exists.
	 */
	public ExecuteForm getForm() {
		return getWindow().getExecuteForm();
	}

	public Element getConfigXmlRoot() {
		return configXmlRoot;
	}

	public void setConfigXmlRoot(Element configXmlRoot) {
		this.configXmlRoot = configXmlRoot;
	}

	public List<String[]> getHomeFolderMapping() {
		return homeFolderMapping;
	}

	public void setHomeFolderMapping(List<String[]> homeFolderMapping) {
		this.homeFolderMapping = homeFolderMapping;
	}
	/**
	 * Appends to the list passed to setHomeFolderMapping; each entry is a two-element source and
	 * destination pair.
	 */
	public void addHomeFolderMapping(String src, String dest) {
		homeFolderMapping.add(new String[] {src, dest});
	}
	public List<String[]> getWebFolderMapping() {
		return webFolderMapping;
	}

	public void setWebFolderMapping(List<String[]> webFolderMapping) {
		this.webFolderMapping = webFolderMapping;
	}

	public List<ModuleModel> getModules() {
		return modules;
	}

	public DataSourceConfig getDsConfig() {
		return dsConfig;
	}

	/**
	 * Builds a new SqlExecutionContext from this context on every call and assigns the field
	 * directly rather than going through setSqlExecutionContext.
	 */
	public void setDsConfig(DataSourceConfig dsConfig) {
		this.dsConfig = dsConfig;
		sqlExecutionContext = new SqlExecutionContext(this);
	}

	public SqlExecutionContext getSqlExecutionContext() {
		return sqlExecutionContext;
	}

	/**
	 * Passing the same instance does nothing. Otherwise the old context's default connection is
	 * cleared before it is replaced, and null is accepted as the new value.
	 */
	public void setSqlExecutionContext(SqlExecutionContext sqlExecutionContext) {
		if (this.sqlExecutionContext != sqlExecutionContext) {
			if (this.sqlExecutionContext != null) {
				this.sqlExecutionContext.setDefaultConnection(null);
			}
			this.sqlExecutionContext = sqlExecutionContext;
		}
	}

	public boolean isGui() {
		if (getWindow() != null) {
			return true;
		}
		return false;
	}

	/**
	 * In GUI mode the text goes to the execute form's label; otherwise it is printed on its own
	 * line.
	 */
	public void showMessage(String message) {
		if (isGui()) {
			getForm().setLabelText(message, true);
		} else {
			System.out.println(message);
		}
	}

	/**
	 * Only the presence of an extract key in the settings counts; its value is never examined.
	 */
	public boolean isSupportExtract() {
		if (settings != null && settings.has("extract")) {
			return true;
		}
		return false;
	}
}
