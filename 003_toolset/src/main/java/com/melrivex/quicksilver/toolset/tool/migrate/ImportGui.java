package com.melrivex.quicksilver.toolset.tool.migrate;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ImportContext;
import com.melrivex.quicksilver.toolset.tool.migrate.shell.ImportWindow;

/**
 * The main class to run import tool in graphic mode.
 * 
 * 
 */
public class ImportGui {
    /**
     * Classpath resource path, not a file system path.
     */
    public static final String LOGO = "com/melrivex/quicksilver/toolset/tool/migrate/image/Import.png";

    /**
     * The main method to start the import window.
     * 
     * @param args
     *            Default arguments which is ignored.
     */
    public static void main(String[] args) {
        try {
            String toolPath = PathUtil.getToolPath();
            // Logging is set up first so that any later startup failure can be logged.
            LogUtil.initialize(toolPath, "Import");
            // Texts must be loaded before the window builds its controls.
            I18nUtil.initialize();
            String environmentPath = PathUtil.getEnvironmentPath();
            ImportContext context = new ImportContext(environmentPath);
            new ImportWindow(context).open();
        } catch (Exception e) {
            LogUtil.error("Failed to open the import window.", e);
            e.printStackTrace();
            // Any startup failure ends the process with status 1.
            StarterUtil.stop(1);
        }
    }
}
