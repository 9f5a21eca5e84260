/*
 * Graphical entry point for the upgrade: sets up logging and translated texts from the bin folder,
 * builds an UpgradeContext for the package path and opens an UpgradeWindow on it. Any exception
 * during startup is logged when possible, printed, and ends the process with status 1.
 */
package com.melrivex.quicksilver.toolset.pack.upgrade;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.pack.upgrade.model.UpgradeContext;
import com.melrivex.quicksilver.toolset.pack.upgrade.shell.UpgradeWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpgradeGui {

    public static final String ICON = "com/melrivex/quicksilver/toolset/pack/upgrade/image/Upgrade.png";

    private static Logger logger = null;

    public static void main(String[] args) {
        try {
            LogUtil.initialize("bin", "Upgrade");
            logger = LoggerFactory.getLogger(UpgradeGui.class);
            I18nUtil.initialize("bin");
            String sourcePath = PathUtil.getPackagePath();
            UpgradeContext context = new UpgradeContext(sourcePath);
            new UpgradeWindow(context).open();
        } catch (Exception e) {
            // The logger stays null when LogUtil.initialize itself throws, so it is checked before
            // use.
            if (logger != null) {
                logger.error("Failed to open the extraction window.", e);
            }
            e.printStackTrace();
            StarterUtil.stop(1);
        }
    }

}
