/*
 * Upgrade state on top of PackContext. At construction it reads the optional
 * upgrade.versionDependencies list from the loaded settings into VersionDependencyModel objects,
 * and it holds the window of the wizard. Setting the install path also loads parameters from the
 * package and the installation, loads the server property and publishes the home, extension and
 * config directories as qs.directory system properties.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade.model;

import com.melrivex.common.basic.util.FileUtil;
import com.melrivex.common.basic.util.JsonUtil;
import com.melrivex.quicksilver.toolset.common.util.ParameterUtil;
import com.melrivex.quicksilver.toolset.pack.common.model.PackContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.shell.UpgradeWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeContext extends PackContext {

    private List<VersionDependencyModel> versionDependencies = new ArrayList<VersionDependencyModel>();

    /**
     * Null until setWindow is called; getWindow returns it as is.
     */
    private UpgradeWindow window;

    public UpgradeContext(String packagePath) throws DocumentException {
        super(packagePath);
        // A missing "upgrade" object falls back to an empty one; the array is read with false and
        // checked for null, and a null array leaves the list empty.
        JSONObject upgradeSettings = JsonUtil.getJsonObject(this.settings, "upgrade", new JSONObject());
        JSONArray dependencies = JsonUtil.getJsonArray(upgradeSettings, "versionDependencies", false);
        if (dependencies != null) {
            for (int i = 0; i < dependencies.length(); i++) {
                JSONObject dependency = JsonUtil.getJsonObject(dependencies, i);
                this.versionDependencies.add(new VersionDependencyModel(dependency));
            }
        }
    }

    public List<VersionDependencyModel> getVersionDependencies() {
        return versionDependencies;
    }

    @Override
    public UpgradeWindow getWindow() {
        return window;
    }

    public void setWindow(UpgradeWindow window) {
        this.window = window;
    }

    @Override
    public void setInstallPath(String installPath) {
        super.setInstallPath(installPath);

        // Two parameter files feed ParameterUtil.load: the package's bin/config/parameter.xml and
        // the installation's tool/config/parameter.xml, e.g. /opt/qs/tool/config/parameter.xml for
        // install path /opt/qs.
        String commonParamFile = getPackagePath("bin", "config", "parameter.xml");
        String localParamFile = FileUtil.joinPath(this.getInstallPath(), "tool", "config", "parameter.xml");
        Map<String, String> parameters = ParameterUtil.load(commonParamFile, localParamFile);
        this.setParameters(parameters);

        this.loadServerProperty();
        String extensionDir = this.getExtensionDirectory();

        // qs.directory.home takes the argument as given, and qs.directory.config is the extension
        // directory plus config.
        System.setProperty("qs.directory.home", installPath);
        System.setProperty("qs.directory.extension", extensionDir);
        System.setProperty("qs.directory.config", FileUtil.joinPath(extensionDir, "config"));
    }

}
