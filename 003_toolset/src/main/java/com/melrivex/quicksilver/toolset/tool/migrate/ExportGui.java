/*
 * Starts the export tool in graphical mode: it sets up logging under the tool path with the name
 * "Export", initializes message text, builds an export context from the environment path and opens
 * the export window. Any exception during this start is logged, printed and ends the process
 * through StarterUtil.stop.
 */
package com.melrivex.quicksilver.toolset.tool.migrate;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.tool.migrate.model.ExportContext;
import com.melrivex.quicksilver.toolset.tool.migrate.shell.ExportWindow;

/**
 * The main class to run export tool in graphic mode.
 * 
 * 
 */
public class ExportGui {
    public static final String LOGO = "com/melrivex/quicksilver/toolset/tool/migrate/image/Export.png";
    public static final int FORM_LABEL_WIDTH = 100;
    public static final int FORM_CONTROL_WIDTH = 350;

    /**
     * The main method to start the export window.
     * 
     * @param args
     *            Default arguments which is ignored.
     */
    public static void main(String[] args) {
        // These steps run in order, so the context and window are only built after logging and
        // message text are initialized.
        try {
            String toolPath = PathUtil.getToolPath();
            LogUtil.initialize(toolPath, "Export");
            I18nUtil.initialize();
            String environmentPath = PathUtil.getEnvironmentPath();
            ExportContext context = new ExportContext(environmentPath);
            new ExportWindow(context).open();
        } catch (Exception e) {
            LogUtil.error("Failed to open the export window.", e);
            e.printStackTrace();
            // A nonzero status of 1 signals that the window could not be opened.
            StarterUtil.stop(1);
        }
    }
}
