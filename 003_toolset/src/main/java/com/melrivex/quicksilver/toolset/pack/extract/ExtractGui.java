/*
 * GUI entry point for extraction: initialises logging, then message texts, then opens the
 * extraction window on a context built from the package path, and exits with status 1 on any
 * startup failure.
 */
package com.melrivex.quicksilver.toolset.pack.extract;

import com.melrivex.quicksilver.toolset.common.util.I18nUtil;
import com.melrivex.quicksilver.toolset.common.util.LogUtil;
import com.melrivex.quicksilver.toolset.common.util.PathUtil;
import com.melrivex.quicksilver.toolset.common.util.StarterUtil;
import com.melrivex.quicksilver.toolset.pack.extract.model.ExtractContext;
import com.melrivex.quicksilver.toolset.pack.extract.shell.ExtractWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractGui {
    public static final String ICON = "com/melrivex/quicksilver/toolset/pack/extract/image/Extract.gif";

    private static Logger logger = null;

    public static void main(String[] args) {
        try {
            LogUtil.initialize("bin", "Extract");
            logger = LoggerFactory.getLogger(ExtractGui.class);
            I18nUtil.initialize("bin");

            String packagePath = PathUtil.getPackagePath();
            ExtractContext context = new ExtractContext(packagePath);

            new ExtractWindow(context).open();

        } catch (Exception e) {
            // The logger is assigned only after LogUtil.initialize succeeds, so an earlier failure
            // leaves it null and only the stack trace is printed.
            if (logger != null) {
                logger.error("Failed to open the extraction window.", e);
            }
            e.printStackTrace();
            StarterUtil.stop(1);
        }
    }
}
